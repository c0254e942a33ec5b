/*
 * Base for favorites controllers, holding the identifier list that subclasses read when they fetch
 * locally.
 */
package fr.elteren.localservices.favorites.common;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.selvara.modelwebclient.remote.arraycontrollers.BaseArrayController;

import java.util.List;

public abstract class BaseFavoritesArrayController<P extends Bookmarkable> extends BaseArrayController<P> implements FavoritesArrayController<P> {

    protected List<String> initialFavoritesIds = null;

    public BaseFavoritesArrayController(OrmLiteSqliteOpenHelper helper, Context context) {
        super(helper, context);
    }

    @Override
    public final void setInitialFavoritesIds(List<String> initialFavoritesIds) {
        this.initialFavoritesIds = initialFavoritesIds;
    }

}
