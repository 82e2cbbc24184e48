/*
 * Tests how AppSet picks an app to promote and how its popup behaves, using the served cross
 * settings, which list two apps with rates 30 and 70. Install registers a package with
 * Robolectric's package manager, so U.CheckInstallPackage finds it and the picks skip that app.
 */
package com.dalrilio.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.buzzpowder.find_difference.MainActivity;
import com.buzzpowder.find_difference.R;

import org.junit.Test;

import java.io.File;

public class CrossTest extends HostTest
{
    static final String CROSS = "ads/casual101/cross_setting.txt";

    static void Install(MainActivity activity, String sPackage)
    {
        PackageInfo info = new PackageInfo();
        info.packageName = sPackage;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void pickIsWeightedAndSkipsInstalledApps() throws Exception
    {
        MainActivity activity = Start();
        AppSet app = AppSet.GetInstance();
        int iFirst = 0;
        // 2000 picks with a 30% share have a standard deviation near 20.5 (the square root of 2000
        // × 0.3 × 0.7), so the allowed range of 500 to 700 is about five deviations wide on each
        // side.
        for(int ii=0;ii<2000;++ii)
            if(app.GetCrossID()==0)
                ++iFirst;
        // Rates 30 and 70: about 600 of 2000 picks go to the first app.
        assertEquals(600, iFirst, 100);

        Install(activity, "com.example.spot_puzzle");
        // With the first package installed, only index 1 remains, so every one of the 100 picks
        // must be 1.
        for(int ii=0;ii<100;++ii)
            assertEquals(1, app.GetCrossID());
        Install(activity, "com.example.jewel_match");
        assertEquals(-1, app.GetCrossID());
    }

    @Test
    public void pickSkipsOwnPackageAndGivesNoneWhenOfflineOrEmpty() throws Exception
    {
        // Giving app 0 this app's own package must drop it from the picks the same way an
        // installed app is dropped.
        Change(CROSS, "com.example.spot_puzzle{/CrossPackage_0}", "com.buzzpowder.find_difference{/CrossPackage_0}");
        Start();
        AppSet app = AppSet.GetInstance();
        for(int ii=0;ii<100;++ii)
            assertEquals(1, app.GetCrossID());
        Offline();
        assertEquals(-1, app.GetCrossID());

        // Change edits the original file and Start builds a fresh AppSet that reloads it, so only
        // the total differs here.
        Change(CROSS, "{TotalCross}2", "{TotalCross}0");
        Start();
        assertEquals(-1, AppSet.GetInstance().GetCrossID());
    }

    @Test
    public void popupOpensLinkOnceLoadedAndClosesOtherwise() throws Exception
    {
        MainActivity activity = Start();
        AppSet app = AppSet.GetInstance();
        app.showCross();
        assertNull(app.m_popupWindow);

        int iCross = app.GetCrossID();
        app.showCross();
        PopupWindow popup = app.m_popupWindow;
        assertTrue(popup.isShowing());
        // The dim settings live on the popup's outer view, the parent of its content view, where
        // FLAG_DIM_BEHIND must be set with an amount of 0.7.
        WindowManager.LayoutParams dim = (WindowManager.LayoutParams) ((View) popup.getContentView().getParent()).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.FLAG_DIM_BEHIND, dim.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertEquals(0.7f, dim.dimAmount, 0.001f);
        // Tapping the image before the promotion image has loaded only closes the popup.
        popup.getContentView().findViewById(R.id.image).performClick();
        assertFalse(popup.isShowing());

        app.showCross();
        View content = app.m_popupWindow.getContentView();
        ImageButton image = content.findViewById(R.id.image);
        // Waits until loading has finished and the loading drawable has been replaced, since only
        // then does a tap open the link.
        WaitFor(() -> app.m_bLoadCross && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.loading);
        image.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.m_sCrossLink[iCross], intent.getDataString());
        content.findViewById(R.id.image_top).performClick();
        assertFalse(app.m_popupWindow.isShowing());

        popup = app.m_popupWindow;
        Offline();
        app.showCross();
        // Offline, showCross creates no new window and leaves the earlier popup in place.
        assertSame(popup, app.m_popupWindow);
    }

    @Test
    public void failedImageShowsErrorAndTapCloses() throws Exception
    {
        // With both images deleted the server answers 404, so the image load fails.
        new File(m_root, "ads/casual101/cross_0.png").delete();
        new File(m_root, "ads/casual101/cross_1.png").delete();
        Start();
        AppSet app = AppSet.GetInstance();
        app.GetCrossID();
        app.showCross();
        ImageButton image = app.m_popupWindow.getContentView().findViewById(R.id.image);
        WaitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.error);
        image.performClick();
        assertFalse(app.m_popupWindow.isShowing());
    }
}
