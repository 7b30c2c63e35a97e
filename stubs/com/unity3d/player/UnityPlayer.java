/*
 * Stand-in for Unity's player, which the Unity engine provides on a device. Unity is not rebuilt
 * here: UnitySendMessage writes each message to the Android log, one entry a message, tagged
 * "UnityPlayer", as "<game object>.<method>(<parameter>)".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static final String LOGNAME = "UnityPlayer";

	public static void UnitySendMessage(String ao_GameObject, String ao_Method, String ao_Param)
	{
		Log.i(LOGNAME, ao_GameObject + "." + ao_Method + "(" + ao_Param + ")");
	}
}
