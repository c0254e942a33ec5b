/*
 * Builds the app's main tabbed screen. onCreate picks the set of tabs from the application mode
 * reported by LocalEntryPoint, then sets up two AdsController instances: one feeds a banner
 * WebView and the other a fullscreen WebView that hides the title bar while it is shown. onResume
 * registers a location observer and an active LocationUser with the LocationCoordinator singleton,
 * refreshes the action-bar subtitle, tells each TabbedActivity tab it resumed, starts banners and
 * may show a fullscreen ad that a Timer task hides after 5000 ms. onPause reverses the location
 * registration, the tab notification, the banner start and the receiver registration.
 * ActionBarHelper receives the lifecycle, menu and title callbacks so it can draw the action bar.
 */
package fr.elteren.localkit.common.bootstrap;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.selvara.logutils.Log;

import fr.elteren.localkit.R;
import fr.elteren.localkit.annuaire.search.DirectorySearchActivity;
import fr.elteren.localkit.cinema.movies.MoviesListActivity;
import fr.elteren.localkit.cinema.showtimes.ShowtimesSoonActivity;
import fr.elteren.localkit.cinema.theaters.TheatersNearActivity;
import fr.elteren.localkit.common.LocalEntryPoint;
import fr.elteren.localkit.common.LocalEntryPoint.LocalApplication;
import fr.elteren.localkit.common.actionbar.ActionBarHelper;
import fr.elteren.localkit.common.ads.AdsController;
import fr.elteren.localkit.common.bootstrap.tab.TabbedActivity;
import fr.elteren.localkit.common.location.ConfigureLocationActivity;
import fr.elteren.localkit.common.news.NewsActivity;
import fr.elteren.localkit.sortir.contribution.ContributionMainActivity;
import fr.elteren.localkit.sortir.events.EventsSoonActivity;
import fr.elteren.localkit.sortir.favorites.FavoritesPlacesActivity;
import fr.elteren.localkit.sortir.places.PlacesNearActivity;
import fr.elteren.localservices.ads.AdsCoordinator;
import fr.elteren.localservices.location.LocationCoordinator;
import fr.elteren.localservices.location.LocationCoordinator.LocationMode;
import fr.elteren.localservices.location.LocationCoordinatorUpdatesObserver;
import fr.elteren.localservices.location.LocationUser;
import fr.elteren.localservices.location.models.UserLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs only as a TabActivity, because each tab's content is a child activity launched from an
 * Intent and tracked by the local activity manager.
 */
public final class DashboardActivity extends TabActivity {
  
  /**
   * Built in a field initializer with this, so it exists before onCreate forwards the first
   * lifecycle call to it.
   */
  final ActionBarHelper mActionBarHelper = ActionBarHelper.createInstance(this);
  
  /**
   * Tab specs in display order, kept after onCreate so onResume and onPause can find each tab's
   * child activity by its tag.
   */
  private final List<TabSpec> specs = new ArrayList<TabSpec>();

  private AdsController fullscreenAdsController = null;
  private WebView fullscreenAdWebview = null;
  
  /**
   * One Timer serves every fullscreen-dismiss task; after cancel in onDestroy it accepts no new
   * tasks.
   */
  private final Timer timer = new Timer();
  
  private WebView webview = null;
  private AdsController bannersAdsController = null;
  
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mActionBarHelper.onCreate(savedInstanceState);
    setContentView(R.layout.local_dashboard);
    
