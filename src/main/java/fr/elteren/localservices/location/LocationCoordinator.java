package fr.elteren.localservices.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selvara.logutils.Log;

import fr.elteren.localservices.location.models.UserLocation;

import java.util.HashSet;
import java.util.Set;

/**
 * 
 * Classe qui coordonne la localisation automatique/manuelle de l'UI.
 * 
 * Son fonctionnement général se base sur la connaissance d'un UserLocation : c'est cette entité
 * qui contient la position GPS (via une Location) et/ou le code postal de l'utilisateur.
 * Selon le mode de localisation utilisé (mode automatique ou manuel), c'est l'une, l'autre ou
 * les deux valeurs (localisation GPS ou code postal) qui sont affectées ou modifiées.
 * 
 * Cette classe offre une API assez facile à utiliser et propose d'enregistrer un observeur qui
 * est prévenu automatiquement lors d'un changement de localisation ou simplement du code postal.
 * 
 */
public final class LocationCoordinator {

	public static final int GPS_TIMEOUT = 30; //30 secondes max pour le GPS, ensuite le controlleur de localisation arrête de localiser
	
	/**
	 * Enumérations des modes possibles pour la localisation automatique des utilisateurs
	 */
	public enum LocationMode {
		/**
		 * Mode Indéfini : un mode doit être indiqué, la localisation n'est pas possible ou n'a pas été lancée.
		 */
		UNDEFINED,
		/**
		 * Mode Automatique via le GPS ou autre technique de localisation du téléphone.
		 */
		AUTO,
		/**
		 * Mode Manuel pour utiliser un zipcode manuel sans utiliser de localisation physique.
		 */
		MANUAL
	}
	
	/**
	 * Le coordonnateur est un singleton, on lui accède via l'appel a cette méthode.
	 * @return le singleton
	 */
	public static final LocationCoordinator getInstance() {
		return SingletonHolder.instance;
	}
	
	private boolean canChangeLocalizationMode = true;
	private boolean localizationRequired = true;

	/**
	 * Renvoie si la geolocalisation peut etre modifiee au cours de la navigation
	 * */
	public final boolean isCanChangeLocalizationMode() {
		return canChangeLocalizationMode;
	}

	/**
	 * Définit si la geolocalisation peut etre modifiee au cours de la navigation
	 * */
	public final void setCanChangeLocalizationMode(boolean canChangeLocalizationMode) {
		this.canChangeLocalizationMode = canChangeLocalizationMode;
	}

	/**
	 * Renvoie si la géolocalisation est requise avant la navigation
	 * */
	public final boolean isLocalizationRequired() {
		return localizationRequired;
	}

	/**
	 * Définie si la géolocalisation est requise avant la navigation
	 * */
	public final void setLocalizationRequired(boolean localizationRequired) {
		this.localizationRequired = localizationRequired;
	}
	
	private UserLocation userLocation = null;
	private String lastZipcode = null;  //le dernier code postal entré, pour le cas où l'on passe ensuite en mode MANUAL
	private LocationMode mode = LocationMode.UNDEFINED;
	private LocationManager locationManager = null;
	private LocationUser activeLocationUser = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable gpsTimeoutTask = null;
	private boolean gpsTimeoutScheduled = false;
	
	/**
	 * A set, so adding the same observer twice notifies it only once.
	 */
	private final Set<LocationCoordinatorUpdatesObserver> registeredObservers = new HashSet<LocationCoordinatorUpdatesObserver>();

	private LocationCoordinator() {
		
	} //singleton : constructeur privé que ne peut appeler que la holder class
	
