/*
 * Declares the asynchronous ad listing call that each ad client implements against its own
 * endpoint.
 */
package fr.elteren.localservices.remote.clients.ad;

import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import java.util.Map;

public interface AdClient {

	public void remoteListAvailableAds(final Map<String,String> options, final LocalClientCompletionBlock callback);

}
