// Stand-in for the Tealium Android library (tag management), which Maven Central does not serve.
// Plain: no tags run and nothing goes over the network; each hit is logged under the tag "Tealium".
package com.tealium.library;

import android.content.Context;
import android.util.Log;

import com.tealium.internal.tagbridge.RemoteCommand;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Tealium {

    private static final String TAG = "Tealium";

    private final Set<RemoteCommand> remoteCommands = new CopyOnWriteArraySet<>();

    public Tealium(Context context, String account, String profile, String environment) {
        Log.d(TAG, "instance " + account + "/" + profile + "/" + environment);
    }

    public void trackView(String viewName, Map<String, ?> data) {
        Log.d(TAG, "trackView " + viewName + " " + data);
    }

    public void trackEvent(String eventName, Map<String, ?> data) {
        Log.d(TAG, "trackEvent " + eventName + " " + data);
    }

    /**
     * Commands are only kept here, never invoked; the real library runs one when a tag calls it.
     */
    public void addRemoteCommand(RemoteCommand remoteCommand) {
        remoteCommands.add(remoteCommand);
    }

    public void removeRemoteCommand(RemoteCommand remoteCommand) {
        remoteCommands.remove(remoteCommand);
    }
}
