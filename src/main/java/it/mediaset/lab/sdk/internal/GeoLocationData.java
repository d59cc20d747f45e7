/*
 * Immutable snapshot of a location lookup, created only through create(). Its fields are set once
 * and only read afterwards. timeStamp is in epoch milliseconds from System.currentTimeMillis, so
 * it can be compared directly with that same clock.
 */
package it.mediaset.lab.sdk.internal;

/**
 * A geolocation answer, stamped with the time it was received.
 */
public final class GeoLocationData {

    private final String city;
    private final String countryName;
    private final String regionName;
    private final long timeStamp;

    private GeoLocationData(String city, String countryName, String regionName, long timeStamp) {
        this.city = city;
        this.countryName = countryName;
        this.regionName = regionName;
        this.timeStamp = timeStamp;
    }

    public static GeoLocationData create(String city, String countryName, String regionName) {
        // The stamp is taken here rather than passed in, so it marks when this object was built,
        // not any time given by the data's source.
        return new GeoLocationData(city, countryName, regionName, System.currentTimeMillis());
    }

    public String city() {
        return city;
    }

    public String countryName() {
        return countryName;
    }

    public String regionName() {
        return regionName;
    }

    public long timeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "GeoLocationData{city=" + city + ", countryName=" + countryName
                + ", regionName=" + regionName + ", timeStamp=" + timeStamp + "}";
    }
}
