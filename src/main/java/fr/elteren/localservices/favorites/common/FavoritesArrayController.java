/*
 * Array controller that takes the favorite identifiers to load before it fetches.
 */
package fr.elteren.localservices.favorites.common;

import com.selvara.modelwebclient.remote.arraycontrollers.ArrayController;

import java.util.List;

public interface FavoritesArrayController<P extends Bookmarkable> extends ArrayController<P> {
    public void setInitialFavoritesIds(List<String> initialFavoritesIds);
}
