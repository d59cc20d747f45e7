/*
 * Immutable value type for an Android id together with the application name, a timestamp and the
 * source package, version name and version code. `create` is the only factory and returns the
 * `AutoValue_AndroidIdData` implementation, whose equality covers all six fields.
 */
package it.mediaset.lab.sdk;

abstract class AndroidIdData {
    static AndroidIdData create(String androidId,
                                String applicationName,
                                long timestamp,
                                String sourcePackageId,
                                String sourceVersionName,
                                String sourceVersionCode) {
        return new AutoValue_AndroidIdData(androidId,
                applicationName,
                timestamp,
                sourcePackageId,
                sourceVersionName,
                sourceVersionCode);
    }

    public abstract String androidId();

    public abstract String applicationName();

    public abstract long timestamp();

    public abstract String sourcePackageId();

    public abstract String sourceVersionName();

    public abstract String sourceVersionCode();
}
