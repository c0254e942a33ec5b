/*
 * Turns one parsed Atom entry into a stored NewsEntry in two steps. readMapFields reads the raw
 * Atom fields by the key names AtomParser produces, converts the updated timestamp to epoch
 * milliseconds, and returns a map keyed by NewsEntry property. mappedObject takes such a map,
 * loads the entry with that id through the helper's entry DAO or creates a new one, and copies the
 * values onto it. readFields returns null; all mapping goes through the map-based pair.
 */
package com.selvara.newskit.internal.models.mappers;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;
import com.selvara.newskit.internal.models.NewsEntry;
import com.selvara.newskit.internal.models.NewsKitDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class NewsEntryMapperWorker extends BaseMapperWorker {

	public final static String supportedModelName() {
		return "atom.entry";
	}

	@Override
	public final Map<String, Object> readFields() {
		return null;
	}

	@Override
	public final Map<String, Object> readMapFields() {
		
		/*
		 * Maps the fields of an atom <entry> (as read by AtomParser) to the
		 * NewsEntry values.
		 */
		
		String entryID = this.getIdentifier();
		
		// The Atom updated element is used as the published date. When it is absent the value
		// stays null and no parsing is tried.
		String publishedDate = this.getOptStringField("updated");
		Long updatedDateAsLong = null;
		if (publishedDate != null) {

			try {
				// Z accepts RFC 822 offsets such as +0200, so a trailing Z or an offset written with
				// a colon such as +02:00 is first rewritten in that form.
				SimpleDateFormat dateAsString = new SimpleDateFormat(
						"yyyy'-'MM'-'dd'T'HH':'mm':'ssZZZ");

				// After trimming, an offset written as +02:00 becomes +0200 and a trailing Z
				// becomes +0000. The rewritten text then matches the pattern, and getTime gives
				// UTC milliseconds.
				Date updatedDateAsDate = dateAsString.parse(publishedDate.trim()
						.replaceFirst("[Zz]$", "+0000")
						.replaceFirst("([+-]\\d{2}):(\\d{2})$", "$1$2"));
				updatedDateAsLong = updatedDateAsDate.getTime();

			} catch (Exception e) {

				// A malformed date is only logged. updatedDateAsLong stays null and the rest of
				// the entry is still mapped.
				Log.e(NewsEntryMapperWorker.class.getName(), new StringBuilder(
						"cannot parse updated date as long : e=").append(
						e.getLocalizedMessage()).toString());

				
			}
		}


		// The keys here are the exact names mappedObject reads back. Both pk and uuid carry the
		// entry's Atom id, and summarytype and linkalternate are the compound keys AtomParser
		// builds from attributes.
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("pk", entryID);
		values.put("uuid", entryID);
		values.put("title", this.getOptStringField("title"));
		values.put("content", this.getOptStringField("summary"));
		values.put("contentType", this.getOptStringField("summarytype"));
		values.put("updatedDateAsLong", updatedDateAsLong);
		values.put("link", this.getOptStringField("linkalternate"));
		
		values.put("copyright", this.getOptStringField("rights"));
		values.put("iconUrl", this.getOptStringField("linkenclosure"));
		return values;
	}

	@Override
	public final Object mappedObject(Map<String, Object> args) {

		String entryID = (String) args.get("pk");
		
		NewsKitDatabaseHelper databaseHelper = (NewsKitDatabaseHelper) this
				.getHelper();
		
		NewsEntry entry = null;
		try {
			// An entry already stored under this id is loaded and overwritten field by field; only
			// when none exists is a fresh NewsEntry built.
			entry = databaseHelper.getEntryDao().queryForId(entryID);
			if (entry == null) {
				entry = new NewsEntry(entryID);
			}
			
			// A map holding only pk returns the stored or new entry with its fields untouched. The
			// map from readMapFields always has more keys, since HashMap keeps null values.
			if( args.size() > 1 ) {
				
				String uuid = (String) args.get("uuid");
				String title = (String) args.get("title");
				
				String content = (String) args.get("content");
				String contentType = (String) args.get("contentType");
				
				String link = (String) args.get("link");
				String iconUrl = (String) args.get("iconUrl");
				
				Long updatedDateAsLong = (Long) args.get("updatedDateAsLong");
				
				 entry.setUuid(uuid);
				 entry.setEntryTitle(title);
				 entry.setLink(link);
				 entry.setPublishedDate(updatedDateAsLong);
				 entry.setContentType(contentType);
				 entry.setContent(content);
				 
				 entry.setIconURL(iconUrl);
				 
				 
			}

		} catch (Exception e) {
			// If the DAO call throws, the failure is only logged. entry can then still be null, so
			// callers may receive null.
			Log.e(NewsEntryMapperWorker.class.getName(), "Error during object creation : " + e.getLocalizedMessage());
		}

		return (Object) entry;

	}

}