	/**
	 * Indique si un provider de localisation GPS ou via le réseau est disponible sur le téléphone ou non.
	 * @return vrai si un provider est disponible, faux sinon
	 */
	public final boolean isGPSAvailable() {
		return ((locationManager != null) &&
				(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
						locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
						locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)));
	}
	
	/**
	 * Initialise le coordinateur de localisation.
	 * Cette méthode mettre en place le coordinateur pour le fonctionnement écouter les positions,
	 * avant la géré automatiquement.
	 * Cette méthode doit être appelée avant utilisation pour réveiller le coordinateur. 
	 * @param appContext un context de l'application
	 */
	public final void init(final Context appContext) {
		//INIT
		userLocation = new UserLocation(appContext);
		
		//GPS Service
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // Mode stays UNDEFINED when no provider is enabled, and no updates or last-known lookup
        // happen.
        if (isGPSAvailable()) {
        	mode = LocationMode.AUTO; //default value : auto
        	
        	//start les mises-a-jour de localisation (sera géré par le user : active/desactive)
        	startLocationUpdates();
        	
        	//récupère la derniere localisation disponible
        	Location bestLocation = null;
	        // Providers are checked passive, network, then GPS; each later fix replaces the best
	        // only if isBetterLocation accepts it.
	        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
	             Location tmpLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	    		 if (isBetterLocation(tmpLocation, bestLocation)) {
	     			 bestLocation = tmpLocation;
	     		 }
	        }
	        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	             Location tmpLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    		 if (isBetterLocation(tmpLocation, bestLocation)) {
	     			 bestLocation = tmpLocation;
	     		 }
	        }
	        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	             Location tmpLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    		 if (isBetterLocation(tmpLocation, bestLocation)) {
	     			 bestLocation = tmpLocation;
	     		 }
	        }

	        //mets-a-jour la derniere valeur recuperee
	        useNewLocation(bestLocation);
        }
	}
	
	public final void destroy() {
		stopLocationUpdates();
		stopGPSTimeout();
	}
	
	private final void startLocationUpdates() {
		if (locationManager != null) {
			// The timeout is started before requesting updates and only when no location is known
			// yet.
			startGPSTimeout();
		    if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
		    	locationManager.requestLocationUpdates(
		    			LocationManager.PASSIVE_PROVIDER, MIN_TIME_BETWEEN_2_GPS_POSITIONS, MIN_DISTANCE_CHANGE, locationListener);	
	        }
	        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
	        	locationManager.requestLocationUpdates(
	        			LocationManager.NETWORK_PROVIDER, MIN_TIME_BETWEEN_2_GPS_POSITIONS, MIN_DISTANCE_CHANGE, locationListener);	
	        }
	        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
	            locationManager.requestLocationUpdates(
	            		LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_2_GPS_POSITIONS, MIN_DISTANCE_CHANGE, locationListener); 
	        }
		}
	}
	
	private final void stopLocationUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	protected final void useNewLocation(final Location newLocation) {
		//determines if this new location is better than our last best
		if (isBetterLocation(newLocation, userLocation.getLocation())) {
			//stop GPS timeout
			if (newLocation != null) {
				stopGPSTimeout();
			}
			userLocation.setLocation(newLocation);
			
			//notify all observers that a new location has been found
			for (LocationCoordinatorUpdatesObserver aObserver : registeredObservers) {
				// Observers get the stored location, which equals newLocation just after the
				// update.
				aObserver.userLocationDidUpdateLocation(userLocation.getLocation());
			}
		}
	}
	
	//UserLocation model access
	public final UserLocation getUserLocation() {
		return userLocation;
	}
	
	//Mode
	public final LocationMode getMode() {
		return mode;
	}
	
	public final void setMode(final LocationMode newMode) {
		if (mode != newMode) {
			// Updates and timeout are stopped only when leaving AUTO, since other modes never
			// start them.
			if (mode == LocationMode.AUTO) {
				//arrêt du service GPS et du timeout
				stopLocationUpdates();
				stopGPSTimeout();
			}
			
			//mets-a-jour le mode
			mode = newMode;
			
			if (mode == LocationMode.AUTO) {
				//annule le lastZipcode si le mode est à nouveau auto
				userLocation.setZipcode(null);
				
				//on considère que si l'on passe en mode auto, on doit connaître la localisation
				if (userLocation.getLocation() != null) {
					for (LocationCoordinatorUpdatesObserver aObserver : registeredObservers) {
						aObserver.userLocationDidUpdateLocation(userLocation.getLocation());
					}
				}
				startLocationUpdates();
			}
			else if (mode == LocationMode.MANUAL) {
				//passage en mode manuel : mets-a-jour l'observeur avec le zipcode
				userLocation.setZipcode(lastZipcode);
				for (LocationCoordinatorUpdatesObserver aObserver : registeredObservers) {
					aObserver.userLocationDidUpdateZipCode(lastZipcode);
				}
			}
			else if (mode == LocationMode.UNDEFINED) {
				//reset les données
				userLocation.setZipcode(null);
				// UNDEFINED clears both values, so a later AUTO starts without a location and
				// schedules the timeout.
				userLocation.setLocation(null);
			}
		}
	}
	
	public final void setZipCode(final String newZipcode) {
		// Before init, userLocation is null and the zipcode is ignored entirely.
		if (userLocation != null) {
			// The zipcode is remembered in every mode so switching to MANUAL later restores it.
			lastZipcode = newZipcode;
			
			if (mode == LocationMode.MANUAL) {
				//vérifie si l'on a un changement de code postal
				final String oldZipcode = userLocation.getZipcode();
				// Comparison ignores case; setting null over a non-null zipcode also counts as a
				// change.
				if ( (oldZipcode == null && newZipcode != null) || (oldZipcode != null && !oldZipcode.equalsIgnoreCase(newZipcode)) ) {
					lastZipcode = newZipcode;
					userLocation.setZipcode(newZipcode);
					
					//notify all observers that a new zipcode has been set
					for (LocationCoordinatorUpdatesObserver aObserver : registeredObservers) {
						aObserver.userLocationDidUpdateZipCode(newZipcode);
					}
				}
			}
		}
	}
	
	//Observers methods
	public final void addObserver(final LocationCoordinatorUpdatesObserver observer) {
		registeredObservers.add(observer);
	}
	public final void removeObserver(final LocationCoordinatorUpdatesObserver observer) {
		registeredObservers.remove(observer);
	}

	//LocationListener implémentation
	private final LocationListener locationListener = new LocationListener() {

	    @Override
	    public void onLocationChanged(final Location location) {
        	Log.v("locationCoordinator", "new location");
            // A new location update is received.
            useNewLocation(location);
            // Updates stop after the first fix; they restart only through setMode(AUTO) or
            // setActiveLocationUser.
            stopLocationUpdates();
	    }

	    @Override
	    public void onProviderDisabled(final String provider) {
	    	// Losing any provider while in AUTO drops to UNDEFINED, which clears the stored
	    	// location.
	    	if (getMode() == LocationMode.AUTO) {
	    		setMode(LocationMode.UNDEFINED);
	    	}
	    }

	    @Override
	    public void onProviderEnabled(final String provider) { }

	    @Override
	    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
	    	// Only a provider out of service is treated like a disabled one; a temporary
	    	// unavailability is routine and keeps the mode and the location.
	    	if (status == LocationProvider.OUT_OF_SERVICE) {
	    		if (getMode() == LocationMode.AUTO) {
	        		setMode(LocationMode.UNDEFINED);
	        	}
	    	}
	    }
	};
	/**
	 * Two minutes in milliseconds (1000 * 60 * 2 = 120000), the age gap beyond which a fix counts
	 * as significantly newer or older.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private static final int MIN_TIME_BETWEEN_2_GPS_POSITIONS = 1000 * 60 * 5; //5 minutes between 2 GPS position : user don't move so fast :-)
	private static final int MIN_DISTANCE_CHANGE = 500; //500m distance change before a new position is returned
	
	private final boolean isBetterLocation(final Location location, final Location currentBestLocation) {
		if (location == null) {
		    // No new location : nothing better
		    return false;
		}
		else if (currentBestLocation == null) {
		    // A new location is always better than no location
		    	return true;
		}
		
	    // Check whether the new location fix is newer or older 
	    boolean isNewer;
	    boolean isSignificantlyDistant;
	    boolean isSignificantlyNewer = false;
	    boolean isSignificantlyOlder = false;
	    
	    // A fix 500 m or less from the current one is rejected outright, whatever its age or
	    // accuracy, so small moves never replace the stored location.
	    isSignificantlyDistant = location.distanceTo(currentBestLocation) > MIN_DISTANCE_CHANGE;
	    
	    if (!isSignificantlyDistant) {
	    	//a location that is not significantly distant is not considered better
	    	return false;
	    }
	    else {
	    	// Positive when the new fix is more recent; for example 180000 ms exceeds TWO_MINUTES
	    	// and the fix is accepted at once.
	    	long timeDelta = location.getTime() - currentBestLocation.getTime();
	    	isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    	isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    	isNewer = timeDelta > 0;
	    
		    // If it's been more than two minutes since the current location, use the new location
		    // because the user has likely moved
		    if (isSignificantlyNewer) {
		        return true;
		    }
		    else if (isSignificantlyOlder) {
		    	return false;
		    }
		    
		    // Check whether the new location fix is more or less accurate
		    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		    boolean isLessAccurate = accuracyDelta > 0;
		    boolean isMoreAccurate = accuracyDelta < 0;
		    // A fix more than 200 m less accurate is only accepted through the earlier branches,
		    // never through the same-provider branch.
		    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		    
		    // Check if the old and new location are from the same provider
		    boolean isFromSameProvider = isSameProvider(location.getProvider(),
		            currentBestLocation.getProvider());
		    
		    // Determine location quality using a combination of timeliness and accuracy
		    if (isMoreAccurate) {
		        return true;
		    } else if (isNewer && !isLessAccurate) {
		        return true;
		    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		        return true;
		    }
		    return false;
	    }
	}
	
	private final boolean isSameProvider(final String provider1, final String provider2) {
		return (provider1 == null ? (provider2 == null) : provider1.equals(provider2));
	}
	
	/**
	 * Setting the same user again does nothing; the update start or stop applies only in AUTO
	 * mode.
	 */
	public final void setActiveLocationUser(final LocationUser newActiveUser) {
		if (activeLocationUser != newActiveUser) {
			activeLocationUser = newActiveUser;
				
			if (activeLocationUser != null) {
				//si l'on a un user, on mets a jour la localiser seulement si le mode est AUTO
				if (mode == LocationMode.AUTO) {
					//start location updates
					startLocationUpdates();
				}
			}
			else {
				//si null, arrêt des mises à jour seulement si le mode est AUTO
				if (mode == LocationMode.AUTO) {
					stopLocationUpdates();
				}
			}
		}
	}
	
	private final void startGPSTimeout() {
		if (!gpsTimeoutScheduled) {
			//on lance le timeout si et seulement la localisation GPS n'est pas définie
			//quitte à fonctionner toujours un peu en arrière-plan
			if (userLocation.getLocation() != null) {
				Log.d(LocationCoordinator.class.getName(), "a GPS loation is already available, do not start GPS timeout");
			}
			else {
				Log.d(LocationCoordinator.class.getName(), "will start GPS timeout for " + GPS_TIMEOUT + "s");
				gpsTimeoutScheduled = true;
				gpsTimeoutTask = new Runnable() {
					@Override
					public void run() {
						// The task runs on the UI thread, as do the calls that start and stop it
						// and the user it warns.
						gpsTimeoutScheduled = false;
						Log.d(LocationCoordinator.class.getName(), "did GPS timeout");
						stopLocationUpdates();
						
						// The user is warned only when no location arrived during the whole
						// timeout.
						if (userLocation.getLocation() == null) {
							if (activeLocationUser != null) {
								activeLocationUser.didFailToFindUserLocation();
								Log.d(LocationCoordinator.class.getName(), "GPS timeout : warn active user");
							}
							else {
								Log.d(LocationCoordinator.class.getName(), "GPS timeout : no active user to warn");
							}
						}
						else {
							Log.d(LocationCoordinator.class.getName(), "GPS timeout : user location is available so do not warn user");
						}
					}
				};
				// GPS_TIMEOUT is in seconds, so 30 * 1000 = 30000 ms before the task fires.
				handler.postDelayed(gpsTimeoutTask, (GPS_TIMEOUT * 1000)); //in ms
			}
		}
	}
	
	private final void stopGPSTimeout() {
		Log.d(LocationCoordinator.class.getName(), "did stop GPS timeout");
		// Clearing the flag before cancelling lets a later startLocationUpdates schedule a fresh
		// timeout.
		gpsTimeoutScheduled = false;
		if (gpsTimeoutTask != null) {
			handler.removeCallbacks(gpsTimeoutTask);
		}
	}
	
	//SINGLETON PATTERN IMPLEMENTATION
    private static class SingletonHolder {		
		/**
		 * Created lazily on first getInstance call; the class loader guarantees a single instance.
		 */
		private static final LocationCoordinator instance;
		static {
			instance = new LocationCoordinator();
		}
	}
}
