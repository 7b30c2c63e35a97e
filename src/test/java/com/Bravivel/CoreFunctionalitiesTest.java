/*
 * Drives the CoreFunctionalities bridge the way the game's scripts call it, and checks the
 * messages it sends back to Unity, read from the log through MainActivityTest.UnityMessages. Each
 * test launches a fresh MainActivity and sets the game object name to "CoreGO", so every expected
 * message starts with that prefix. AddMedia puts files into Robolectric's media provider, and
 * DataColumn reads back the path the provider records, which is the path the pickers are expected
 * to report. Dialogs, started intents and activity results go through Robolectric shadows, and the
 * main looper is idled after each step that posts work to it.
 */
package com.Bravivel;

import static com.Bravivel.MainActivityTest.UnityMessages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The bridge that the game's scripts call, over MainActivity started by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreFunctionalitiesTest
{
	/**
	 * The activity launched before each test; its shadow records the activities the bridge starts.
	 */
	private MainActivity mo_Activity;

	@Before
	public void Launch()
	{
		mo_Activity = MainActivityTest.Launch().get();
		// Sets the receiving game object after the activity is running, so every message in these
		// tests is addressed to CoreGO.
		CoreFunctionalities.CoreFunctionalities_Init("CoreGO");
	}

	/**
	 * Puts a media file into the device's media provider, as the device holds it, and returns its URI.
	 */
	public static Uri AddMedia(Context ao_Context, Uri ao_Table, ContentValues ao_Values, byte[] ao_Bytes) throws Exception
	{
		// The row is inserted first because the output stream can only be opened on the URI that
		// the insert returns.
		Uri oURI = ao_Context.getContentResolver().insert(ao_Table, ao_Values);
		try (OutputStream oOutput = ao_Context.getContentResolver().openOutputStream(oURI))
		{
			oOutput.write(ao_Bytes);
		}
		return(oURI);
	}

	public static String DataColumn(Context ao_Context, Uri ao_URI)
	{
		// The URI must name an existing row, because the result of moveToFirst is not checked
		// before getString reads column 0.
		try (Cursor oCursor = ao_Context.getContentResolver().query(ao_URI, new String[] { MediaStore.MediaColumns.DATA }, null, null, null))
		{
			oCursor.moveToFirst();
			return(oCursor.getString(0));
		}
	}

	private AlertDialog ShowRateThisApp()
	{
		CoreFunctionalities.CoreFunctionalities_ShowRateThisApp("Rate", "Like it?", "Sure", "Later", "com.wellevex.eahdragons");
		// Idling the main looper lets the dialog show before getLatestAlertDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void RateThisAppOpensTheMarketOnOkAndSaysNoOtherwise()
	{
		AlertDialog oDialog = ShowRateThisApp();
		assertTrue(oDialog.isShowing());
		// The positive button reports YES and starts an ACTION_VIEW intent whose market URI
		// carries the package id given to ShowRateThisApp.
		oDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("CoreGO.RateThisAppResult(YES)"), UnityMessages());
		Intent oMarket = shadowOf(mo_Activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, oMarket.getAction());
		assertEquals("market://details?id=com.wellevex.eahdragons", oMarket.getDataString());

		// The negative button and a cancel both report NO. Neither starts an activity, so once the
		// market intent above has been taken, no started activity is left.
		ShowRateThisApp().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShowRateThisApp().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("CoreGO.RateThisAppResult(YES)", "CoreGO.RateThisAppResult(NO)", "CoreGO.RateThisAppResult(NO)"), UnityMessages());
		assertEquals(null, shadowOf(mo_Activity).getNextStartedActivity());
	}

	@Test
	public void MuteSwitchFollowsTheMusicVolume()
	{
		AudioManager oAudio = (AudioManager) mo_Activity.getSystemService(Context.AUDIO_SERVICE);
		// A music volume of 0 reports a mute of true and a volume of 3 reports false, one message
		// for each call, in call order.
		oAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		CoreFunctionalities.CoreFunctionalities_DetectMuteSwitch();
		oAudio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		CoreFunctionalities.CoreFunctionalities_DetectMuteSwitch();
		assertEquals(Arrays.asList("CoreGO.Mute_State(true)", "CoreGO.Mute_State(false)"), UnityMessages());
	}

	@Test
	public void ImagePickerSendsThePickedFileOnce() throws Exception
	{
		ContentValues oValues = new ContentValues();
		oValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "one.jpg");
		Uri oImage = AddMedia(mo_Activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oValues, new byte[] { 1, 2, 3 });

		// The picker is opened twice but only the second request is answered; a single
		// PickedResult is still expected.
		CoreFunctionalities.CoreFunctionalities_OpenImagePicker();
		CoreFunctionalities.CoreFunctionalities_OpenImagePicker();
		ShadowActivity oShadow = shadowOf(mo_Activity);
		// Takes the first started intent off the queue so that the next call returns the second
		// one.
		oShadow.getNextStartedActivityForResult();
		ShadowActivity.IntentForResult oPicker = oShadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, oPicker.intent.getAction());
		assertEquals("image/*", oPicker.intent.getType());
		oShadow.receiveResult(oPicker.intent, Activity.RESULT_OK, new Intent().setData(oImage));
		assertEquals(Arrays.asList("CoreGO.PickedResult(" + DataColumn(mo_Activity, oImage) + ")"), UnityMessages());

		// A picked URI that the device cannot resolve to a file gives an empty path.
		CoreFunctionalities.CoreFunctionalities_OpenImagePicker();
		// Both results give an empty parameter: ID 999 has no row, and the second URI belongs to
		// another authority that has no data column. subList(1, 3) skips the first message.
		oShadow.receiveResult(oShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
		CoreFunctionalities.CoreFunctionalities_OpenImagePicker();
		oShadow.receiveResult(oShadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.wellevex.eahdragons.share/one.jpg")));
		assertEquals(Arrays.asList("CoreGO.PickedResult()", "CoreGO.PickedResult()"), UnityMessages().subList(1, 3));
	}

	@Test
	public void MoviePickerSendsThePickedFileAndCancelSendsEmpty() throws Exception
	{
		ContentValues oValues = new ContentValues();
		oValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
		Uri oMovie = AddMedia(mo_Activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, oValues, new byte[] { 4, 5 });

		CoreFunctionalities.CoreFunctionalities_OpenMoviePicker(10f);
		ShadowActivity oShadow = shadowOf(mo_Activity);
		ShadowActivity.IntentForResult oPicker = oShadow.getNextStartedActivityForResult();
		assertEquals("video/*", oPicker.intent.getType());
		oShadow.receiveResult(oPicker.intent, Activity.RESULT_OK, new Intent().setData(oMovie));

		CoreFunctionalities.CoreFunctionalities_OpenMoviePicker(10f);
		oPicker = oShadow.getNextStartedActivityForResult();
		// After the cancel, which reports an empty result, no pick is pending. A late OK on the
		// same request code is therefore expected to add nothing, which leaves exactly two
		// messages.
		oShadow.receiveResult(oPicker.intent, Activity.RESULT_CANCELED, null);
		// No pick is pending any more: a late result is not reported.
		mo_Activity.onActivityResult(oPicker.requestCode, Activity.RESULT_OK, new Intent().setData(oMovie));
		assertEquals(Arrays.asList("CoreGO.PickedResult(" + DataColumn(mo_Activity, oMovie) + ")", "CoreGO.PickedResult()"), UnityMessages());
	}

	/**
	 * The exact message for a successful save: the result is true and the reason is empty.
	 */
	private static final String	SAVED_TRUE	= "CoreGO.SavedImageToAlbum({\"result\":true,\"reason\":\"\"})";

	/**
	 * Writes four bytes to a cache file and saves it to the album. It then checks for one success
	 * message, one image row with the expected MIME type, and row content equal to the bytes
	 * written.
	 */
	private void AssertSavedAs(String ao_Name, String ao_MimeType) throws Exception
	{
		File oFile = new File(mo_Activity.getCacheDir(), ao_Name);
		byte[] oBytes = { 9, 8, 7, 6 };
		Files.write(oFile.toPath(), oBytes);
		CoreFunctionalities.CoreFunctionalitites_SaveImageToAlbum(oFile.getPath());
		assertEquals(Collections.singletonList(SAVED_TRUE), UnityMessages());
		Uri oSaved;
		try (Cursor oCursor = mo_Activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE }, null, null, null))
		{
			// Exactly one row, because the save inserts a single image and this test adds no
			// other.
			assertEquals(1, oCursor.getCount());
			oCursor.moveToFirst();
			assertEquals(ao_MimeType, oCursor.getString(1));
			oSaved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oCursor.getString(0));
		}
		try (InputStream oInput = mo_Activity.getContentResolver().openInputStream(oSaved))
		{
			assertArrayEquals(oBytes, oInput.readAllBytes());
		}
	}

	@Test
	public void SavePngToAlbum() throws Exception
	{
		// The upper-case extension still maps to image/png, so the type check is expected to
		// ignore case.
		AssertSavedAs("shot.PNG", "image/png");
	}

	@Test
	public void SaveJpgToAlbum() throws Exception
	{
		AssertSavedAs("shot.jpg", "image/jpeg");
	}

	@Test
	public void SavingAMissingFileFails()
	{
		CoreFunctionalities.CoreFunctionalitites_SaveImageToAlbum(new File(mo_Activity.getCacheDir(), "none.png").getPath());
		assertEquals(1, UnityMessages().size());
		// The reason text is not fixed, so only the prefix, which carries result false, is
		// compared.
		assertTrue(UnityMessages().get(0).startsWith("CoreGO.SavedImageToAlbum({\"result\":false,\"reason\":\""));
	}
}
