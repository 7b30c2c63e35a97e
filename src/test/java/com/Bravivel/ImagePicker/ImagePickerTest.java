/*
 * Exercises the multi-image picker that CoreFunctionalities opens over MainActivity, the fetch
 * that copies a picked image into the cache, and the scaled decode in GridViewImageAdapter, using
 * real PNGs in Robolectric's media provider. Setup adds four 120x80 images: three under
 * DCIM/Camera/ and one under Pictures/Shots/. The grid first lists buckets. Tapping a bucket lists
 * its images, tapping an image toggles it, Back returns to the buckets, and OK reports the chosen
 * URIs. Thumbnails and fetches complete asynchronously, so Tap and AwaitFetched poll before the
 * checks read them. NATIVE graphics mode lets Bitmap really encode and decode PNG data.
 */
package com.Bravivel.ImagePicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.Bravivel.CoreFunctionalities;
import com.Bravivel.CoreFunctionalitiesTest;
import com.Bravivel.MainActivity;
import com.Bravivel.MainActivityTest;
import com.wellevex.eahdragons.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The multi-image picker over MainActivity, the fetch of a picked image and the scaled decode,
 * with real images in the device's media provider.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest
{
	private MainActivity	mo_Activity;
	/**
	 * Camera-folder URIs and their bytes are kept at matching indices in insertion order: 0 is
	 * a.png, 1 is b.png and 2 is d.png.
	 */
	private List<Uri>		mo_Camera		= new ArrayList<Uri>();
	private List<byte[]>	mo_CameraBytes	= new ArrayList<byte[]>();

	static byte[] Png(int ai_Width, int ai_Height)
	{
		ByteArrayOutputStream oOutput = new ByteArrayOutputStream();
		// A blank ARGB bitmap compressed as PNG at quality 100, which gives valid image bytes of a
		// known size.
		Bitmap.createBitmap(ai_Width, ai_Height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, oOutput);
		return(oOutput.toByteArray());
	}

	private Uri AddImage(String ao_Folder, String ao_Name, int ai_Orientation, byte[] ao_Bytes) throws Exception
	{
		ContentValues oValues = new ContentValues();
		oValues.put(MediaStore.MediaColumns.DISPLAY_NAME, ao_Name);
		// RELATIVE_PATH decides the bucket the picker groups the image under, and ORIENTATION is
		// the value the fetch is expected to report.
		oValues.put(MediaStore.MediaColumns.RELATIVE_PATH, ao_Folder);
		oValues.put(MediaStore.Images.ImageColumns.ORIENTATION, ai_Orientation);
		Uri oURI = CoreFunctionalitiesTest.AddMedia(mo_Activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oValues, ao_Bytes);
		if (ao_Folder.contains("Camera"))
		{
			mo_Camera.add(oURI);
			mo_CameraBytes.add(ao_Bytes);
		}
		return(oURI);
	}

	@Before
	public void Launch() throws Exception
	{
		mo_Activity = MainActivityTest.Launch().get();
		CoreFunctionalities.CoreFunctionalities_Init("PickGO");
		AddImage("DCIM/Camera/", "a.png", 90, Png(120, 80));
		AddImage("DCIM/Camera/", "b.png", 0, Png(120, 80));
		AddImage("Pictures/Shots/", "c.png", 0, Png(120, 80));
		AddImage("DCIM/Camera/", "d.png", 0, Png(120, 80));
	}

	private GridView OpenPicker()
	{
		CoreFunctionalities.CoreFunctionalities_OpenMultiImagePicker(10);
		// Idling lets the picker's layout be added before the grid is looked up by its ID.
		shadowOf(Looper.getMainLooper()).idle();
		return((GridView) mo_Activity.findViewById(R.id.ImgGridView));
	}

	/**
	 * Taps a cell, then waits until the bucket's thumbnails are loaded as the device's loader does.
	 */
	private void Tap(GridView ao_Grid, int ai_Position) throws Exception
	{
		ao_Grid.performItemClick(null, ai_Position, ai_Position);
		// Only ImageInfo items are waited on, because bucket cells are not ImageInfo. Each item
		// waits up to 500 × 10 ms, that is 5 s, for its selection thumbnail.
		for (int iCmpt = 0; iCmpt < ao_Grid.getAdapter().getCount(); iCmpt++)
		{
			Object oItem = ao_Grid.getAdapter().getItem(iCmpt);
			for (int iWait = 0; oItem instanceof ImageInfo && ((ImageInfo) oItem).mo_SelectThumbnail == null && iWait < 500; iWait++)
				Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button BackButton()
	{
		return((Button) mo_Activity.findViewById(R.id.backButton));
	}

	private String AwaitFetched(int ai_Count) throws Exception
	{
		// Waits up to 5 s for ai_Count messages, then returns the one at that 1-based position. If
		// too few arrive, get throws.
		for (int iWait = 0; MainActivityTest.UnityMessages().size() < ai_Count && iWait < 500; iWait++)
			Thread.sleep(10);
		return(MainActivityTest.UnityMessages().get(ai_Count - 1));
	}

	@Test
	public void PickTwoImagesFromABucketThenFetchOne() throws Exception
	{
		GridView oGrid = OpenPicker();
		// Two buckets, Camera and Shots; the Camera bucket is expected first.
		assertEquals(2, oGrid.getAdapter().getCount());
		assertEquals("Cancel", BackButton().getText().toString());

		Tap(oGrid, 0);
		assertEquals(3, oGrid.getAdapter().getCount());
		assertEquals("Back", BackButton().getText().toString());
		// Tapping positions 0, 2 and 1, then 1 again, leaves a.png and d.png chosen, because the
		// second tap on b.png deselects it.
		Tap(oGrid, 0);
		Tap(oGrid, 2);
		Tap(oGrid, 1);
		Tap(oGrid, 1);
		BackButton().performClick();
		assertEquals(2, oGrid.getAdapter().getCount());
		assertEquals("Cancel", BackButton().getText().toString());

		// Reopening the Camera bucket and pressing OK reports the earlier choice, so choices are
		// kept across Back.
		Tap(oGrid, 0);
		mo_Activity.findViewById(R.id.okButton).performClick();
		String oExpected = "PickGO.MultiPickerResult({\"result\":true,\"URLs\":[\"" + mo_Camera.get(0) + "\",\"" + mo_Camera.get(2) + "\"]})";
		assertEquals(Arrays.asList(oExpected), MainActivityTest.UnityMessages());
		assertNull(mo_Activity.findViewById(R.id.ImgGridView));

		// The fetch copies a picked image into the cache.
		CoreFunctionalities.CoreFunctionalitites_FetchImage(mo_Camera.get(0).toString());
		File oFetched = new File(mo_Activity.getCacheDir(), "FetchedImage.png");
		// The filename is the fixed cache copy, srcfilename is the provider's data column, and
		// orientation 90 comes from a.png's row.
		assertEquals("PickGO.ImageFetched({\"result\":true,\"filename\":\"" + oFetched.getPath() + "\",\"srcfilename\":\""
				+ CoreFunctionalitiesTest.DataColumn(mo_Activity, mo_Camera.get(0)) + "\",\"orientation\":90})", AwaitFetched(2));
		assertArrayEquals(mo_CameraBytes.get(0), Files.readAllBytes(oFetched.toPath()));

		// A provider stream that hands its bytes over in parts is copied whole.
		byte[] oBytes = mo_CameraBytes.get(1);
		// The stream is split after 10 bytes. Only a copy that reads until end of stream writes
		// the whole file, which overwrites the same FetchedImage.png.
		shadowOf(mo_Activity.getContentResolver()).registerInputStream(mo_Camera.get(1), new SequenceInputStream(
				new ByteArrayInputStream(oBytes, 0, 10), new ByteArrayInputStream(oBytes, 10, oBytes.length - 10)));
		CoreFunctionalities.CoreFunctionalitites_FetchImage(mo_Camera.get(1).toString());
		assertTrue(AwaitFetched(3).startsWith("PickGO.ImageFetched({\"result\":true,"));
		assertArrayEquals(oBytes, Files.readAllBytes(oFetched.toPath()));
	}

	@Test
	public void CancelSendsAResultWithoutURLs() throws Exception
	{
		// An image that gives no thumbnail shows none.
		AddImage("Download/", "broken.png", 0, new byte[] { 1, 2, 3 });
		assertEquals(3, OpenPicker().getAdapter().getCount());
		// Back at the bucket level acts as Cancel: the result is true with no URLs key, and the
		// picker view is removed.
		BackButton().performClick();
		assertEquals(Arrays.asList("PickGO.MultiPickerResult({\"result\":true})"), MainActivityTest.UnityMessages());
		assertNull(mo_Activity.findViewById(R.id.ImgGridView));

		// An unreadable URI fails.
		CoreFunctionalities.CoreFunctionalitites_FetchImage(Uri.fromFile(new File(mo_Activity.getCacheDir(), "gone.png")).toString());
		// The count is 2 because the cancel message came first.
		assertEquals("PickGO.ImageFetched({\"result\":false})", AwaitFetched(2));
		// So does a URI whose file the device does not know.
		Uri oShared = Uri.parse("content://com.wellevex.eahdragons.share/shot");
		shadowOf(mo_Activity.getContentResolver()).registerInputStream(oShared, new ByteArrayInputStream(new byte[] { 1 }));
		CoreFunctionalities.CoreFunctionalitites_FetchImage(oShared.toString());
		assertEquals("PickGO.ImageFetched({\"result\":false})", AwaitFetched(3));
	}

	@Test
	public void DecodeFileSamplesDownByPowersOfTwo() throws Exception
	{
		File oFile = new File(mo_Activity.getCacheDir(), "large.png");
		Files.write(oFile.toPath(), Png(400, 300));
		// A 400x300 image asked for at 100x100 comes back at 200x150, halved once. Asked for at
		// 300x100 it stays at 400 wide, since halving would give 200, under the 300 asked. A
		// missing file gives null.
		Bitmap oBitmap = GridViewImageAdapter.decodeFile(oFile.getPath(), 100, 100);
		assertEquals(200, oBitmap.getWidth());
		assertEquals(150, oBitmap.getHeight());
		assertEquals(400, GridViewImageAdapter.decodeFile(oFile.getPath(), 300, 100).getWidth());
		assertNull(GridViewImageAdapter.decodeFile(new File(mo_Activity.getCacheDir(), "none.png").getPath(), 10, 10));
	}
}
