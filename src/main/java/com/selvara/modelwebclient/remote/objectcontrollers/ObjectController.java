/*
 * Read access to the single object a controller holds.
 */
package com.selvara.modelwebclient.remote.objectcontrollers;

public interface ObjectController<P> {
	
	public abstract P getContent();
}
