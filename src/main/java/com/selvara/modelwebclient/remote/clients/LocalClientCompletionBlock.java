/*
 * Callback that receives a result and a RippleError when a local client operation completes.
 */
package com.selvara.modelwebclient.remote.clients;

import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

/**
 * Simple callback for a completion
 *
 */
public interface LocalClientCompletionBlock {
	
	public void onComplete(Object result, RippleError error);
}
