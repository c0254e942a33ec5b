package fr.elteren.localservices.location;

/**
 * 
 * Interface pour les users que le coordinateur peut warn en cas de problèmes de localisation
 *
 */
public interface LocationUser {

	/**
	 * Called from the Timer thread when the GPS timeout ends with no location known.
	 */
	void didFailToFindUserLocation();
	
}
