/* Stand-in for the game engine's activity (the engine is not part of this project). */
package com.unity3d.player;

import android.app.Activity;

/**
 * This stub is empty. Unity's activity creates its player in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}
