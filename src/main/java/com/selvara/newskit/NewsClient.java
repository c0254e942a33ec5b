package com.selvara.newskit;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;
import com.selvara.modelwebclient.remote.model.ModelResource;
import com.selvara.newskit.internal.models.NewsEntry;
import com.selvara.newskit.internal.models.NewsFeed;
import com.selvara.newskit.internal.models.NewsKitDatabaseHelper;
import com.selvara.newskit.internal.utils.AtomParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * NewsKit main client
 *
 */
public final class NewsClient extends BaseClient {

    /**
     * Enumeration for differents push services
     *
     */
    public enum PushMode {
        C2DM, // C2DM : Cloud to device messaging (Google)
        GCM   // GCM : Google cloud messaging (Google)
    };

    /**
     * The application bundle identifier
     */
    public static String applicationBundleId = null;

    /**
     * The current push mode : C2DM|GCM
     * By default it's C2DM
     */
    public static PushMode pushMode = PushMode.C2DM;

    /**
     * Construct a client that stores local content in a database handled by the given helper
     * @param aHelper The {@link OrmLiteSqliteOpenHelper} to be used to handle the local database
     */
    public NewsClient(OrmLiteSqliteOpenHelper aHelper) {
        super(aHelper);
    }

    /**
     * Get a feed object from current bundle-id, creating it locally if it doesn't exist yet
     * @return The feed, or null if a database error occurs
     */
    public final NewsFeed getFeed() {
        // Stays null if the DAO lookup or insert throws, so callers must handle a null feed.
        NewsFeed feed = null;

        try {
            // get the data providers
            NewsKitDatabaseHelper helper = (NewsKitDatabaseHelper) getHelper();

            // get the feeds of current bundle application
            Dao<NewsFeed, String> feedDao = helper.getFeedDao();

            // fetch
            feed = new NewsFeed();
            // The identifier is the feed's primary key, so applicationBundleId must be set before
            // this call.
            feed.setIdentifier(applicationBundleId);
            // createIfNotExists returns the stored row when one already has this identifier, so an
            // existing feed's other columns are kept rather than overwritten.
            feed = feedDao.createIfNotExists(feed);
        }
        catch(SQLException ex) {
            Log.e(NewsClient.class.getName(), "Error during feed fetch : " + ex.getLocalizedMessage());
        }

        return feed;
    }

    /**
     * Update the local database with remote feed of the current bundle id.
     * The feed will be updated with last entries.
     * @param feed The current feed object
     * @param options Some key/value options to filter remote fetch
     * @param block A completion block called when the fetch is finished
     */
    public final void updateFeed(final NewsFeed feed, final Map<String, String> options, final LocalClientCompletionBlock block) {
        // The method returns at once; the outcome reaches the caller only through block.
        Thread updateFeedThread = new Thread(new Runnable() {
            public void run() {
                doUpdateFeed(feed, options, block);
            }
        });
        updateFeedThread.start();
    }

