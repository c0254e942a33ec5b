package fr.elteren.localkit.common.photolist;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseRemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.utils.DialogUtils;
import fr.elteren.localservices.models.common.LocalPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to four picture thumbnails and a "more" link that opens the full list in a grid dialog.
 * A tap on a thumbnail shows the picture in a dialog.
 */
public final class PhotoListBuilder {
	/**
	 * Draws the section, replaces the controller's list block with one that also calls the
	 * caller's block, then starts the remote fetch.
	 */
	public static void build(final Activity activity, final View contentView,
			final int descTitleResId, final RemoteArrayController<? extends LocalPicture> controller) {
		// Draws the currently cached list at once, then again when the remote fetch completes.
		fillPictures(activity, contentView, descTitleResId, controller);

		// The caller's list block (e.g. its error header) is kept and called first.
		ArrayControllerCompletionBlock block = null;
		// Only a BaseRemoteArrayController exposes its block; with other controllers the earlier
		// block is not called any more.
		if (controller instanceof BaseRemoteArrayController) {
			block = ((BaseRemoteArrayController<?>) controller).getListCompletionBlock();
		}
		final ArrayControllerCompletionBlock previousBlock = block;
		// Set before remoteList so the fetch cannot complete without this block seeing it.
		controller.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			@Override
			public void onComplete(Object result, RippleError error) {
				Log.v("PhotoListBuilder", "+onComplete");
				if (previousBlock != null) {
					previousBlock.onComplete(result, error);
				}
				// A failed or empty fetch leaves the earlier rendering in place.
				if (result != null && error == null) {
					fillPictures(activity, contentView, descTitleResId, controller);
				}
				Log.v("PhotoListBuilder", "-onComplete");
			}
		});

		controller.remoteList();
	}

	private static final void fillPictures(final Activity activity, final View contentView,
			final int descTitleResId, final RemoteArrayController<? extends LocalPicture> controller) {
		// The layout must contain this container, holding the title, four picture cells and the
		// more label.
		final LinearLayout container = (LinearLayout) contentView.findViewById(R.id.photolist_layout);

		final TextView title = (TextView) container.findViewById(R.id.photolist_title);

		final List<RelativeLayout> cells = new ArrayList<RelativeLayout>();
		cells.add((RelativeLayout) container.findViewById(R.id.photolist_picture_1));
		cells.add((RelativeLayout) container.findViewById(R.id.photolist_picture_2));
		cells.add((RelativeLayout) container.findViewById(R.id.photolist_picture_3));
		cells.add((RelativeLayout) container.findViewById(R.id.photolist_picture_4));

		// A copy, so a later remote result cannot change the list while the UI thread reads it.
		final List<LocalPicture> currentList = new ArrayList<LocalPicture>(controller.getArrangedObjects());

		final TextView moreLabel = (TextView) container.findViewById(R.id.photolist_more_label);

		// The completion block may run off the UI thread, so all view changes are posted to it.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				title.setText(descTitleResId);
				// Everything is hidden first so a shorter new list leaves no stale cells visible.
				container.setVisibility(View.GONE);
				for (RelativeLayout cell : cells) {
					cell.setVisibility(View.GONE);
				}
				// count ends as the number of cells shown: 2 pictures show 2, 4 show 4, and 7 show
				// 3 plus "more".
				int count = 0;
				for (final LocalPicture picture : currentList) {
					// count is at most 3 here, since the break below comes no later than the
					// fourth cell.
					RelativeLayout cellView = cells.get(count);
					cellView.setVisibility(View.VISIBLE);
					bindPicture(activity, (ImageView) cellView.findViewById(R.id.photolist_cell_picture), picture);
					// Show all four cells only when there are exactly four pictures, otherwise three plus "more"
					if (++count == 3 && currentList.size() != 4 || count > 3) {
						break;
					}
				}
				// An empty list hides the whole section.
				container.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

				// "more" appears only when some pictures were not shown.
				moreLabel.setVisibility(currentList.size() > count ? View.VISIBLE : View.GONE);

				// Replaced on every fill, so the dialog always lists the latest copied list.
				moreLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The dialog lists every picture, including those shown as cells.
						ArrayAdapter<LocalPicture> adapter = new ArrayAdapter<LocalPicture>(activity,
								R.layout.local_photolist_cell, currentList) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								// A reused convertView is rebound in full: bindPicture resets both
								// the image and the tap action.
								View v = convertView;
								if (v == null) {
									v = activity.getLayoutInflater().inflate(R.layout.local_photolist_cell, null);
								}
								bindPicture(activity, (ImageView) v.findViewById(R.id.photolist_cell_picture), getItem(position));
								return v;
							}
						};
						final GridView grid = new GridView(activity);
						grid.setAdapter(adapter);
						// Four columns with 5 px spacing and padding; the columns stretch to fill
						// the width.
						grid.setNumColumns(4);
						grid.setHorizontalSpacing(5);
						grid.setVerticalSpacing(5);
						grid.setPadding(5, 5, 5, 5);
						grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
						Dialog dialog = new Dialog(activity, R.style.description_dialog_theme);
						dialog.setContentView(grid);
						dialog.setCancelable(true);
						dialog.show();
					}
				});
			}
		});
	}

	/**
	 * Loads the thumbnail of a picture; a tap shows the large picture.
	 */
	private static final void bindPicture(final Activity activity, final ImageView img, final LocalPicture picture) {
		// A null thumbnail url keeps the placeholder.
		ImageLoader.getInstance().displayImage(picture.getThumbnailURLString(), img, R.drawable.placeholder_100x70);
		// Set again on every bind so a recycled grid cell shows the picture of its current position.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drawable is read at tap time, so it is the placeholder if the thumbnail has
				// not arrived yet.
				DialogUtils.showPictureDialog(activity, img.getDrawable(), picture.getPictureURLString());
			}
		});
	}
}
