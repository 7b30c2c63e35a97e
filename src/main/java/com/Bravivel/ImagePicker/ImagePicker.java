/*
 * Inflates the picker layout over the parent activity, sizes the grid into NUM_OF_COLUMNS columns,
 * loads buckets through Utils and wires the grid and two buttons to the adapter. At the bucket
 * level, Back cancels and tears down; inside a bucket it goes up one level. Done gathers the URIs
 * of selected images in every bucket, tears down and hands them to the listener. Clear stops the
 * loader before recycling bitmaps, then nulls the list and view, so an instance serves one pick.
 */
package com.Bravivel.ImagePicker;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Image picker shown as a GridView of buckets, with a select mode inside a bucket
 * */
public class ImagePicker
{
	private GridView					gridView;
	private GridViewImageAdapter		adapter;
	private Utils						utils;
	private int							columnWidth;
	private ArrayList<BucketInfo>		oBucketList	= new ArrayList<BucketInfo>();
	private Activity					mo_ParentActivity;
	private View						mo_PickerView;
	private Button						mo_BackButton;
	private Button						mo_DoneButton;
	private ImagePickerListener			mo_Listener;

	public interface ImagePickerListener
	{
		public void SelectionDone(ArrayList<String> ao_SelectedImages);
		public void SelectionCancel();
	}
	
	public ImagePicker(Activity ao_Parent, ImagePickerListener ao_Listener)
	{
		mo_ParentActivity = ao_Parent;
		mo_Listener = ao_Listener;
		// The layout and view ids are found by name at runtime; getIdentifier gives 0 when no such
		// resource exists.
		int iLayoutID = ao_Parent.getResources().getIdentifier("imagepickerview", "layout", mo_ParentActivity.getPackageName());
		Log.d("ImagePicker", "Layout ID = " + Integer.toString(iLayoutID));
		mo_PickerView = ao_Parent.getLayoutInflater().inflate(iLayoutID, null);
		// addContentView lays the picker over the activity's existing content instead of replacing
		// it.
		ao_Parent.addContentView(mo_PickerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int iGridViewID = ao_Parent.getResources().getIdentifier("ImgGridView", "id", mo_ParentActivity.getPackageName());
		gridView = mo_ParentActivity.findViewById(iGridViewID);
		// utils must exist before the grid is laid out, since that step reads the screen width; it
		// also sets columnWidth, which the bucket load and the adapter use next.
		utils = new Utils(mo_ParentActivity);

		// Initilizing Grid View
		InitializeGridLayout();
		
		// loading the image buckets
		oBucketList = utils.getBucketInfo(mo_ParentActivity, columnWidth);

		// Gridview adapter
		adapter = new GridViewImageAdapter(mo_ParentActivity, oBucketList, columnWidth, gridView);

		// setting grid view adapter
		gridView.setAdapter(adapter);

		// implementing click event
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				// The adapter changes level first, and the label then follows the new level.
				adapter.OnClickItem(position);
				if (adapter.isBucketListShowing())
					mo_BackButton.setText("Cancel");
				else
					mo_BackButton.setText("Back");
			}
		});

		int iBackButtonID = mo_ParentActivity.getResources().getIdentifier("backButton", "id", mo_ParentActivity.getPackageName());
		int iOKButtonID = mo_ParentActivity.getResources().getIdentifier("okButton", "id", mo_ParentActivity.getPackageName());
		// Buttons handling
		mo_BackButton = mo_ParentActivity.findViewById(iBackButtonID);
		// Assigned after the grid listener is set; that listener reads mo_BackButton only on a
		// click, by which time it is set.
		mo_DoneButton = mo_ParentActivity.findViewById(iOKButtonID);
		mo_BackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// At the bucket level, Back acts as Cancel.
				if (adapter.isBucketListShowing())
				{
					Clear();
					if (mo_Listener != null)
						mo_Listener.SelectionCancel();
				}
				else
				{
					adapter.BackOneLevel();
					// This branch only runs inside a bucket, so BackOneLevel returns to the bucket
					// list here.
					if (adapter.isBucketListShowing())
						mo_BackButton.setText("Cancel");
				}
			}
		});
		mo_BackButton.setText("Cancel");

		mo_DoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				ArrayList<String> oResults = new ArrayList<String>();
				// BackOneLevel flushes only bitmaps, so picks made in several buckets are all
				// still flagged and collected.
				for (BucketInfo oBucket : oBucketList)
				{
					for (ImageInfo oImgInfo : oBucket.mo_ImgList)
						if (oImgInfo.mb_Selected)
							oResults.add(oImgInfo.mo_ImageURI.toString());
				}
				// The result list is built before Clear and holds only strings, so clearing does
				// not empty it.
				Clear();
				if (mo_Listener != null)
					mo_Listener.SelectionDone(oResults);
			}
		});
	}

	private void InitializeGridLayout()
	{
		Resources resources = mo_ParentActivity.getResources();
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, AppConstant.GRID_PADDING, resources.getDisplayMetrics());

		// Five gaps of padding: two edges plus three between four columns. For a 1080 px screen
		// and 8 dp at density 3 (24 px): (1080-120)/4 = 240.
		columnWidth = (int) ((utils.getScreenWidth() - ((AppConstant.NUM_OF_COLUMNS + 1) * padding)) / AppConstant.NUM_OF_COLUMNS);

		gridView.setNumColumns(AppConstant.NUM_OF_COLUMNS);
		gridView.setColumnWidth(columnWidth);
		// Keeps cells exactly columnWidth wide, the size the adapter gives its images.
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		gridView.setHorizontalSpacing((int) padding);
		gridView.setVerticalSpacing((int) padding);
	}
	
	private void Clear()
	{
		// Stops the loader thread before its bitmaps are flushed and its lists cleared.
		adapter.StopLoading();
		// Flushes every image, including each bucket's first, which BackOneLevel keeps.
		for (BucketInfo oBucket : oBucketList)
		{
			for (ImageInfo oImg : oBucket.mo_ImgList)
				oImg.FlushBitmaps();
			oBucket.mo_ImgList.clear();
		}
		oBucketList.clear();
		// Leaves the list null, so a second Back or Done on this instance would not work.
		oBucketList = null;
		((ViewGroup)mo_PickerView.getParent()).removeView(mo_PickerView);
		mo_PickerView = null;
	}

}
