/*
 * Shows a strip of up to four trailer thumbnails taken from a remote array controller, plus a
 * "more" label that opens a grid dialog of the whole list. build draws whatever the controller
 * already holds, registers a completion block that redraws after a successful fetch, and then
 * starts the fetch with remoteList. fillPictures reads the controller's arranged objects and posts
 * every view change through runOnUiThread, so it can be called from any thread.
 */
package fr.elteren.localkit.common.movielist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RemoteArrayController;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.base.LocalBaseActivity;
import fr.elteren.localkit.common.movielist.adapter.MovieListAdapter;
import fr.elteren.localservices.models.common.LocalTrailer;

import java.util.ArrayList;
import java.util.List;

public final class MovieListBuilder {
    public static void build(final Activity activity, final View contentView,
                             final int descTitleResId, final RemoteArrayController<? extends LocalTrailer> controller) {
        // The first draw reflects the controller's current contents, or hides the strip when there
        // are none, before any remote result arrives.
        fillPictures(activity, contentView, descTitleResId, controller);
        controller.setListCompletionBlock(new ArrayControllerCompletionBlock() {
            @Override
            public void onComplete(Object result, RippleError error) {
                Log.v("MovieListBuilder", "+onComplete");
                // A failed fetch or a null result leaves the strip as it was.
                if (result != null && error == null) {
                    fillPictures(activity, contentView, descTitleResId, controller);
                }
                Log.v("MovieListBuilder", "-onComplete");
            }
        });

        // The completion block is registered before remoteList is called, so it is already in
        // place when the fetch reports back.
        controller.remoteList();
    }

    private static final void fillPictures(final Activity activity, final View contentView,
                                           final int descTitleResId, final RemoteArrayController<? extends LocalTrailer> controller) {
        final LinearLayout container = (LinearLayout) contentView.findViewById(R.id.movielist_layout);

        TextView title = (TextView) container.findViewById(R.id.movielist_title);
        title.setText(descTitleResId);

        // The four fixed cells are filled in list order by the loop below.
        final List<RelativeLayout> cells = new ArrayList<RelativeLayout>();
        cells.add((RelativeLayout) container.findViewById(R.id.movielist_picture_1));
        cells.add((RelativeLayout) container.findViewById(R.id.movielist_picture_2));
        cells.add((RelativeLayout) container.findViewById(R.id.movielist_picture_3));
        cells.add((RelativeLayout) container.findViewById(R.id.movielist_picture_4));

        // The list is read here, outside the UI runnable, and the same list is later passed to the
        // grid adapter when "more" is tapped.
        final List<LocalTrailer> currentList = (List<LocalTrailer>) controller.getArrangedObjects();

        final TextView moreLabel = (TextView) container.findViewById(R.id.movielist_more_label);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Everything is hidden first so that cells left over from an earlier, longer list
                // do not stay visible.
                container.setVisibility(View.GONE);
                for (RelativeLayout cell : cells) {
                    cell.setVisibility(View.GONE);
                }
                int count = 0;
                for (final LocalTrailer picture : currentList) {
                    RelativeLayout cellView = cells.get(count);
                    cellView.setVisibility(View.VISIBLE);
                    final ImageView img = (ImageView) cellView.findViewById(R.id.movielist_cell_picture);

                    ImageLoader.getInstance().displayImage(picture.getThumbnailURLString(), img, R.drawable.placeholder_100x70);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (activity instanceof LocalBaseActivity) {
                                ((LocalBaseActivity) activity).getTracker().trackEvent("Bande Annonce",
                                        picture.getVideoURLString(), 20);
                            }
                            Uri intentUri = Uri.parse(picture.getVideoURLString());
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(intentUri, "video/mp4");
                            // ACTION_VIEW with the video/mp4 type lets a video player handle the
                            // trailer URL.
                            img.getContext().startActivity(intent);
                        }
                    });
                    // Show all four cells only when there are exactly four trailers, otherwise three plus "more"
                    if (++count == 3 && currentList.size() != 4 || count > 3) {
                        // Traced: with 4 trailers count reaches 4 and breaks; with 5 it breaks at
                        // 3; with 2 the loop simply ends at 2. Because of this, count never
                        // indexes past the four cells.
                        break;
                    }
                }
                // An empty list leaves the container GONE, so no empty title is shown.
                if (count > 0) {
                    container.setVisibility(View.VISIBLE);
                } else {
                    container.setVisibility(View.GONE);
                }

                // The label shows only when some trailers were left out: 5 trailers give count 3
                // and show it, while 4 trailers give count 4 and hide it.
                moreLabel.setVisibility(currentList.size() > count ? View.VISIBLE : View.GONE);

                moreLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // The dialog grid shows the full list in four columns, not just the
                        // trailers that fit in the strip.
                        MovieListAdapter adapter = new MovieListAdapter(activity, R.layout.local_movielist_cell,
                                currentList);
                        final GridView grid = new GridView(activity);
                        grid.setAdapter(adapter);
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
}
