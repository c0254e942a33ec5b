package fr.elteren.localservices.remote.clients.common;

import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import java.io.InputStream;
import java.util.Map;

/**
 * Client for publish review to WebServer
 * 
 * 
 */
public interface ReviewClient {
	
	/**
	 * Create one Review and send it to remote server.
	 * 
	 * @param options
	 *            : optional parameters for specific request
	 * @param file
	 *            : input stream attached to the post message
	 * @param block
	 *            : completion block to apply when Review has been published
	 */
	public void createReview(final Map<String, String> options, final InputStream file,
			final LocalClientCompletionBlock block);

}
