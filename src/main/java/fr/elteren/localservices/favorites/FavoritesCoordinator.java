/*
 * Keeps the set of favorite items across launches by storing their identifiers in
 * SharedPreferences as one string joined by "---". On the first getFavorites call the identifiers
 * are loaded, handed to the favorites controller and fetched locally. Later calls return the
 * controller's arranged objects. Marking or unmarking updates the identifier list, rewrites the
 * preference, updates that list and notifies the registered observers in that order. init must run
 * before any other call, because every path reads the context and controller.
 */
package fr.elteren.localservices.favorites;

import android.content.Context;
import android.content.SharedPreferences;

import fr.elteren.localservices.favorites.common.Bookmarkable;
import fr.elteren.localservices.favorites.common.FavoritesArrayController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FavoritesCoordinator {

    private static final String FAVORITES_PROPERTY_PREFS_NAME = "LocalFavoritesPrefs";
    private static final String FAVORITES_PROPERTY_FIELD = "LocalFavoritesField";
    private static final String FAVORITES_PROPERTY_FIELD_SEPARATOR = "---";
    private Context context = null;
    private FavoritesArrayController<?> favoritesController = null;
    private boolean loadedFromPrefs = false;
    private List<String> favoritesIds = null;
    /**
     * A HashSet, so adding the same observer twice registers it once, and notification order is
     * unspecified.
     */
    private final Set<FavoritesObserver> observers = new HashSet<FavoritesObserver>();

    private FavoritesCoordinator() {
    }

    public static final FavoritesCoordinator getInstance() {
        return FavoritesCoordinator.SingletonHolder.instance;
    }

    public final void init(Context context, FavoritesArrayController<?> controller) {
        this.context = context;
        this.favoritesController = controller;
    }

    public final List<Bookmarkable> getFavorites() {
        if (loadedFromPrefs == false) {
            // Splitting an empty stored string gives a one-element list holding "", so
            // favoritesIds is never empty here. "a---b" becomes [a, b]. The list is a mutable copy
            // so that add and remove work on it later.
            SharedPreferences settings = context.getSharedPreferences(FAVORITES_PROPERTY_PREFS_NAME, 0);
            String favorites = settings.getString(FAVORITES_PROPERTY_FIELD, "");
            String[] favoritesIdsAsArray = favorites.split(FAVORITES_PROPERTY_FIELD_SEPARATOR);
            favoritesIds = new ArrayList<String>(Arrays.asList(favoritesIdsAsArray));
            favoritesController.setInitialFavoritesIds(favoritesIds);
            favoritesController.localFetch();
            loadedFromPrefs = true;
        }
        // The cast is unchecked; the controller's arranged objects are returned as Bookmarkable
        // items.
        return (List<Bookmarkable>) favoritesController.getArrangedObjects();
    }

    /**
     * Membership uses the item's equals against the loaded favorites. An item already present
     * returns false, with no preference write and no notification.
     */
    public final boolean markAsFavorite(Bookmarkable item) {
        boolean result = false;
        if (getFavorites().contains(item) == false) {
            favoritesIds.add(item.getIdentifier());
            syncPrefProperty();
            getFavorites().add(item);
            for (FavoritesObserver observer : observers) {
                observer.itemWasMarkedAsFavorite(item);
            }
            result = true;
        }
        return result;
    }


    public final boolean unmarkAsFavorite(Bookmarkable item) {
        boolean result = false;
        if (getFavorites().contains(item)) {
            // Removes only the first identifier string equal to the item's identifier.
            favoritesIds.remove(item.getIdentifier());
            syncPrefProperty();
            getFavorites().remove(item);
            for (FavoritesObserver observer : observers) {
                observer.itemWasUnmarkedAsFavorite(item);
            }
            result = true;
        }
        return result;
    }

    public final boolean isMarkedAsFavorite(Bookmarkable item) {
        return getFavorites().contains(item);
    }

    public final void addObserver(FavoritesObserver observer) {
        observers.add(observer);
    }

    public final void removeObserver(FavoritesObserver observer) {
        observers.remove(observer);
    }

    /**
     * Rebuilds the whole preference from favoritesIds, skipping null and empty entries, so ["",
     * "a", "b"] is stored as "a---b". commit writes synchronously on the calling thread.
     */
    private final void syncPrefProperty() {
        SharedPreferences settings = context.getSharedPreferences(FAVORITES_PROPERTY_PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        String newFavoritesPref = "";
        boolean firstWasPassed = false;
        for (String id : favoritesIds) {
            if (id != null && !id.equalsIgnoreCase("")) {
                if (firstWasPassed) {
                    newFavoritesPref += FAVORITES_PROPERTY_FIELD_SEPARATOR;
                } else {
                    firstWasPassed = true;
                }
                newFavoritesPref += id;

            }
        }
        editor.putString(FAVORITES_PROPERTY_FIELD, newFavoritesPref);
        // Commit the edits!
        editor.commit();

    }

    public interface FavoritesObserver {

        public void itemWasMarkedAsFavorite(Bookmarkable item);

        public void itemWasUnmarkedAsFavorite(Bookmarkable item);

    }


    private static class SingletonHolder {
        private static final FavoritesCoordinator instance = new FavoritesCoordinator();
    }

}
