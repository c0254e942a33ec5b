/*
 * Refreshes a controller's object from the server. remoteRead checks canRemoteRead, signals
 * willBeginUpdate and hands off to the subclass's doRemoteRead. handleReadDidComplete takes the
 * first result as the new content, reports it, and is the only caller of didEndUpdate.
 */
package com.selvara.modelwebclient.remote.objectcontrollers;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;

import java.util.List;

public abstract class BaseRemoteObjectController<P> 
	extends BaseObjectController<P> 
	implements RemoteObjectController {
	
	private ObjectControllerCompletionBlock readCompletionBlock = null;
	private RemoteUpdateHandler updateHandler = null;
	
	public BaseRemoteObjectController(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

	
	// GETTER AND SETTER
	
	
	public final ObjectControllerCompletionBlock getReadCompletionBlock() {
		return readCompletionBlock;
	}
	
	@Override
	public final void setReadCompletionBlock(ObjectControllerCompletionBlock readCompletionBlock) {
		this.readCompletionBlock = readCompletionBlock;
	}
	
	
	// REMOTE READ 
	
	@Override
	public final void remoteRead() {
		remoteRead(null);
	}
	
	@Override
	public final void remoteRead(ObjectControllerCompletionBlock completionBlock) {
		// When the check fails, nothing happens: there is no update signal and no callback. By
		// default a read needs content that is already set.
		if (canRemoteRead()) {
			if (updateHandler != null)
				updateHandler.willBeginUpdate();
			doRemoteRead(completionBlock);
		}
	}
	
	protected boolean canRemoteRead() {
		return getContent() != null;
	}
	
	public abstract void doRemoteRead(final ObjectControllerCompletionBlock completionBlock);
	
	//// UPDATE HANDLER => to deal with updates UI
	@Override
	public final void setUpdateHandler(RemoteUpdateHandler updateHandler) {
		this.updateHandler = updateHandler;
	}
	
	protected void handleReadDidComplete(Object result, RippleError error, ObjectControllerCompletionBlock completionBlock) {
		@SuppressWarnings("unchecked")
		List<P> results = (List<P>) result;
		if (result == null || error != null || results.isEmpty()) {
			// A per-call block takes priority over the stored read block, and only one of the two
			// is called.
			if (completionBlock != null)
				completionBlock.onComplete(null, error);
			else if (getReadCompletionBlock() != null)
				getReadCompletionBlock().onComplete(null, error);
		} else {
			try {
				// Example: from a list of three, element 0 becomes the content and the other two
				// are dropped.
				this.content = results.get(0);
				if (completionBlock != null)
					completionBlock.onComplete(this.getContent(), error);
				else if (getReadCompletionBlock() != null)
					getReadCompletionBlock().onComplete(this.getContent(), error);
			} catch (Exception e) {
				// Any exception in the try, including one thrown by the callback, is reported as a
				// RippleError with a null object.
				RippleError casterror = new RippleError(e);
				if (completionBlock != null)
					completionBlock.onComplete(null, casterror);
				else if (getReadCompletionBlock() != null)
					getReadCompletionBlock().onComplete(null, casterror);
			}
		}
		if (updateHandler != null)
			updateHandler.didEndUpdate();
	}
}
