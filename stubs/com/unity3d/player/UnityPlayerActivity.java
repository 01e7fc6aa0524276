package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity: a plain Activity, as no Unity engine runs here.
 */
public class UnityPlayerActivity extends Activity {
}
