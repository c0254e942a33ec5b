package com.selvara.newskit.list;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseRemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;
import com.selvara.newskit.NewsClient;
import com.selvara.newskit.internal.models.NewsEntry;
import com.selvara.newskit.internal.models.NewsFeed;
import com.selvara.newskit.internal.models.NewsKitDatabaseHelper;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Array controller providing the entries of a NewsKit feed.
 * 
 * Entries can be listed from the remote server, or fetched from the
 * internal database.
 * 
 * An instance of this class needs an ORMLiteSqliteHelper object, 
 * such as @link{NewsKitDatabaseHelper}.
 */

public final class NewsFeedArrayController extends BaseRemoteArrayController<NewsEntry> {
	
	///////////////////////////////////////////////
	// 
	// Public properties
	//
	///////////////////////////////////////////////
	
	public final void setFeed(NewsFeed f) {
		// Replaces the feed used by later remote lists and local fetches; the constructor already
		// sets it from the client, so calling this is optional.
		feed = f;
	}
	
	public final NewsFeed getFeed() {
		return feed;
	}
	
	///////////////////////////////////////////////
	//
	// Override BaseRemoteArrayController
	//
	//////////////////////////////////////////////

	@Override
	public final void doRemoteList(ArrayControllerCompletionBlock completionBlock) {
		// Always empty: the update is requested with no extra options.
		Map<String,String> options = new HashMap<String, String>();
		
		client.updateFeed(feed, options, new LocalClientCompletionBlock() {
			@Override
			public void onComplete(Object result, RippleError error) {
				// The result and error go to the base class unchanged, which decides how the
				// completion block is notified.
				handleListDidComplete(result, error, completionBlock);
			}
		});
	}
	
	@Override
	protected final Comparator<NewsEntry> getSortComparator() {
		// Orders entries newest first by published timestamp; entries with no date sort after all
		// dated ones and compare equal to each other.
		return new Comparator<NewsEntry>() {
			@Override
			public final int compare(NewsEntry entry1, NewsEntry entry2) {
				
				// Extracting the two timestamps
				Date date1 = (entry1.getPublishedDate() != null) ? new Date(entry1.getPublishedDate()) : null;
				Date date2 = (entry2.getPublishedDate() != null) ? new Date(entry2.getPublishedDate()) : null;
				
				// Most recent first, entries without a date last
				if (date1 != null) {
					if (date2 == null) {
						return -1;
					}
					// Negated so that a later date comes first, e.g. 2000 ms before 1000 ms.
					return -date1.compareTo(date2);
				}
				else if (date2 == null) {
					return 0;
				}
				else {
					return 1;
				}
			}		
		};
	}
	
	@Override
	public final void doLocalFetch(ArrayControllerCompletionBlock completionBlock) {
		Log.i(NewsFeedArrayController.class.getName(), "start local get news entries");
		
		// The cast assumes the helper given to the constructor is a NewsKitDatabaseHelper; any
		// other helper type throws ClassCastException here.
		NewsKitDatabaseHelper dbHelper = (NewsKitDatabaseHelper) getHelper();
		try {
			
			Dao<NewsEntry, String> entryDAO = dbHelper.getEntryDao();
		
			// Entries belonging to the current feed
			List<NewsEntry> results = entryDAO.query(entryDAO.queryBuilder().where().eq("feed_id", feed.getIdentifier()).prepare());
			
			handleFetchDidComplete(results, null, completionBlock);
			
		} catch (SQLException e) {
			// A database failure is reported through the same completion path with null results
			// instead of being thrown to the caller.
			RippleError error = new RippleError(e);
			handleFetchDidComplete(null, error, completionBlock);		
		}
	}
	

	///////////////////////////////////////////////
	//
	// Private properties
	//
	///////////////////////////////////////////////

	/**
	 * Internal handler for feed content's synchronization 
	 * and retrieval
	 */
	private NewsFeed feed = null;
	
	/**
	 * Internal service used to fetch data from NewsKit
	 * remote server
	 */
	private NewsClient client = null;

	
	///////////////////////////////////////////////
	// 
	// Public Methods
	//
	///////////////////////////////////////////////
	
	/**
	 * Build a new Instance of NewsFeedArrayController.
	 * @param helper @link{NewsKitDatabaseHelper} used to handle persistence of this controller.
	 */
	public NewsFeedArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
		// The client shares this controller's database helper, so remote updates and local fetches
		// see the same data.
		client = new NewsClient(getHelper());
		
		// Retrieving the feed from the client
		feed = client.getFeed();
	}
}
