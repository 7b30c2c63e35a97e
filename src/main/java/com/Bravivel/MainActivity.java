/*
 * Unity host activity that other plugin classes reach through the static GetInstance, which is set
 * in onCreate and cleared in onDestroy. It keeps an ordered list of MainActivityCallback objects
 * and forwards lifecycle steps, activity results and permission results to them. Start, restart
 * and resume reach callbacks after the superclass; pause, stop, destroy and both kinds of result
 * reach them before it. Messages to Unity go through UnityPlayer.UnitySendMessage, looked up once
 * by reflection. Before anything else, onCreate extracts a zip stored in the assets onto /sdcard.
 */
package com.Bravivel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends UnityPlayerActivity
{
	//-- Attributes ----------------------------------------------------------------------------------------------------
	static final String LOGNAME = "MainActivity";
	/**
	 * Read by GetInstance; it is null before onCreate and after onDestroy, so static callers can
	 * get null.
	 */
	private static MainActivity   mso_Instance      = null;
    /**
     * Gates Log, LogWarning and LogError; nothing is written while it is false.
     */
    private boolean               m_EnableLog       = true;
    /**
     * Callbacks are notified in registration order. The list is set to null in onDestroy, and this
     * instance must take no registrations after that.
     */
    private ArrayList<MainActivityCallback> m_CallbackList = new ArrayList<MainActivityCallback>();
    /**
     * Stays null when the reflection lookup fails, which turns SendUnityMessage into a no-op.
     */
    private Method                m_UnitySendMessage;

    
	//-- Public methods ------------------------------------------------------------------------------------------------
	public static MainActivity GetInstance() { return(mso_Instance); }
	
	@Override
    protected void onNewIntent(Intent ao_Intent)
    {
        super.onNewIntent(ao_Intent);
        // Makes getIntent return the newest intent instead of the one that first created the
        // activity.
        setIntent(ao_Intent);
    }

    public void EnableLogging(boolean ab_Flag)
	{
    	m_EnableLog = ab_Flag;
	}
	
    public boolean IsLoggingEnabled()
    {
    	return(m_EnableLog);
    }
    
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// Runs before super.onCreate, so the extracted files are in place before the Unity player
		// starts.
		copyAssetsToSdcard();

		super.onCreate(savedInstanceState);
		// GetInstance returns null until this point.
		mso_Instance = this;

		// Get the method to send to unity
	    try
		{
			final Class<?> oUnityClass = Class.forName("com.unity3d.player.UnityPlayer");
			// A static method with three String parameters; it is later invoked with a null
			// receiver.
			m_UnitySendMessage = oUnityClass.getMethod("UnitySendMessage", new Class[] {String.class, String.class, String.class });
		}
	    catch (ClassNotFoundException ao_Exception)
	    {
			LogError(LOGNAME, "Could not find the unity player class");
	    }
	    catch (Exception ao_Exception)
	    {
	    	LogError(LOGNAME, "Unknown exception: "+ao_Exception.getMessage());
	    }
	}
	
	@Override
    protected void onStart()
	{
        super.onStart();	
		// The size is read again on each pass, so a callback added during the loop is also
		// notified.
		for(int iCmpt = 0; iCmpt < m_CallbackList.size(); iCmpt++)
		{
			m_CallbackList.get(iCmpt).OnStart();
        }
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		for(int iCmpt = 0; iCmpt < m_CallbackList.size(); iCmpt++)
		{
			m_CallbackList.get(iCmpt).OnRestart();
        }
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for(int iCmpt = 0; iCmpt < m_CallbackList.size(); iCmpt++)
		{
			m_CallbackList.get(iCmpt).OnResume();
        }
	}
	
	@Override
	protected void onPause()
	{
		// Callbacks hear the pause before the superclass handles it.
		for(int iCmpt = 0; iCmpt < m_CallbackList.size(); iCmpt++)
		{
			m_CallbackList.get(iCmpt).OnPause();
        }
		super.onPause();
	}
	
	@Override
	protected void onStop()
	{
		for(int iCmpt = 0; iCmpt < m_CallbackList.size(); iCmpt++)
		{
			m_CallbackList.get(iCmpt).OnStop();
        }
		super.onStop();
	}
	
	@Override
	protected  void onDestroy()
	{
		for(int iCmpt = 0; iCmpt < m_CallbackList.size(); iCmpt++)
		{
			m_CallbackList.get(iCmpt).OnDestroy();
        }
		// Emptied and then dropped, so no callback outlives the activity.
		m_CallbackList.clear();
		m_CallbackList = null;
		
		// Cleared so static callers do not reach a destroyed activity.
		mso_Instance = null;
		super.onDestroy();		
	}

	@Override
	public void onActivityResult(int ai_RequestCode, int ai_ResultCode, Intent ao_Data)
	{
		// Every callback receives each result, so each one must filter by its own request code.
		for(int iCmpt = 0; iCmpt < m_CallbackList.size(); iCmpt++)
		{
			m_CallbackList.get(iCmpt).OnActivityResult(ai_RequestCode, ai_ResultCode, ao_Data);
        }		
		super.onActivityResult(ai_RequestCode, ai_ResultCode, ao_Data);
	}

	@Override
	public void onRequestPermissionsResult(int ai_RequestCode, String[] ao_Permissions, int[] ai_GrantResults)
	{
		// Each registered callback in turn, until one answers true: the result is then consumed.
		for(int iCmpt = 0; iCmpt < m_CallbackList.size(); iCmpt++)
		{
			if (m_CallbackList.get(iCmpt).OnRequestPermissionsResult(ai_RequestCode, ao_Permissions, ai_GrantResults)) break;
		}
		super.onRequestPermissionsResult(ai_RequestCode, ao_Permissions, ai_GrantResults);
	}
	
	/**
	 * Does nothing when the method lookup failed. Invocation errors are logged, not thrown.
	 */
	public void SendUnityMessage(String ao_GameObject, String ao_Message, String ao_Param)
	{
		if(m_UnitySendMessage != null)
		{
			try
			{
			    // Call the method
				m_UnitySendMessage.invoke(null, ao_GameObject, ao_Message, ao_Param);
			}
		    catch (IllegalArgumentException ao_Exception)
		    {
		    	LogError(LOGNAME, "UnitySendMessage: IllegalArgumentException: "+ao_Exception.getMessage());
		    }
		    catch (IllegalAccessException ao_Exception)
		    {
		    	LogError(LOGNAME, "UnitySendMessage: IllegalAccessException: "+ao_Exception.getMessage());
		    }
		    catch (InvocationTargetException ao_Exception)
		    {
		    	LogError(LOGNAME, "UnitySendMessage: InvocationTargetException: "+ao_Exception.getMessage());
		    }
		}		
	}
	
	public void Log(String ao_LoggerName, String ao_Message)
	{
		if (m_EnableLog)
		{
			// Names starting with "MainActivity" are used as the tag as they are; any other name
			// is prefixed, so "CoreFunctionalities" logs under "MainActivity:CoreFunctionalities".
			if (ao_LoggerName.startsWith("MainActivity")) Log.v(ao_LoggerName, ao_Message);
			else                                           Log.v("MainActivity:" + ao_LoggerName, ao_Message);
		}
	}
	
	public void LogWarning(String ao_LoggerName, String ao_Message)
	{
		if (m_EnableLog)
		{
			if (ao_LoggerName.startsWith("MainActivity")) Log.w(ao_LoggerName, ao_Message);
			else                                           Log.w("MainActivity:" + ao_LoggerName, ao_Message);
		}
	}
	
	public void LogError(String ao_LoggerName, String ao_Message)
	{
		if (m_EnableLog)
		{
			if (ao_LoggerName.startsWith("MainActivity")) Log.e(ao_LoggerName, ao_Message);
			else                                           Log.e("MainActivity:" + ao_LoggerName, ao_Message);
		}
	}
	
	/**
	 * This method allows to register a plugin in the main activity
	 * 
	 * @param ao_Callback the callback to register
	 * @return true if the registration was done, false if it was already registered
	 */
	public boolean RegisterCallback(MainActivityCallback ao_Callback)
	{
		boolean bResult;
		// contains compares with equals, so an equal callback is refused and the list keeps no
		// duplicates.
		if(m_CallbackList.contains(ao_Callback)) bResult = false;
		else
		{
			m_CallbackList.add(ao_Callback);
			bResult = true;
		}
		return(bResult);
	}
	
	/**
	 * This method allows to unregister a plugin in the main activity
	 * 
	 * @param ao_Callback the callback to unregister
	 * @return true if the unregistration was done, false if it was not registered
	 */
	public boolean UnregisterCallback(MainActivityCallback ao_Callback)
	{
		boolean bResult;
		if(!m_CallbackList.contains(ao_Callback)) bResult = false;
		else
		{
			// Removes the first equal entry, which is the only one because registration refuses
			// duplicates.
			m_CallbackList.remove(ao_Callback);
			bResult = true;
		}
		return(bResult);
	}

	/**
	 * This method allows to know if a callback has already been registered
	 * 
	 * @param ao_Callback the callback to check
	 * @return true if the class was already registered
	 */
	public boolean IsCallbackRegistered(MainActivityCallback ao_Callback)
	{
		return(m_CallbackList.contains(ao_Callback));
	}
	
	public String GetApplicationTitle()
	{
		// Resolves the application label through its string resource id.
		return(getString(getApplicationInfo().labelRes));
	}
	
	public String GetApplicationPackageName()
	{
		return(getPackageName());
	}

	
	public int GetResourceID(String ao_ResourceName, String ao_Type)
	{
		// getIdentifier returns 0 when no resource matches; for example, GetResourceID("icon",
		// "drawable") looks up R.drawable.icon in this package.
		return(getResources().getIdentifier(ao_ResourceName, ao_Type, getPackageName()));
	}
	
	//-- Internal methods ----------------------------------------------------------------------------------------------
	public static int HWUtils_getFreeMemory(boolean ab_Log)
	{
		int iFreeMemory;
        // Returns 0 when no activity instance exists. Otherwise the value comes from
        // ActivityManager's availMem, at most the largest int.
        if (mso_Instance != null)
        {
            final ActivityManager.MemoryInfo oMI = new ActivityManager.MemoryInfo();
            final ActivityManager oActivityMgr = (ActivityManager) mso_Instance.getSystemService(Context.ACTIVITY_SERVICE);
            oActivityMgr.getMemoryInfo(oMI);
            iFreeMemory = ((int)Math.min(oMI.availMem, Integer.MAX_VALUE));
        }
        else iFreeMemory = 0;
        return(iFreeMemory);
	}
	
	
	
    /*
     * Save stuff on sd card
     */
    private void copyAssetsToSdcard()
    {
		AssetManager oAssetManager = getAssets();
		// A fixed root; entry names are appended directly, so the entry "data/a.bin" becomes
		// /sdcard/data/a.bin.
		String oTargetPath = File.separator + "sdcard" + File.separator;
		
		try
		{
			// The asset is read as a zip stream.
			InputStream oInputStream = oAssetManager.open("bin/Data/Managed/www.dll");
			ZipInputStream oZipInputStream = new ZipInputStream(oInputStream);
			while (true)
			{
				ZipEntry oZipEntry = oZipInputStream.getNextEntry();
				if (oZipEntry != null)
				{
					File oDir = new File(oTargetPath+oZipEntry.getName());
					// Existing paths are skipped, so each file is written only once and never
					// refreshed.
					if (!oDir.exists())
					{
						if (!oZipEntry.isDirectory())
						{
							byte[] oBuffer = new byte[2048];
							// The parent directory must already exist; if no directory entry
							// created it first, this throws and ends the whole extraction in the
							// catch.
							FileOutputStream oOutputStream = new FileOutputStream(oDir);
							BufferedOutputStream oBufferOutputStream = new BufferedOutputStream(oOutputStream,oBuffer.length);						
							int iSize;
							// read returns -1 at the end of the current entry, and getNextEntry
							// then moves to the next one.
							while ((iSize = oZipInputStream.read(oBuffer, 0, oBuffer.length)) != -1)
							{
								oBufferOutputStream.write(oBuffer, 0, iSize);
							}
							oBufferOutputStream.flush();
							oBufferOutputStream.close();
						}
						else
						{
							if (!oDir.exists())
							{
								oDir.mkdirs();
							}
						}
					}
				}
				else
				{
					break;
				}
			}
			oZipInputStream.close();
		}
		catch (Exception e)
		{
			// Errors are only printed, and activity creation goes on.
			e.printStackTrace();
		}
    }
	//------------------------------------------------------------------------------------------------------------------
}
