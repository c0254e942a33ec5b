package fr.elteren.localservices.remote.arraycontrollers.ad;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.selvara.logutils.Log;
import com.selvara.modelwebclient.remote.arraycontrollers.ArrayControllerCompletionBlock;
import com.selvara.modelwebclient.remote.arraycontrollers.RippleError;
import com.selvara.modelwebclient.remote.clients.LocalClientCompletionBlock;

import fr.elteren.localservices.ads.AdsSource;
import fr.elteren.localservices.models.ad.Ad;
import fr.elteren.localservices.models.ad.AdDatabaseHelper;
import fr.elteren.localservices.remote.arraycontrollers.common.BaseLocationBasedRemoteArrayController;
import fr.elteren.localservices.remote.clients.ad.AdClient;
import fr.elteren.localservices.remote.clients.ad.AnnuaireAdClient;
import fr.elteren.localservices.remote.clients.ad.CinemaAdClient;
import fr.elteren.localservices.remote.clients.ad.SortirAdClient;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controller en charge de recuperer les publicites pour une source de publicites (Sortir/Cinema/Annuaire) type (Bandeau/Interstitiel)
 */
public abstract class BaseAdsArrayController extends BaseLocationBasedRemoteArrayController<Ad>
{
	/**
	 * Source des publicites recherchees
	 */
	private AdsSource source = AdsSource.SORTIR;
	
	/**
	 * Client assurant les appels REST
	 */
	private AdClient client = null;
	
	/**
	 * Constructeur
	 * @param sqliteOpenHelper
	 * @param context
	 */
	public BaseAdsArrayController(OrmLiteSqliteOpenHelper sqliteOpenHelper, Context context)
	{
		super(sqliteOpenHelper, context);
	}
	
	/**
	 * Initialisation du client REST en fonction de la source permettant de recuperer les parametres
	 */
	private final void initClient()
    {
    	// The client is created once and then kept, so calling setSource after the first request
    	// no longer changes which client is used. If the source matches none of the three values,
    	// client stays null.
    	if (this.client == null)
    	{
    		if (this.source == AdsSource.SORTIR)
    		{
    			this.client = new SortirAdClient(this.getHelper());
    		}
    		else if (this.source == AdsSource.CINEMA)
    		{
    			this.client = new CinemaAdClient(this.getHelper());
    		}
    		else if (this.source == AdsSource.ANNUAIRE)
    		{
    			this.client = new AnnuaireAdClient(this.getHelper());
    		}
    	}
    }

	/**
	 * Retourne le type de publicites recherche
	 * @return le type de publicites
	 */
	protected abstract String getAdTypeToFilter(); //Must be one of the reserved strings: {intersticiel, bandeau}.
	
	/**
	 * Retourne la largeur de la publicite recherchee
	 * @return la largeur de la publicite recherchee
	 */
	protected abstract String getAdWidth();
	
	/**
	 * Retourne la hauteur de la publicite recherchee
	 * @return la hauteur de la publicite recherchee
	 */
	protected abstract String getAdHeight();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void doRemoteList(final ArrayControllerCompletionBlock completionBlock)
	{
		// Build the query parameter.
		Map<String, String> params = new HashMap<String, String>();
		params.putAll(this.getLocationParams());
		// Type, width and height come from the subclass and are added after the location params,
		// so they override any location keys of the same name.
		params.put("type", this.getAdTypeToFilter());
		params.put("width", this.getAdWidth());
		params.put("height", this.getAdHeight());
		
		// Must run before the request below, since client is null until the first call.
		this.initClient();
		
		// Send request.
		client.remoteListAvailableAds(
			params,
			new LocalClientCompletionBlock()
			{
				@Override
				public void onComplete(Object object, RippleError error)
				{
					BaseAdsArrayController.this.handleListDidComplete(object, error, completionBlock);
				}
			}
		);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void doLocalFetch(ArrayControllerCompletionBlock completionBlock)
	{
		Log.i(BaseAdsArrayController.class.getName(), "start local get ads");
		
		AdDatabaseHelper helper = (AdDatabaseHelper) this.getHelper();
		try
		{
			Dao<Ad, String> adDao = helper.getAdDao();

			List<Ad> fetchedObjects = null;
			
			// get every ad of this type whose ttlEndDate hasn't passed and which can still be reused
			long currentTime = System.currentTimeMillis();

			// Local ads are kept only if their type matches, ttlEndDate (epoch milliseconds) lies
			// in the future, and reuseCount is at least 1; an ad whose reuse count reached 0 is
			// never returned from the cache.
			Where<Ad, String> where = adDao.queryBuilder().where();
							where = where.eq("type", this.getAdTypeToFilter());
							where = where.and();
							where = where.gt("ttlEndDate", currentTime);
							where = where.and();
							where = where.gt("reuseCount", 0);

			fetchedObjects = adDao.query(where.prepare());
			
			handleFetchDidComplete(fetchedObjects, null, completionBlock);
		}
		catch (SQLException e)
		{
			// A database failure goes to the same completion path with null content, so callers
			// see it as an ordinary error.
			RippleError newError = new RippleError(e);
			handleFetchDidComplete(null, newError, completionBlock);
		}		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isObjectValid(Object object)
	{
		//On supprime de la liste une publicite si:
		//- la date de fin de ttl est depassee
		Ad ad = (Ad)object;
		long now = System.currentTimeMillis();
		// An ad is still valid at the exact millisecond of ttlEndDate; only a strictly later time
		// expires it. Unlike the local query, reuseCount is not checked here.
		boolean validityTtlExpired = now > ad.getTtlEndDate();

		//- le type de la publicite n'est pas le bon
		boolean bTypeIdentical = this.getAdTypeToFilter().equalsIgnoreCase(ad.getType());
		
		// Comparison ignores case, so "Bandeau" matches "bandeau".
		return !validityTtlExpired && bTypeIdentical;
	}
	
	/**
	 * Assigne la source de la publicite
	 * @param source la source de la publicite
	 */
	public final void setSource(AdsSource source)
	{
		this.source = source;
	}
}
