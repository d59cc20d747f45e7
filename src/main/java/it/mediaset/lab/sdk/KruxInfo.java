/*
 * An immutable holder of a segment list. The list given to create is kept and returned as it is,
 * without copying.
 */
package it.mediaset.lab.sdk;

import java.util.List;

/**
 * The audience segments Krux assigned to this user.
 */
public final class KruxInfo {

    private final List<String> segments;

    private KruxInfo(List<String> segments) {
        this.segments = segments;
    }

    public static KruxInfo create(List<String> segments) {
        return new KruxInfo(segments);
    }

    public List<String> segments() {
        return segments;
    }
}
