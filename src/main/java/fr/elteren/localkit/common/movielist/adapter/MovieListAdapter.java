/*
 * Shows one trailer thumbnail per list cell and starts a video player when the thumbnail is
 * tapped. Cells are recycled by the list, so each bind sets the image and the click target again
 * for the cell's current position.
 */
package fr.elteren.localkit.common.movielist.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localservices.models.common.LocalTrailer;

import java.util.List;

/**
 * Adapter displaying trailer thumbnails; a click plays the trailer video.
 */
public final class MovieListAdapter extends ArrayAdapter<LocalTrailer> {

	/**
	 * Default constructor
	 * 
	 * @param context
	 * @param cellResId
	 * @param objects
	 */
	public MovieListAdapter(Context context, int cellResId, List<LocalTrailer> objects) {
		super(context, cellResId, objects);
		// Field initializers run before this body, so these assignments replace the null and zero
		// defaults declared below.
		this.context = context;
		this.resId = cellResId;
		this.objects = objects;
	}

	/**
	 * The context
	 */
	private Context				context		= null;

	/**
	 * The resource id of the list cell
	 */
	private int					resId		= 0;

	/**
	 * The list of data objects
	 */
	private List<LocalTrailer>	objects		= null;

	/*
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is; the cast assumes the root view of the cell layout is a
		// RelativeLayout.
		RelativeLayout v = (RelativeLayout) convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = (RelativeLayout) vi.inflate(resId, null);
		}

		ImageView img = (ImageView) v.findViewById(R.id.movielist_cell_picture);
		// Declared final so the click listener below can capture the trailer bound to this
		// position.
		final LocalTrailer picture = objects.get(position);
		// The placeholder shows until the remote thumbnail loads, and also when the loader cannot
		// fetch it.
		ImageLoader.getInstance().displayImage(picture.getThumbnailURLString(), img, R.drawable.placeholder_100x70);

		// The listener is replaced on every bind, so a recycled cell never plays the trailer of
		// the position it showed before.
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Uri intentUri = Uri.parse(picture.getVideoURLString());
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				// Setting an explicit MIME type restricts the chooser to apps that declare they
				// handle mp4 video; if none does, startActivity throws ActivityNotFoundException.
				intent.setDataAndType(intentUri, "video/mp4");
				view.getContext().startActivity(intent);
			}
		});

		return v;
	}
}
