/*
 * Notified when a remote update starts and when it ends.
 */
package com.selvara.modelwebclient.remote.objectcontrollers;

public interface RemoteUpdateHandler {
	public void willBeginUpdate();
	public void didEndUpdate();
}
