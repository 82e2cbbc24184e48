package com.dalrilio.assist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Small helpers that AppSet uses. They work on the activity that AppSet.onCreate was given.
 */
public class        U
{
    private static  U           m_instance  = null;

    private U() {}
    public static U GetInstance()
    {
        if(m_instance == null)
        {
            m_instance = new U();
        }
        return m_instance;
    }

    public boolean IsStringEmptyOrNull(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * True when the package manager knows the given package.
     */
    public boolean CheckInstallPackage(String sPackage)
    {
        Activity activity = AppSet.GetInstance().m_Activity;
        try
        {
            activity.getPackageManager().getPackageInfo(sPackage, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            return false;
        }
    }

    public void CallWebBrowser(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        AppSet.GetInstance().m_Activity.startActivity(intent);
    }
}
