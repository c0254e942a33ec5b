/*
 * Holds, as a lazily built singleton, the canonical class names of the mapper workers for the
 * Sortir, Cinema and Annuaire domains. init() hands each of these names to MapperWorkersDatabase's
 * registerMapper. Callers get the instance through getInstance() and must call init() themselves,
 * because building the instance registers nothing.
 */
package fr.elteren.localservices.remote.mapper;

import com.selvara.modelwebclient.remote.mapper.MapperWorkersDatabase;

import fr.elteren.localservices.remote.mapper.ad.AnnuaireAdMapperWorker;
import fr.elteren.localservices.remote.mapper.ad.CinemaAdMapperWorker;
import fr.elteren.localservices.remote.mapper.ad.SortirAdMapperWorker;
import fr.elteren.localservices.remote.mapper.annuaire.CoordinatesMapperWorker;
import fr.elteren.localservices.remote.mapper.cinema.MovieMapperWorker;
import fr.elteren.localservices.remote.mapper.cinema.MoviePictureMapperWorker;
import fr.elteren.localservices.remote.mapper.cinema.MovieReviewMapperWorker;
import fr.elteren.localservices.remote.mapper.cinema.ShowtimeMapperWorker;
import fr.elteren.localservices.remote.mapper.cinema.TheaterMapperWorker;
import fr.elteren.localservices.remote.mapper.cinema.TheaterPictureMapperWorker;
import fr.elteren.localservices.remote.mapper.cinema.TrailerMapperWorker;
import fr.elteren.localservices.remote.mapper.sortir.EventMapperWorker;
import fr.elteren.localservices.remote.mapper.sortir.EventOrPlaceReviewMapperWorker;
import fr.elteren.localservices.remote.mapper.sortir.EventPictureMapperWorker;
import fr.elteren.localservices.remote.mapper.sortir.EventTypeMapperWorker;
import fr.elteren.localservices.remote.mapper.sortir.PlaceMapperWorker;
import fr.elteren.localservices.remote.mapper.sortir.PlacePictureMapperWorker;

public final class LocalMapperWorkersEntryPoint {

    /**
     * Filled once by the constructor and never reassigned or modified here; its element order is
     * the order in which init() registers.
     */
    private final String[] mapperWorkers;

    /**
     * Lists the canonical class names of all mapper workers, in registration order.
     */
    private LocalMapperWorkersEntryPoint() {
        super();

        // Class literals tie each entry to a compiled class, so a renamed or moved worker changes
        // its string here and a deleted one fails the build; for these top-level classes
        // getCanonicalName equals the fully qualified name.
        mapperWorkers = new String[] {
                //Sortir
                (SortirAdMapperWorker.class).getCanonicalName(),
                (EventOrPlaceReviewMapperWorker.class).getCanonicalName(),
                (EventMapperWorker.class).getCanonicalName(),
                (PlaceMapperWorker.class).getCanonicalName(),
                (EventTypeMapperWorker.class).getCanonicalName(),
                (EventPictureMapperWorker.class).getCanonicalName(),
                (PlacePictureMapperWorker.class).getCanonicalName(),

                //Cinema
                (CinemaAdMapperWorker.class).getCanonicalName(),
                (MoviePictureMapperWorker.class).getCanonicalName(),
                (TheaterPictureMapperWorker.class).getCanonicalName(),
                (MovieReviewMapperWorker.class).getCanonicalName(),
                (TheaterMapperWorker.class).getCanonicalName(),
                (ShowtimeMapperWorker.class).getCanonicalName(),
                (MovieMapperWorker.class).getCanonicalName(),
                (TrailerMapperWorker.class).getCanonicalName(),

                //Annuaire
                (AnnuaireAdMapperWorker.class).getCanonicalName(),
                (CoordinatesMapperWorker.class).getCanonicalName(),
        };
    }


    /**
     * The first call loads SingletonHolder, whose static initializer builds the instance; JVM
     * class initialization runs that once, even when several threads make the first call at the
     * same time.
     */
    public static final LocalMapperWorkersEntryPoint getInstance() {
        return SingletonHolder.instance;
    }
    /**
     * Registers all mapper workers in the MapperWorkersDatabase.
     */
    public final void init() {
        // Names reach the database in array order, Sortir first and Annuaire last; each call of
        // init() passes the whole list again.
        for(String mapperClassname : mapperWorkers) {
            MapperWorkersDatabase.getInstance().registerMapper(mapperClassname);
        }
    }

    /**
     * Holder class for the lazily created singleton.
     *
     */
    private static class SingletonHolder {
        private static final LocalMapperWorkersEntryPoint instance;
        static {
            // Runs when SingletonHolder is initialized, which getInstance() triggers, not when the
            // outer class loads.
            instance = new LocalMapperWorkersEntryPoint();
        }
    }

}
