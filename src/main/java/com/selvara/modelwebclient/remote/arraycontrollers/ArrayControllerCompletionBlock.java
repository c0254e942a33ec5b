/*
 * Callback that receives a result, or null together with an error.
 */
package com.selvara.modelwebclient.remote.arraycontrollers;

public interface ArrayControllerCompletionBlock {
	public void onComplete(Object result, RippleError error);
}
