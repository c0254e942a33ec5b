/*
 * Starts remote reads of a controller's object with a stored or per-call completion callback, and
 * accepts a handler that is told when updates begin and end.
 */
package com.selvara.modelwebclient.remote.objectcontrollers;

public interface RemoteObjectController {
	
	public abstract void setReadCompletionBlock(ObjectControllerCompletionBlock readCompletionBlock);
	public abstract void remoteRead();
	public abstract void remoteRead(ObjectControllerCompletionBlock completionBlock);
	public abstract void setUpdateHandler(RemoteUpdateHandler updateHandler);
}
