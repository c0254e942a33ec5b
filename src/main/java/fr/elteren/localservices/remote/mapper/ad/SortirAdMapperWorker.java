package fr.elteren.localservices.remote.mapper.ad;

public final class SortirAdMapperWorker extends CommonAdMapperWorker {
    public static final String supportedModelName() {
        return "local.ad";
    }
}
