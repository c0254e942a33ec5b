/*
 * Shows one event, loaded from the local database by the identifier passed in the launching
 * intent, and fills a header, description, pictures, related events and place section from it.
 * onCreate reads the event, inflates the layout and creates a place object controller and a
 * related-events array controller. It fills every section from local data first, then starts both
 * remote requests, whose completion blocks refill the place and related-events sections. Those
 * fill methods wrap view changes in runOnUiThread so they land on the main thread whichever thread
 * calls them. The activity registers with the shared favorites coordinator in onCreate and
 * unregisters in onDestroy, so the place favorite button follows favorite changes, while the
 * options menu routes to sharing, calendar insertion, booking and review creation for the event.
 */
package fr.elteren.localkit.sortir.eventdetails;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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
import fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.sortir.Event;
import fr.elteren.localservices.models.sortir.Place;
import fr.elteren.localservices.remote.arraycontrollers.sortir.EventPicturesArrayController;
import fr.elteren.localservices.remote.arraycontrollers.sortir.EventsRelatedToEventArrayController;
import fr.elteren.localservices.remote.arraycontrollers.sortir.ReviewsRelatedToEventArrayController;
import fr.elteren.localservices.remote.clients.sortir.SortirReviewClient;
import fr.elteren.localservices.remote.objectcontrollers.sortir.PlaceRemoteObjectController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The event details activity.
 */
public final class EventDetailsActivity extends AdLocalBaseActivity implements FavoritesCoordinator.FavoritesObserver {
	/** The selected event ID extra key name. */
	public static final String EXTRA_SELECTED_EVENT_ID = "fr.elteren.localkit.sortir.eventsdetails.EventDetailsActivity.extra.eventID";

	/**
	 * The event
	 */
	private Event event = null;

	/** The content view for this activity */
	private View contentView = null;

	/** The refresh header **/
	private TextView refreshHeaderView = null;

	/** The error header **/
	private TextView errorHeaderView = null;

	/** The place remote controller **/
	private PlaceRemoteObjectController placeRemoteController = null;

	/** The related event remote controller **/
	private EventsRelatedToEventArrayController relatedEventsRemoteController = null;
	
	/** The picture picker controller **/
	private PicturePickerController picturePickerController = null;

