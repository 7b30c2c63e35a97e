/*
 * One MediaStore image: its id, URI, selection flag and two thumbnails. LoadThumbnail fetches the
 * micro thumbnail for mi_ID and builds a copy with the shared "selected" drawable drawn on it.
 * FlushBitmaps recycles and nulls both thumbnails, so the loader will fetch them again when the
 * bucket is reopened.
 */
package com.Bravivel.ImagePicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageInfo
{
	/**
	 * Decoded once from the "selected" drawable on first use and shared by all instances;
	 * FlushBitmaps leaves it alone.
	 */
	public static Bitmap	mso_SelectedBMP		= null;

	public int						mi_ID							= -1;
	public Uri						mo_ImageURI				= Uri.EMPTY;
	public boolean				mb_Selected				= false;
	/**
	 * Set by the adapter's getView when it draws this image empty, and cleared by the loader.
	 */
	public boolean				mb_wasRequested		= false;
	public Bitmap					mo_Thumbnail			= null;
	public Bitmap					mo_SelectThumbnail	= null;

	public void LoadThumbnail(Activity ao_Activity, final int ai_Width)
	{
		mo_Thumbnail = MediaStore.Images.Thumbnails.getThumbnail(ao_Activity.getContentResolver(), mi_ID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
		// An image that gives no thumbnail, such as a corrupt file, is shown empty.
		if (mo_Thumbnail == null)
			return;
		if (mso_SelectedBMP == null)
		{
			int iBMPID = ao_Activity.getResources().getIdentifier("selected", "drawable", ao_Activity.getPackageName());
			BitmapFactory.Options oOptions = new BitmapFactory.Options();
			// Keeps the drawable at its pixel size instead of scaling it for screen density.
			oOptions.inScaled = false;
			mso_SelectedBMP = BitmapFactory.decodeResource(ao_Activity.getResources(), iBMPID, oOptions);
		}
		mo_SelectThumbnail = Bitmap.createBitmap(mo_Thumbnail.getWidth(), mo_Thumbnail.getHeight(),
				mo_Thumbnail.getConfig());
		Canvas oCanvas = new Canvas(mo_SelectThumbnail);
		oCanvas.drawBitmap(mo_Thumbnail, new Matrix(), null);
		int iX;
		// Both branches give the thumbnail width minus the mark width, which puts the mark at the
		// right edge. For example, width 96 and ai_Width 80 give 96-40+40-m.
		if (ai_Width <= mo_Thumbnail.getWidth())
		{
			iX = mo_Thumbnail.getWidth() - ai_Width / 2;
			iX += ai_Width / 2 - mso_SelectedBMP.getWidth();
		}
		else
		{
			iX = mo_Thumbnail.getWidth() - mso_SelectedBMP.getWidth();
		}
		int iY;
		// iY is the height minus twice ai_Width/2, or 0 when the cell is taller than the
		// thumbnail. Height 96 with ai_Width 80 or 81 gives 16.
		if (ai_Width <= mo_Thumbnail.getHeight())
		{
			iY = mo_Thumbnail.getHeight() - ai_Width / 2;
			iY -= ai_Width / 2;
		}
		else
		{
			iY = 0;
		}

		oCanvas.drawBitmap(mso_SelectedBMP, iX, iY, null);
	}

	public void FlushBitmaps()
	{
		if (mo_Thumbnail != null)
		{
			mo_Thumbnail.recycle();
			mo_Thumbnail = null;
		}
		if (mo_SelectThumbnail != null)
		{
			mo_SelectThumbnail.recycle();
			mo_SelectThumbnail = null;
		}
	}
}
