/*
 * Shows one movie's details. The movie is loaded from the local cinema database, either through a
 * selected showtime or through a movie identifier passed in the launching intent. onCreate fills
 * every section from that local record and then starts a remote read; when the read succeeds, the
 * header, next-showtimes, synopsis and casting sections are refilled with the fresh movie.
 * Trailers and pictures come from their own array controllers. The screen observes the favorites
 * coordinator so that the theater favorite icon follows bookmark changes. The options menu offers
 * sharing and writing a review.
 */
package fr.elteren.localkit.cinema.moviedetails;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.objectcontrollers.ObjectControllerCompletionBlock;
import com.selvara.modelwebclient.remote.objectcontrollers.RemoteUpdateHandler;
import com.selvara.remoteimageloader.ImageLoader;

import fr.elteren.localkit.R;
import fr.elteren.localkit.cinema.showtimes.ShowtimesForMovieActivity;
import fr.elteren.localkit.cinema.theaterdetails.TheaterDetailsActivity;
import fr.elteren.localkit.cinema.utils.MovieUtils;
import fr.elteren.localkit.cinema.utils.ShowtimeUtils;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.base.AdLocalBaseActivity;
import fr.elteren.localkit.common.movielist.MovieListBuilder;
import fr.elteren.localkit.common.photolist.PhotoListBuilder;
import fr.elteren.localkit.common.pictures.PicturePickerController;
import fr.elteren.localkit.common.reviews.creation.CreateReviewDialog;
import fr.elteren.localkit.common.reviews.list.ReviewsListDialog;
import fr.elteren.localkit.common.sharing.SharingUtils;
import fr.elteren.localkit.common.utils.DialogUtils;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.models.cinema.Movie;
import fr.elteren.localservices.models.cinema.Showtime;
import fr.elteren.localservices.models.cinema.Theater;
import fr.elteren.localservices.remote.arraycontrollers.cinema.MoviePicturesArrayController;
import fr.elteren.localservices.remote.arraycontrollers.cinema.MovieTrailersArrayController;
import fr.elteren.localservices.remote.arraycontrollers.cinema.ReviewsRelatedToMovieArrayController;
import fr.elteren.localservices.remote.clients.cinema.CinemaReviewClient;
import fr.elteren.localservices.remote.objectcontrollers.cinema.MovieRemoteObjectController;

import java.sql.SQLException;
import java.util.List;

public final class MovieDetailsActivity extends AdLocalBaseActivity implements FavoritesCoordinator.FavoritesObserver {
	
	// INTENT EXTRAS
	public static final String EXTRA_SELECTED_MOVIE_ID				= MovieDetailsActivity.class.getName() + ".extra.movieID";
	/**
	 * When this extra resolves to a stored showtime, it takes precedence over the movie extra, and
	 * it also enables the theater section.
	 */
	public static final String EXTRA_SELECTED_SHOWTIME_ID			= MovieDetailsActivity.class.getName() + ".extra.showtimeID";
	
	// STATE AND VIEWS
	private List<Bookmarkable> favorites 							= null;
	/**
	 * Every fill method dereferences this field, so it is expected to be non-null by the time
	 * onCreate starts filling views. The remote read completion replaces it.
	 */
	private Movie movie												= null;
	/**
	 * Set only when the showtime extra was given and the lookup succeeded. Null here hides the
	 * theater section and turns the favorite callbacks into no-ops.
	 */
	private Showtime showtime										= null;
	/**
	 * Built once in onCreate around the local movie. Its read completion block drives the refresh
	 * of the text sections.
	 */
	private MovieRemoteObjectController movieRemoteController		= null;
	/**
	 * The content group itself: inflate with a non-null root attaches the layout and returns that
	 * root. Every findViewById in this class searches from here.
	 */
	private View contentView										= null;
	/**
	 * Shown while the pictures controller is updating, then hidden again.
	 */
	private TextView refreshHeaderView								= null;
	/**
	 * Shown when the pictures list request completes with an error, and hidden again when a new
	 * update begins.
	 */
	private TextView errorHeaderView								= null;
	/**
	 * Assigned in fillShowtimeLayout before syncFavoriteState first runs, so the icon view exists
	 * before any favorite callback can update it.
	 */
	private ImageView favoriteTheaterImageView						= null;
	/**
	 * Created lazily by review() and then reused. Until that happens, onActivityResult has nowhere
	 * to forward picture results.
	 */
	private PicturePickerController picturePickerController			= null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Important !

