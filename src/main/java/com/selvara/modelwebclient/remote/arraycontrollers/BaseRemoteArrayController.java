/*
 * Adds remote listing: remoteList asks the subclass's doRemoteList to load data, and the subclass
 * reports back through handleListDidComplete. That method filters and sorts the result, then calls
 * the per-call or stored list block. An in-progress flag blocks overlapping no-argument requests
 * and drives begin and end notices to an optional update handler. When delay on connection errors
 * is enabled and the device is offline, the request is parked. The list block gets a
 * NoReachabilityException error, and the connectivity receiver retries once a connected broadcast
 * arrives.
 */
package com.selvara.modelwebclient.remote.arraycontrollers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.NoReachabilityException;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

public abstract class BaseRemoteArrayController<P> extends
		BaseArrayController<P> implements RemoteArrayController<P> {
	
	private ArrayControllerCompletionBlock listCompletionBlock;
	private RemoteUpdateHandler updateHandler;
	/**
	 * Off by default, and then remoteList() never checks the network.
	 */
	private boolean delayListRequestsOnConnectionError;
	/**
	 * Set when a request was parked for lack of network. The connectivity receiver reads it, and
	 * the next successful availability check clears it.
	 */
	private boolean waitingForConnection;
	private BroadcastReceiver connectivityReceiver;
	private boolean remoteListInProgress;
	
	public BaseRemoteArrayController() {
		super();
		this.listCompletionBlock = null;
		this.updateHandler = null;
		this.delayListRequestsOnConnectionError = false;
		this.waitingForConnection = false;
		this.connectivityReceiver = null;
		this.remoteListInProgress = false;
	}
	
	/**
	 * This does not chain to the no-argument constructor, but the fields it would set already hold
	 * Java's defaults of null and false.
	 */
	public BaseRemoteArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
		super(helper, context);
	}
	
	public final void setDelayListRequestsOnConnectionError(boolean delayListRequestsOnConnectionError) {
		this.delayListRequestsOnConnectionError = delayListRequestsOnConnectionError;
	}
	
	public abstract void doRemoteList(ArrayControllerCompletionBlock completionBlock);
	
	/**
	 * Unlike local fetches, remote results go through replaceContent with filters on. The
	 * in-progress flag is cleared only after the callback runs, so remoteList() called from inside
	 * the callback is ignored, while remoteList(block) is not.
	 */
	protected final void handleListDidComplete(Object result,
			RippleError error, ArrayControllerCompletionBlock completionBlock) {
		if (result != null && error == null) {
			this.replaceContent(result, true);
			if (completionBlock != null) {
				completionBlock.onComplete(this.getArrangedObjects(), error);
			}
			else if (this.getListCompletionBlock() != null) {
				this.getListCompletionBlock().onComplete(this.getArrangedObjects(), error);
			}
		}
		else {
			if (completionBlock != null) {
				completionBlock.onComplete(null, error);
			}
			else if (this.getListCompletionBlock() != null) {
				this.getListCompletionBlock().onComplete(null, error);
			}	
		}
		this.setRemoteListInProgress(false);
	}
	
	/**
	 * Created once and cached; it retries only if the caller registers it for connectivity
	 * broadcasts. A broadcast without the no-connectivity extra counts as connected.
	 */
	public final BroadcastReceiver getConnectivityReceiver() {
		if (this.connectivityReceiver == null) {
			this.connectivityReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
					        false);
					if (!noConnectivity && BaseRemoteArrayController.this.waitingForConnection) {
						BaseRemoteArrayController.this.remoteList();
					}
				}
			};
		}
		
		return this.connectivityReceiver;
	}
	
	public final ArrayControllerCompletionBlock getListCompletionBlock() {
		return this.listCompletionBlock;
	}
	
	public final void setListCompletionBlock(
			ArrayControllerCompletionBlock arrayControllerCompletionBlock) {
		this.listCompletionBlock = arrayControllerCompletionBlock;
	}
	
	public final void setUpdateHandler(RemoteUpdateHandler updateHandler) {
		this.updateHandler = updateHandler;
	}
	
	/**
	 * Notifies only on a real change, so repeated calls with the same value give one
	 * willBeginUpdate and one didEndUpdate per list cycle.
	 */
	protected final void setRemoteListInProgress(boolean remoteListInProgress) {
		if (this.remoteListInProgress != remoteListInProgress) {
			this.remoteListInProgress = remoteListInProgress;
			if (this.updateHandler != null) {
				if (remoteListInProgress) {
					this.updateHandler.willBeginUpdate();
				}
				else {
					this.updateHandler.didEndUpdate();
				}
			}
		}
	}
	
	/**
	 * Skipped entirely while a list is running. The network check needs a non-null context, which
	 * only the helper-and-context constructor supplies.
	 */
	public final void remoteList() {
		if (!this.remoteListInProgress) {
			if (this.delayListRequestsOnConnectionError) {
				ConnectivityManager cm = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()) {
					this.waitingForConnection = false;
					this.remoteList(null);
				}
	    		else {
	    			this.waitingForConnection = true;
	    			// Only the stored list block hears about the missing network, and the request
	    			// stays pending through waitingForConnection.
	    			if (this.listCompletionBlock != null) {
	    				RippleError error = new RippleError(new NoReachabilityException());
	    				this.listCompletionBlock.onComplete(null, error);
	    			}
	    		}
			}
			else {
				this.remoteList(null);
			}
		}
	}
	
	/**
	 * Unlike remoteList(), this does not check the in-progress flag, so it can begin a request
	 * while another is running.
	 */
	public final void remoteList(ArrayControllerCompletionBlock completionBlock) {
		if (this.canRemoteList()) {
			this.setRemoteListInProgress(true);
			this.doRemoteList(completionBlock);
		} else if (completionBlock != null) {
			// A refused request still answers its block, with nothing.
			completionBlock.onComplete(null, null);
		}
	}
	
	/**
	 * Hook that lets a subclass refuse a request; the default always allows it.
	 */
	protected boolean canRemoteList() {
		return true;
	}
	
}
