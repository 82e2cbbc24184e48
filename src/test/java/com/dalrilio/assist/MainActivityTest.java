/*
 * Starts the app once against the served files and checks, in order, the parsed notice fields and
 * cross lists, the notice dialog after a pause and resume, and the popup after the first back
 * press.
 */
package com.dalrilio.assist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start run: MainActivity loads the settings from the stand-in, shows the notice on resume and
 * the cross-promotion popup, with its image, on the first back press.
 */
public class MainActivityTest extends HostTest
{
    @Test
    public void startLoadsSettingsThenShowsNoticeAndCross() throws Exception
    {
        Start();
        AppSet app = AppSet.GetInstance();
        assertEquals("1", app.exposure);
        assertEquals("108", app.version);
        assertEquals("업데이트 안내", app.title);
        assertEquals("새 스테이지 20개가 추가되었습니다.", app.content);
        assertEquals("2", app.buttonCount);
        assertEquals("닫기", app.button1);
        assertEquals("업데이트", app.button2);
        assertEquals("https://play.google.com/store/apps/details?id=com.buzzpowder.find_difference", app.button2Link);
        // The four cross arrays are parallel, with index i describing app i: image file name,
        // package, store link and pick rate.
        assertEquals(2, app.m_iTotalCross);
        assertArrayEquals(new String[] {"cross_0.png", "cross_1.png"}, app.m_sCrossAppID);
        assertArrayEquals(new String[] {"com.example.spot_puzzle", "com.example.jewel_match"}, app.m_sCrossAppPackage);
        assertArrayEquals(new String[] {"https://play.google.com/store/apps/details?id=com.example.spot_puzzle",
                "https://play.google.com/store/apps/details?id=com.example.jewel_match"}, app.m_sCrossLink);
        assertArrayEquals(new int[] {30, 70}, app.m_iCrossRate);

        m_controller.pause().resume();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice != null && notice.isShowing());

        // The first back press calls showCross instead of closing, because GetCrossID gives 0 or 1
        // here while online with nothing installed.
        m_controller.get().onBackPressed();
        // The popup is checked only after the image load has finished.
        WaitFor(() -> app.m_bLoadCross);
        assertTrue(app.m_popupWindow.isShowing());
    }
}
