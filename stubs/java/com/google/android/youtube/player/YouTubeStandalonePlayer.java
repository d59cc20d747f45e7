// Stand-in for the YouTube Android Player API's standalone player
// (com.google.android.youtube.player.YouTubeStandalonePlayer), which is not on Maven Central. Plain:
// there is no player, so a returned result always reads as the player being unavailable.
package com.google.android.youtube.player;

import android.content.Intent;

public final class YouTubeStandalonePlayer {
    private YouTubeStandalonePlayer() {}

    public static YouTubeInitializationResult getReturnedInitializationResult(Intent intent) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}
