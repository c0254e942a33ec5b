/*
 * Ad mapper for model local.annuaireinvad; mapping comes from CommonAdMapperWorker.
 */
package fr.elteren.localservices.remote.mapper.ad;

public final class AnnuaireAdMapperWorker extends CommonAdMapperWorker {
    public static final String supportedModelName() {
        return "local.annuaireinvad";
    }
}
