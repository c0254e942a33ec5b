package fr.elteren.localkit.common.reviews.list;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.reviews.list.adapter.ReviewsListAdapter;
import fr.elteren.localservices.models.common.Review;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for displaying a list of reviews in a modal dialog.<br />
 * <br />
 * The list of review is retrieved using a RemoteArrayController instance provided with the setRemoteArrayController
 * which holds a list of Review objects (or of objects which inherit from Review).<br />
 * <br />
 * This object manages itself the remote list update and refreshes its content using this list.<br />
 * <br />
 * You must provide it with a non-null RemoteArrayController instance before presenting it, using the
 * setRemoteArrayController method.
 */
public final class ReviewsListDialog extends Dialog {
	/**
	 * Layout views are resolved once in the constructor, so they are never null after
	 * construction.
	 */
	private final ListView reviewList;
	private ReviewsListAdapter adapter;
	private final Activity activity;
	private RemoteArrayController<? extends Review> controller;
	private final View emptyView,refreshView;


	/**
	 * Constructor.<br />
	 * <br />
	 * Beware : you need to use setRemoteArrayController before calling the show method in order to correctly display the review list.
	 * @param activity The activity in which the dialog theme will be applied.
	 */
	public ReviewsListDialog(final Activity activity) {
		// The content view is inflated here, so findViewById works before show is called.
		super(activity,R.style.description_dialog_theme);
		this.activity=activity;
		final LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView=inflater.inflate(R.layout.review_screen,null);
		this.reviewList = (ListView) (dialogView.findViewById(R.id.listView));
		this.emptyView = (dialogView.findViewById(R.id.emptytext));
		this.refreshView = (dialogView.findViewById(R.id.search_in_progress));
		this.adapter = null;
		setContentView(dialogView);
		setCancelable(true);
	}

	/**
	 * Register a RemoteArrayController instance containing Review objects to use to display the list elements.<br />
	 * <br />
	 * By setting this object, the ReviewsListDialog object will manage the remote list call and displays the retrieved list
	 * of objects.
	 * @param controller RemoteArrayController instance Review objects (or objects inheriting from Review) to use as the remote array.
	 */
	public final void setRemoteArrayController(final RemoteArrayController<? extends Review> controller) {
		// Calling this method again replaces the handlers and the adapter and starts a new remote
		// request.
		this.controller=controller;
		// Update callbacks may come off the UI thread, so every view change is posted through
		// runOnUiThread.
		this.controller.setUpdateHandler(new RemoteUpdateHandler() {
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void willBeginUpdate() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("label debug","+willBeginUpdate");
						refreshView.setVisibility(View.VISIBLE);
						// The empty text is hidden while loading so that it does not flash before
						// the result arrives.
						emptyView.setVisibility(View.GONE);
						Log.v("label debug","-willBeginUpdate");
					}
				});
			}
			
			@SuppressWarnings("synthetic-access")
			@Override
			public void didEndUpdate() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.v("label debug","+didEndUpdate");
						refreshView.setVisibility(View.GONE);
						Log.v("label debug","-didEndUpdate");
					}
				});
			}
			
		});
		this.controller.setListCompletionBlock(new ArrayControllerCompletionBlock() {

			@Override
			 public void onComplete(final Object result, final RippleError error ) {
				Log.v("label debug","+onComplete");
			    // A null result counts as an error even when no error object is given. In that
			    // case the list is left as it was and the empty text is shown.
			    if((result==null) || (error != null)) {
			    	// There is an error
			    	
			    	activity.runOnUiThread(new Runnable() {
						
						@SuppressWarnings("synthetic-access")
						@Override
						public void run() {
							Log.v("label debug","onComplete with error");
					    	emptyView.setVisibility(View.VISIBLE);
						}
					});
			    	
			    } else {
		    		// There is a result
		    		reloadData();
		    	}
			    Log.v("label debug","-onComplete");
			}});

		// The objects are copied into a new list that the adapter owns and mutates. This keeps
		// clear and add from touching the controller's own list.
		List<Review> currentList = new ArrayList<Review>();
		currentList.addAll(this.controller.getArrangedObjects());
		this.adapter = new ReviewsListAdapter(activity, R.layout.review_cell, currentList);
		this.reviewList.setAdapter(this.adapter);

		// The request is started only after the handlers and the adapter are in place, so the
		// first completion always finds an adapter.
		this.controller.remoteList();
	}

	
	/**
	 * Reload data from the RemoteArrayController object in order to refresh the displayed list.<br />
	 * <br />
	 * You should not call this method : as this class is in charge of managing the list content, it manages itself
	 * the remote list update.<br />
	 */
	public final void reloadData() {
		// The list is read on the calling thread but iterated later on the UI thread, so a change
		// to it in between is seen by that iteration.
		final List<? extends Review> currentList=this.controller.getArrangedObjects();
		
		if ((this.adapter != null)) {
			this.activity.runOnUiThread(new Runnable() {
				
				/* (non-Javadoc)
				 * @see java.lang.Runnable#run()
				 */
				@SuppressWarnings("synthetic-access")
				@Override
				public void run() {
					ReviewsListDialog.this.adapter.clear();
					for (Review review : currentList) {
						ReviewsListDialog.this.adapter.add(review);
					}
					// The empty text appears when the fetched list has zero items, not only when
					// the request fails.
					ReviewsListDialog.this.emptyView.setVisibility(currentList.size() == 0 ? View.VISIBLE : View.GONE);
					ReviewsListDialog.this.adapter.notifyDataSetChanged();
				}

			});
    	}
    }
}
