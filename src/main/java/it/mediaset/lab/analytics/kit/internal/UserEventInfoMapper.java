/*
 * Combines the context's device id and signed-in user id into a map keyed device_id and user_id.
 * The zipped Single is assembled in the constructor, but it is only subscribed when a caller first
 * subscribes to userEventInfo(). cache() then shares that one result with every subscriber.
 */
package it.mediaset.lab.analytics.kit.internal;

import io.reactivex.Observable;
import io.reactivex.Single;

import it.mediaset.lab.sdk.Optional;
import it.mediaset.lab.sdk.RTILabContext;
import it.mediaset.lab.sdk.RTILabSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps what the SDK context knows of the user into the user fields that go with every hit.
 */
public class UserEventInfoMapper {

    private static final String DEVICE_ID = "device_id";
    private static final String USER_ID = "user_id";

    private final Observable<Map<String, String>> userEventInfo;

    public UserEventInfoMapper() {
        RTILabContext context = RTILabSDK.getRTILabContext();
        // Read once, on the first subscription, and replayed to later ones. A device id that
        // can't be read is left out rather than failing the stream, so a value always comes.
        userEventInfo = Single.zip(
                context.deviceId().map(Optional::of).onErrorReturnItem(Optional.<String>empty()),
                context.user(),
                (deviceId, userId) -> {
                    Map<String, String> info = new HashMap<>();
                    // An absent value leaves its key out. For example, with no signed-in user the
                    // map holds device_id only.
                    if (deviceId.isPresent()) info.put(DEVICE_ID, deviceId.get());
                    if (userId.isPresent()) info.put(USER_ID, userId.get());
                    return info;
                })
                .toObservable()
                .cache();
    }

    /**
     * Emits the user fields once, then completes.
     */
    public Observable<Map<String, String>> userEventInfo() {
        return userEventInfo;
    }
}
