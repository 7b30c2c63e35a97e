/*
 * Static bridge that lets the Unity side start Android features and hear back: a rate dialog, a
 * volume check, single and multi media pickers, copying a picked image into the cache, and saving
 * an image into the gallery. Every reply goes through MainActivity.SendUnityMessage to the game
 * object name stored by CoreFunctionalities_Init, so Init must run first or replies carry a null
 * name. The single pickers set a shared waiting flag, register the shared PickerCallback with the
 * activity and start a pick activity. The activity later forwards onActivityResult to that
 * callback, which answers with "PickedResult" and clears the flag. The image copy runs on a
 * one-shot background thread after a one-second delay.
 */
package com.Bravivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.Bravivel.ImagePicker.ImagePicker;
import com.Bravivel.ImagePicker.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CoreFunctionalities
{
	/**
	 * Request codes passed to startActivityForResult; PickerCallback reacts only to results
	 * carrying one of these two codes.
	 */
	protected static final int          SELECT_PHOTO                = 1426085120;
	protected static final int          SELECT_VIDEO                = 1426085121;
	/**
	 * Name of the receiving game object, set by CoreFunctionalities_Init and used as the first
	 * argument of every Unity message sent here.
	 */
	private static String               m_CoreFunctionalitiesGO     = null;
    /**
     * True from a single-picker launch until PickerCallback handles a matching result; matching
     * results that arrive while it is false are ignored.
     */
    private static boolean              msb_WaitingForPicker        = false;
    /**
     * Created lazily and shared by both single pickers, so RegisterCallback's duplicate check
     * keeps it in the activity's list only once.
     */
    private static PickerCallback       mso_PickerCallback          = null;
	
	public static void CoreFunctionalities_Init(String ao_GameObjectName)
	{
		m_CoreFunctionalitiesGO = ao_GameObjectName;
	}
	
	
    /**
     * Returns at once; the choice arrives later as "RateThisAppResult" with "YES" or "NO".
     */
    public static void CoreFunctionalities_ShowRateThisApp(final String ao_Title, final String ao_Message, final String ao_OKText, final String ao_CancelText, final String ao_AppID)
    {
		// The dialog has to be built and shown on the UI thread, while this method may be called
		// from another thread.
		MainActivity.GetInstance().runOnUiThread(new Runnable()
    	{			
			@Override
			public void run()
			{
				final AlertDialog.Builder oDialogBuilder = new AlertDialog.Builder(MainActivity.GetInstance());
				oDialogBuilder.setMessage(ao_Message);							
				oDialogBuilder.setTitle(ao_Title);
				oDialogBuilder.setPositiveButton(ao_OKText, 
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface ao_Dialog, int ai_Which)
					{
						MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "RateThisAppResult", "YES");
						MainActivity.GetInstance().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ao_AppID)));
				        ao_Dialog.dismiss();
					}
				});
				oDialogBuilder.setNegativeButton(ao_CancelText, 
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface ao_Dialog, int ai_Which)
					{
						MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "RateThisAppResult", "NO");
				        ao_Dialog.dismiss();
					}
				});
				// Back press or a touch outside the dialog counts as a refusal, so closing without
				// a button still sends "NO".
				oDialogBuilder.setOnCancelListener(
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface ao_Dialog)
					{
						MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "RateThisAppResult", "NO");
				        ao_Dialog.dismiss();
					}
				});
				final AlertDialog oDialog = oDialogBuilder.create();
				oDialog.show();
			}
		});			
    }
	
    
    /**
     * Reads only the music stream volume: level 0 sends "true" and any other level sends "false";
     * no switch state is queried.
     */
    public static void CoreFunctionalities_DetectMuteSwitch()
    {
    	final AudioManager oAudioMgr = (AudioManager)MainActivity.GetInstance().getSystemService(Context.AUDIO_SERVICE);
    	int iVolume = oAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    	if (iVolume == 0) MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "Mute_State", "true" );
    	else              MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "Mute_State", "false");
    }
    
    
    /**
     * af_MovieLength is not used. The return value is always true because the picker opens later
     * on the UI thread; the chosen path comes back as a "PickedResult" message.
     */
    public static boolean CoreFunctionalities_OpenMoviePicker(float af_MovieLength)
    {
		if(mso_PickerCallback == null)
        {
			mso_PickerCallback = new PickerCallback();
        }
		
    	//request to the Activity
    	MainActivity.GetInstance().runOnUiThread(new Runnable()
    	{
    		@Override
			public void run()
    		{
        		// The flag and the registration are set before the intent starts, so they are in
        		// place by the time the result comes back.
        		msb_WaitingForPicker = true;
        		MainActivity.GetInstance().RegisterCallback(mso_PickerCallback);
        		
		        Intent oMoviePickerIntent = new Intent(Intent.ACTION_PICK);
		        oMoviePickerIntent.setType("video/*");
		        // The result returns through MainActivity.onActivityResult, which hands it to
		        // every registered callback, PickerCallback among them.
		        MainActivity.GetInstance().startActivityForResult(oMoviePickerIntent, SELECT_PHOTO);
    		}
    	});
    	
   		return(true);
    }
    
    
    public static boolean CoreFunctionalities_OpenImagePicker()
    {
        if(mso_PickerCallback == null)
        {
        	mso_PickerCallback = new PickerCallback();
        }
        
    	//request to the Activity
    	MainActivity.GetInstance().runOnUiThread(new Runnable()
    	{
    		@Override
			public void run()
    		{
        		msb_WaitingForPicker = true;
        		MainActivity.GetInstance().RegisterCallback(mso_PickerCallback);
        		
		        Intent oPhotoPickerIntent = new Intent(Intent.ACTION_PICK);
		        oPhotoPickerIntent.setType("image/*");
		        MainActivity.GetInstance().startActivityForResult(oPhotoPickerIntent, SELECT_PHOTO);
    		}
    	});
    	
   		return(true);
    }
    
    
    /**
     * Hands the work to ImagePicker, so no callback is registered with the activity;
     * ai_MaxSelectCount is not passed on. The reply is a "MultiPickerResult" JSON string.
     */
    public static boolean CoreFunctionalities_OpenMultiImagePicker(final int ai_MaxSelectCount)
    {
    	//request to the Activity
    	MainActivity.GetInstance().runOnUiThread(new Runnable()
    	{
    		@Override
			public void run()
    		{
    			new ImagePicker(MainActivity.GetInstance(), new ImagePicker.ImagePickerListener()
    			{
					@Override
					public void SelectionCancel()
					{
						// A cancel still reports result true, only without a URLs array.
						MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "MultiPickerResult", "{\"result\":true}");
					}

					@Override
					public void SelectionDone(ArrayList<String> ao_SelectionList)
					{
						// Builds the JSON array by hand. For ["a.jpg","b.jpg"] the separator
						// starts empty and then becomes a comma, giving
						// {"result":true,"URLs":["a.jpg","b.jpg"]}; an empty list gives "URLs":[].
						String oResult = "{\"result\":true,\"URLs\":[";
						String oSeparator = "";
						
						for (String oFilename : ao_SelectionList)
						{
							oResult += oSeparator + "\"" + oFilename + "\"";
							oSeparator = ",";
						}
						
						oResult += "]}";
						
						MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "MultiPickerResult", oResult);
					}
				});
    		}
    	});
    	
   		return(true);
    }
    
    
    /**
     * Returns true as soon as the copy is scheduled, before it runs; the real outcome arrives
     * later as an "ImageFetched" message. It returns false only when the parsed URI is null.
     */
    public static boolean CoreFunctionalitites_FetchImage(String ao_ImageURI)
    {
    	boolean bResult = false;
    	
    	final Uri oImgURI = Uri.parse(ao_ImageURI);
    	if (oImgURI != null)
    	{
    		Runnable oTask = new Runnable()
    		{
				@Override
				public void run()
				{
		    		try
					{
						// The source path supplies the extension of the copy and is echoed back as
						// srcfilename.
						String      oSrcImageFilename = Utils.getPath(MainActivity.GetInstance(), oImgURI);
						// The orientation is passed through unchanged as a number in the reply.
						int         iOrientation      = Utils.getImageOrientation(MainActivity.GetInstance(), oImgURI);
						InputStream oInput            = MainActivity.GetInstance().getContentResolver().openInputStream(oImgURI);
						
						// A fixed name in the cache dir, so each fetch replaces the earlier copy
						// with the same extension. For example, /x/IMG_1.jpg gives
						// <cache>/FetchedImage.jpg. A path with no '.' makes lastIndexOf return -1
						// and substring throw.
						String oDstImageFilename = MainActivity.GetInstance().getCacheDir() + "/FetchedImage";
						oDstImageFilename += oSrcImageFilename.substring(oSrcImageFilename.lastIndexOf('.'));
						
						// Init
						byte[] oBuffer = new byte[256 * 1024];
						int    iLength;
					
					    // Copy the file, until the stream ends
					    FileOutputStream oOutput = new FileOutputStream(new File(oDstImageFilename));
					    while ((iLength = oInput.read(oBuffer)) != -1)
					    	oOutput.write(oBuffer, 0, iLength);
					    oInput.close();
					    oOutput.close();
					    
					    // Example reply:
					    // {"result":true,"filename":"<cache>/FetchedImage.jpg","srcfilename":"/x/IMG_1.jpg","orientation":90}.
					    String oMsg = "{\"result\":true," +
					    			  "\"filename\":\""    + oDstImageFilename + "\"," +
					    			  "\"srcfilename\":\"" + oSrcImageFilename + "\"," +
					    			  "\"orientation\":"   + Integer.toString(iOrientation) + "}";
					    
						MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "ImageFetched", oMsg);
					}
					catch (Exception ao_Exception)
					{
						// Any failure, such as an I/O error or a source with no known file name,
						// is reported as {"result":false}.
						MainActivity.GetInstance().Log("CoreFunctionalities", "OOps: " + ao_Exception.getLocalizedMessage());
						ao_Exception.printStackTrace();
						MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "ImageFetched", "{\"result\":false}");
					}
				}
			};
			
			// Start task after a pause 1s
    		ScheduledExecutorService oScheduler = Executors.newSingleThreadScheduledExecutor();
    		// Runs the task once on a new single-thread executor, one second from now.
    		oScheduler.schedule(oTask, 1, TimeUnit.SECONDS);
    		// Its thread ends once the scheduled copy has run.
    		oScheduler.shutdown();
    		
    		bResult = true;
    	}
    	else
    	{
    		bResult = false;
    	}
    	
    	return(bResult);
    }
    
    
    /**
     * Inserts a new MediaStore image row and streams the file's bytes into it. Each outcome is
     * reported as a "SavedImageToAlbum" message with result and reason, and the method returns
     * true in every case.
     */
    public static boolean CoreFunctionalitites_SaveImageToAlbum(String ao_ImageFilename)
    {
    	String oMessage = "SavedImageToAlbum";
    	
    	File oBMPFile = new File(ao_ImageFilename);
    	if (oBMPFile != null)
    	{
    		ContentValues oContentValues = new ContentValues();
    		// The MIME type comes from the extension alone: ".png" in any letter case gives
    		// image/png, and every other name is declared image/jpeg.
    		if (ao_ImageFilename.toLowerCase().endsWith(".png")) oContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
    		else                                                 oContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    		// Both timestamps are set to the current time in milliseconds.
    		oContentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
    		oContentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
    		try
    		{
    			ContentResolver oCR     = MainActivity.GetInstance().getContentResolver();
    			Uri             oImgUri = oCR.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oContentValues);
    			OutputStream    oImgOut = oCR.openOutputStream(oImgUri); 
    			FileInputStream oInput  = null;
    			
    			// The inner try reports copy errors. The outer catch reports failures of insert or
    			// openOutputStream, and also closing errors thrown from the finally block.
    			try
    			{
    				oInput = new FileInputStream(oBMPFile);
    				byte[]            oBuffer = new byte[256 * 1024];
    			    int               iLength;
    			    while ((iLength = oInput.read(oBuffer)) != -1) 
    			    	oImgOut.write(oBuffer, 0, iLength);
    			    oImgOut.flush();
    			    oInput.close();
    			    // An empty reason marks success.
    			    MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, oMessage, "{\"result\":true,\"reason\":\"\"}");
    			}
    			catch (Exception ao_Exception)
				{
    				MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, oMessage, "{\"result\":false,\"reason\":\"" + ao_Exception.getMessage() + "\"}");
    				MainActivity.GetInstance().Log("CoreFunctionalities", "SaveImageToAlbum: " + ao_Exception.getMessage());
    				ao_Exception.printStackTrace();
				}
    			finally
    			{
    				// Closes both streams even when the copy throws.
    				if (oInput != null) oInput.close();
    				oImgOut.close(); 
    			}
    		}
    		catch (Exception ao_Exception)
    		{
    			// Also reached when a close in the finally block throws, after the inner block has
    			// already sent its own reply.
    			MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, oMessage, "{\"result\":false,\"reason\":\"" + ao_Exception.getMessage() + "\"}");
				MainActivity.GetInstance().Log("CoreFunctionalities", "SaveImageToAlbum: " + ao_Exception.getMessage());
				ao_Exception.printStackTrace();
    		}
    	}
    	else
    	{
    		MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, oMessage, "{\"result\":false,\"reason\":\"File not found\"}");
    	}
    	
    	return(true);
    }
    
    
    //---- Search & Select Pictures and Videos ----//
    protected static class PickerCallback extends MainActivityCallback
    {
        @Override
        public void OnActivityResult(int ai_RequestCode, int ai_ResultCode, Intent ao_Data)
        {
    		// Every registered callback sees every activity result, so this checks both the
    		// pending flag and the request code before acting.
    		if (msb_WaitingForPicker == true && (ai_RequestCode == SELECT_PHOTO || ai_RequestCode == SELECT_VIDEO))
    		{
	        	// On cancel or failure the reply is an empty string.
	        	if (ai_ResultCode == Activity.RESULT_OK)
	        	{
		            Uri oImageURI = ao_Data.getData();
		            String[] oFilePathColumn = null;
		            // The queried column depends on the request code: the Images DATA column for
		            // SELECT_PHOTO, the Video DATA column otherwise.
		            if (ai_RequestCode == SELECT_PHOTO) oFilePathColumn = new String[]{ MediaStore.Images.Media.DATA };
		            else								oFilePathColumn = new String[]{ MediaStore.Video.Media.DATA };
		            
		            // Get the cursor of the images
		            Cursor oCursor = MainActivity.GetInstance().getContentResolver().query(oImageURI, oFilePathColumn, null, null, null);
		            String  oImagePath   = "";
		            
		            // Got 1 image, move cursor to its start. A URI with no such row or column gives
		            // an empty path.
		            if (oCursor != null && oCursor.moveToFirst())
		            {
		            	// Retrieve the list of file paths
		            	int     iColumnIndex = oCursor.getColumnIndex(oFilePathColumn[0]);
		            	// getColumnIndex returns -1 when the column is absent; the path then stays
		            	// empty.
		            	if (iColumnIndex >= 0) oImagePath = oCursor.getString(iColumnIndex);
		            }
		            if (oCursor != null) oCursor.close();
		            
		            MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "PickedResult",  oImagePath);
	        	}
	        	else
	        	{
	        		MainActivity.GetInstance().SendUnityMessage(m_CoreFunctionalitiesGO, "PickedResult", "");
	        	}
        		// Cleared on both outcomes, so later results with these codes are ignored until
        		// the next launch; the callback itself stays registered.
        		msb_WaitingForPicker = false;
    		}
        }
    }
}
