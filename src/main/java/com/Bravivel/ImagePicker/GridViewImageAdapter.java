/*
 * Feeds a GridView at two levels. While no bucket is selected, each cell is a bucket shown by its
 * first image's thumbnail. Once OnClickItem opens a bucket, the cells are that bucket's images,
 * and a click toggles an image's selection. Opening a bucket starts a background thread that loads
 * missing thumbnails in order and asks the UI thread to redraw when a cell had been drawn empty.
 * _SelectedBucket decides the level, and BackOneLevel calls StopLoading to end that thread before
 * it recycles any bitmaps.
 */
package com.Bravivel.ImagePicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GridViewImageAdapter extends BaseAdapter
{
	private Activity				_activity;
	private ArrayList<BucketInfo>	_BucketList		= new ArrayList<BucketInfo>();
	private BucketInfo					_SelectedBucket;
	private int											imageWidth;
	private GridView								_GridView;
	/**
	 * Set by StopLoading and read by the loader on each pass; volatile so the loader thread sees
	 * the change.
	 */
	private volatile boolean				_StopLoadBMP;
	private Thread									mo_LoaderThread;

	public GridViewImageAdapter(Activity activity, ArrayList<BucketInfo> bucketList, int imageWidth, GridView ao_View)
	{
		this._activity = activity;
		this._BucketList = bucketList;
		this.imageWidth = imageWidth;
		this._SelectedBucket = null;
		this._GridView = ao_View;
		this._StopLoadBMP = false;
	}

	@Override
	public int getCount()
	{
		// The level decides the source: the bucket list when none is open, else the open bucket's
		// images. getItem follows the same rule.
		return _SelectedBucket == null ? _BucketList.size() : _SelectedBucket.mo_ImgList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return _SelectedBucket == null ? _BucketList.get(position) : _SelectedBucket.mo_ImgList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;
		// Every view this adapter hands out is an ImageView, so a recycled view can be cast back
		// to one.
		if (convertView == null)
		{
			imageView = new ImageView(_activity);
		}
		else
		{
			imageView = (ImageView) convertView;
		}
		ImageInfo oImgInfo;

		if (_SelectedBucket == null)
		{
			BucketInfo oBucket = _BucketList.get(position);
			// Assumes each bucket holds at least one image, since its cell shows image 0.
			oImgInfo = oBucket.mo_ImgList.get(0);
		}
		else
		{
			oImgInfo = _SelectedBucket.mo_ImgList.get(position);
		}

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageWidth));
		// The marked copy is used only inside a bucket, so bucket cells never show the mark.
		Bitmap oImg = oImgInfo.mb_Selected && _SelectedBucket != null ? oImgInfo.mo_SelectThumbnail : oImgInfo.mo_Thumbnail;
		// Records that this cell was drawn empty, so the loader knows to trigger a redraw once
		// this image loads.
		oImgInfo.mb_wasRequested = oImg == null;
		imageView.setImageBitmap(oImg);
		return imageView;
	}
	/*
	 * Resizing image size
	 */
	public static Bitmap decodeFile(String filePath, final int WIDTH, final int HEIGHT)
	{
		Bitmap bitmap = null;

		try
		{
			File f = new File(filePath);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass fills only o.outWidth and o.outHeight, without allocating pixels.
			o.inJustDecodeBounds = true;
			FileInputStream oStream = new FileInputStream(f);
			BitmapFactory.decodeStream(oStream, null, o);
			oStream.close();

			int scale = 1;
			// Doubles scale while halving still keeps both sides at or above the target. For a
			// 4000x3000 file and a 500x500 target: scale 2 (2000x1500 passes), then 4 (1000x750
			// passes); at 500x375 the height fails, so scale is 4 and the decode is about
			// 1000x750.
			while (o.outWidth / scale / 2 >= WIDTH && o.outHeight / scale / 2 >= HEIGHT)
			{
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			oStream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(oStream, null, o2);
			oStream.close();

		}
		catch (IOException e)
		{
			// Any IO failure leaves bitmap null, so the caller gets null.
			e.printStackTrace();
		}

		return bitmap;
	}

	public boolean BackOneLevel()
	{
		boolean bHandled = false;
		if (_SelectedBucket != null)
		{
			// The loader must end before bitmaps are recycled, or it could still be drawing into
			// them.
			StopLoading();
			// Starts at 1 so that image 0 keeps its thumbnail, because the bucket list shows it.
			for (int iCmpt = 1; iCmpt < _SelectedBucket.mo_ImgList.size(); iCmpt++)
				_SelectedBucket.mo_ImgList.get(iCmpt).FlushBitmaps();
			_SelectedBucket = null;
			notifyDataSetChanged();
			_GridView.invalidateViews();
			bHandled = true;
		}
		// False at the bucket level tells the caller there was no level to go back from.
		return bHandled;
	}

	public void OnClickItem(int ai_Position)
	{
		if (_SelectedBucket == null)
		{
			_SelectedBucket = _BucketList.get(ai_Position);
			// Reset so the new loader runs. Leaving a bucket only happens in BackOneLevel, which
			// has already joined the previous loader.
			_StopLoadBMP = false;
			Thread oThread = new Thread()
			{
				@Override
				public void run()
				{
					// _SelectedBucket stays fixed while this runs, because only BackOneLevel
					// clears it, and it does so after joining this thread.
					int iImgCount = _SelectedBucket.mo_ImgList.size();
					for (int iCmpt = 0; iCmpt < iImgCount && !_StopLoadBMP; iCmpt++)
					{
						ImageInfo oImage = _SelectedBucket.mo_ImgList.get(iCmpt);
						if (oImage.mo_Thumbnail == null)
						{
							oImage.LoadThumbnail(_activity, imageWidth);
							// Redraws only if getView drew this image empty. Cells not yet drawn
							// pick up the bitmap on their next getView.
							if (oImage.mb_wasRequested)
								RefreshView(_SelectedBucket);
							oImage.mb_wasRequested = false;
						}
					}
				}
			};
			oThread.start();
			mo_LoaderThread = oThread;
		}
		else
		{
			ImageInfo oInfo = _SelectedBucket.mo_ImgList.get(ai_Position);
			// The redraw below swaps between the plain and the marked thumbnail.
			oInfo.mb_Selected = !oInfo.mb_Selected;
		}
		notifyDataSetChanged();
		_GridView.invalidateViews();
	}

	public boolean isBucketListShowing()
	{
		return _SelectedBucket == null;
	}

	public void RefreshView(BucketInfo ao_Bucket)
	{
		// Ignores refreshes for a bucket that is no longer open. invalidateViews is posted to the
		// UI thread because the loader calls this from its own thread.
		if (ao_Bucket == _SelectedBucket)
		{
			_activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_GridView.invalidateViews();
				}
			});
		}
	}

	/**
	 * Returns once the loader thread has ended, so its bitmaps and lists can be flushed and a new
	 * loader can start.
	 */
	public void StopLoading()
	{
		_StopLoadBMP = true;
		try
		{
			if (mo_LoaderThread != null)
				mo_LoaderThread.join();
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag so code further up can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
