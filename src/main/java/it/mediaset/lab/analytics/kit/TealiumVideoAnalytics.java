/*
 * Wraps one Tealium instance, and every view and event hit gets its data from hitData. Three
 * shared sources feed that data: the fixed config fields, the latest user fields from the
 * subscribed stream, and a synchronized map that add and remove edit at any time. The caller's own
 * data is merged last. Remote commands pass straight through to Tealium.
 */
package it.mediaset.lab.analytics.kit;

import android.content.Context;
import android.util.Log;

import com.tealium.internal.tagbridge.RemoteCommand;
import com.tealium.library.Tealium;

import io.reactivex.Observable;

import it.mediaset.lab.analytics.kit.internal.FixedEventInfo;
import it.mediaset.lab.sdk.SdkUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends hits to Tealium. Each hit carries the fixed event fields, the user fields, the data added
 * with add(...) and then its own data, later ones overwriting earlier ones; null values are
 * dropped.
 */
class TealiumVideoAnalytics {

    private static final String TAG = TealiumVideoAnalytics.class.getSimpleName();

    private final Tealium tealium;
    private final FixedEventInfo fixedEventInfo;
    private final boolean debug;
    /**
     * Shared between the add/remove callers and hit building. Bulk iteration locks on the map
     * itself, because synchronizedMap uses the map as its lock.
     */
    private final Map<String, Object> addedData = Collections.synchronizedMap(new HashMap<>());
    /**
     * Each emission replaces the whole map. It stays empty until the user stream emits, so early
     * hits carry no user fields.
     */
    private volatile Map<String, String> userEventInfo = Collections.emptyMap();

    TealiumVideoAnalytics(Context context, String account, String profile, String environment,
                          FixedEventInfo fixedEventInfo, boolean debug,
                          Observable<Map<String, String>> userEventInfo) {
        this.tealium = new Tealium(context, account, profile, environment);
        this.fixedEventInfo = fixedEventInfo;
        this.debug = debug;
        userEventInfo.subscribe(info -> this.userEventInfo = info,
                throwable -> Log.e(TAG, "userEventInfo error: ", throwable));
    }

    /**
     * DMP campaign ids arrive from the tags through a remote command; no kit registers one, so
     * there are none to emit.
     */
    Observable<List<String>> dmpCampaignIds() {
        return Observable.empty();
    }

    void trackView(String title, Map<String, ?> data) {
        Map<String, Object> hitData = hitData(data);
        if (debug) Log.d(TAG, "trackView " + title + " " + hitData);
        tealium.trackView(title, hitData);
    }

    void trackEvent(String title, Map<String, ?> data) {
        Map<String, Object> hitData = hitData(data);
        if (debug) Log.d(TAG, "trackEvent " + title + " " + hitData);
        tealium.trackEvent(title, hitData);
    }

    void add(Map<String, ?> data) {
        // putAll on a synchronized map holds its lock for the whole copy, so a hit being built
        // sees either none or all of these entries.
        addedData.putAll(data);
    }

    void add(String key, Object value) {
        // A null value is kept here and later removes the key from each hit. This holds even when
        // the fixed or user fields set that key, because this layer overwrites them before the
        // nulls are dropped.
        addedData.put(key, value);
    }

    void remove(String key) {
        addedData.remove(key);
    }

    void remove(List<String> keys) {
        // Iterating the key set requires holding the map's lock, which the single-key remove does
        // not need.
        synchronized (addedData) {
            addedData.keySet().removeAll(keys);
        }
    }

    void addRemoteCommand(RemoteCommand remoteCommand) {
        tealium.addRemoteCommand(remoteCommand);
    }

    void removeRemoteCommand(RemoteCommand remoteCommand) {
        tealium.removeRemoteCommand(remoteCommand);
    }

    private Map<String, Object> hitData(Map<String, ?> data) {
        // A fresh copy is made for every hit, so the merging below never changes the fixed fields
        // or the shared maps.
        Map<String, Object> hitData = new HashMap<>(fixedEventInfo.asMap());
        hitData.putAll(userEventInfo);
        // Copying under the map's own lock stops add or remove from changing it in the middle of
        // the copy.
        synchronized (addedData) {
            hitData.putAll(addedData);
        }
        // A null data map just means the hit has no fields of its own.
        if (data != null) {
            hitData.putAll(data);
        }
        // This runs after every layer is merged, so a null at a later layer removes a key that an
        // earlier layer set. For example, a fixed platform value plus platform=null in the data
        // sends no platform at all.
        SdkUtils.removeNullsFromMap(hitData);
        return hitData;
    }
}
