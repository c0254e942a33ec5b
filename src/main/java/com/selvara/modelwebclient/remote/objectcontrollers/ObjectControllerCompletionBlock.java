/*
 * Callback that receives a controller's read object, or null, together with any RippleError.
 */
package com.selvara.modelwebclient.remote.objectcontrollers;

import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

public interface ObjectControllerCompletionBlock {
	void onComplete(Object object, RippleError error);
}
