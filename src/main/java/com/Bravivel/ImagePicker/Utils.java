package com.Bravivel.ImagePicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device facts that the image picker and the image fetch read: the screen's width and the
 * images that MediaStore holds.
 */
public class Utils
{
	private Activity	mo_Activity;

	public Utils(Activity ao_Activity)
	{
		mo_Activity = ao_Activity;
	}

	/**
	 * The screen's width in pixels.
	 */
	public int getScreenWidth()
	{
		return(mo_Activity.getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * One BucketInfo a MediaStore bucket name, one ImageInfo an image. The bucket grid draws each
	 * bucket's first image, so its thumbnail is loaded here at the given width.
	 */
	public ArrayList<BucketInfo> getBucketInfo(Activity ao_Activity, int ai_Width)
	{
		ArrayList<BucketInfo>		oBucketList	= new ArrayList<BucketInfo>();
		HashMap<String, BucketInfo>	oBucketMap	= new HashMap<String, BucketInfo>();
		String[] oColumns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor oCursor = ao_Activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oColumns, null, null, null);
		if (oCursor != null)
		{
			while (oCursor.moveToNext())
			{
				BucketInfo oBucket = oBucketMap.get(oCursor.getString(1));
				if (oBucket == null)
				{
					oBucket = new BucketInfo();
					oBucket.mo_Name = oCursor.getString(1);
					oBucketMap.put(oBucket.mo_Name, oBucket);
					oBucketList.add(oBucket);
				}
				ImageInfo oImage = new ImageInfo();
				oImage.mi_ID = oCursor.getInt(0);
				oImage.mo_ImageURI = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oImage.mi_ID);
				oBucket.mo_ImgList.add(oImage);
			}
			oCursor.close();
		}
		for (BucketInfo oBucket : oBucketList)
			oBucket.mo_ImgList.get(0).LoadThumbnail(ao_Activity, ai_Width);
		return(oBucketList);
	}

	/**
	 * The file of a file URI, or the data column that MediaStore holds for a content URI; null when
	 * neither is known.
	 */
	public static String getPath(Context ao_Context, Uri ao_URI)
	{
		if (ContentResolver.SCHEME_CONTENT.equals(ao_URI.getScheme())) return(QueryColumn(ao_Context, ao_URI, MediaStore.MediaColumns.DATA));
		return(ao_URI.getPath());
	}

	/**
	 * The orientation in degrees that MediaStore records for the image, 0 where it has none.
	 */
	public static int getImageOrientation(Context ao_Context, Uri ao_URI)
	{
		String oOrientation = ContentResolver.SCHEME_CONTENT.equals(ao_URI.getScheme()) ? QueryColumn(ao_Context, ao_URI, MediaStore.Images.ImageColumns.ORIENTATION) : null;
		return(oOrientation == null ? 0 : Integer.parseInt(oOrientation));
	}

	/**
	 * The column's value in the first row that the URI gives, null when there is none.
	 */
	private static String QueryColumn(Context ao_Context, Uri ao_URI, String ao_Column)
	{
		String oValue = null;
		Cursor oCursor = ao_Context.getContentResolver().query(ao_URI, new String[] { ao_Column }, null, null, null);
		if (oCursor != null)
		{
			if (oCursor.moveToFirst()) oValue = oCursor.getString(0);
			oCursor.close();
		}
		return(oValue);
	}
}
