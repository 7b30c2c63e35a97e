package com.Bravivel;

import android.content.Intent;

/**
 * Base class of the plugins that MainActivity hands its lifecycle events, activity results and
 * permission results to. Every event does nothing by default.
 */
public class MainActivityCallback
{
	public void OnStart()
	{
	}

	public void OnRestart()
	{
	}

	public void OnResume()
	{
	}

	public void OnPause()
	{
	}

	public void OnStop()
	{
	}

	public void OnDestroy()
	{
	}

	public void OnActivityResult(int ai_RequestCode, int ai_ResultCode, Intent ao_Data)
	{
	}

	/**
	 * @return true when the result was handled and is consumed, false to leave it to other callbacks
	 */
	public boolean OnRequestPermissionsResult(int ai_RequestCode, String[] ao_Permissions, int[] ai_GrantResults)
	{
		return(false);
	}
}
