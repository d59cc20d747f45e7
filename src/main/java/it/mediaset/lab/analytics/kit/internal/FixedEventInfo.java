/*
 * Stores six named fields in a private map that create fills once and nothing changes afterwards.
 * asMap gives each caller a fresh copy without the null entries, so callers can merge into it
 * freely.
 */
package it.mediaset.lab.analytics.kit.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields, fixed by the kit config, that go with every hit.
 */
public final class FixedEventInfo {

    /**
     * The keys are always the six names written in create; only their values vary.
     */
    private final Map<String, String> fields = new HashMap<>();

    private FixedEventInfo() {
    }

    /**
     * Any argument may be null. A null is kept here and left out by asMap.
     */
    public static FixedEventInfo create(String publisher, String platform, String area,
                                        String aggregate, String property, String refresh) {
        FixedEventInfo info = new FixedEventInfo();
        info.fields.put("publisher", publisher);
        info.fields.put("platform", platform);
        info.fields.put("area", area);
        info.fields.put("aggregate", aggregate);
        info.fields.put("property", property);
        info.fields.put("refresh", refresh);
        return info;
    }

    /**
     * @return a new map of the fields; unset ones are left out
     */
    public Map<String, String> asMap() {
        // A new map is built on every call. For example, with only publisher and platform set, it
        // holds just those two keys.
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                map.put(field.getKey(), field.getValue());
            }
        }
        return map;
    }
}
