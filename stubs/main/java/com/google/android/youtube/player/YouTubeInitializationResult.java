// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could not be
// initialised. The YouTubePlayerView stand-in always initialises, so it never hands one out.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SERVICE_MISSING
}
