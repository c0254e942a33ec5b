/*
 * Wraps the shared Google Analytics tracker so that activities can report page views and events
 * under a path prefix chosen by LocalEntryPoint's application mode. Each instance starts a new
 * session in its constructor and raises a static count of live instances. destroy lowers that
 * count and stops the session when it reaches zero, so each constructed instance needs exactly one
 * destroy call. Page views are sent only for activity classes listed in a static map that the
 * first constructor fills. Event labels are kept only for the three search-result categories.
 */
package fr.elteren.localkit.common.stats;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.selvara.logutils.Log;

import fr.elteren.localkit.common.LocalEntryPoint;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTracker {
	// Constants ------------------------------------------------------------------------------------------------------------------------
	
	public static final String AnalyticsCall = "Appel";
	public static final String AnalyticsBook = "Réserver";
	/**
	 * Only this category and the next two keep a shortened label in trackEvent. Events of every
	 * other category are sent with an empty label.
	 */
	public static final String AnalyticsSearchResultOK = "Résultat OK";
	public static final String AnalyticsSearchResultNoShow = "Résultat Masqué";
	public static final String AnalyticsSearchResultKO = "Pas De Résultat";
	public static final String AnalyticsShare = "Partager";	
	public static final String AnalyticsEmail = "Email";		
	public static final String AnalyticsShowMap = "Carte";		
	public static final String AnalyticsReview = "Avis";	
	public static final String AnalyticsPropose = "Proposer";
	public static final String AnalyticsAddContact = "Ajout Contact";
	public static final String AnalyticsUnableToAddContact = "Ajout Contact Impossible";
	public static final String AnalyticsAddToCalendar = "Ajout Calendrier";
	public static final String AnalyticsShowTrailer = "Bande Annonce";
	
	
	private static final String localAnalyticsAccount = "UA-00000000-0";
	
	// Static members -------------------------------------------------------------------------------------------------------------------
	
	private static Map<String, String> pagesMapping = new HashMap<String, String>();	
	/**
	 * This count is shared by all instances and pairs each constructor call with one destroy call.
	 */
	private static int activeTrackers = 0;
	
	// Members --------------------------------------------------------------------------------------------------------------------------
	
	private GoogleAnalyticsTracker tracker = null;
	private Activity activity = null;
	
	// Constructors ---------------------------------------------------------------------------------------------------------------------
	
	public AnalyticsTracker(Activity activityToSet) {
		// Normal initialization.
		
		loadPagesMapping();
		
		activity = activityToSet;
		tracker = GoogleAnalyticsTracker.getInstance();
	     // A new session is started for every instance, even when another instance already holds
	     // the shared tracker.
	     tracker.startNewSession(localAnalyticsAccount, 10, activity);
	     activeTrackers++;
	}
	
	// Publics --------------------------------------------------------------------------------------------------------------------------
	
	public final void destroy() {
		// The underlying tracker is shared, so the session stops only when the last one is destroyed.
		activeTrackers--;
		if (activeTrackers <= 0) {
			// Resetting to zero keeps extra destroy calls from driving the count negative, which
			// would upset later pairing.
			activeTrackers = 0;
			tracker.stopSession();
		}
	}
	
	// Privates -------------------------------------------------------------------------------------------------------------------------
	
	private final void loadPagesMapping() {
		// The map is static, so only the first constructor fills it. Two activity pairs,
		// EventsSoonActivity with ShowtimesSoonActivity and PlacesNearActivity with
		// TheatersNearActivity, report under the same page name.
		if (pagesMapping.isEmpty()) {
			pagesMapping.put("DirectorySearchActivity", "page_recherche");
			pagesMapping.put("ContactResponseActivity", "page_resultat");
			
			pagesMapping.put("NewsActivity", "page_infos");
			pagesMapping.put("NewsDetailsActivity", "page_news_details");
			
			pagesMapping.put("EventsSoonActivity", "page_actuellement");
			pagesMapping.put("EventDetailsActivity", "page_evenement_details");
			
			pagesMapping.put("PlacesNearActivity", "page_proximite");
			pagesMapping.put("PlaceDetailsActivity", "page_lieu_details");			
			
			pagesMapping.put("FavoritesPlacesActivity", "page_favoris");
			
			pagesMapping.put("ContributionMainActivity", "page_contributions");		
			
			pagesMapping.put("ShowtimesSoonActivity", "page_actuellement");
			pagesMapping.put("TheatersNearActivity", "page_proximite");
			pagesMapping.put("TheaterDetailsActivity", "page_salle_detail");	
			pagesMapping.put("MoviesListActivity", "page_films");
			pagesMapping.put("MovieDetailsActivity", "page_film_detail");	
		}
	}
	
	/**
	 * Returns an empty string for any mode other than the three listed, so paths then start with
	 * "/".
	 */
	private final String getAnalyticsApplicationPrefix() {
		String applicationPrefix = "";
		
		if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.SORTIR) {
			applicationPrefix = "/Android/Sortir";
		}
		else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.CINEMA) {
			applicationPrefix = "/Android/Cinema";
		}
		else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.ANNUAIRE) {
			applicationPrefix = "/Android/Annuaire";
		}
		
		return applicationPrefix;
	}	
	
	public final void trackPageView() {
		String activityClass = activity.getClass().getSimpleName();
		
		if (pagesMapping.containsKey(activityClass)) {
			// For example, in CINEMA mode MoviesListActivity is reported as
			// "/Android/Cinema/page_films". Activities missing from the map are not tracked.
			String pagePath = getAnalyticsApplicationPrefix() + "/" + pagesMapping.get(activityClass);
			
			Log.i(AnalyticsTracker.class.getName(), "Track page view : " + pagePath);
			tracker.trackPageView(pagePath);
		}
	}
	
	public final void trackEvent(String eventCategory, String eventLabel, int eventValue) {
		Log.i(AnalyticsTracker.class.getName(), "Track event : " + eventCategory + "label : " + eventLabel);
		
		String safeEventLabel = "";
		
		if (AnalyticsSearchResultOK.compareTo(eventCategory) == 0 || AnalyticsSearchResultNoShow.compareTo(eventCategory) == 0 || AnalyticsSearchResultKO.compareTo(eventCategory) == 0) {
			// For example, the label "75001 Paris" becomes "7500", and a label shorter than 4
			// characters is kept whole.
			safeEventLabel = eventLabel.substring(0, Math.min(4, eventLabel.length()));
		}
		
		// The mode path prefix goes in the tracker's first slot and the caller's category in the
		// second.
		tracker.trackEvent(getAnalyticsApplicationPrefix(), eventCategory, safeEventLabel, eventValue);
	}
	
	public final void trackAppStarted() {
		String applicationPrefix = "";
		
		// Unlike getAnalyticsApplicationPrefix, this builds the bare mode name to use as the event
		// label. It is empty for any other mode.
		if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.SORTIR) {
			applicationPrefix = "Sortir";
		}
		else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.CINEMA) {
			applicationPrefix = "Cinema";
		}
		else if (LocalEntryPoint.getInstance().getApplicationMode() == LocalEntryPoint.LocalApplication.ANNUAIRE) {
			applicationPrefix = "Annuaire";
		}
		
		Log.i(AnalyticsTracker.class.getName(), "Track event : Start Application " + applicationPrefix);
		
		// The path prefix, such as "/Android/Sortir", is sent first, with the fixed "Start
		// Application" text and the bare name as the label.
		tracker.trackEvent(getAnalyticsApplicationPrefix(), "Start Application", applicationPrefix, 10);
	}
}
