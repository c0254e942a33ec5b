/*
 * Extends the array controller contract with remote listing. It sets the connection-error delay,
 * an update handler and a list callback, and exposes the receiver that retries after connectivity
 * returns.
 */
package com.selvara.modelwebclient.remote.arraycontrollers;

import android.content.BroadcastReceiver;

import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

public interface RemoteArrayController<P> extends ArrayController<P> {

	public void setDelayListRequestsOnConnectionError(boolean delayListRequestsOnConnectionError);
	public void setUpdateHandler(RemoteUpdateHandler updateHandler);
	
	public void setListCompletionBlock(ArrayControllerCompletionBlock listCompletionBlock);
	
	public BroadcastReceiver getConnectivityReceiver();
	
	public void remoteList();
	public void remoteList(ArrayControllerCompletionBlock completionBlock);
	
}
