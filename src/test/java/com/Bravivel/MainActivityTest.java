/*
 * Launches MainActivity through Robolectric's create, start and resume, and provides two helpers
 * the other test classes share. Launch returns the controller, and UnityMessages reads back every
 * message that UnitySendMessage logged under the UnityPlayer tag. The tests here cover the asset
 * unpacked to /sdcard at start, the callback registry and the order in which lifecycle events
 * reach it, permission results routed to Unity, tag-prefixed logging, app facts and free memory.
 * The exact list asserts rely on Robolectric clearing ShadowLog between tests, so that each test
 * sees only its own messages.
 */
package com.Bravivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.wellevex.eahdragons.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * MainActivity started by Robolectric as Unity's launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * The messages that reached the UnityPlayer stand-in, as "object.method(param)".
	 */
	public static List<String> UnityMessages()
	{
		List<String> oMessages = new ArrayList<String>();
		// Messages come back in the order they were logged, one per UnitySendMessage call.
		for (ShadowLog.LogItem oItem : ShadowLog.getLogsForTag(UnityPlayer.LOGNAME))
			oMessages.add(oItem.msg);
		return(oMessages);
	}

	public static ActivityController<MainActivity> Launch()
	{
		// Returns the controller rather than the activity, so tests can drive later lifecycle
		// steps; get() gives the activity.
		return(Robolectric.buildActivity(MainActivity.class).create().start().resume());
	}

	@Test
	public void StartUnpacksTheAssetAndReachesUnity() throws Exception
	{
		// The host's /sdcard stands in for the device's; what this test makes there it removes.
		File oSdcard = new File("/sdcard");
		// True only when this test created /sdcard, so the finally block removes only what the
		// test made and restores any file that was there before.
		boolean bMadeSdcard = !oSdcard.exists() && oSdcard.mkdirs();
		File oUnpacked = new File(oSdcard, "www_placeholder.txt");
		byte[] oBefore = oUnpacked.exists() ? Files.readAllBytes(oUnpacked.toPath()) : null;
		// Deleted first so that the launch has to unpack the file afresh.
		oUnpacked.delete();
		try
		{
			MainActivity oActivity = Launch().get();
			// GetInstance is expected to return the activity most recently created.
			assertSame(oActivity, MainActivity.GetInstance());
			assertTrue(new String(Files.readAllBytes(oUnpacked.toPath()), StandardCharsets.UTF_8).startsWith("Placeholder"));
			oActivity.SendUnityMessage("GO", "Hello", "there");
			assertEquals(Arrays.asList("GO.Hello(there)"), UnityMessages());

			// An existing file is left alone.
			Files.write(oUnpacked.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
			// A second launch must not overwrite the file that now exists.
			Launch();
			assertEquals("mine", new String(Files.readAllBytes(oUnpacked.toPath()), StandardCharsets.UTF_8));
		}
		finally
		{
			oUnpacked.delete();
			if (oBefore != null) Files.write(oUnpacked.toPath(), oBefore);
			if (bMadeSdcard) oSdcard.delete();
		}
	}

	static class RecordingCallback extends MainActivityCallback
	{
		List<String> mo_Events = new ArrayList<String>();

		@Override
		public void OnStart()
		{
			mo_Events.add("Start");
		}

		@Override
		public void OnRestart()
		{
			mo_Events.add("Restart");
		}

		@Override
		public void OnResume()
		{
			mo_Events.add("Resume");
		}

		@Override
		public void OnPause()
		{
			mo_Events.add("Pause");
		}

		@Override
		public void OnStop()
		{
			mo_Events.add("Stop");
		}

		@Override
		public void OnDestroy()
		{
			mo_Events.add("Destroy");
		}

		@Override
		public void OnActivityResult(int ai_RequestCode, int ai_ResultCode, Intent ao_Data)
		{
			mo_Events.add("Result" + ai_RequestCode);
		}
	}

	@Test
	public void RegisteredCallbacksGetEachEventOnce()
	{
		ActivityController<MainActivity> oController = Launch();
		MainActivity oActivity = oController.get();
		RecordingCallback oKept = new RecordingCallback();
		RecordingCallback oDropped = new RecordingCallback();
		// Registering the same callback again returns false. Unregistering returns true only for a
		// callback that is registered.
		assertTrue(oActivity.RegisterCallback(oKept));
		assertFalse(oActivity.RegisterCallback(oKept));
		assertTrue(oActivity.RegisterCallback(oDropped));
		assertTrue(oActivity.UnregisterCallback(oDropped));
		assertFalse(oActivity.UnregisterCallback(oDropped));
		assertTrue(oActivity.IsCallbackRegistered(oKept));
		assertFalse(oActivity.IsCallbackRegistered(oDropped));

		// Restart is followed by Start and then Resume, matching the Android lifecycle, in which
		// onStart runs after onRestart.
		oController.pause().stop().restart().resume();
		// Called directly with code 7; the callback records it as Result7.
		oActivity.onActivityResult(7, 0, null);
		oController.pause().stop().destroy();
		assertEquals(Arrays.asList("Pause", "Stop", "Restart", "Start", "Resume", "Result7", "Pause", "Stop", "Destroy"), oKept.mo_Events);
		// The callback unregistered before any event receives none.
		assertTrue(oDropped.mo_Events.isEmpty());
	}

	@Test
	public void PermissionResultsReachUnityOncePerPermission()
	{
		MainActivity oActivity = Launch().get();
		RecordingPermissions oLater = new RecordingPermissions();
		AskForPermissionClass.GetInstance().SetGOName("PermGO");
		// AskForPermissionClass is registered first, and consuming its own request code keeps
		// oLater, registered after it, from being called.
		oActivity.RegisterCallback(AskForPermissionClass.GetInstance());
		oActivity.RegisterCallback(oLater);

		String[] oPermissions = { "android.permission.CAMERA", "android.permission.RECORD_AUDIO" };
		// One message per permission, in array order, with granted taken from the matching grant
		// result.
		oActivity.onRequestPermissionsResult(AskForPermissionClass.MY_PERMISSIONS_REQUEST_CODE, oPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
		assertEquals(Arrays.asList("PermGO.Permission({\"name\":\"android.permission.CAMERA\",\"granted\":true})",
				"PermGO.Permission({\"name\":\"android.permission.RECORD_AUDIO\",\"granted\":false})"), UnityMessages());
		assertEquals(0, oLater.mi_Calls);

		// Another request code is left to the other callbacks.
		oActivity.onRequestPermissionsResult(5, oPermissions, new int[] { 0, 0 });
		assertEquals(2, UnityMessages().size());
		assertEquals(1, oLater.mi_Calls);
	}

	static class RecordingPermissions extends MainActivityCallback
	{
		int mi_Calls = 0;

		@Override
		public boolean OnRequestPermissionsResult(int ai_RequestCode, String[] ao_Permissions, int[] ai_GrantResults)
		{
			mi_Calls++;
			return(false);
		}
	}

	@Test
	public void LoggingPrefixesTheTagAndStopsWhileDisabled()
	{
		MainActivity oActivity = Launch().get();
		// Cleared so that only the three entries below are counted.
		ShadowLog.clear();
		oActivity.Log("CoreFunctionalities", "verbose");
		oActivity.LogWarning("MainActivityPlugin", "warning");
		oActivity.LogError("Picker", "error");
		List<ShadowLog.LogItem> oLogs = ShadowLog.getLogs();
		assertEquals(3, oLogs.size());
		assertEquals(Log.VERBOSE, oLogs.get(0).type);
		// Log and LogError prefix the tag with "MainActivity:", and LogWarning keeps the tag
		// unchanged.
		assertEquals("MainActivity:CoreFunctionalities", oLogs.get(0).tag);
		assertEquals(Log.WARN, oLogs.get(1).type);
		assertEquals("MainActivityPlugin", oLogs.get(1).tag);
		assertEquals(Log.ERROR, oLogs.get(2).type);
		assertEquals("MainActivity:Picker", oLogs.get(2).tag);

		// While logging is disabled, none of the three levels writes a log entry.
		oActivity.EnableLogging(false);
		assertFalse(oActivity.IsLoggingEnabled());
		oActivity.Log("A", "a");
		oActivity.LogWarning("A", "a");
		oActivity.LogError("A", "a");
		assertEquals(3, ShadowLog.getLogs().size());
	}

	@Test
	public void AppFacts()
	{
		MainActivity oActivity = Launch().get();
		assertEquals("EAH Dragons", oActivity.GetApplicationTitle());
		assertEquals("com.wellevex.eahdragons", oActivity.GetApplicationPackageName());
		assertEquals(R.layout.imagepickerview, oActivity.GetResourceID("imagepickerview", "layout"));
		// An unknown resource name gives 0 rather than an error.
		assertEquals(0, oActivity.GetResourceID("nothing_of_that_name", "string"));
	}

	@Test
	public void FreeMemoryComesFromActivityManager()
	{
		ActivityController<MainActivity> oController = Launch();
		ActivityManager.MemoryInfo oInfo = new ActivityManager.MemoryInfo();
		oInfo.availMem = 123456789L;
		shadowOf((ActivityManager) oController.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(oInfo);
		assertEquals(123456789, MainActivity.HWUtils_getFreeMemory(false));
		// Above what an int holds, the largest int.
		oInfo.availMem = 3L << 30;
		assertEquals(Integer.MAX_VALUE, MainActivity.HWUtils_getFreeMemory(false));
		oController.pause().stop().destroy();
		assertEquals(0, MainActivity.HWUtils_getFreeMemory(false));
	}
}
