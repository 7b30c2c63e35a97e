/*
 * Forwards the results of permission requests made with MY_PERMISSIONS_REQUEST_CODE to Unity,
 * sending one JSON message per permission to the game object named through SetGOName. It is kept
 * as one lazily created shared instance, and SetGOName should run before results arrive, or
 * messages target an empty name.
 */
package com.Bravivel;

import android.content.pm.PackageManager;

//A attacher sur l'activtiy dans OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
public class AskForPermissionClass extends MainActivityCallback
{

    static private AskForPermissionClass mso_Instance = null;

    static public AskForPermissionClass GetInstance()
    {
        if(mso_Instance == null)
        {
            mso_Instance = new AskForPermissionClass();
        }
        return mso_Instance;
    }

    private String mo_GOName = "";

    /**
     * Only requests issued with this code are answered here.
     */
    public static int MY_PERMISSIONS_REQUEST_CODE = 0x12344321;

    public void SetGOName(String ao_GOName)
    {
        mo_GOName = ao_GOName;
    }

    @Override
    public boolean OnRequestPermissionsResult(int ai_RequestCode, String[] ao_Permissions, int[] ai_GrantResults)
    {
        boolean bHandled = false;
        // Any other code returns false, leaving the result unhandled.
        if (ai_RequestCode == MY_PERMISSIONS_REQUEST_CODE)
        {
            bHandled = true;
            // Grant results are read at the same index, e.g. android.permission.CAMERA granted
            // gives {"name":"android.permission.CAMERA","granted":true}.
            for (int iCmpt = 0; iCmpt < ao_Permissions.length; iCmpt++)
            {
                if(ai_GrantResults[iCmpt] == PackageManager.PERMISSION_GRANTED)
                {
                    MainActivity.GetInstance().SendUnityMessage(mo_GOName, "Permission", "{\"name\":\"" + ao_Permissions[iCmpt] + "\",\"granted\":true}");
                }
                else
                {
                    MainActivity.GetInstance().SendUnityMessage(mo_GOName, "Permission", "{\"name\":\"" + ao_Permissions[iCmpt] + "\",\"granted\":false}");
                }
            }
        }
        return bHandled;
    }
}
