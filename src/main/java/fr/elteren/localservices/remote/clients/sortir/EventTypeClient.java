/*
 * Fetches the event type definitions from the proxy host on a background thread, saves each mapped
 * EventType in the local database and passes the list to the completion block. getTypes only
 * starts a thread that runs doGetTypes. doGetTypes builds the URL and sends an asynchronous GET,
 * and its response handler parses, saves and reports the items. Failures reach the block as a null
 * result with a RippleError.
 */
package fr.elteren.localservices.remote.clients.sortir;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.models.sortir.EventType;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Results and errors are given only to the completion block; no method here returns data.
 */
public final class EventTypeClient extends BaseClient {

    /**
     * Constructor.
     *
     * @param helper - the DatabaseHelper to use to handle models.
     */
    public EventTypeClient(OrmLiteSqliteOpenHelper helper) {
        super(helper);
    }

    /**
     * Get Event types.
     *
     * @param options : optional parameters for specific request
     * @param block   : completion block to apply when Event types are got
     */
    public final void getTypes(final Map<String, String> options, final LocalClientCompletionBlock block) {
        // getTypes returns as soon as the thread starts, so callers must wait for the block
        // instead of a return value.
        final Thread runThread = new Thread(new Runnable() {
            public void run() {
                doGetTypes(options, block);
            }
        });
        runThread.start();
    }

    private final void doGetTypes(final Map<String, String> options, final LocalClientCompletionBlock block) {
        Log.i(EventTypeClient.class.getName(), "start remote get event types");
        try {
            // The helper given to the constructor must be a SortirDatabaseHelper; otherwise the
            // cast throws, and the outer catch reports it to the block.
            final SortirDatabaseHelper database = (SortirDatabaseHelper) this.getHelper();
            final Dao<EventType, String> dao = database.getEventTypeDao();

            // url /api/1.0/definition/type/
            final String urlApiEvent = Environment.getInstance().valueForProperty("localservices.proxyhost");
            final StringBuffer finalurl = new StringBuffer(urlApiEvent);
            // A host of "h" or "h/" both yield "h/api/1.0/definition/type/", with no doubled
            // slash.
            if (!finalurl.toString().endsWith("/")) {
                finalurl.append("/");
            }
            finalurl.append("api/1.0/definition/type/");
            this.addOptionsInPath(finalurl, options);
            Log.i(EventTypeClient.class.getName(), ">> Event types url = " + finalurl + " <<");

            this.client.get(finalurl.toString(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray jsonObject) {
                    try {
                        final List<EventType> result = new ArrayList<EventType>();
                        // An empty array skips the loop and reports an empty list as success.
                        for (int i = 0; i < jsonObject.length(); i++) {
                            Log.d(EventTypeClient.class.getName(), ">> parse event type json item number " + (i + 1) + "/" + jsonObject.length());
                            try {
                                final JSONObject jsonObjectItem = jsonObject.getJSONObject(i);
                                final Object object = EventTypeClient.this.getMappedObject(jsonObjectItem);
                                // Items that map to null or to another type are skipped without
                                // any error.
                                if (object != null && object instanceof EventType) {
                                    // Each item is saved before it is added, so every entry in the
                                    // delivered list is already in the database.
                                    dao.createOrUpdate((EventType) object);
                                    result.add((EventType) object);
                                }
                            } catch (final Exception err) {
                                // The first item that fails stops the whole parse; items saved
                                // before it stay in the database, but no list is delivered.
                                final RippleError error = new RippleError(err);
                                error.setErrorMessage("cannot parse event type json item at index " + i);
                                block.onComplete(null, error);
                                return;
                            }
                        }
                        block.onComplete(result, null);
                    } catch (final Exception err) {
                        final RippleError error = new RippleError(err);
                        block.onComplete(null, error);
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // Only the throwable's message goes into the error; the response body is not
                    // passed on.
                    super.onFailure(e, response);
                    final RippleError error = new RippleError("failure occured during remote request : " + e.getLocalizedMessage());
                    block.onComplete(null, error);
                }
            });

        } catch (final Exception err) {
            // Covers failures before the request is sent, such as the cast, the DAO lookup or
            // building the URL.
            final RippleError error = new RippleError(err);
            block.onComplete(null, error);
        }
    }

}
