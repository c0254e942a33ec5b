/*
 * Sets up the shared services of the local applications for one mode when the application starts.
 * The singleton stores the mode and builds the four database helpers, after loading the
 * environments and starting the mapper workers. It then configures the location, ads, favorites
 * and push coordinators for that mode. The getters return what init stored, so they give null
 * until init has run.
 */
package fr.elteren.localkit.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selvara.environment.Environment;
import com.selvara.logutils.Log;
import com.selvara.newskit.NewsClient;
import com.selvara.newskit.NewsKitEnvironment;
import com.selvara.newskit.internal.models.NewsKitDatabaseHelper;
import com.selvara.newskit.internal.models.mappers.NewsKitMapperWorkersEntryPoint;
import com.selvara.newskit.push.NewsPushCoordinator;

import fr.elteren.localkit.common.news.news.LocalNewsPushHandler;
import fr.elteren.localservices.ads.AdsCoordinator;
import fr.elteren.localservices.ads.AdsSource;
import fr.elteren.localservices.favorites.FavoritesCoordinator;
import fr.elteren.localservices.favorites.cinema.TheatersFavoritesArrayController;
import fr.elteren.localservices.favorites.sortir.PlacesFavoritesArrayController;
import fr.elteren.localservices.location.LocationCoordinator;
import fr.elteren.localservices.models.ad.AdDatabaseHelper;
import fr.elteren.localservices.models.annuaire.AnnuaireDatabaseHelper;
import fr.elteren.localservices.models.cinema.CinemaDatabaseHelper;
import fr.elteren.localservices.models.sortir.SortirDatabaseHelper;
import fr.elteren.localservices.remote.LocalEnvironment;
import fr.elteren.localservices.remote.mapper.LocalMapperWorkersEntryPoint;

/**
 * Start of the local applications: takes the application context and the mode once, when the
 * application starts, and sets up the environment, the mappers, the databases and the coordinators
 * that the screens of that mode use.
 */
public final class LocalEntryPoint {

	public enum LocalApplication {
		SORTIR, CINEMA, ANNUAIRE
	}

	/** Manifest meta-data naming the C2DM sender of the application. */
	public static final String C2DM_SENDER_METADATA = "c2dm.sender";

	/**
	 * Only init assigns these fields.
	 */
	private LocalApplication applicationMode = null;
	private CinemaDatabaseHelper cinemaDatabaseHelper = null;
	private SortirDatabaseHelper sortirDatabaseHelper = null;
	private AnnuaireDatabaseHelper annuaireDatabaseHelper = null;
	private NewsKitDatabaseHelper newsKitDatabaseHelper = null;

	private LocalEntryPoint() {
	}

	/**
	 * The holder class is first loaded by getInstance, so the instance is created then, and class
	 * initialisation makes that creation happen once even across threads.
	 */
	private static class SingletonHolder {
		private final static LocalEntryPoint instance = new LocalEntryPoint();
	}

	public static LocalEntryPoint getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * To be called once, on the main thread, when the application starts.
	 */
	public final void init(final Context context, final LocalApplication mode) {
		// Only the application context is passed on, so the helpers and coordinators built below
		// do not keep the given context, such as an activity, alive.
		final Context appContext = context.getApplicationContext();
		this.applicationMode = mode;

		Environment.getInstance().loadCurrentMode(appContext);
		new LocalEnvironment().init(appContext);
		new NewsKitEnvironment().init(appContext);

		LocalMapperWorkersEntryPoint.getInstance().init();
		NewsKitMapperWorkersEntryPoint.getInstance().init();

		// All four helpers are built in every mode, so each getter returns a helper after init,
		// whatever the mode.
		cinemaDatabaseHelper = new CinemaDatabaseHelper(appContext);
		sortirDatabaseHelper = new SortirDatabaseHelper(appContext);
		annuaireDatabaseHelper = new AnnuaireDatabaseHelper(appContext);
		newsKitDatabaseHelper = new NewsKitDatabaseHelper(appContext);

		final LocationCoordinator locationCoordinator = LocationCoordinator.getInstance();
		// In ANNUAIRE mode the location coordinator is not initialised; it is only told that the
		// localization mode cannot change and that localization is not required.
		if (mode == LocalApplication.ANNUAIRE) {
			locationCoordinator.setCanChangeLocalizationMode(false);
			locationCoordinator.setLocalizationRequired(false);
		} else {
			locationCoordinator.init(appContext);
		}

		AdsCoordinator.getInstance().init(appContext, new AdDatabaseHelper(appContext));
		// valueOf needs an AdsSource constant with the same name as the mode, for example CINEMA;
		// without one it throws IllegalArgumentException and init stops here.
		AdsCoordinator.getInstance().setSource(AdsSource.valueOf(mode.name()));

		// Only SORTIR and CINEMA initialise favorites: places stored through the sortir helper,
		// theaters through the cinema helper, and ANNUAIRE leaves the FavoritesCoordinator
		// untouched.
		if (mode == LocalApplication.SORTIR) {
			FavoritesCoordinator.getInstance().init(appContext, new PlacesFavoritesArrayController(sortirDatabaseHelper, appContext));
		} else if (mode == LocalApplication.CINEMA) {
			FavoritesCoordinator.getInstance().init(appContext, new TheatersFavoritesArrayController(cinemaDatabaseHelper, appContext));
		}

		NewsClient.applicationBundleId = appContext.getPackageName();

		// If the package info cannot be read, or the manifest has no meta-data bundle and
		// getString is called on null, the exception is logged. The push coordinator is then still
		// initialised, with a null sender.
		String sender = null;
		try {
			sender = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(C2DM_SENDER_METADATA);
		} catch (Exception e) {
			Log.e(LocalEntryPoint.class.getName(), "no C2DM sender : " + e.getLocalizedMessage());
		}
		NewsPushCoordinator.getInstance().init(appContext, sender, new LocalNewsPushHandler());
	}

	public final LocalApplication getApplicationMode() {
		return this.applicationMode;
	}

	public final CinemaDatabaseHelper getCinemaDatabaseHelper() {
		return this.cinemaDatabaseHelper;
	}

	public final SortirDatabaseHelper getSortirDatabaseHelper() {
		return this.sortirDatabaseHelper;
	}

	public final AnnuaireDatabaseHelper getAnnuaireDatabaseHelper() {
		return this.annuaireDatabaseHelper;
	}

	public final NewsKitDatabaseHelper getNewsKitDatabaseHelper() {
		return this.newsKitDatabaseHelper;
	}
}
