// Stand-in for the YouTube Android Player API's YouTubeBaseActivity, the base of an activity that
// shows a YouTubePlayerView. The player is a renderer inside the YouTube app and is not rebuilt here:
// see YouTubePlayerView.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