    /**
     * Update the local database with remote feed of the current bundle id.
     * The feed will be updated with last entries.
     * @param feed The current feed object
     * @param options Some key/value options to filter remote fetch
     * @param block A completion block called when the fetch is finished
     */
    private final void doUpdateFeed(final NewsFeed feed, final Map<String, String> options, final LocalClientCompletionBlock block) {
        Log.i(NewsClient.class.getName(), "start remote get news entries");

        try {
            // get the data providers
            NewsKitDatabaseHelper helper = (NewsKitDatabaseHelper) getHelper();

            // get the feeds of current bundle application
            final Dao<NewsFeed, String> feedDao = helper.getFeedDao();

            // get inner entries of those feeds
            final Dao<NewsEntry, String> entryDao = helper.getEntryDao();

            Environment env = Environment.getInstance();
            String host = env.valueForProperty("newskit.hostname");
            // The separator is added only when the configured host lacks one, so "host" and
            // "host/" both give a single slash.
            StringBuffer rssUrlBuffer = new StringBuffer(host);
            if(!rssUrlBuffer.toString().endsWith("/")) {
                rssUrlBuffer.append("/");
            }
            rssUrlBuffer.append("news/bundle/" + applicationBundleId + "/" + Locale.getDefault().getLanguage() + "/rss");
            addOptionsInPath(rssUrlBuffer, options);
            Log.i(NewsClient.class.getName(), ">> Newskit entries url = " + rssUrlBuffer + " <<");

            client.get(rssUrlBuffer.toString(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // parse string to document
                    Document atomDocument = AtomParser.parseXml(content);

                    // parse feed datas
                    ModelResource feedResource = AtomParser.parseAtomFeedResource(atomDocument);

                    // parse entries datas
                    List<ModelResource> entryResources = AtomParser.parseAtomEntriesResources(atomDocument);

                    // convert fetched feed resource to local feed
                    try {
                        // A feed mapping failure ends the update: block gets the error and no
                        // entries are stored.
                        Object remoteFeed = getMappedObject(feedResource);
                        // A resource that maps to anything other than a NewsFeed is skipped
                        // without error.
                        if(remoteFeed != null && remoteFeed instanceof NewsFeed) {
                            feedDao.createOrUpdate((NewsFeed) remoteFeed);
                        }
                    }
                    catch(Exception ex) {
                        RippleError error = new RippleError(ex);
                        error.setErrorMessage("cannot parse feed rss");
                        block.onComplete(null, error);
                        return;
                    }

                    // convert list of xml entries to local entries
                    List<NewsEntry> results = new ArrayList<NewsEntry>();
                    // i is incremented before use, so the index in log and error messages is
                    // one-based.
                    int i = 0;
                    for(ModelResource entryResource : entryResources) {
                        i++;

                        Log.d(NewsClient.class.getName(), ">> parse entry rss item number " + i);

                        // map the entry resource
                        try {
                            Object remoteEntry = getMappedObject(entryResource);
                            if(remoteEntry != null && remoteEntry instanceof NewsEntry) {
                                ((NewsEntry) remoteEntry).setFeed(feed);
                                // createOrUpdate writes every column from the mapped entry, so a
                                // re-fetched entry replaces the stored row.
                                entryDao.createOrUpdate((NewsEntry) remoteEntry);
                                results.add((NewsEntry) remoteEntry);
                            }
                        }
                        catch(Exception ex) {
                            RippleError error = new RippleError(ex);
                            error.setErrorMessage("cannot parse entry rss item at index " + i);
                            // The first failing entry stops the loop; entries saved before it stay
                            // in the database but are not passed to block.
                            block.onComplete(null, error);
                            return;
                        }
                    }

                    // call success completion block
                    block.onComplete(results, null);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);

                    // call error completion block
                    RippleError rippleError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
                    block.onComplete(null, rippleError);
                }
            });

        }
        catch(Exception exc) {
            // Covers DAO lookup and request setup; exceptions thrown in the response callbacks
            // happen later and are not caught here.
            RippleError error = new RippleError(exc);
            block.onComplete(null, error);
        }
    }

    /**
     * Mark a news entry as read
     * First, try to mark it as read into local db by putting the read property to true.
     * Next, call the remote call for the entry to be marked as read and if it's the first time that it's opened
     * @param entry The news entry to be marked as read
     * @param block A completion block that is called when entry is marked as read
     */
    public final void markEntryAsRead(final NewsEntry entry, final LocalClientCompletionBlock block) {
        // An entry already read only triggers the plain read call; an unread one is saved locally
        // and both the first-read and the read calls are sent, so block may be called more than
        // once.
        if(!entry.isRead()) {
            // first, localy mark as read and update database datas
            try {
                // get the data providers
                NewsKitDatabaseHelper helper = (NewsKitDatabaseHelper) getHelper();

                // get the entries DAO
                final Dao<NewsEntry, String> entryDao = helper.getEntryDao();
                // The flag is set in memory before the update, so it stays true even if the update
                // throws.
                entry.setRead(true);
                entryDao.update(entry);
            }
            catch(Exception ex) {
                // A local save failure is reported to block but does not stop the remote calls
                // below.
                if(block != null) {
                    RippleError error = new RippleError(ex);
                    block.onComplete(null, error);
                }
            }

            Thread markAsReadThread = new Thread(new Runnable() {
                public void run() {
                    doMarkEntryAsRead(entry, true, block);
                }
            });
            markAsReadThread.start();
        }

        Thread markAsReadThread = new Thread(new Runnable() {
            public void run() {
                doMarkEntryAsRead(entry, false, block);
            }
        });
        markAsReadThread.start();
    }

    /**
     * Call the remote server for a news entry to be marked as read
     * @param entry The news entry to be marked as read
     * @param firstRead true if it's the first time that the entry is opened, false otherwise
     * @param block A completion block that is called when entry is marked as read
     */
    private final void doMarkEntryAsRead(final NewsEntry entry, final boolean firstRead, final LocalClientCompletionBlock block) {
        Log.i(NewsClient.class.getName(), "start marking a news entry as read");

        Environment env = Environment.getInstance();
        String host = env.valueForProperty("newskit.hostname");
        StringBuffer rssUrlBuffer = new StringBuffer(host);
        if(!rssUrlBuffer.toString().endsWith("/")) {
            rssUrlBuffer.append("/");
        }
        // A null uuid is concatenated as the text "null". E.g. uuid "abc" gives
        // ".../news/entry/abc/first-read/" or ".../news/entry/abc/read/".
        rssUrlBuffer.append("news/entry/" + entry.getUuid());
        if(firstRead) {
            rssUrlBuffer.append("/first-read/");
        }
        else {
            rssUrlBuffer.append("/read/");
        }
        Log.i(NewsClient.class.getName(), ">> Mark news entry as read url = " + rssUrlBuffer + " <<");

        client.post(rssUrlBuffer.toString(), new AsyncHttpResponseHandler() {
            @Override
            public final void onSuccess(String content) {
                super.onSuccess(content);

                // call success completion block
                if(block != null) {
                    // The result handed to block is the raw response body.
                    block.onComplete(content, null);
                }
            }

            @Override
            public final void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                // call error completion block
                if(block != null) {
                    RippleError rippleError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
                    block.onComplete(null, rippleError);
                }
            }
        });
    }

    /**
     * Register for push notifications on remote server
     * The remote call will use the current PushMode to call the correct notification registration
     * @param registrationId The registration id given by google after registration call
     * @param block A completion block that is called when remote registration has just do it
     */
    public final void registerForNotifications(final String registrationId, final LocalClientCompletionBlock block) {
        // Registration and unregistration share one request builder and differ only in the enabled
        // parameter.
        Thread registerThread = new Thread(new Runnable() {
            public void run() {
                doChangeNoticationsRegistration(registrationId, true, block);
            }
        });
        registerThread.start();
    }

    /**
     * Unregister for push notification on remote server
     * The remote call will use the current PushMode to call the correct notification unregistration
     * @param registrationId The registration id given by google after registration call
     * @param block A completion block that is called when remote unregistration has just do it
     */
    public final void unregisterForNotifications(final String registrationId, final LocalClientCompletionBlock block) {
        Thread registerThread = new Thread(new Runnable() {
            public void run() {
                doChangeNoticationsRegistration(registrationId, false, block);
            }
        });
        registerThread.start();
    }

    /**
     * Change the registration for notification on remote server
     * The remote call will use the current PushMode to call the correct notification registration or unregistration
     * @param registrationId The registration id given by google after registration call
     * @param mustEnabled true to register to notifications, false for unregister
     * @param block A completion block that is called when remote registration/unregistration has just do it
     */
    private final void doChangeNoticationsRegistration(final String registrationId, final boolean mustEnabled, final LocalClientCompletionBlock block) {
        Log.i(NewsClient.class.getName(), "start change push notification registration : " + mustEnabled);

        Environment env = Environment.getInstance();
        String host = env.valueForProperty("newskit.hostname");
        StringBuffer registerUrlBuffer = new StringBuffer(host);
        if (!registerUrlBuffer.toString().endsWith("/")) {
            registerUrlBuffer.append("/");
        }

        // Only GCM selects the gcm path; every other mode, including the default C2DM, uses the
        // second path.
        if (pushMode == PushMode.GCM) {
            registerUrlBuffer.append("news/register/gcm/" + applicationBundleId + "/");
        }
        else {
            registerUrlBuffer.append("news/android/register/apns/" + applicationBundleId + "/");
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", registrationId);
        // Sent as the capitalised strings True and False rather than Java's lowercase boolean
        // text.
        if (mustEnabled) {
            requestParams.put("enabled", "True");
        }
        else {
            requestParams.put("enabled", "False");
        }
        Log.i(NewsClient.class.getName(), ">> Change push notification registration url = " + registerUrlBuffer + " <<");

        client.post(registerUrlBuffer.toString(), requestParams, new AsyncHttpResponseHandler() {
            @Override
            public final void onSuccess(String content) {
                super.onSuccess(content);

                // call success completion block
                if (block != null) {
                    // The result handed to block is the raw response body.
                    block.onComplete(content, null);
                }
            }

            @Override
            public final void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                // call error completion block
                if (block != null) {
                    RippleError rippleError = new RippleError("failure occured during remote request : " + error.getLocalizedMessage());
                    block.onComplete(null, rippleError);
                }
            }
        });
    }
}
