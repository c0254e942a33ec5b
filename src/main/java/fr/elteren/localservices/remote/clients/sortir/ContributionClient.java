package fr.elteren.localservices.remote.clients.sortir;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.BaseClient;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import java.io.InputStream;
import java.util.Map;

/**
 * Client for publish contribution to WebServer
 * 
 * @extends BaseClient
 * 
 */
public final class ContributionClient extends BaseClient {

	/**
	 * Constructor.
	 * 
	 * @param helper
	 *            - the DatabaseHelper to use to handle models.
	 */
	public ContributionClient(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	/**
	 * Create one Contribution and send it to remote server.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param file
	 *            : input stream attached to the post message
	 * @param block
	 *            : completion block to apply when Contribution has been published
	 */
	public final void createContribution(
			final Map<String, String> options,
			final InputStream file,
			final LocalClientCompletionBlock block) {

		Thread runThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doCreateContribution(options, file, block);
			}
		});
		runThread.start();
	}

	/**
	 * Create one Contribution and send it to remote server. This method is
	 * called within a thread to not block the main thread.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param file
	 *            : input stream attached to the post message
	 * @param block
	 *            : completion block to apply when Contribution has been published
	 */
	public final void doCreateContribution(final Map<String, String> options,
			final InputStream file,
			final LocalClientCompletionBlock block) {
		Log.i(ContributionClient.class.getName(),
				"start creating a contribution");
		// url /api/1.0/contribution/
		String urlApiEvt = Environment.getInstance().valueForProperty(
				"localservices.host");
		// This request uses localservices.host and not localservices.proxyhost like the read
		// clients, so posts go to a different configured base.
		StringBuffer finalurl = new StringBuffer(urlApiEvt);
		if (!finalurl.toString().endsWith("/")) {
			finalurl.append("/");
		}
		finalurl.append("api/1.0/contribution/");
		Log.i(ContributionClient.class.getName(), ">> Post contribution url = "
				+ finalurl + " <<");
		// The options become the form fields of the post body; they are not added to the URL as in
		// the GET clients.
		RequestParams params = new RequestParams(options);
		// With a null stream no picture part is sent, and the post carries only the options.
		if (file != null){
			params.put("picture", file);
		}
		Log.i(ContributionClient.class.getName(), ">> params = " + params + " <<");
		
		client.post(finalurl.toString(), params, new AsyncHttpResponseHandler() {

			@Override
			public final void onSuccess(final String result) {
				super.onSuccess(result);
				Log.d(ContributionClient.class.getName(), "--> " + result+ "<--");
				// The raw response text is handed to the block as is; nothing is parsed or stored
				// locally.
				block.onComplete(result, null);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// Every failure reaches the block as a RippleError with a null result; the block
				// gets only the localized message, not the response body.
				super.onFailure(e, response);
				Log.d(ContributionClient.class.getName(), "--> " + e + "<--");
				RippleError error = new RippleError(
						"failure occured during remote request : "
								+ e.getLocalizedMessage());
				block.onComplete(null, error);
			}
		});
	}

}
