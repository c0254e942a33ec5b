/*
 * Keeps the user's position as either a postal code or an Android Location, along with a display
 * label built from them. Each setter recomputes the label straight away, and the getter also
 * computes it when it is still null. A postal code takes priority over a location. A location is
 * turned into a locality name with Geocoder, which uses the Context passed to the constructor.
 */
package fr.elteren.localservices.location.models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.selvara.logutils.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Model user location : name, zip or location (coord, placeName)
 * 
 */
public class UserLocation {
	private Location location = null;
	private String zipcode = null;

	private String localizedPlaceName = null;
	
	/**
	 * Needed only to build the Geocoder during reverse geocoding.
	 */
	private Context context = null;
	
	public UserLocation(Context context){
		this.context = context;
	}


	public final Location getLocation() {
		return location;
	}

	public final void setLocation(Location location) {
		this.location = location;
		this.computeLocalizedPlaceName();
	}

	public final String getZipcode() {
		Log.d("userLocation", "getZip=" + zipcode);
		return zipcode;
	}

	public final void setZipcode(String zip) {
		Log.d("userLocation","setZip=" + zip);

		this.zipcode = zip;
		
		this.computeLocalizedPlaceName();
	}

	public final String getLocalizedPlaceName() {
		if(localizedPlaceName == null){
			computeLocalizedPlaceName();
		}
		return localizedPlaceName;
	}

	private final void computeLocalizedPlaceName() {
		// This default remains when geocoding throws, finds no address or finds no locality.
		localizedPlaceName = "lieu inconnu";

		if(zipcode != null){
			// The zip code wins even when a location is also set, so "75001" always gives "autour
			// du 75001".
			localizedPlaceName = "autour du " + zipcode;
		} else if (location != null){
			Geocoder gcd = new Geocoder(context, Locale.getDefault());
			try {
				// The lookup asks for at most one address and runs as a blocking call on the
				// calling thread. An IOException is logged and the default label is kept.
				List<Address> addresses = gcd.getFromLocation( location.getLatitude(),location.getLongitude(), 1);
				if(addresses != null && !addresses.isEmpty()){
					Address address = addresses.get(0);
					String localName = address.getLocality();
					if(localName != null){
						localizedPlaceName = "à " + localName;
					}
				}
			} catch (IOException e) {
				Log.e(UserLocation.class.getName(), "error during geocode lat/long "+location +" e="+e.getLocalizedMessage());

			}
		} else {
			// Used only when neither a zip code nor a location has been set.
			localizedPlaceName = "en attente localisation";
		}
		Log.d(UserLocation.class.getName(), "computed localized place name : "+localizedPlaceName);

	}

}
