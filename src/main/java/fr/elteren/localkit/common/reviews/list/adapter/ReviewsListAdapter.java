package fr.elteren.localkit.common.reviews.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.utils.DialogUtils;
import fr.elteren.localservices.models.common.Review;

import java.util.List;

/**
 * This class provides an ArrayAdapter suited to the display of a list of Review objects, showing
 * their author, rating and content.
 */
public final class ReviewsListAdapter extends ArrayAdapter<Review> {

	/** Identifier of the resource to use to display the elements in the list. */
	private int resId = 0;

	/** List of Review objects to display. */
	private List<Review> objects = null;

	/**
	 * Child views are cached in the row's tag so that recycled rows skip findViewById.
	 */
	private static class ReviewCellViewHolder{
		public TextView author;
		public ImageView ratingPicture;
		public TextView ratingLabel;
		public TextView content;
	};

	/**
	 * Builds a new ReviewsListAdapter object to display the elements in the 'objects' list within the resource 'resourceId'
	 * within the context 'context'
	 * @param context User-interface context.
	 * @param resourceId Resource to use to display elements in the list.
	 * @param objects List of Review (or of objects that inherit from Review) to display.
	 */
	public ReviewsListAdapter(
			final Context context,
			final int resourceId,
			final List<Review> objects
			) {
		// The same list is given to the superclass and kept here. Because ArrayAdapter.clear and
		// add act on it, objects.get(pos) stays in step with the adapter.
		super(context, resourceId, objects);

		this.resId = resourceId;
		this.objects = objects;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int pos, final View inView,
			final ViewGroup parent) {
		View view = inView;
		final ReviewCellViewHolder holder;

		if(view == null)
		{
			final LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(this.resId, null);

			holder = new ReviewCellViewHolder();
			holder.author=(TextView) view.findViewById(R.id.review_author_label);
			holder.ratingLabel=(TextView) view.findViewById(R.id.review_rating_label);
			holder.ratingPicture=(ImageView) view.findViewById(R.id.review_rating_picture);
			holder.content=(TextView) view.findViewById(R.id.review_content_label);
			view.setTag(holder);
		} else holder = (ReviewCellViewHolder) inView.getTag();


		final Review review = this.objects.get(pos);
		// A null review leaves the recycled row showing its previous review's data.
		if (review != null) {

			holder.author.setText(review.getAuthor());
			holder.ratingLabel.setText(""+review.getRating());

			// Look up the rating picture by name, falling back to the zero-rating picture
			final String mDrawableName = "img_rating_"+review.getRating()+"_61x12";
			int resID = getContext().getResources().getIdentifier(mDrawableName, "drawable", getContext().getPackageName());

			if(resID==0){
				resID=R.drawable.img_rating_0_61x12;
			}
			holder.ratingPicture.setImageResource(resID);
			holder.content.setText(review.getReview());
			// A new listener is set on every bind so that a recycled row opens the text of its
			// current review.
			holder.content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogUtils.showLargeTextDialog(getContext(), ((TextView)v).getText());

				}
			});
		}

		return view;
	}
}
