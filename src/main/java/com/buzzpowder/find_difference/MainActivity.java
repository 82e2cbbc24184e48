package com.buzzpowder.find_difference;

import android.app.Activity;
import android.os.Bundle;

import com.dalrilio.assist.AppSet;

/**
 * The launcher: loads the server settings, shows the notice on resume and the cross-promotion
 * popup on the first back press.
 */
public class        MainActivity extends Activity
{
    boolean                     m_bBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppSet.GetInstance().onCreate(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppSet.GetInstance().fn_공지사항보기();
    }

    @Override
    public void onBackPressed()
    {
        if(m_bBackPressed == false)
        {
            m_bBackPressed = true;
            if(AppSet.GetInstance().GetCrossID() >= 0)
            {
                AppSet.GetInstance().showCross();
                return;
            }
        }
        super.onBackPressed();
    }
}
