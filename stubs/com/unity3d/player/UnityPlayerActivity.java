/*
 * Stand-in for Unity's player activity, which the Unity engine provides on a device. Unity is not
 * rebuilt here: this is a plain Activity, so that MainActivity can be hosted under Robolectric.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
