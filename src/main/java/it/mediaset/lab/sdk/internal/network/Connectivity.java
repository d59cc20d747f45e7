/*
 * Reads the active network from ConnectivityManager into an immutable value holding state, type
 * and availability. When there is no manager or no active network, it falls back to a disconnected
 * value with type -1. Value equality over all three fields lets callers compare consecutive
 * snapshots.
 */
package it.mediaset.lab.sdk.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A snapshot of the active network: its state, its type and whether it is available. Two
 * snapshots with the same values are equal, so repeated states can be dropped.
 */
@SuppressWarnings("deprecation")
public final class Connectivity {

    private final NetworkInfo.State state;
    private final int type;
    private final boolean available;

    private Connectivity(NetworkInfo.State state, int type, boolean available) {
        this.state = state;
        this.type = type;
        this.available = available;
    }

    /**
     * @return the unknown state, used when the real one can't be read (e.g. device idle)
     */
    public static Connectivity create() {
        // Type -1 marks the absence of a network, and any two fallback values compare equal to
        // each other.
        return new Connectivity(NetworkInfo.State.DISCONNECTED, -1, false);
    }

    /**
     * @return the state of the active network now
     */
    public static Connectivity create(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and getActiveNetworkInfo returns null when no network
        // is active; both cases end in the fallback value.
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        if (networkInfo == null) {
            return create();
        }
        return new Connectivity(networkInfo.getState(), networkInfo.getType(), networkInfo.isAvailable());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Connectivity) {
            Connectivity that = (Connectivity) o;
            return state == that.state && type == that.type && available == that.available;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes each field by multiplying by 1000003 and XOR-ing, so snapshots that are equal
        // under equals also hash equally. The boolean uses 1231 and 1237, as Boolean.hashCode
        // does.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= state.hashCode();
        h$ *= 1000003;
        h$ ^= type;
        h$ *= 1000003;
        h$ ^= available ? 1231 : 1237;
        return h$;
    }

    @Override
    public String toString() {
        return "Connectivity{state=" + state + ", type=" + type + ", available=" + available + "}";
    }
}
