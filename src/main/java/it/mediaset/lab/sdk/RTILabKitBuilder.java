/*
 * Pairs a kit class with the Single that will supply its config. RTILabSDK reads both through the
 * package-private getters when it registers the kit, and the Single is first subscribed then, not
 * when the builder is made.
 */
package it.mediaset.lab.sdk;

import io.reactivex.Single;

/**
 * A kit to register with {@link RTILabSDK#with}: its class and the config it will be given.
 *
 * @param <C> the kit's config type
 */
public final class RTILabKitBuilder<C> {

    private final Class<? extends RTILabKit<C>> kitClass;
    private final Single<C> kitConfig;

    public RTILabKitBuilder(Class<? extends RTILabKit<C>> kitClass, Single<C> kitConfig) {
        this.kitClass = kitClass;
        this.kitConfig = kitConfig;
    }

    Class<? extends RTILabKit<C>> getKitClass() {
        return kitClass;
    }

    Single<C> getKitConfig() {
        return kitConfig;
    }
}