    final TabHost tabHost = getTabHost();
    // Exactly one branch runs; if the mode matches none of the three, specs stays empty and the
    // host gets no tabs.
    if (LocalEntryPoint.getInstance().getApplicationMode() == LocalApplication.SORTIR) {
      {
        // The tag string is also the key that onResume and onPause pass to
        // getLocalActivityManager().getActivity.
        TabSpec spec = tabHost.newTabSpec("Soon");
        spec.setIndicator(getString(R.string.events_soon), getResources().getDrawable(R.drawable.ic_tabbar_moment));
        spec.setContent(new Intent(this, EventsSoonActivity.class));
        specs.add(spec);
      }
      
      {
        TabSpec spec = tabHost.newTabSpec("Near");
        spec.setIndicator(getString(R.string.places_near), getResources().getDrawable(R.drawable.ic_tabbar_closeto));
        spec.setContent(new Intent(this, PlacesNearActivity.class));
        specs.add(spec);
      }
      
      {
        TabSpec spec = tabHost.newTabSpec("Favorites");
        spec.setIndicator(getString(R.string.favorites), getResources().getDrawable(R.drawable.ic_tabbar_favorites));
        spec.setContent(new Intent(this, FavoritesPlacesActivity.class));
        specs.add(spec);
      }
      
      {
        TabSpec spec = tabHost.newTabSpec("Contribution");
        spec.setIndicator(getString(R.string.contribution), getResources().getDrawable(R.drawable.ic_tabbar_add));
        spec.setContent(new Intent(this,  ContributionMainActivity.class));
        specs.add(spec);
      }
      
      {
        TabSpec spec = tabHost.newTabSpec("News");
        spec.setIndicator(getString(R.string.news), getResources().getDrawable(R.drawable.ic_tabbar_infos));
        spec.setContent(new Intent(this,  NewsActivity.class));
        specs.add(spec);
      }
    } else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalApplication.CINEMA) {
      {
        TabSpec spec = tabHost.newTabSpec("Showtimes");
        spec.setIndicator(getString(R.string.showtimes_tab_title), getResources().getDrawable(R.drawable.ic_tabbar_moment));
        spec.setContent(new Intent(this, ShowtimesSoonActivity.class));
        specs.add(spec);
      }
      
      {
        TabSpec spec = tabHost.newTabSpec("Cinemas");
        spec.setIndicator(getString(R.string.theaters_tab_title), getResources().getDrawable(R.drawable.ic_tabbar_closeto));
        spec.setContent(new Intent(this, TheatersNearActivity.class));
        specs.add(spec);
      }
      
      {
        TabSpec spec = tabHost.newTabSpec("Movies");
        spec.setIndicator(getString(R.string.movies_tab_title), getResources().getDrawable(R.drawable.ic_tabbar_films));
        spec.setContent(new Intent(this, MoviesListActivity.class));
        specs.add(spec);
      }
      
      {
        // The "News" tag recurs across modes, but only one branch runs per launch, so tags never
        // clash in one TabHost.
        TabSpec spec = tabHost.newTabSpec("News");
        spec.setIndicator(getString(R.string.news), getResources().getDrawable(R.drawable.ic_tabbar_infos));
        spec.setContent(new Intent(this,  NewsActivity.class));
        specs.add(spec);
      }
    } else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalApplication.ANNUAIRE) {
      {
        TabSpec spec = tabHost.newTabSpec("Search");
        spec.setIndicator(getString(R.string.annuaire_tab_title), getResources().getDrawable(R.drawable.ic_tabbar_search));
        spec.setContent(new Intent(this, DirectorySearchActivity.class));
        specs.add(spec);
      }
      
      {
        TabSpec spec = tabHost.newTabSpec("News");
        spec.setIndicator(getString(R.string.news), getResources().getDrawable(R.drawable.ic_tabbar_infos));
        spec.setContent(new Intent(this,  NewsActivity.class));
        specs.add(spec);
      }
    }
    
    // Tabs appear in list order, and the first tab added becomes the current tab, so the first
    // spec of each branch is the opening screen.
    for (final TabSpec spec : specs) {
      tabHost.addTab(spec);
    }
    
    tabHost.setOnTabChangedListener(new OnTabChangeListener() {
      @Override
      public void onTabChanged(String tabId) {
        // Closes any soft keyboard left open by the previous tab's activity, using the tab host's
        // window token.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getTabHost().getApplicationWindowToken(), 0);        
      }     
    });
    
    /* Banners */
    webview = (WebView)findViewById(R.id.adWebView);
    // The banner controller gets the activity as its context, while the fullscreen one below gets
    // the application context.
    bannersAdsController = new AdsController(DashboardActivity.this);
    bannersAdsController.setAdsControllerHandler(new AdsController.AdsControllerHandler() {
      @Override
      public final void noAdToShow() {
        // Hides the banner only when it is currently visible; showAdView posts the change to the
        // UI thread.
        if (webview.getVisibility() == View.VISIBLE) {
          showAdView(false);          
        }
      }

      @Override
      public final void newAdToShow() {
        // A null URL leaves the banner in whatever state it was already in.
        final String url = bannersAdsController.adPageURLAsString();
        if (url != null) {
          runOnUiThread(new Runnable() {
            public void run() {
              webview.setBackgroundColor(getResources().getColor(android.R.color.black));
              webview.loadUrl(url);
              if (webview.getVisibility() != View.VISIBLE) {
                showAdView(true);
              }
            };
          });
        }
      }
    });
    // Attaches the controller to the banner WebView before start() is first called in onResume.
    bannersAdsController.prepareAdView(this, webview);
    
    /* Fullscreen */
    fullscreenAdWebview =(WebView)findViewById(R.id.fullscreenAdWebView);
    fullscreenAdsController = new AdsController(getApplicationContext());
    fullscreenAdsController.setAdsControllerHandler(new AdsController.AdsControllerHandler() {
      @Override
      public final void noAdToShow() {
        // Restores the title bar and removes the fullscreen WebView from layout, the same steps
        // the 5000 ms timer task takes.
        DashboardActivity.this.runOnUiThread(new Runnable() {
          public final void run() {
            showTitleBar(true); 
            fullscreenAdWebview.setVisibility(View.GONE);
          };
        });
      }

      @Override
      public final void newAdToShow() {
        final String url = fullscreenAdsController.adPageURLAsString();
        if (url != null) {
          DashboardActivity.this.runOnUiThread(new Runnable() {
            public final void run() {
              fullscreenAdWebview.setBackgroundColor(getResources().getColor(android.R.color.black));
              /* Load the ad contents */
              fullscreenAdWebview.loadUrl(url);
              
              // Closes the keyboard so it cannot cover the fullscreen ad.
              InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(getTabHost().getApplicationWindowToken(), 0);    
              
              /* Hide the title bar and show the ad */
              showTitleBar(false);
              fullscreenAdWebview.setVisibility(View.VISIBLE);
            };
          });
        }
      }
    });
    fullscreenAdsController.prepareAdView(this, fullscreenAdWebview);
  }
  
  /**
   * Looks up the framework's internal title_container id through reflection. On any of the four
   * caught failures titleId stays -1; the later titleId != -1 tests then keep that fallback from
   * changing any view, so the ad still shows with the title bar in place.
   */
  private final void showTitleBar(final boolean yesNo) {
    int titleId = -1;
    
    try {
      Class<?> idClass = Class.forName("com.android.internal.R$id");
      java.lang.reflect.Field field = idClass.getField("title_container");
      titleId = (Integer) field.get(null);
    } catch(IllegalArgumentException e) {
      Log.e(DashboardActivity.class.getName(), "Cannot hide title bar during fullscreen ad");
    } catch (IllegalAccessException e) {
      Log.e(DashboardActivity.class.getName(), "Cannot hide title bar during fullscreen ad");
    } catch (NoSuchFieldException e) {
      Log.e(DashboardActivity.class.getName(), "Cannot hide title bar during fullscreen ad");
    } catch (ClassNotFoundException e) {
      Log.e(DashboardActivity.class.getName(), "Cannot hide title bar during fullscreen ad");
    }
    
    // The found view is cast to ViewGroup, so the title container must be a ViewGroup for this to
    // succeed.
    if (this.getWindow().findViewById(titleId) != null) {
      if (yesNo && titleId != -1) {
        ViewGroup menu= (ViewGroup) this.getWindow().findViewById(titleId);
        menu.setVisibility(View.VISIBLE);
      } else if (titleId != -1) {
        ViewGroup menu= (ViewGroup) this.getWindow().findViewById(titleId);
        menu.setVisibility(View.GONE);
      }
    }
  }
  
  @Override
  protected final void onPostCreate(final Bundle savedInstanceState) {
    // Forwarded after super so the helper sees the content view that onCreate already installed.
    super.onPostCreate(savedInstanceState);
    mActionBarHelper.onPostCreate(savedInstanceState);
  }
  
  /**
   * Invoked by the LocationCoordinator while this screen is the active user. When the coordinator
   * allows changing the localization mode, it opens the location settings screen and passes a
   * GPS-unavailable reason; otherwise the failure is ignored.
   */
  private final LocationUser locationUser = new LocationUser() {
    @Override
    public final void didFailToFindUserLocation() {
      if (LocationCoordinator.getInstance().isCanChangeLocalizationMode()) {
        Intent configureLocationActivity = new Intent(DashboardActivity.this, ConfigureLocationActivity.class);
        // The receiving screen must read its extra under this exact key string.
        configureLocationActivity.putExtra("fr.elteren.localkit.common.location.ConfigureLocationActivity.Reason", getString(R.string.gps_unavailable));
        startActivity(configureLocationActivity);
      }
    }
  };
  
  /**
   * Every location event, whatever its arguments, just recomputes the action-bar subtitle.
   */
  private final LocationCoordinatorUpdatesObserver locationObserver = new LocationCoordinatorUpdatesObserver() {
    @Override
    public void userLocationModeDidChange(LocationMode locationMode, LocationMode formerLocationMode) {
      updateSubtitle();
    }
    
    @Override
    public void userLocationDidUpdateZipCode(String zipcode) {
      updateSubtitle();
    }
    
    @Override
    public void userLocationDidUpdateLocation(Location location) {
      updateSubtitle();
    }
  };
  
  @Override
  protected final void onResume() {
    super.onResume();
    Log.d(DashboardActivity.class.getName(), "onResume");
    
    // The observer and location user are registered here and cleared in onPause, so callbacks
    // arrive only while the dashboard is in the foreground.
    LocationCoordinator.getInstance().addObserver(locationObserver);
    LocationCoordinator.getInstance().setActiveLocationUser(locationUser);
    updateSubtitle();
    // May start the configuration screen right away, which pauses this activity again soon after
    // it resumes.
    openLocationConfigurerIfNeeded();
    
    for (final TabSpec spec : specs) {
      // getActivity returns null for a tab whose activity has not been created yet, and instanceof
      // is false for null, so such tabs are skipped.
      final Activity act = getLocalActivityManager().getActivity(spec.getTag());
      if (act instanceof TabbedActivity) {
        ((TabbedActivity)act).tabContainerDidResume();
      }
    }
    
    // Paired with stop() in onPause; the connectivity receiver registered below is likewise
    // unregistered there.
    bannersAdsController.start();
    
    // nextFullscreen(5) requests the ad, and the task scheduled below hides it again after 5000 ms
    // whether or not an ad was loaded.
    if (AdsCoordinator.getInstance().shouldShowFullscreenAd()) {
      fullscreenAdsController.nextFullscreen(5);
      timer.schedule(new TimerTask() {
        @Override
        public final void run() { 
          DashboardActivity.this.runOnUiThread(new Runnable() {
            public final void run() {
              showTitleBar(true);
              fullscreenAdWebview.setVisibility(View.GONE);
            };
          });
        }
      }, 5000);
    }
    
    // register banner receiver
    registerReceiver(bannersAdsController.getConnectivityReceiver(), new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
  }

  @Override
  protected final void onPause() {
    super.onPause();
    Log.d(DashboardActivity.class.getName(), "onPause");
    
    // purge only drops cancelled tasks from the queue; a dismiss task already scheduled still runs
    // after the pause.
    timer.purge();
    
    LocationCoordinator.getInstance().removeObserver(locationObserver);
    // With no active user, a failed location lookup cannot open the configuration screen while the
    // dashboard is paused.
    LocationCoordinator.getInstance().setActiveLocationUser(null);
    for (final TabSpec spec : specs) {
      final Activity act = getLocalActivityManager().getActivity(spec.getTag());
      if (act instanceof TabbedActivity) {
        ((TabbedActivity)act).tabContainerDidPause();
      }
    }
    
    bannersAdsController.stop();
    
    // unregister banner receiver
    unregisterReceiver(bannersAdsController.getConnectivityReceiver());
  }
  
  @Override
  protected final void onDestroy() {
    super.onDestroy();
    // Both controllers and the timer are released only here, since onPause stops banners but keeps
    // the objects for the next resume.
    bannersAdsController.destroy();
    fullscreenAdsController.destroy();
    timer.cancel();    
  }
  
 
  @Override
  public final boolean onCreateOptionsMenu(final Menu menu) {
    // The flags are ORed together, so the menu is shown if either the helper or the superclass
    // reports true.
    boolean retValue = false;
    retValue |= mActionBarHelper.onCreateOptionsMenu(menu);
    
    final MenuInflater menuInflater = getMenuInflater();
    // The inflated menu resource depends on whether the user may change the localization mode.
    if (LocationCoordinator.getInstance().isCanChangeLocalizationMode()) {
      menuInflater.inflate(R.menu.dashboard_actions, menu);
    } else {
      menuInflater.inflate(R.menu.dashboard_actions_without_location, menu);
    }
    
    retValue |= super.onCreateOptionsMenu(menu);
    
    // Looked up after inflation and hidden only when the home view is an ImageButton; other view
    // types are left as they are.
    final View home = findViewById(android.R.id.home);
    if (home instanceof ImageButton) {
      ((ImageButton) home).setVisibility(View.GONE);
    }
    
    return retValue;
  }

  @Override
  public final boolean onOptionsItemSelected(final MenuItem item) {
    boolean handled = false;
    
    // menu_location opens the location settings, home returns false without reaching super, and
    // every other item goes to the superclass.
    switch (item.getItemId()) {
      case R.id.menu_location:
        final Intent i = new Intent(this, ConfigureLocationActivity.class);
        startActivity(i);
        handled = true;
        break;
      case android.R.id.home:
        return false;
    }
    
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    
    return handled;
  }

  protected final ActionBarHelper getActionBarHelper() {
    return mActionBarHelper;
  }

  @Override
  public final MenuInflater getMenuInflater() {
    // Wraps the platform inflater so that inflation in onCreateOptionsMenu passes through the
    // action-bar helper.
    return mActionBarHelper.getMenuInflater(super.getMenuInflater());
  }

  @Override
  protected final void onTitleChanged(final CharSequence title, final int color) {
    // The helper is told about the new title before the superclass handles it.
    mActionBarHelper.onTitleChanged(title, color);
    super.onTitleChanged(title, color);
  }
  
  /**
   * Produces a null subtitle in ANNUAIRE mode or when the coordinator has no user location;
   * otherwise it uses the localized place name.
   */
  private final void updateSubtitle() {
    String subtitle = null;
    if (LocalEntryPoint.getInstance().getApplicationMode() != LocalApplication.ANNUAIRE) {
      final UserLocation userLocation = LocationCoordinator.getInstance().getUserLocation();
      if (userLocation != null) {
        subtitle = userLocation.getLocalizedPlaceName();
      }
    }
    
    getActionBarHelper().setSubtitle(subtitle);
  }
  
  /**
   * Opens the location settings only when mode changes are allowed, the mode is not AUTO and the
   * stored location has no zip code. For example, a manual mode with a null zip code opens the
   * screen, while AUTO mode never does.
   */
  private final void openLocationConfigurerIfNeeded() {
    final boolean canChangeLocation = LocationCoordinator.getInstance().isCanChangeLocalizationMode();
    if (!canChangeLocation) {
      return;
    }
    
    boolean openLocationConfigurer = false;
    if (LocationCoordinator.getInstance().getMode() != LocationMode.AUTO) {
      if (LocationCoordinator.getInstance().getUserLocation().getZipcode() == null) {
        openLocationConfigurer = true;
      }
    }
    
    if (openLocationConfigurer) {
      Intent configureLocationActivity = new Intent(this, ConfigureLocationActivity.class);
      startActivity(configureLocationActivity);
    }
  }
  
  /**
   * Update the webview
   * @param yesNo whether it should be shown
   */
  private final void showAdView(final boolean yesNo) {
    // Posting to the UI thread lets the ad controller callbacks call this from any thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (yesNo) {
          webview.setVisibility(View.VISIBLE);
        } else {
          webview.setVisibility(View.GONE);
        }
      }
    });
  }
}
