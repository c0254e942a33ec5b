/*
 * Maps the fields AtomParser reads from an Atom feed element onto a NewsFeed. readMapFields
 * renames subtitle, authorname and linkhref to description, author and link and keys them
 * alongside pk. mappedObject builds a NewsFeed from that map. No lookup is made, so each call
 * yields a new object.
 */
package com.selvara.newskit.internal.models.mappers;

import com.selvara.modelwebclient.remote.mapper.BaseMapperWorker;
import com.selvara.newskit.internal.models.NewsFeed;

import java.util.HashMap;
import java.util.Map;

public final class NewsFeedMapperWorker extends BaseMapperWorker{

	public final static String supportedModelName() {
		return "atom.feed";
	}
	
	@Override
	public final Map<String, Object> readFields() {
		return null;
	}

	@Override
	public final Map<String, Object> readMapFields() {
		
		/*
		 * Maps the fields of an atom <feed> (as read by AtomParser) to the
		 * NewsFeed values.
		 */
		
		String feedID = this.getIdentifier();

		// Keys must match the names mappedObject reads. The Atom id, passed in as the identifier,
		// becomes pk.
		Map<String, Object> feedContent = new HashMap<String, Object>();
		
		feedContent.put("pk", feedID);
		feedContent.put("title", this.getOptStringField("title"));
		feedContent.put("description", this.getOptStringField("subtitle"));
		feedContent.put("author", this.getOptStringField("authorname"));
		feedContent.put("link", this.getOptStringField("linkhref"));
		feedContent.put("copyright", this.getOptStringField("rights"));

		return feedContent;
	}

	@Override
	public final Object mappedObject(Map<String, Object> args) {
		
		String feedID = (String) args.get("pk");
		
	    // Unlike entries, the feed is never loaded from storage; a new instance is built for every
	    // call.
	    NewsFeed feed = new NewsFeed(feedID);
		
		// A map with only pk yields a feed carrying just its id.
		if( args.size() > 1 ) {
			
			String author = (String) args.get("author");
			String copyright = (String) args.get("copyright");
			String description = (String) args.get("description");
			String title = (String) args.get("title");
			String link = (String) args.get("link");
			
			feed.setAuthor(author);
			feed.setCopyright(copyright);
			feed.setFeedDescription(description);
			feed.setFeedTitle(title);
			feed.setLink(link);
		}
		
		return (Object) feed;
	}

}
