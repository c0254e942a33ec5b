/*
 * Shows the details screen for one place that is first loaded from the local database using an
 * identifier passed as an intent extra. The header, description, pictures and related-events
 * sections are filled from local data in onCreate. A remote read of the place then refreshes the
 * header, and a remote list of related events refreshes the events sections and drives the refresh
 * and error banners. The options menu offers sharing, a favorite toggle and writing a review. The
 * activity registers as a favorites observer in onCreate and unregisters in onDestroy, which keeps
 * the favorite menu item in step with changes made anywhere.
 */
package fr.elteren.localkit.sortir.placedetails;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.ObjectControllerCompletionBlock;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;
import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localkit.common.description.DescriptionBuilder;
import fr.elteren.localkit.common.photolist.PhotoListBuilder;
import fr.elteren.localkit.common.pictures.PicturePickerController;
import fr.elteren.localkit.common.reviews.creation.CreateReviewDialog;
import fr.elteren.localkit.common.reviews.list.ReviewsListDialog;
import fr.elteren.localkit.common.sharing.SharingUtils;
import fr.elteren.localkit.common.utils.TemplateUtils;
import fr.elteren.localkit.sortir.eventdetails.EventDetailsActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.remote.arraycontrollers.sortir.EventsRelatedToPlaceArrayController;
import fr.elteren.localservices.remote.arraycontrollers.sortir.PlacePicturesArrayController;
import fr.elteren.localservices.remote.arraycontrollers.sortir.ReviewsRelatedToPlaceArrayController;
import fr.elteren.localservices.remote.clients.sortir.SortirReviewClient;
import fr.elteren.localservices.remote.objectcontrollers.sortir.PlaceRemoteObjectController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class PlaceDetailsActivity extends AdLocalBaseActivity implements FavoritesCoordinator.FavoritesObserver {
    /**
     * Intent extra key under which the caller must put the place identifier as a String; onCreate
     * casts the extra directly to String before the DAO lookup.
     */
    public final static String EXTRA_SELECTED_PLACE_ID = "fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity.extra.placeID";

	/**
	 * Current place, set from the local database in onCreate and replaced by a successful remote
	 * read; the fill methods, sharing and favorite toggling all read it.
	 */
	private Place place = null;
	/**
	 * Root of the inflated layout; every view lookup in the fill methods goes through it, so it
	 * must be set before any fill method runs.
	 */
	private View contentView = null;
    /**
     * Banner shown while the related-events controller is updating and hidden when the update
     * ends.
     */
    private TextView refreshHeaderView = null;
    /**
     * Banner shown when a related-events list request fails, and hidden again at the start of the
     * next update.
     */
    private TextView errorHeaderView = null;
	/**
	 * Besides reading, its getContent is the place that review and the favorite callbacks use,
	 * rather than the place field.
	 */
	private PlaceRemoteObjectController placeRemoteController = null;
	/**
	 * Its arranged objects drive both the first-event block and the full events table.
	 */
	private EventsRelatedToPlaceArrayController relatedEventsRemoteController = null;
	/**
	 * Stays null until onCreateOptionsMenu runs, and syncFavoriteState writes to it.
	 */
	private MenuItem favoriteMenuItem = null;
	/**
	 * Created lazily by review and kept, so that onActivityResult can hand picker results back to
	 * the same instance the review dialog uses.
	 */
	private PicturePickerController picturePickerController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Get the associated place */
        if (getIntent() != null) {
        	if (getIntent().getExtras() != null) {
                String placeId = (String) getIntent().getExtras().get(EXTRA_SELECTED_PLACE_ID);
                
        		// A database error is only logged, and place then keeps whatever value it had,
        		// null on a fresh start, while onCreate carries on with it.
        		try {
	                Dao<Place, String> dao = LocalEntryPoint.getInstance().getSortirDatabaseHelper().getPlaceDao();
	                place = dao.queryForId(placeId);
        		} catch (SQLException e) {
        			Log.e(PlaceDetailsActivity.class.getName(), "exception while getting place for details : " + e.getLocalizedMessage());
        		}
        	}
        }

        /* Find views */
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated directly into the base activity's content group, so the place layout sits
        // inside the surrounding frame that class provides.
        this.contentView = vi.inflate(R.layout.place_details_screen, this.getContentGroup());
        this.refreshHeaderView = (TextView) contentView.findViewById(R.id.refresh_header);
        this.errorHeaderView = (TextView) contentView.findViewById(R.id.error_header);

        /* Set review button listener */
         Button reviewButton = (Button) contentView.findViewById(R.id.place_details_show_review_button);
         // Each tap builds a new reviews controller for the current place and runs localFetch
         // before handing it to a new list dialog, so the dialog starts from locally stored
         // reviews.
         reviewButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	            ReviewsListDialog list = new ReviewsListDialog(PlaceDetailsActivity.this);
	            ReviewsRelatedToPlaceArrayController controller = new ReviewsRelatedToPlaceArrayController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), PlaceDetailsActivity.this);
	            controller.setDelayListRequestsOnConnectionError(true);
	            controller.setPlace(place);
	            controller.localFetch();
	            list.setRemoteArrayController(controller);
	            list.show();
			}
		});
    	
        /* Create remote object controller */
        this.placeRemoteController = new PlaceRemoteObjectController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), place);
        // Only a non-null response with no error replaces the place and refreshes the header; a
        // failed read leaves the header showing the locally loaded data.
        this.placeRemoteController.setReadCompletionBlock(new ObjectControllerCompletionBlock() {
			@Override
			public void onComplete(Object response, RippleError error) {
				if ((response != null) && (error == null)) {
					PlaceDetailsActivity.this.place = (Place) response;
					
					/* Update header */
					PlaceDetailsActivity.this.fillHeader();
				}
			}
		});
        
        /* Create related events list controller */
        this.relatedEventsRemoteController = new  EventsRelatedToPlaceArrayController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), this);
        // The controller is built before the first fills because fillRelatedEventsLayout reads its
        // arranged objects immediately in onCreate; delaying requests on connection errors is
        // enabled as for the other list controllers here.
        this.relatedEventsRemoteController.setDelayListRequestsOnConnectionError(true);
        this.relatedEventsRemoteController.setPlace(this.place);
        // On success both event sections are rebuilt from the new arranged objects; on any failure
        // only the error banner is shown, posted to the UI thread since the fill methods are not
        // involved.
        this.relatedEventsRemoteController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			@Override
			public void onComplete(Object responses, RippleError error) {
				if ((responses != null) && (error == null)) {
					PlaceDetailsActivity.this.fillRelatedEventsLayout();
				} else {
					PlaceDetailsActivity.this.runOnUiThread( new Runnable() {
						@Override
						public void run() {
		                    PlaceDetailsActivity.this.errorHeaderView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
        // Showing the refresh banner also hides the error banner, so a new update clears the error
        // from a previous failed request; the end of an update hides only the refresh banner.
        this.relatedEventsRemoteController.setUpdateHandler(new RemoteUpdateHandler() {
            @Override
            public void willBeginUpdate() {
            	PlaceDetailsActivity.this.runOnUiThread( new Runnable() {
					@Override
					public void run() {
		                PlaceDetailsActivity.this.refreshHeaderView.setVisibility(View.VISIBLE);
                        PlaceDetailsActivity.this.errorHeaderView.setVisibility(View.GONE);
					}
				});
            }
            @Override
            public void didEndUpdate() {
            	PlaceDetailsActivity.this.runOnUiThread( new Runnable() {
					@Override
					public void run() {
						PlaceDetailsActivity.this.refreshHeaderView.setVisibility(View.GONE);
					}
				});
            }
        });
        
        /* First fill of header fields */
        this.fillHeader();
        
        /* Fill description field */
        this.fillDescriptionLayout();
        
        /* Fill pictures layout */
        fillPicturesLayout();
        
        /* Fill events layout */
        fillRelatedEventsLayout();
        
        /* Run fetch request on place remote object controller */
        placeRemoteController.remoteRead();
        
        /* Run list request on related events remote object controller */
        this.relatedEventsRemoteController.remoteList();
        
        /* Register to favorite coordinator */
        FavoritesCoordinator.getInstance().addObserver(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The picker exists only after the review menu item has been used at least once; until
        // then, activity results are ignored here.
        if (picturePickerController != null) {
            picturePickerController.handleOnActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    protected final void onDestroy() {
    	// Pairs with the addObserver call at the end of onCreate, so the coordinator stops calling
    	// back into a destroyed activity.
    	super.onDestroy();
    	/* Unregister from favorite coordinator */
    	FavoritesCoordinator.getInstance().removeObserver(this);
    }
    
    /**
     * Looks up the header views and computes the distance label on the calling thread, then posts
     * all text and visibility changes to the UI thread. It is called from onCreate and again from
     * the remote read completion block.
     */
    private final void fillHeader() {
    	
        final ImageView thumbnailImage = (ImageView) this.contentView.findViewById(R.id.place_details_thumbnail);
    	
    	/* Place name */
        final TextView name = (TextView) this.contentView.findViewById(R.id.place_details_name);
        
        /* Place address */
        final TextView address = (TextView) this.contentView.findViewById(R.id.place_details_address);
        
        /* Place distance */
            final TextView distance = (TextView) this.contentView.findViewById(R.id.place_details_distance);
     
        /* Rating */
        final Button reviewButton = (Button) contentView.findViewById(R.id.place_details_show_review_button);
        final ImageView reviewButtonImage = (ImageView) contentView.findViewById(R.id.place_details_show_review_button_image);
        final TextView reviewButtonText = (TextView) contentView.findViewById(R.id.place_details_show_review_button_text);
        // The rating is captured once per call, so the review button state reflects the place held
        // when fillHeader ran.
        final Integer rating = this.place.getRating();
        
        /* Open the place in a maps application */
        thumbnailImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a geo URI with latitude, longitude and the URL-encoded full address
                    // as the query. An encoding error or a null value anywhere in the chain is
                    // logged, and the tap then does nothing.
                    Uri uri = Uri.parse(String.format("geo:%s,%s?q=%s", PlaceDetailsActivity.this.place.getLatitude(), PlaceDetailsActivity.this.place.getLongitude(), URLEncoder.encode(PlaceDetailsActivity.this.place.getFullAddress(), "UTF-8")));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    PlaceDetailsActivity.this.startActivity(intent);
                } catch (UnsupportedEncodingException e) {
        			Log.e(EventDetailsActivity.class.getName(), "exception while opening maps : " + e.getLocalizedMessage());
                } catch (NullPointerException npe) {
                    Log.e(EventDetailsActivity.class.getName(), "exception while opening maps : " + npe.getLocalizedMessage());
                }
            }
        });

        /* Distance */
        String distanceLabel = "-";
        // A null distance leaves the label as the dash set just above.
        final Float meters = this.place.getDistanceInMeters();
        // Distance is the distance in meter between two GPS coordinates :
        // Define the format to display a float in km
        int distanceId = R.string.distance_kilometers;
        // If distance is between 0 and 50km then display distance in km with one decimal
        if ((meters != null))
        {
            // Distances from 0 to 50000 meters use the format with a decimal; anything else,
            // including negative values, uses the plain kilometers format. For example, 12345
            // meters passes 12.345 to the decimal format, while 80000 meters passes 80.0 to the
            // plain one.
            if ((meters >= 0) && (meters < 9999000) && (meters <= 50000)) {
                distanceId = R.string.distance_kilometers_with_dec;
            }

            // The kilometers string is formatted first, then placed inside the "distance from"
            // sentence resource.
            distanceLabel  = this.getResources().getString(R.string.description_place_distance_from_details, this.getResources().getString(distanceId, meters / 1000));
        }
        
        // Copied into a final local so the UI-thread Runnable can read it.
        final String distanceLabelToPrint = distanceLabel;
        
        this.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                name.setText(PlaceDetailsActivity.this.place.getName());
                address.setText(PlaceDetailsActivity.this.place.getFullAddress());
                distance.setText(distanceLabelToPrint);

    	        if (rating == null) {
    	        	reviewButton.setVisibility(View.GONE);
                    reviewButtonImage.setVisibility(View.GONE);
                    reviewButtonText.setVisibility(View.GONE);
    	        } else {
                    // The drawable is found by name: a rating of 3 looks up "img_rating_3_61x12".
                    String desc = "img_rating_" + String.valueOf(rating) + "_61x12";
    	        	int ratingResId = PlaceDetailsActivity.this.getResources().getIdentifier(desc, "drawable", PlaceDetailsActivity.this.getPackageName());
            		// getIdentifier returns 0 when no drawable has that name, so a rating without
            		// a matching image hides the button, image and text just as a null rating
            		// does.
            		if (ratingResId != 0) {
            			reviewButton.setVisibility(View.VISIBLE);
            			reviewButtonImage.setVisibility(View.VISIBLE);
                        reviewButtonText.setVisibility(View.VISIBLE);
                        reviewButtonImage.setImageResource(ratingResId);
            		} else {
            			reviewButton.setVisibility(View.GONE);
                        reviewButtonImage.setVisibility(View.GONE);
                        reviewButtonText.setVisibility(View.GONE);
            		}
    	        }
            }
        });
    }
    
    private void fillDescriptionLayout() {
        // Create the contact message from html source
        Map<String, String> params = new HashMap<String, String>();
        // A missing sharing URL becomes an empty string, so the template always receives both
        // keys.
        params.put("sharing", (this.place.getSharingURLString() != null) ? this.place.getSharingURLString() : "");
        params.put("place", this.place.getName());
        String text = TemplateUtils.getTemplatedContent(this, "contact-place.html.tmpl", params);
        Spanned emailContent = null;
        // When the template cannot be produced, emailContent stays null and DescriptionBuilder
        // receives null for the contact body.
        if (text != null) {
            emailContent = Html.fromHtml(text);
        }
        DescriptionBuilder.build(this, this.contentView, this.place, R.string.description_place_title, R.string.contact_place_title, this.place.getName(), emailContent);
    }
    
    private void fillPicturesLayout() {
        // Uses the application context, unlike the related-events controller, which receives the
        // activity.
        PlacePicturesArrayController controller = new PlacePicturesArrayController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), getApplicationContext());
        controller.setDelayListRequestsOnConnectionError(true);
        controller.setPlace(this.place);
        // Loads locally stored pictures before the photo list is built, so the list starts from
        // cached data.
        controller.localFetch();

        PhotoListBuilder.build(this, this.contentView, R.string.photolist_place_title, controller);
    }
    
    /**
     * Runs in onCreate with whatever events are stored locally, and again after each successful
     * remote list, so both helpers must tolerate repeated calls.
     */
    private void fillRelatedEventsLayout() {
        doFillFirstRelatedEventLayout();
        doFillAllRelatedEventsLayout();
    }
    
    /**
     * Fills the highlighted block for the first arranged event, or hides it when the list is
     * empty; the event is captured once so the Runnable and the click listener use the same one.
     */
    private void doFillFirstRelatedEventLayout() {
        final LinearLayout firstRelatedEventLayout = (LinearLayout) this.contentView.findViewById(R.id.place_details_firstrelatedevent_layout);
        final Event firstRelatedEvent;
        
        /* show first related event */
        final ImageView thumbnail = (ImageView) this.contentView.findViewById(R.id.place_details_firstrelatedevent_thumbnail);
        final TextView title = (TextView) this.contentView.findViewById(R.id.place_details_firstrelatedevent_title);
        final TextView description = (TextView) this.contentView.findViewById(R.id.place_details_firstrelatedevent_description);
        
        // Only index 0 of the arranged objects is shown here; the full table lists all of them.
        if (!this.relatedEventsRemoteController.getArrangedObjects().isEmpty()) {
            firstRelatedEvent = (Event) this.relatedEventsRemoteController.getArrangedObjects().get(0);
        } else {
            firstRelatedEvent = null;
        }
        
        String computedTitle = null;
        
        // Title rules: no date text gives the bare title; date text and a title give, for example,
        // a date string followed by " >> " and the title; date text with a null title leaves the
        // title null.
        if (firstRelatedEvent != null) {
            String when = this.getEventWhenShortDescription(firstRelatedEvent);
            
            if (when == null) {
                computedTitle = firstRelatedEvent.getTitle();
            } else {
                if (firstRelatedEvent.getTitle() != null) {
                    computedTitle = when + " >> " + firstRelatedEvent.getTitle();
                }
            }
        }
        
        final String titleToPrint = computedTitle;
            
        runOnUiThread( new Runnable() {
            @Override
            public final void run() {
                // Visibility is decided on the UI thread from the controller's list as it is when
                // the Runnable runs.
                if (PlaceDetailsActivity.this.relatedEventsRemoteController.getArrangedObjects().isEmpty()) {
                    firstRelatedEventLayout.setVisibility(View.GONE);
                } else {
                    firstRelatedEventLayout.setVisibility(View.VISIBLE);
                    
                    ImageLoader.getInstance().displayImage(firstRelatedEvent.getEventThumbnailAbsoluteURLString(), thumbnail, R.drawable.placeholder_70x54);
                    title.setText(titleToPrint);
                    description.setText(firstRelatedEvent.getDescriptionContent());
                }
            }
        });
        
        /* set listener */
        firstRelatedEventLayout.setOnClickListener(new OnClickListener() {
            @Override
            public final  void onClick(View v) {
                // The null check makes taps on an empty block do nothing. Each refill installs a
                // new listener bound to that fill's first event.
                if (firstRelatedEvent != null) {
	                Intent myIntent = new Intent(PlaceDetailsActivity.this, EventDetailsActivity.class);
	                // Passes the event identifier under a literal key string that the event
	                // details screen reads.
	                myIntent.putExtra("fr.elteren.localkit.sortir.eventsdetails.EventDetailsActivity.extra.eventID", firstRelatedEvent.getIdentifier());
	                PlaceDetailsActivity.this.startActivity(myIntent);
                }
            }
        });
    }
    
    /**
     * Returns the event's own date label when it has one; otherwise it builds a short date text
     * from the start and end timestamps, and returns null when there is no label and no start
     * date.
     */
    private final String getEventWhenShortDescription(Event firstRelatedEvent) {
        String when = firstRelatedEvent.getDateLabel();
        
        if (when == null) {
            if (firstRelatedEvent.getStartDate() != null) {
                /* when */
                Date beginDate = null;
                if (firstRelatedEvent.getStartDate() != null) {
                    // Timestamps are in seconds, so they are multiplied by 1000L as a long before
                    // building a Date, which avoids int overflow.
                    beginDate = new Date(firstRelatedEvent.getStartDate() * 1000L);
                }
                Date endDate = null;
                if (firstRelatedEvent.getEndDate() != null) {
                    endDate = new Date(firstRelatedEvent.getEndDate() * 1000L);
                }
                
                // Day, month and two-digit year, separated by slashes, formatted in the default
                // locale and time zone.
                DateFormat format = new SimpleDateFormat("dd/MM/yy");
                
                // Distinct start and end dates give the "from ... to ..." text; equal ones fall
                // through to the "from" text with only the start date.
                if ((endDate != null) && (beginDate != null) && !beginDate.equals(endDate)) {
                    when = this.getResources().getString(R.string.event_date_from_to, format.format(beginDate), format.format(endDate));
                } else if (beginDate != null) {
                    when = this.getResources().getString(R.string.event_date_from, format.format(beginDate));
                } else if (endDate != null) {
                    when = this.getResources().getString(R.string.event_date_to, format.format(endDate));
                }
            }
        }
        
        return when;
    }
    
    /**
     * Rebuilds the table of every related event on the UI thread, one row per event, or hides the
     * section when the list is empty.
     */
    private void doFillAllRelatedEventsLayout() {
        final LinearLayout allRelatedEventsLayout = (LinearLayout) this.contentView.findViewById(R.id.place_details_allrelatedevents_layout);
        final TableLayout allRelatedEventsTable = (TableLayout) this.contentView.findViewById(R.id.place_details_allrelatedevents_table);
        
        /* Fill arrayControllerTable */
        runOnUiThread( new Runnable() {
            @Override
            public final void run() {
                if (!PlaceDetailsActivity.this.relatedEventsRemoteController.getArrangedObjects().isEmpty()) {
                    allRelatedEventsLayout.setVisibility(View.VISIBLE);
                    
                    // Clearing first keeps a refill after a remote list from appending rows to the
                    // ones added in onCreate.
                    allRelatedEventsTable.removeAllViews();
                    
                    View divider = null;
                    
                     /* Ugly : set pixel size from device density screen to generate padding depending on device */
                     float dip = PlaceDetailsActivity.this.getResources().getDisplayMetrics().density;
                     // Converts dp to pixels with the screen density: at density 2.0, 5 dp gives
                     // 10 pixels of side padding for each divider.
                     int cell_padding = (int) (5.0f * dip);
            
                    // Each row holds a fixed-width bold date, a bold title and an arrow icon. The
                    // event is tagged on the row and captured by its click listener.
                    for (final Event  relatedEvent : PlaceDetailsActivity.this.relatedEventsRemoteController.getArrangedObjects()) {
                        TableRow cell = new TableRow(PlaceDetailsActivity.this);
                        cell.setGravity(Gravity.CENTER_VERTICAL);
                        cell.setTag(relatedEvent);
                        cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        cell.setBackgroundResource(R.color.cell_color);
                        cell.setPadding(0, (int) (5.0f * dip), 0, (int) (5.0f * dip));
                        
                        /* When */
                        TextView date = new TextView(PlaceDetailsActivity.this);
                        // A null date text leaves the cell empty, but min and max lines of 2 keep
                        // every row the same height.
                        String when = PlaceDetailsActivity.this.getEventWhenShortDescription(relatedEvent);
                        date.setText(when);
                        date.setTextSize(12);
                        date.setTextColor(PlaceDetailsActivity.this.getResources().getColor(R.color.local_pink));
                        date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        date.setMinLines(2);
                        date.setMaxLines(2);
                        // The fixed 90 dp width lines the titles up in a column whatever the date
                        // text length.
                        date.setWidth((int) (90 * dip));
                        date.setPadding((int) (10 * dip), 0, (int) (5 * dip), 0);
                        date.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        cell.addView(date);
        
                        
                        
                        /* What */
                        TextView title = new TextView(PlaceDetailsActivity.this);
                        title.setText(relatedEvent.getTitle());
                        title.setTextSize(12);
                        title.setMinLines(2);
                        title.setMaxLines(2);
                        title.setTextColor(PlaceDetailsActivity.this.getResources().getColor(R.color.black));
                        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                        title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        cell.addView(title);
        
                        /* Icon */
                        ImageView arrow = new ImageView(PlaceDetailsActivity.this);
            
                        arrow.setImageResource(R.drawable.arrow_filter);
                        arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        arrow.setPadding(0, 0, (int) (2 * dip), 0);
                        cell.addView(arrow);
                        
                        // The listener captures this row's own event, so each row opens the
                        // details of its event.
                        cell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent myIntent = new Intent(PlaceDetailsActivity.this, EventDetailsActivity.class);
                                myIntent.putExtra("fr.elteren.localkit.sortir.eventsdetails.EventDetailsActivity.extra.eventID", relatedEvent.getIdentifier());
                                PlaceDetailsActivity.this.startActivity(myIntent);
                            }
                        });
                        allRelatedEventsTable.addView(cell);
                        
                        /* Add divider between each cell */
                        divider = new View(PlaceDetailsActivity.this);
                        divider.setBackgroundColor(PlaceDetailsActivity.this.getResources().getColor(R.color.lightgray));
                        // The divider height is a fixed 2 pixels and is not scaled by density,
                        // unlike the paddings.
                        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2) );
                        divider.setPadding(cell_padding, 0, cell_padding, 0);
                        allRelatedEventsTable.addView(divider);
                    }
                    
                    /* remove last divider */
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    allRelatedEventsLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Menu
     */
    
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Captures the favorite item before syncing, since syncFavoriteState writes to
        // favoriteMenuItem.
        menuInflater.inflate(R.menu.place_details_actions, menu);
        this.favoriteMenuItem = menu.findItem(R.id.menu_favorite);
        this.syncFavoriteState();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Share, favorite and review are handled here and reported as consumed; any other item
        // goes to the base class, whose result is returned.
        boolean handled = true;

        if (item.getItemId() == R.id.menu_share) {
            this.share();
        } else if (item.getItemId() == R.id.menu_favorite) {
        	this.changeFavoriteState();
        } else if (item.getItemId() == R.id.menu_review) {
        	this.review();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private final void share() {
        // Share this object with native dialogs
        final CharSequence[] items = { this.getResources().getString(R.string.menu_share_sms), this.getResources().getString(R.string.menu_share_mail), this.getResources().getString(R.string.menu_share_twitter), this.getResources().getString(R.string.menu_share_facebook) };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(this.getResources().getString(R.string.menu_share));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
            	// Maps the dialog index to a sharing type in the order of the items array: 0 SMS,
            	// 1 mail, 2 Twitter, 3 Facebook, with mail as the default for any other index.
            	SharingUtils.SharingType type = SharingUtils.SharingType.MAIL;
            	if (item == 0) {
            		type = SharingUtils.SharingType.SMS;
            	} else if (item == 1) {
            		type = SharingUtils.SharingType.MAIL;
            	} else if (item == 2) {
            		type = SharingUtils.SharingType.TWITTER;
            	} else if (item == 3) {
            		type = SharingUtils.SharingType.FACEBOOK;
            	}
            	SharingUtils.shareObject(PlaceDetailsActivity.this, place, type);
            }
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    private final void review() {
        if (picturePickerController == null) {
            picturePickerController = new PicturePickerController(this);
        }
        
    	// Reviews the place held by the remote controller, not the place field, so the dialog gets
    	// the controller's current content.
    	Place place = this.placeRemoteController.getContent();
        CreateReviewDialog dialog = new CreateReviewDialog(this, place, new SortirReviewClient(LocalEntryPoint.getInstance().getSortirDatabaseHelper()));
        dialog.setPicturePickerController(picturePickerController);
        dialog.show();
    }

    private final void changeFavoriteState() {
    	// Only flips the stored state; the menu item is updated later, when the coordinator calls
    	// one of the observer methods below.
    	boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(this.place);
    	if (bookmarked) {
    		FavoritesCoordinator.getInstance().unmarkAsFavorite(this.place);
    	} else {
    		FavoritesCoordinator.getInstance().markAsFavorite(this.place);
    	}
    }
    
    private final void syncFavoriteState() {
    	// Reads the favorite state on the calling thread and applies the title and icon on the UI
    	// thread. The remove title and icon are shown when the place is already a favorite.
    	final boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(this.place);
    	this.runOnUiThread(new Runnable() {
            @Override
        	public void run() {
        		if (bookmarked) {
        			PlaceDetailsActivity.this.favoriteMenuItem.setTitle(R.string.place_details_menu_favorites_remove);
        			PlaceDetailsActivity.this.favoriteMenuItem.setIcon(R.drawable.icn_toolbar_removefavorite_88x44);
        		} else {
        			PlaceDetailsActivity.this.favoriteMenuItem.setTitle(R.string.place_details_menu_favorites_add);
        			PlaceDetailsActivity.this.favoriteMenuItem.setIcon(R.drawable.icn_toolbar_addfavorite_90x44);
        		}
        	}
		});
    }
    
	@Override
	public final void itemWasMarkedAsFavorite(Bookmarkable item) {
		// Notifications for other bookmarked items are ignored; only a change to the place held by
		// the remote controller resyncs the menu item.
		Place place = this.placeRemoteController.getContent();
		if ((item != null) && item.equals(place)) {
			this.syncFavoriteState();
		}
	}

	@Override
	public final void itemWasUnmarkedAsFavorite(Bookmarkable item) {
		// Same filter as for marking, so unmarking this place swaps the menu item back to its add
		// title and icon.
		Place place = this.placeRemoteController.getContent();
		if ((item != null) && item.equals(place)) {
			this.syncFavoriteState();
		}
	}
}
