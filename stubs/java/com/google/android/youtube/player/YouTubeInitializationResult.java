// Stand-in for the YouTube Android Player API's initialisation result
// (com.google.android.youtube.player.YouTubeInitializationResult), which is not on Maven Central.
// Plain: no result can be fixed by the user, so the caller shows its own message.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING;

    /**
     * Always false here, while the YouTube API counts SERVICE_MISSING as recoverable.
     */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
