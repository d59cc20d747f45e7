/*
 * Fetches the user's city, country and region from an HTTP endpoint and publishes the result
 * through a `BehaviorSubject`. `refresh` calls `getGeoLocation`, which returns the cached value
 * while it is under fifteen minutes old or while another fetch is in flight. Otherwise it sends a
 * GET request and parses the first entry of a "location" JSON array. The `request` field acts as
 * an in-flight marker: it is set before the call and cleared on network error or after parsing.
 * `geoLocation()` suppresses repeats unless presence or timestamp changes.
 */
package it.mediaset.lab.sdk;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import it.mediaset.lab.sdk.internal.GeoLocationData;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles fetching geolocation data from the backend.
 * Once those values are present the object will be kept in memory during core internal operations
 */
public class GeoLocationProvider {

    private static final String TAG = GeoLocationProvider.class.getSimpleName();
    // 15 minutes
    private static final long EXPIRE_PERIOD = 900000L;

    /**
     * Created with an empty Optional, so new subscribers always receive a value right away.
     */
    private final BehaviorSubject<Optional<GeoLocationData>> geoLocationDataBehaviorSubject;

    /**
     * cached request
     */
    private volatile Request request;
    /**
     * cached geo location, if present
     */
    private Optional<GeoLocationData> lastGeoLocation;

    /**
     * Base client. Each fetch derives a client with its own timeouts from it instead of modifying
     * it.
     */
    private OkHttpClient okHttpClient;
    private String url;

    /**
     * No request is sent here; the first fetch happens on the first `refresh()`.
     */
    public GeoLocationProvider(OkHttpClient okHttpClient, String url) {
        this.okHttpClient = okHttpClient;
        this.url = url;

        lastGeoLocation = Optional.empty();
        geoLocationDataBehaviorSubject =
                BehaviorSubject.createDefault(lastGeoLocation);
    }

    /**
     * Tries to fetch geo location.
     * @return a Single of geo location data response
     */
    private Single<Optional<GeoLocationData>> getGeoLocation() {

        // A fresh cached value skips the network. A non-null request means a fetch is already
        // running, so a second caller gets the current, possibly empty, cached value instead of
        // starting a parallel call.
        if (isLastGeoLocationValid() || request != null)
            return Single.just(lastGeoLocation);

        final HttpUrl parseUrl = HttpUrl.parse(this.url);
        // A malformed URL yields an error Single. `request` is still null here, so later calls
        // will try to parse the URL again.
        if (parseUrl == null)
            return Single.error(new Throwable(
                    "fetchGeoLocation error: invalid url - " + this.url)
            );

        // Setting the request before the call is what marks the fetch as in flight for concurrent
        // callers.
        request = new Request.Builder().url(parseUrl.newBuilder().build()).build();

        // `newBuilder()` gives a client with long call, connect and read timeouts. The shared
        // client keeps its own settings.
        final Single<Response> responseSingle = SdkUtils.getOkHttpResponseAsync(okHttpClient
                .newBuilder()
                .callTimeout(120L, TimeUnit.SECONDS)
                .connectTimeout(120L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(120L, TimeUnit.SECONDS)
                .build(), request);

        // The fallback item for errors is the `lastGeoLocation` captured when this Single was
        // assembled. A failed fetch therefore emits the older cached value instead of failing
        // downstream.
        return responseSingle
                .doOnError(throwable -> {
                    Log.d(TAG, "fetchGeoLocation error: ", throwable);
                    // Clearing the marker after a transport error lets the next refresh retry.
                    request = null;
                })
                .map(rawResponse -> {
                    try {
                        if (rawResponse.body() != null) {
                            // Expects a JSON object whose "location" array holds at least one
                            // object with "city", "countryName" and "regionName" string fields.
                            final JsonArray location =
                                    new Gson().fromJson(rawResponse.body().charStream(), JsonObject.class)
                                            .getAsJsonArray("location");

                            if (location != null && location.size() > 0) {
                                // Only the first array element is used; any others are ignored.
                                final JsonObject locationData = location.get(0).getAsJsonObject();
                                lastGeoLocation = Optional.of(GeoLocationData.create(
                                        locationData.get("city").getAsString(),
                                        locationData.get("countryName").getAsString(),
                                        locationData.get("regionName").getAsString()));

                                Log.d(TAG, "Successfully received geoLocation: " + lastGeoLocation);
                            }
                        }
                    } catch (JsonIOException | JsonSyntaxException | IllegalStateException | ClassCastException e) {
                        // On a parse failure the previous `lastGeoLocation` is left in place and
                        // returned below.
                        e.printStackTrace();
                    } finally {
                        // Runs on success and on a caught parse failure alike: it closes the body
                        // and clears the in-flight marker.
                        rawResponse.close();
                        request = null;
                    }
                    // Returns the new value when parsing succeeded. Otherwise, such as an empty
                    // body or a missing array, it returns the previous cached value.
                    return lastGeoLocation;
                })
                .onErrorReturnItem(lastGeoLocation);
    }

    private boolean isLastGeoLocationValid() {
        // An empty Optional is never valid. For example, a location stamped 600000 ms ago is still
        // valid, while one 960000 ms old has expired and triggers a new fetch.
        return lastGeoLocation.isPresent() &&
                ((System.currentTimeMillis() - lastGeoLocation.get().timeStamp()) < EXPIRE_PERIOD);
    }

    /**
     * Retrieves an observable that will not move forward if geoLocationData was already emitted
     * @return retrieves an observable of geolocation data
     */
    public Observable<Optional<GeoLocationData>> geoLocation() {
        // Two empties count as the same, as do two present values with equal `timeStamp()`. A
        // refresh that returns the cached object is therefore not re-emitted, while a newly
        // fetched value with a new timestamp is.
        return geoLocationDataBehaviorSubject.distinctUntilChanged((currentValue, nextValue) -> {
            return (!currentValue.isPresent() && !nextValue.isPresent()) ||
                    (currentValue.isPresent() && nextValue.isPresent() &&
                            currentValue.get().timeStamp() == nextValue.get().timeStamp());
        });
    }

    /**
     * Fetches the geo location and publishes it
     * @return: completes when the geo location has been fetched
     */
    public Completable refresh() {
        // Pushes whatever `getGeoLocation` yields, including a cached or fallback value. Network
        // failures therefore still complete normally; only a malformed URL makes this Completable
        // fail.
        return getGeoLocation().map(optData -> {
            geoLocationDataBehaviorSubject.onNext(optData);
            return optData;
        }).ignoreElement();
    }
}