	/**
	 * Builds the whole screen in one pass. The event must be loaded first because every later step
	 * reads it. Both controllers are created before the fill calls because fillRelatedEventsLayout
	 * and fillPlaceDescriptionLayout read their content, and the remote requests start only once
	 * every section shows local data.
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without the extra, or on a database error, event stays null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The id is read as a String, which matches the key type of the event DAO.
			String eventId = (String) getIntent().getExtras().get(EXTRA_SELECTED_EVENT_ID);
			try {
				final Dao<Event, String> dao = LocalEntryPoint.getInstance().getSortirDatabaseHelper().getEventDao();
				// queryForId returns the stored row for that id, or null when no row matches.
				event = dao.queryForId(eventId);
			} catch (final SQLException e) {
				// The failure is only logged, and the screen carries on with whatever event holds.
				Log.e(EventDetailsActivity.class.getName(), "exception while getting event for details : " + e.getLocalizedMessage());
			}
		}

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into getContentGroup attaches the layout to the base activity's content area.
		// The returned root is kept so that every later findViewById searches inside it.
		contentView = inflater.inflate(R.layout.event_details_screen, getContentGroup());

		// refresh header
		refreshHeaderView = (TextView) contentView.findViewById(R.id.refresh_header);
		// Both headers are driven by the related-events controller: the update handler shows the
		// refresh header while a request runs, and the list completion block shows the error
		// header on failure.
		errorHeaderView = (TextView) contentView.findViewById(R.id.error_header);

		// review button
		final Button reviewButton = (Button) contentView.findViewById(R.id.event_details_show_review_button);
		// Each tap builds a fresh reviews controller tied to the current event and fills it from
		// the local store with localFetch before handing it to the dialog.
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReviewsListDialog list = new ReviewsListDialog(EventDetailsActivity.this);
				ReviewsRelatedToEventArrayController controller = new ReviewsRelatedToEventArrayController(
						LocalEntryPoint.getInstance().getSortirDatabaseHelper(),
						EventDetailsActivity.this);
				// Uses the same connection-error delay setting as the other list controllers on
				// this screen.
				controller.setDelayListRequestsOnConnectionError(true);
				controller.setEvent(event);
				controller.localFetch();
				list.setRemoteArrayController(controller);
				list.show();
			}
		});

		// The controller is seeded with the event's place, so fillPlaceDescriptionLayout can read
		// a place through getContent before any remote read returns.
		placeRemoteController = new PlaceRemoteObjectController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), event.getPlace());
		placeRemoteController.setReadCompletionBlock(new ObjectControllerCompletionBlock() {
			@Override
			public void onComplete(Object result, RippleError error) {
				// Only a successful read with a result refreshes the place section. On failure the
				// section keeps the place already shown.
				if (result != null && error == null) {
					fillPlaceDescriptionLayout();
				}
			}
		});

		// Lists the events related to this one. Its arranged objects drive the related events
		// table.
		relatedEventsRemoteController = new EventsRelatedToEventArrayController(
				LocalEntryPoint.getInstance().getSortirDatabaseHelper(),
				this);
		relatedEventsRemoteController.setDelayListRequestsOnConnectionError(true);
		// setEvent must come before remoteList so the request knows which event to relate to.
		relatedEventsRemoteController.setEvent(event);
		relatedEventsRemoteController.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			@Override
			public void onComplete(Object result, RippleError error) {
				// A non-null result without error rebuilds the table. A null result or any error
				// shows the error header instead.
				if (result != null && error == null) {
					fillRelatedEventsLayout();
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							errorHeaderView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});
		// The handler brackets each remote list request. The error header is hidden at the start
		// so a failure from an earlier request does not stay visible during a new one.
		relatedEventsRemoteController.setUpdateHandler(new RemoteUpdateHandler() {
			@Override
			public void willBeginUpdate() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshHeaderView.setVisibility(View.VISIBLE);
						errorHeaderView.setVisibility(View.GONE);
					}
				});
			}
			@Override
			public void didEndUpdate() {
				runOnUiThread(new Runnable() {
					public void run() {
						refreshHeaderView.setVisibility(View.GONE);
						
					}
				});
			}
		});

		// These fills run on local data only: the stored event, the seeded place and whatever the
		// related-events controller already holds.
		this.fillHeader();
		this.fillDescriptionLayout();
		this.fillPicturesLayout();
		this.fillRelatedEventsLayout();
		this.fillPlaceDescriptionLayout();

		// Both requests start after the screen is filled, so their completion blocks only refresh
		// sections that already exist.
		placeRemoteController.remoteRead();
		relatedEventsRemoteController.remoteList();
		
		// Watch the favorites
		FavoritesCoordinator.getInstance().addObserver(this);
	}
	
	/**
	 * Forwards activity results to the picture picker. The picker exists only after review() has
	 * run at least once; before that, results are dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.picturePickerController != null) {
			this.picturePickerController.handleOnActivityResult(requestCode, resultCode, data);
		}
	};
	
	@Override
	protected final void onDestroy() {
		// Pairs with the addObserver call in onCreate.
		super.onDestroy();

		// Stop to watch the favorites
		FavoritesCoordinator.getInstance().removeObserver(this);
	}

	/**
	 * Fill the header with the given event.
	 */
	private final void fillHeader() {
		// Views are looked up again in contentView on each call rather than kept in fields.
		final ImageView thumbnailImage = (ImageView) contentView.findViewById(R.id.event_details_thumbnail);
		final TextView title = (TextView) contentView.findViewById(R.id.event_details_title);
		final TextView type = (TextView) contentView.findViewById(R.id.event_details_type);
		final TextView date = (TextView) contentView.findViewById(R.id.event_details_date);
		final TextView time = (TextView) contentView.findViewById(R.id.event_details_time);
		final TextView price = (TextView) contentView.findViewById(R.id.event_details_price);
		final TextView priceTitle = (TextView) contentView.findViewById(R.id.event_details_price_title);
		final TextView placeName = (TextView) contentView.findViewById(R.id.event_details_place_name);
		final TextView reporter = (TextView) contentView.findViewById(R.id.event_details_reporter);
		final ImageView typeImage = (ImageView) contentView.findViewById(R.id.event_details_type_image);
		
		final Button reviewButton = (Button) contentView.findViewById(R.id.event_details_show_review_button);
		final ImageView reviewButtonImage = (ImageView) contentView.findViewById(R.id.event_details_show_review_button_image);
		final TextView reviewButtonText = (TextView) contentView.findViewById(R.id.event_details_show_review_button_text);

		// Passes a placeholder drawable id along with the thumbnail URL to the shared image
		// loader.
		ImageLoader.getInstance().displayImage(event.getEventThumbnailAbsoluteURLString(), thumbnailImage, R.drawable.placeholder_100x70);
		title.setText(event.getTitle());

		// An event without a type shows an empty label instead of null text.
		String t = "";
		if (event.getType() != null) {
			t = event.getType().getLabel();
		}
		type.setText(t);
		
		String priceString = null;
		// Chooses among three price formats. Both bounds present and different, such as 10 and 25,
		// give the from-to string; equal bounds or only a minimum give the from string; only a
		// maximum gives the to string. With neither, priceString stays null and the price title is
		// hidden.
		if (event.getMaxPrice() != null && event.getMinPrice() != null && !event.getMinPrice().equals(event.getMaxPrice())) {
			priceString = getResources().getString(R.string.event_price_from_to, event.getMinPrice(), event.getMaxPrice());
		} else if (event.getMinPrice() != null) {
			priceString = getResources().getString(R.string.event_price_from, event.getMinPrice());
		} else if (event.getMaxPrice() != null) {
			priceString = getResources().getString(R.string.event_price_to, event.getMaxPrice());
		}
		if (priceString != null) {
			priceTitle.setVisibility(View.VISIBLE);
		} else {
			priceTitle.setVisibility(View.GONE);
		}
		price.setText(priceString);
		
		// type image
		int imageId = 0;
		String resourceName = event.getResourceNameForType() + "_26x26";
		if(resourceName != null) {
			// getIdentifier returns 0 when no drawable has that name, and 0 selects the generic
			// placeholder icon below.
			imageId = getResources().getIdentifier(resourceName, "drawable", getPackageName());
		}
		if (imageId == 0) {
			imageId = R.drawable.ic_event_placeholder_26x26;
		}
		typeImage.setImageResource(imageId);
		
		String timeString = null;
		// Same three-way choice as the price, applied to the start and end time strings. With
		// neither, the time view gets null text.
		if (event.getEndTime() != null && event.getStartTime() != null && !event.getStartTime().equals(event.getEndTime())) {
			timeString = getResources().getString(R.string.event_time_from_to, event.getStartTime(), event.getEndTime());
		} else if (event.getStartTime() != null) {
			timeString = getResources().getString(R.string.event_time_from, event.getStartTime());
		} else if (event.getEndTime() != null) {
			timeString = getResources().getString(R.string.event_time_to, event.getEndTime());
		}
		
		time.setText(timeString);
		
		// A date label from the event wins over computed dates. The start and end timestamps are
		// formatted only when the label is null.
		String dateString = event.getDateLabel();
		if (dateString == null) {
			Date startDate = null;
			if (event.getStartDate() != null) {
				// Stored dates are in seconds and Date takes milliseconds, hence the factor 1000;
				// for example, 1000000 seconds becomes 1000000000 ms.
				startDate = new Date(event.getStartDate() * 1000);
			}
			
			Date endDate = null;
			if (event.getEndDate() != null) {
				endDate = new Date(event.getEndDate() * 1000);
			}
			
			// getDateInstance uses the default locale's medium date style, whereas the related
			// events rows use a fixed short pattern.
			final DateFormat format = SimpleDateFormat.getDateInstance();
			// The from-to form is used only when both dates exist and differ. Equal dates fall
			// through to the single from string.
			if (endDate != null && startDate != null && !startDate.equals(endDate)) {
				dateString = getResources().getString(R.string.event_date_from_to, format.format(startDate), format.format(endDate));
			} else if (startDate != null) {
				dateString = getResources().getString(R.string.event_date_from, format.format(startDate));
			} else if (endDate != null) {
				dateString = getResources().getString(R.string.event_date_to, format.format(endDate));
			}
		}
		date.setText(dateString);
		
		// The reporter line is formatted only when a suggester exists. Otherwise the view gets
		// null text.
		String reporterString = event.getSuggestedBy();
		if (reporterString != null) {
			reporterString = getResources().getString(R.string.event_reporter, reporterString);
		}
		reporter.setText(reporterString);
		placeName.setText(event.getShortPlaceDescription());
		
		final Integer rating = event.getRating();
		
		// The review button shows only when the rating maps to a drawable; for example, rating 3
		// looks up img_rating_3_61x12. A null rating, or a rating without a matching drawable,
		// hides the button, its image and its text together.
		if (rating == null) {
			reviewButton.setVisibility(View.GONE);
			reviewButtonImage.setVisibility(View.GONE);
			reviewButtonText.setVisibility(View.GONE);
		} else {
			String ratingResource = new StringBuilder("img_rating_").append(rating).append("_61x12").toString();
			int ratingResourceId = getResources().getIdentifier(ratingResource, "drawable", getPackageName());
			if (ratingResourceId != 0) {
				reviewButton.setVisibility(View.VISIBLE);
				reviewButtonImage.setVisibility(View.VISIBLE);
				reviewButtonText.setVisibility(View.VISIBLE);
				reviewButtonImage.setImageResource(ratingResourceId);
			} else {
				reviewButton.setVisibility(View.GONE);
				reviewButtonImage.setVisibility(View.GONE);
				reviewButtonText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the short date text for one related-events row. A date label wins. Otherwise a start
	 * date is required, so with neither a label nor a start date it returns null even if an end
	 * date exists. Dates use the fixed pattern of two-digit day, month and year.
	 */
	private final String getEventWhenShortDescription(Event event) {
		String result = event.getDateLabel();
		
		if (result == null && event.getStartDate() != null) {
			Date startDate = null;
			if (event.getStartDate() != null) {
				startDate = new Date(event.getStartDate() * 1000);
			}
			
			Date endDate = null;
			if (event.getEndDate() != null) {
				endDate = new Date(event.getEndDate() * 1000);
			}
			
			final DateFormat format = new SimpleDateFormat("dd/MM/yy");
			if (endDate != null && startDate != null && !startDate.equals(endDate)) {
				result = getResources().getString(
						R.string.event_date_from_to,
						format.format(startDate),
						format.format(endDate));
			} else if (startDate != null) {
				result = getResources().getString(
						R.string.event_date_from,
						format.format(startDate));
			} else if (endDate != null) {
				result = getResources().getString(
						R.string.event_date_to,
						format.format(endDate));
			}
		}
		
		return result;
	}
	
	/**
	 * Fill the related events layout with the given objects.
	 */
	private final void fillRelatedEventsLayout() {
		// layout
		final View relatedEventsLayout = contentView.findViewById(R.id.description_relatedevents_layout);
		// The views are found on the calling thread but changed only inside the runnable, which
		// runs on the main thread whether the call comes from onCreate or from the controller's
		// completion block.
		final TableLayout relatedEventsList = (TableLayout) relatedEventsLayout.findViewById(R.id.description_relatedevents_list);
		runOnUiThread(new Runnable() {
			public void run() {
				// An empty list hides the whole related events section.
				if (!relatedEventsRemoteController.getArrangedObjects().isEmpty()) {
					relatedEventsLayout.setVisibility(View.VISIBLE);
					// Existing rows are removed first so that each refill replaces the table
					// instead of appending to it. This method runs from onCreate and again after
					// each successful remote list.
					relatedEventsList.removeAllViews();

					// Sizes are written in dp and scaled by screen density. For example, density
					// 2.0 turns the 90 dp date column into 180 px and the 5 dp padding into 10 px.
					float dip = getResources().getDisplayMetrics().density;
					int cell_padding = (int) (5.0f * dip);
					
					View last = null;
					for (final Event event : relatedEventsRemoteController.getArrangedObjects()) {
						final TableRow cell = new TableRow(EventDetailsActivity.this);
						cell.setGravity(Gravity.CENTER_VERTICAL);
						cell.setTag(event);
						cell.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						cell.setBackgroundResource(R.color.cell_color);
						cell.setPadding(0, (int) (5.0f * dip), 0, (int) (5.0f * dip));

						final TextView date = new TextView(EventDetailsActivity.this);
						// Each row holds three children in order: the short date text, the place
						// text and an arrow.
						final String when = getEventWhenShortDescription(event);
						date.setText(when);
						date.setTextSize(12);
						date.setTextColor(getResources().getColor(R.color.local_pink));
						date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						// Setting both min and max to 2 keeps the date text, like the place text
						// below, at exactly two lines.
						date.setMinLines(2);
						date.setMaxLines(2);
						date.setWidth((int) (90.0f * dip));
						date.setPadding((int) (10.0f * dip), 0, (int) (5.0f * dip), 0);
						date.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						cell.addView(date);

						final TextView place = new TextView(EventDetailsActivity.this);
						place.setText(event.getShortPlaceDescription());
						place.setTextSize(12);
						place.setMinLines(2);
						place.setMaxLines(2);
						place.setTextColor(getResources().getColor(R.color.black));
						place.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
						place.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						cell.addView(place);

						final ImageView arrow = new ImageView(EventDetailsActivity.this);
						arrow.setImageResource(R.drawable.arrow_filter);
						arrow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						arrow.setPadding(0, 0, (int) (2.0f * dip), 0);
						cell.addView(arrow);

						// A tap opens a new instance of this activity for that row's event. The
						// final loop variable gives each listener its own event.
						cell.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent myIntent = new Intent(EventDetailsActivity.this, EventDetailsActivity.class);
								myIntent.putExtra(EXTRA_SELECTED_EVENT_ID, event.getIdentifier());
								startActivity(myIntent);
							}
						});

						// Each row is followed by a light gray divider 2 px tall. last is
						// overwritten every iteration, so after the loop it holds the final
						// divider.
						last = new View(EventDetailsActivity.this);
						last.setBackgroundColor(getResources().getColor(R.color.lightgray));
						last.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								2));
						last.setPadding(cell_padding, 0, cell_padding, 0);

						relatedEventsList.addView(cell);
						relatedEventsList.addView(last);
					}

					// no divider after the last row
					if (last != null) {
						last.setVisibility(View.GONE);
					}
				} else {
					relatedEventsLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Fill the description layout with the given objects.
	 */
	private final void fillDescriptionLayout() {
		// The template gets the sharing URL under the key sharing, with an empty string when the
		// event has none, so the value passed is never null.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("sharing", (event.getSharingURLString() != null) ? event.getSharingURLString() : "");
		final String text = TemplateUtils.getTemplatedContent(this, "contact-event.html.tmpl", params);
		// A null template result passes null email content to DescriptionBuilder instead of an
		// empty Spanned.
		final Spanned emailContent = text != null ? Html.fromHtml(text) : null;

		// DescriptionBuilder fills the description section inside contentView from the event, the
		// two title strings, the event title and the email content.
		DescriptionBuilder.build(this, contentView, event, R.string.description_event_title, R.string.contact_event_title, event.getTitle(), emailContent);
	}
	
	/**
	 * Pictures come from the local store only: localFetch loads the stored rows and
	 * PhotoListBuilder renders the section from that controller. No remote list is started here.
	 */
	private final void fillPicturesLayout() {
		final EventPicturesArrayController controller = new EventPicturesArrayController(LocalEntryPoint.getInstance().getSortirDatabaseHelper(), getApplicationContext());
		controller.setDelayListRequestsOnConnectionError(true);
		controller.setEvent(event);
		controller.localFetch();
		
		PhotoListBuilder.build(this, contentView, R.string.photolist_event_title,  controller);	
	}

	/**
	 * Fill the place description layout with the given objects.
	 */
	private final void fillPlaceDescriptionLayout() {
		// Runs from onCreate and again after each successful remote read, each time taking
		// whatever the controller holds at that point.
		final Place place = placeRemoteController.getContent();

		final View showPlaceEventsLayout = contentView.findViewById(R.id.event_details_place_events);
		
		final View descriptionLayout = contentView.findViewById(R.id.description_place_layout);
		final TextView title = (TextView) descriptionLayout.findViewById(R.id.description_place_title);
		final TextView address = (TextView) descriptionLayout.findViewById(R.id.description_place_address);
		final ImageView maps = (ImageView) descriptionLayout.findViewById(R.id.description_map_btn);
		final TextView distance = (TextView) descriptionLayout.findViewById(R.id.description_place_distance);
		final ImageView favoriteImg = (ImageView) descriptionLayout.findViewById(R.id.event_details_place_favorite_btn);

		// The distance shows "-" when the place has no distance.
		String d = "-";
		Float meters = place.getDistanceInMeters();
		if (meters != null) {
			int distanceRes = R.string.distance_kilometers;
			float maxDistanceToShow = 9999000.0f;
			// Distances from 0 through 50000 m use the format with decimals; all other values use
			// the plain kilometer format. The value is then divided by 1000, so 12345 m is passed
			// as 12.345 to the decimal string and 80000 m as 80.0 to the plain one.
			if (meters >= 0 && meters < maxDistanceToShow) {
				if (meters <= 50000) {
					distanceRes = R.string.distance_kilometers_with_dec;
				}
			}
			meters /= 1000;
			d = getResources().getString(R.string.description_place_distance, getResources().getString(distanceRes, meters));
		}
		
		// Copies the label into a final local so the runnable can read it.
		final String distanceLabelToPrint = d;
		
		// Only the three texts are set on the main thread. The listeners below are attached on the
		// calling thread.
		runOnUiThread(new Runnable() {
			public void run() {
				title.setText(place.getName());
				address.setText(place.getFullAddress());
				distance.setText(distanceLabelToPrint);
			}
		});

		// Builds a geo URI from the coordinates with the UTF-8 URL-encoded address as query;
		// latitude 48.8 and longitude 2.3 give geo:48.8,2.3?q= followed by the encoded address.
		// Failures while building the URI are only logged.
		maps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					getTracker().trackEvent("Carte", event.getTitle(), 12);
					
					final Uri uri = Uri.parse(String.format("geo:%s,%s?q=%s", place.getLatitude(), place.getLongitude(), URLEncoder.encode(place.getFullAddress(), "UTF-8")));
					final Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);
				} catch (final UnsupportedEncodingException e) {
					Log.e(EventDetailsActivity.class.getName(), "exception while opening maps : " + e.getLocalizedMessage());
				} catch (NullPointerException npe) {
					Log.e(EventDetailsActivity.class.getName(), "exception while opening maps : " + npe.getLocalizedMessage());
				}
			}
		});
		
		// Opens the place details screen, passing this place's identifier under the place id extra
		// key.
		showPlaceEventsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(EventDetailsActivity.this, PlaceDetailsActivity.class);
				myIntent.putExtra("fr.elteren.localkit.sortir.placedetails.PlaceDetailsActivity.extra.placeID", place.getIdentifier());
				startActivity(myIntent);
			}
		});
		
		// favorite button 
		favoriteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the place's favorite state. The image is not changed in this listener;
				// it changes through itemWasMarkedAsFavorite and itemWasUnmarkedAsFavorite, which
				// resync when the item equals this place.
				boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(place);
				if (bookmarked) {
					FavoritesCoordinator.getInstance().unmarkAsFavorite(place);
				} else {
					FavoritesCoordinator.getInstance().markAsFavorite(place);
				}
			}
		});
		// Sets the button image to match the current state each time the section is filled.
		this.syncFavoriteState();
	}

	/**
	 * Synchronize the favorite state of the place layout.
	 */
	private final void syncFavoriteState() {
		// The state is read on the calling thread, and only the image change is posted to the main
		// thread.
		final Place place = placeRemoteController.getContent();
		
		final View descriptionLayout = contentView.findViewById(R.id.description_place_layout);
		final ImageView favoriteImg = (ImageView) descriptionLayout.findViewById(R.id.event_details_place_favorite_btn);
		final boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(place);
		
		runOnUiThread(new Runnable() {
			public void run() {
				if(bookmarked) {
					favoriteImg.setImageResource(R.drawable.btn_remove_favorite_55x65);
				} else {
					favoriteImg.setImageResource(R.drawable.btn_add_favorite_55x65);
				}
			}
		});
	}

	@Override
	public final void itemWasMarkedAsFavorite(final Bookmarkable item) {
		final Place place = placeRemoteController.getContent();
		// Only notifications for the shown place resync the button. Null items and other items are
		// ignored, and the comparison uses equals against the controller's current content.
		if (item != null && item.equals(place)) {
			this.syncFavoriteState();
		}
	}

	@Override
	public final void itemWasUnmarkedAsFavorite(final Bookmarkable item) {
		final Place place = placeRemoteController.getContent();
		if (item != null && item.equals(place)) {
			this.syncFavoriteState();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.event_details_actions, menu);
		final MenuItem bookItem = menu.findItem(R.id.menu_book);
		// The booking item is enabled only when the event has a booking URL. book() checks the
		// same condition again before acting.
		bookItem.setEnabled(event.getBookingURLString() != null);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Handled items return true. Anything else is passed to the base class, which decides the
		// result.
		boolean result = true;
		
		if (item.getItemId() == R.id.menu_share) {
			this.share();
		} else if (item.getItemId() == R.id.menu_add_to_calendar) {
			this.addToCalendar();
		} else if (item.getItemId() == R.id.menu_book) {
			this.book();
		} else if (item.getItemId() == R.id.menu_review) {
			this.review();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Open the booking page of the event.
	 */
	private final void book() {
		// Without a booking URL this does nothing. Otherwise it opens a booking page activity with
		// the URL in its page extra.
		if (event.getBookingURLString() != null) {
			// analytics
			getTracker().trackEvent("Réserver", event.getTitle(), 18);
			
			Intent myIntent = new Intent(this, FnacDetailsActivity.class);
			myIntent.putExtra("fr.elteren.localkit.sortir.eventsdetails.FnacDetailsActivity.extra.pageUrl", event.getBookingURLString());
			startActivity(myIntent);
		}
	}
	
	/**
	 * Add the event to the calendar.
	 */
	private final void addToCalendar() {
		// analytics
		getTracker().trackEvent("Ajout Calendrier", event.getTitle(), 17);
		
		// The insert intent uses the calendar event item type and the extras title, hasAlarm,
		// description and eventLocation, with beginTime and endTime added below when known.
		Intent intent = new Intent(Intent.ACTION_EDIT)
			.setType("vnd.android.cursor.item/event")
			.putExtra("title", event.getTitle())
			.putExtra("hasAlarm", 1)
			.putExtra("description", event.getEventDescription())
			.putExtra("eventLocation", event.getShortPlaceDescription());
		
		Calendar beginTime = null;
		// A begin time is set only when a start date exists. It combines the date's day with the
		// hour and minutes parsed from the start time.
		if (event.getStartDate() != null) {
			int hour = 0, minutes = 0;
			if (event.getStartTime() != null) {
				// Times are read as "<hour>h<minutes>", e.g. "20h30" gives hour 20 and minutes 30,
				// "21h" hour 21 and minutes 0. Without an "h" the time stays at midnight.
				final int idx = event.getStartTime().indexOf("h");
				if (idx != -1) {
					hour = Integer.valueOf(event.getStartTime().substring(0, idx));
					if (idx + 1 < event.getStartTime().length()) {
						minutes = Integer.valueOf(event.getStartTime().substring(idx + 1, event.getStartTime().length()));
					}
				}
			}
			
			Date startDate = new Date(event.getStartDate() * 1000);
			beginTime = Calendar.getInstance();
			beginTime.setTime(startDate);
			// The five-argument set replaces year through minute but keeps the seconds and
			// milliseconds of the stored timestamp.
			beginTime.set(beginTime.get(Calendar.YEAR), beginTime.get(Calendar.MONTH), beginTime.get(Calendar.DAY_OF_MONTH), hour, minutes);
		}
		
		Calendar endTime = null;
		// The end time repeats the same parsing on the end date and end time; for example, end
		// time "23h45" gives 23:45 on the end date's day.
		if (event.getEndDate() != null) {
			int hour = 0, minutes = 0;
			if (event.getEndTime() != null) {
				final int idx = event.getEndTime().indexOf("h");
				if (idx != -1) {
					hour = Integer.valueOf(event.getEndTime().substring(0, idx));
					if (idx + 1 < event.getEndTime().length()) {
						minutes = Integer.valueOf(event.getEndTime().substring(idx + 1, event.getEndTime().length()));
					}
				}
			}
			
			Date endDate = new Date(event.getEndDate() * 1000);
			endTime = Calendar.getInstance();
			endTime.setTime(endDate);
			endTime.set(endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH), hour, minutes);
		}
		
		// Times that could not be built are left out of the intent.
		if (beginTime != null) {
			intent.putExtra("beginTime", beginTime.getTimeInMillis());
		}
		if (endTime != null) {
			intent.putExtra("endTime", endTime.getTimeInMillis());
		}

		// Any failure to start the intent, including no app handling it, shows an error toast
		// instead of propagating.
		try {
			startActivity(intent);
		} catch (final Exception e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.menu_add_to_calendar_error), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Share the event.
	 */
	private final void share() {
		// The order of these items defines the indices checked in the click handler: 0 SMS, 1
		// mail, 2 and 3 the two social services.
		final CharSequence[] items = {
			getResources().getString(R.string.menu_share_sms),
			getResources().getString(R.string.menu_share_mail),
			getResources().getString(R.string.menu_share_twitter),
			getResources().getString(R.string.menu_share_facebook)};
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.menu_share));
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// analytics
		    	getTracker().trackEvent("Partager", event.getTitle(), 15);
		    	
		    	// Mail is the fallback for any index outside 0 to 3.
		    	SharingUtils.SharingType sharingType = SharingUtils.SharingType.MAIL;
		    	if (item == 0) {
		    		sharingType = SharingUtils.SharingType.SMS;
		    	} else if (item == 1) {
		    		sharingType = SharingUtils.SharingType.MAIL;
		    	} else if (item == 2) {
		    		sharingType = SharingUtils.SharingType.TWITTER;
		    	} else if (item == 3) {
		    		sharingType = SharingUtils.SharingType.FACEBOOK;
		    	}
		    	SharingUtils.shareObject(EventDetailsActivity.this, event, sharingType);
		    }
		});
		
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Review the event.
	 */
	private final void review() {
		// analytics
		getTracker().trackEvent("Avis", event.getTitle(), 16);
		// The picker is created once and reused by every later review dialog, so onActivityResult
		// forwards results to the same instance the dialog uses.
		if(this.picturePickerController == null) {
			this.picturePickerController = new PicturePickerController(this);
		}
		// Each review opens a new dialog for this event with a new review client built on the
		// shared database helper.
		final CreateReviewDialog dialog = new CreateReviewDialog(this, event, new SortirReviewClient(LocalEntryPoint.getInstance().getSortirDatabaseHelper()));
		dialog.setPicturePickerController(this.picturePickerController);	
		dialog.show();
	}
}
