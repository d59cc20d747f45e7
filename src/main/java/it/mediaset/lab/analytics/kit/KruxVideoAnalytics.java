/*
 * Builds Krux page views from three sources and relays Krux's segment callback as a stream. The
 * constructor subscribes to the user-field and geolocation streams and keeps only their latest
 * values in volatile fields. It also registers the segment listener with Krux. trackView reads
 * those fields when it is called, so a view tracked before the streams emit goes out without user
 * fields or location. Segments come back through the subject that kruxInfo() returns.
 */
package it.mediaset.lab.analytics.kit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.krux.androidsdk.aggregator.KruxEventAggregator;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import it.mediaset.lab.analytics.kit.internal.FixedEventInfo;
import it.mediaset.lab.sdk.KruxInfo;
import it.mediaset.lab.sdk.Optional;
import it.mediaset.lab.sdk.analytics.AnalyticsTrackViewModel;
import it.mediaset.lab.sdk.internal.GeoLocationData;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Sends page views to Krux and publishes the audience segments Krux assigns to the user. Page
 * attributes are the fixed event fields and the view's data; user attributes are the user fields
 * and, when known, the geolocation.
 */
class KruxVideoAnalytics {

    private static final String TAG = KruxVideoAnalytics.class.getSimpleName();

    /**
     * Holds the last KruxInfo built from Krux's callback. It has no initial value, so subscribers
     * get nothing until Krux first reports segments.
     */
    private final BehaviorSubject<KruxInfo> kruxInfoSubject = BehaviorSubject.create();
    private final FixedEventInfo fixedEventInfo;
    private final boolean debug;
    /**
     * Each emission replaces the whole map and the map is never changed in place, so trackView can
     * iterate it without locking. It is empty until the first emission.
     */
    private volatile Map<String, String> userEventInfo = Collections.emptyMap();
    /**
     * Starts empty, and stays empty when no geolocation stream is given, which keeps the geo
     * attributes out of every view.
     */
    private volatile Optional<GeoLocationData> geoLocation = Optional.empty();

    /**
     * @param geoLocation null when geolocation is off
     */
    KruxVideoAnalytics(Context context, String siteId, boolean debug, FixedEventInfo fixedEventInfo,
                       Observable<Map<String, String>> userEventInfo,
                       Observable<Optional<GeoLocationData>> geoLocation) {
        this.fixedEventInfo = fixedEventInfo;
        this.debug = debug;
        // An error is only logged. The last map received stays in use for later views.
        userEventInfo.subscribe(info -> this.userEventInfo = info,
                throwable -> Log.e(TAG, "userEventInfo error: ", throwable));
        if (geoLocation != null) {
            geoLocation.subscribe(location -> this.geoLocation = location,
                    throwable -> Log.e(TAG, "geoLocation error: ", throwable));
        }
        // Krux hands the segments over as one comma-separated string.
        KruxEventAggregator.initialize(context, siteId, segments -> kruxInfoSubject.onNext(
                KruxInfo.create(TextUtils.isEmpty(segments)
                        ? Collections.<String>emptyList()
                        : Arrays.asList(segments.split(",")))), debug);
    }

    /**
     * Replays the latest segments to each subscriber.
     */
    Observable<KruxInfo> kruxInfo() {
        return kruxInfoSubject;
    }

    void trackView(AnalyticsTrackViewModel viewModel) {
        Bundle pageAttributes = new Bundle();
        for (Map.Entry<String, String> field : fixedEventInfo.asMap().entrySet()) {
            pageAttributes.putString(field.getKey(), field.getValue());
        }
        // View data is written after the fixed fields, so a key present in both takes the view's
        // value. Values of any type are stored as their String.valueOf text, for example Integer
        // 42 becomes "42".
        for (Map.Entry<String, ?> field : viewModel.analyticsData().entrySet()) {
            // Null values are skipped rather than stored as the text "null".
            if (field.getValue() != null) {
                pageAttributes.putString(field.getKey(), String.valueOf(field.getValue()));
            }
        }
        // User attributes go in their own bundle, kept apart from the page attributes all the way
        // to Krux.
        Bundle userAttributes = new Bundle();
        for (Map.Entry<String, String> field : userEventInfo.entrySet()) {
            userAttributes.putString(field.getKey(), field.getValue());
        }
        // Read into a local once, so city, country and region all come from the same location even
        // if a new one arrives meanwhile.
        Optional<GeoLocationData> location = geoLocation;
        if (location.isPresent()) {
            // The geo keys are written after the user fields, so they overwrite any user field
            // named city, country or region.
            userAttributes.putString("city", location.get().city());
            userAttributes.putString("country", location.get().countryName());
            userAttributes.putString("region", location.get().regionName());
        }
        if (debug) Log.d(TAG, "trackView " + viewModel.analyticsTitle() + " " + pageAttributes);
        KruxEventAggregator.trackPageView(viewModel.analyticsTitle(), pageAttributes, userAttributes);
    }
}