        // Read once here. Later, fillNextShowtimesLayout checks its size and the favorites click
        // handler walks it for theaters.
        favorites 		= FavoritesCoordinator.getInstance().getFavorites();
        
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
        	// Showtime selected
        	String showtimeID = (String)getIntent().getExtras().get(EXTRA_SELECTED_SHOWTIME_ID);
            // A showtime already carries its movie, so a successful showtime lookup makes the
            // movie extra unnecessary.
            if (showtimeID != null) {
            	try {
            		Dao<Showtime, String> showtimeDao = LocalEntryPoint.getInstance().getCinemaDatabaseHelper().getShowtimeDao();
            		this.showtime = showtimeDao.queryForId(showtimeID);
            		this.movie = this.showtime.getMovie();
            	} catch (SQLException e) {
            		Log.e(MovieDetailsActivity.class.getName(), "exception while getting showtime for details : " + e.getLocalizedMessage());
            	}
            }
            
            // Still null when no showtime extra was given or when the showtime query threw, so the
            // movie extra is used as the fallback.
            if (this.movie == null) {
            	// Movie selected
            	String movieID = (String)getIntent().getExtras().get(EXTRA_SELECTED_MOVIE_ID);
            	try {
            		Dao<Movie, String> movieDao = LocalEntryPoint.getInstance().getCinemaDatabaseHelper().getMovieDao();
            		this.movie = movieDao.queryForId(movieID);
            	} catch (SQLException e) {
            		Log.e(MovieDetailsActivity.class.getName(), "exception while getting movie for details : " + e.getLocalizedMessage());
            	}
            }
        }

        // Content Layout
        LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.movie_details_screen, getContentGroup());
        
        this.refreshHeaderView	= (TextView)this.contentView.findViewById(R.id.refresh_header);
        this.errorHeaderView	= (TextView)this.contentView.findViewById(R.id.error_header);
        
        // Review Button handler
        Button reviewButton = (Button)contentView.findViewById(R.id.movie_details_show_review_button);
        // Each tap builds a fresh reviews controller for the current movie. It loads local rows
        // first, then hands the controller to the dialog.
        reviewButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		ReviewsListDialog list = new ReviewsListDialog(MovieDetailsActivity.this);
				ReviewsRelatedToMovieArrayController controller = new ReviewsRelatedToMovieArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), MovieDetailsActivity.this);
				// Requests are delayed rather than failed when the connection is down, matching
				// the other array controllers on this screen.
				controller.setDelayListRequestsOnConnectionError(true);
				controller.setMovie(MovieDetailsActivity.this.movie);
				controller.localFetch();
				list.setRemoteArrayController(controller);
				list.show();
        	}
        });
        
        movieRemoteController = new MovieRemoteObjectController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), movie);
        // Refreshes only when a result arrives with no error, so a failed read leaves the locally
        // filled screen untouched. The fill methods post to the UI thread themselves, which makes
        // them callable from this block. Passing true to fillNextShowtimesLayout forces that
        // section visible even when the release date is still unknown.
        movieRemoteController.setReadCompletionBlock(new ObjectControllerCompletionBlock() {
			@Override
			public void onComplete(Object result, RippleError error) {
				Log.d("MovieDetailsActivity", "setReadCompletionBlock() onComplete result=" + result + " error=" + error);
				if ((result != null) && (error == null)) {
					MovieDetailsActivity.this.movie = (Movie)result;
					MovieDetailsActivity.this.fillHeader();
					MovieDetailsActivity.this.fillNextShowtimesLayout(true);
					MovieDetailsActivity.this.fillSynopsis();
					MovieDetailsActivity.this.fillCasting();
				}
			}
        });
        
        // First pass uses the local record. Passing false keeps the next-showtimes section hidden
        // while the release date is unknown, until the remote read completes.
        fillHeader();
        fillNextShowtimesLayout(false);
        fillMoviesLayout();
        fillPicturesLayout();
        fillSynopsis();
        fillCasting();
        fillShowtimeLayout();
        // Started last, so the completion block always finds the views it refills already bound
        // and filled.
        movieRemoteController.remoteRead();
    }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results arriving before any review dialog was opened are dropped, because the picker
		// does not exist yet.
		if (picturePickerController != null)
			picturePickerController.handleOnActivityResult(requestCode, resultCode, data);
    }

	@Override
    protected void onResume() {
    	// Registration happens on every resume. Removal happens only in onDestroy.
    	super.onResume();
    	
    	FavoritesCoordinator.getInstance().addObserver(this);
    }
    
	@Override
    protected void onDestroy() {
    	// Unregistered before super.onDestroy, so no favorite callback reaches this activity once
    	// it starts tearing down.
    	FavoritesCoordinator.getInstance().removeObserver(this);
    	
    	super.onDestroy();
    }
    
    private final void fillHeader() {
    	// Runs on the UI thread because this method is also called from the remote read completion
    	// block. runOnUiThread runs the block at once when already on that thread.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	// UI
		    	ImageView thumbnailImage 		= (ImageView)contentView.findViewById(R.id.movie_details_thumbnail);
		    	ImageView playicon			 	= (ImageView)contentView.findViewById(R.id.movie_details_playicon);
		    	TextView title 					= (TextView)contentView.findViewById(R.id.movie_details_title);
		    	TextView type 					= (TextView)contentView.findViewById(R.id.movie_details_type);
		    	TextView duration 				= (TextView)contentView.findViewById(R.id.movie_details_duration);
		    	TextView released 				= (TextView)contentView.findViewById(R.id.movie_details_released);
		    	TextView category 				= (TextView)contentView.findViewById(R.id.movie_details_category);
		    	Button reviewButton				= (Button)contentView.findViewById(R.id.movie_details_show_review_button);
		    	ImageView reviewButtonImage		= (ImageView)contentView.findViewById(R.id.movie_details_show_review_button_image);
		    	TextView reviewButtonText		= (TextView)contentView.findViewById(R.id.movie_details_show_review_button_text);

		    	// CONTENT
		    	ImageLoader.getInstance().displayImage(movie.getThumbnailAbsoluteURLString(), thumbnailImage, R.drawable.placeholder_100x70);
		    	
		    	boolean hasTrailer = false;
		    	// A null or empty trailer URL both count as no trailer, which hides the play icon.
		    	if ((movie.getTrailerAbsoluteURLString() != null) && (movie.getTrailerAbsoluteURLString().length() > 0))
		    		hasTrailer = true;
		    	
		    	playicon.setVisibility(hasTrailer ? View.VISIBLE : View.GONE);
		    	title.setText(movie.getTitle());
		    	type.setText(movie.getGenreAndCountry());
		    	MovieUtils movieUtils = new MovieUtils(MovieDetailsActivity.this, movie);
		    	duration.setText(movieUtils.getDuration());
		    	released.setText(movieUtils.getReleaseDate());
		    	category.setText(movie.getParentalAdvisory());
		    	
		    	// A null rating hides the button, its image and its text together.
		    	Integer rating = movie.getRating();
		    	if(rating==null) {
		    		reviewButton.setVisibility(View.GONE);
		    		reviewButtonImage.setVisibility(View.GONE);
		    		reviewButtonText.setVisibility(View.GONE);
		    	} else {
		    		// The drawable name is built from the rating value. For example, a rating of 3
		    		// gives "img_rating_3_61x12". getIdentifier returns 0 when no drawable has
		    		// that name, and the review controls are then hidden as if there were no
		    		// rating.
		    		String desc = "img_rating_" + rating + "_61x12";
		    		int ratingResId = getResources().getIdentifier(desc, "drawable", getPackageName());
		    		if(ratingResId!=0) {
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

    private void fillCasting() {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.movie_detail_casting_layout);
		    	// Null and empty casting both hide the whole section.
		    	if ((movie.getCasting() != null) && (movie.getCasting().length() > 0)) {
		    		layout.setVisibility(View.VISIBLE);

			    	TextView content = (TextView)layout.findViewById(R.id.movie_detail_casting_content);
			    	content.setText(movie.getCasting());
			    	// The listener reads movie when tapped, not when set, so after a remote
			    	// refresh it shows the newest casting text in the large dialog.
			    	content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtils.showLargeTextDialog(MovieDetailsActivity.this, movie.getCasting());
						}
					});
		    	} else {
		    		layout.setVisibility(View.GONE);
		    	}
			}
		});
    }

    private void fillSynopsis() {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.movie_detail_synopsis_layout);
		    	// Same rule as casting: null or empty synopsis hides the section, and a tap opens
		    	// the full text read at click time.
		    	if ((movie.getSynopsis() != null) && (movie.getSynopsis().length() > 0)) {
		    		layout.setVisibility(View.VISIBLE);

			    	TextView content = (TextView)layout.findViewById(R.id.movie_detail_synopsis_content);
			    	content.setText(movie.getSynopsis());
			    	content.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUtils.showLargeTextDialog(MovieDetailsActivity.this, movie.getSynopsis());
						}
					});
		    	} else {
		    		layout.setVisibility(View.GONE);
		    	}
			}
		});
    }
    
    /**
     * Built once in onCreate and not rebuilt on refresh. The controller is seeded with local rows
     * before PhotoListBuilder receives it.
     */
    private void fillPicturesLayout() {
    	MoviePicturesArrayController controller = null;
    	controller = new MoviePicturesArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), getApplicationContext());
    	controller.setDelayListRequestsOnConnectionError(true);
		controller.setMovie(movie);
		controller.localFetch();
    	// Toggles the shared refresh and error headers around each update. Both callbacks post to
    	// the UI thread because the controller may call them from elsewhere.
    	controller.setUpdateHandler(new RemoteUpdateHandler() {
			@Override
			public void willBeginUpdate() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				    	refreshHeaderView.setVisibility(View.VISIBLE);
				    	// A new update clears any error left by a previous failed request.
				    	errorHeaderView.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void didEndUpdate() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				    	refreshHeaderView.setVisibility(View.GONE);
					}
				});
			}
		});
    	controller.setListCompletionBlock(new ArrayControllerCompletionBlock() {
			@Override
			public void onComplete(Object result, RippleError error) {
				// Only failures touch the UI here. A successful result leaves the picture list to
				// whatever PhotoListBuilder wired to the controller.
				if (error != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
					    	errorHeaderView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		});

    	PhotoListBuilder.build(this, contentView, R.string.photolist_movie_title, controller);
    }
    
    /**
     * Same pattern as pictures: trailers are fetched locally first and handed to MovieListBuilder.
     * This controller has no update handler or completion block, so it never touches the headers.
     */
    private void fillMoviesLayout() {
    	MovieTrailersArrayController controller = null;

    	controller = new MovieTrailersArrayController(LocalEntryPoint.getInstance().getCinemaDatabaseHelper(), getApplicationContext());
    	controller.setDelayListRequestsOnConnectionError(true);
		controller.setMovie(movie);
		controller.localFetch();
    	
    	MovieListBuilder.build(this, contentView, R.string.movielist_movie_title, controller);
    }

    private void fillShowtimeLayout() {
    	// The section needs both a showtime and its theater. Either one missing hides it.
    	final Theater theater = showtime != null ? showtime.getTheater() : null;
    	final boolean showLayout = showtime != null && theater != null;
    	final LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.movie_details_showtimes_layout);
    	
    	final TextView nameAndCity = (TextView)layout.findViewById(R.id.theaters_near_cell_name);
    	final TextView date = (TextView)layout.findViewById(R.id.theaters_near_cell_date);
    	final TextView distance = (TextView)layout.findViewById(R.id.theaters_near_cell_distance);
    	// Stored in the field so syncFavoriteState and the favorite observer callbacks can update
    	// the icon later.
    	favoriteTheaterImageView = (ImageView)layout.findViewById(R.id.theaters_near_cell_favorite);
    	final ImageView picture = (ImageView)layout.findViewById(R.id.theaters_near_cell_picture);
    	syncFavoriteState();

    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	layout.setVisibility(showLayout ? View.VISIBLE : View.GONE);
		    	
				if (showLayout) {
			    	// The distance is in meters and is divided by 1000 before formatting.
			    	Float nb = theater.getDistanceInMeters();
					String distanceStr = "-";
					if (nb != null) {
						int msgId = R.string.distance_kilometers;
						// The 50000 bound is the one that decides, because 9.999E06 is larger. For
						// example, 1234 m uses the decimal format with 1.234, while 80000 m or a
						// negative value uses the plain kilometer format. A null distance shows
						// "-".
						if ((nb >= 0) && (nb < 9.999E06F) && (nb <= 50000)) {
							msgId = R.string.distance_kilometers_with_dec;
						}
						distanceStr = getString(msgId, (nb / 1000));
					}
			    	distance.setText(distanceStr);
			    	ImageLoader.getInstance().displayImage(theater.getThumbnailAbsoluteURLString(), picture, R.drawable.placeholder_70x54);
			    	nameAndCity.setText(showtime.getTheaterAndCity());
			    	ShowtimeUtils showtimeUtils = new ShowtimeUtils(MovieDetailsActivity.this, showtime);
			    	date.setText(showtimeUtils.getShowtimeDate());
			    	
			    	// Opens the theater's own details screen, keyed by the theater identifier.
			    	layout.setOnClickListener(new View.OnClickListener() {
				    	@Override
				    	public void onClick(View v) {
				    		Intent myIntent = new Intent(MovieDetailsActivity.this, TheaterDetailsActivity.class);
				    		myIntent.putExtra(TheaterDetailsActivity.EXTRA_SELECTED_THEATER_ID, theater.getIdentifier());
		    				startActivity(myIntent);
				    	}
				    });
				}
			}
		});
    }

    /**
     * onComplete is true only when called from the remote read block. It forces the section
     * visible even without a release date.
     */
    private void fillNextShowtimesLayout(boolean onComplete) {
    	final LinearLayout layout = (LinearLayout)contentView.findViewById(R.id.movie_details_next_showtimes_layout);
    	final TextView unvailable = (TextView)layout.findViewById(R.id.movie_details_next_showtimes_unvailable);
    	final TextView near = (TextView)layout.findViewById(R.id.movie_details_next_near_showtimes);
    	final TextView favorite = (TextView)layout.findViewById(R.id.movie_details_next_favorites_showtimes);
    	final View divider = (View)layout.findViewById(R.id.movie_details_next_showtimes_divider);

    	final boolean onCompleteFinal = onComplete;
    	
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	boolean isReleased = false;
		    	// The release date is in seconds, so it is scaled to milliseconds before the
		    	// comparison. For example, a value of 1700000000 becomes 1700000000000 ms and
		    	// counts as released once the clock passes it. A null date counts as not released.
		    	if (movie.getReleaseDate() != null)
		    		isReleased = movie.getReleaseDate() * 1000L <= System.currentTimeMillis();

		    	unvailable.setVisibility(isReleased ? View.GONE : View.VISIBLE);
		    	near.setVisibility(isReleased ? View.VISIBLE : View.GONE);
		    	// Counts every bookmarked item, not only theaters, so the favorites entry can
		    	// appear when no theater is bookmarked.
		    	boolean hasFavorite = favorites.size() > 0;
		    	divider.setVisibility(isReleased && hasFavorite ? View.VISIBLE : View.GONE);
		    	favorite.setVisibility(isReleased && hasFavorite ? View.VISIBLE : View.GONE);
		    	// The section stays hidden while the release date is unknown, unless onComplete
		    	// forces it visible.
		    	layout.setVisibility((movie.getReleaseDate() != null) || onCompleteFinal ? View.VISIBLE : View.GONE);
		    	Log.d("MovieDetailsActivity", "fillNextShowtimesLayout() date=" + movie.getReleaseDate() + " released=" + isReleased + " hasFavorite=" + hasFavorite);
			}
		});

    	// Listeners are set again on every call and replace the previous ones. They read movie
    	// when tapped, so they use the latest identifier.
    	near.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MovieDetailsActivity.this, ShowtimesForMovieActivity.class);
				myIntent.putExtra(ShowtimesForMovieActivity.EXTRA_SELECTED_MOVIE_ID, movie.getIdentifier());
				startActivity(myIntent);
			}
		});

    	favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(MovieDetailsActivity.this, ShowtimesForMovieActivity.class);
				
				myIntent.putExtra(ShowtimesForMovieActivity.EXTRA_SELECTED_MOVIE_ID, movie.getIdentifier());
				String theatersIdSelected = "";
                // Keeps only Theater bookmarks. For example, theaters "a" and "b" give "a,b," and
                // then "a,b" once the trailing comma is cut.
                for (Bookmarkable bmk : favorites) {
        			if (bmk instanceof Theater) {
        				theatersIdSelected += bmk.getIdentifier() + ",";
        			}
        		}
                // With no theater bookmarks, the string stays empty and is passed as an empty
                // extra.
                if (theatersIdSelected.length() > 0)
                	theatersIdSelected = theatersIdSelected.substring(0, theatersIdSelected.length() - 1);
				
				myIntent.putExtra(ShowtimesForMovieActivity.EXTRA_SELECTED_THEATERS_ID, theatersIdSelected);
				startActivity(myIntent);
			}
		});
    }

    /**
     * The bookmark state is read on the calling thread and only the icon change is posted to the
     * UI thread. Without a showtime theater, nothing happens.
     */
    private final void syncFavoriteState() {
    	if ((showtime != null) && (showtime.getTheater() != null)) {
	    	final boolean bookmarked = FavoritesCoordinator.getInstance().isMarkedAsFavorite(showtime.getTheater());
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bookmarked) {
				    	favoriteTheaterImageView.setImageResource(R.drawable.icn_favorite_15x15);
					} else {
						favoriteTheaterImageView.setImageResource(R.drawable.icn_notfavorite_15x15);
					}
				}
			});
    	}
    }
    
	@Override
	public final void itemWasMarkedAsFavorite(Bookmarkable item) {
		// Only changes to the showtime's own theater matter. The theater is passed to equals as
		// the argument, so a null theater simply compares unequal.
		if ((showtime != null) && (item.equals(showtime.getTheater()))) {
			syncFavoriteState();
		}
	}

	@Override
	public final void itemWasUnmarkedAsFavorite(Bookmarkable item) {
		// Mirror of the marked case: the same theater check, then the icon is resynchronized.
		if ((showtime != null) && (item.equals(showtime.getTheater()))) {
			syncFavoriteState();
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.movie_details_actions, menu);
		// The actions are inflated before delegating, so the base class can still add or adjust
		// items.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Share and review are handled here and report true. Every other item goes to the base
		// class.
		boolean handled = true;

		if(item.getItemId() == R.id.menu_share){
			share();
		} else if (item.getItemId() == R.id.menu_review){
			review();
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	private final void share() {
		// The array order defines the index mapping in the click handler below: 0 SMS, 1 mail, 2
		// Twitter, 3 Facebook.
		CharSequence shareOptions[] = new CharSequence[] {
				getResources().getString(R.string.menu_share_sms),
				getResources().getString(R.string.menu_share_mail),
				getResources().getString(R.string.menu_share_twitter),
				getResources().getString(R.string.menu_share_facebook)
			};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getResources().getString(R.string.menu_share));
		builder.setItems(shareOptions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The event is tracked before sharing, for any option picked.
				getTracker().trackEvent("Partager", movie.getTitle(), 15);

				// Mail is the default, so any index outside 0 to 3 still shares by mail.
				SharingUtils.SharingType sharingType = SharingUtils.SharingType.MAIL;
				if (item == 0){
					sharingType = SharingUtils.SharingType.SMS;
				} else if (item == 1){
					sharingType = SharingUtils.SharingType.MAIL;
				} else if (item == 2){
					sharingType = SharingUtils.SharingType.TWITTER;
				} else if (item == 3){
					sharingType = SharingUtils.SharingType.FACEBOOK;
				}
				SharingUtils.shareObject(MovieDetailsActivity.this, movie, sharingType);
			}
		});
		
		AlertDialog alert = builder.create();
		
		alert.show();
	}
	
	private final void review() {
		// The picker is created once and reused for later reviews, so onActivityResult forwards
		// results to the same picker that the dialog uses.
		if(this.picturePickerController == null){
			this.picturePickerController = new PicturePickerController(this);
		}
		// Each call opens a new dialog for the current movie, with a new review client on the
		// cinema database helper.
		CreateReviewDialog dialog = new CreateReviewDialog(this, movie, new CinemaReviewClient(LocalEntryPoint.getInstance().getCinemaDatabaseHelper()));
		dialog.setPicturePickerController(picturePickerController);
		dialog.show();
	}

}
