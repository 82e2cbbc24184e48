/*
 * Tests the notice dialog that AppSet shows on resume, built from the served 216/notice file: the
 * two-button and one-button layouts, the link of button 2, and the cases where the notice stays
 * hidden.
 */
package com.dalrilio.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.buzzpowder.find_difference.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class NoticeTest extends HostTest
{
    static final String NOTICE = "216/notice";

    @Test
    public void twoButtonNoticeShowsOnceAndButton2OpensLink() throws Exception
    {
        MainActivity activity = Start();
        m_controller.pause().resume();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("업데이트 안내", shadow.getTitle().toString());
        assertEquals("새 스테이지 20개가 추가되었습니다.", shadow.getMessage().toString());
        // With two buttons, button1 takes the negative slot and button 2 the positive one, whose
        // click starts a view intent.
        assertEquals("닫기", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click handlers posted to the main looper before the started activity is read.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.buzzpowder.find_difference", intent.getDataString());

        m_controller.pause().resume();
        // A second resume in the same run shows no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void oneButtonNoticeShowsButton1ThatCloses() throws Exception
    {
        Change(NOTICE, "{버튼개수}2", "{버튼개수}1");
        MainActivity activity = Start();
        m_controller.pause().resume();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // With one button, the negative slot is hidden and button1 moves to the positive slot,
        // whose click only closes the dialog.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals("닫기", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noticeStaysHiddenWhenARuleFails() throws Exception
    {
        String[][] cases = {
                {"{노출}1", "{노출}0"},
                {"{노출}1", "{노출}2"},
                {"{제목}업데이트 안내{/제목}", ""},
                {"{버튼개수}2", "{버튼개수}3"},
                {"{버튼2링크}", ""},
                {"{버전}108", "{버전}107"},
        };
        for(String[] rule : cases)
        {
            Change(NOTICE, rule[0], rule[1]);
            // Change starts from the original file, so each Start sees only this case's change.
            Start();
            // button1 is still parsed, so a hidden notice comes from the changed rule and not from
            // settings that failed to load.
            assertNotNull(AppSet.GetInstance().button1);
            m_controller.pause().resume();
            assertTrue(rule[1], ShadowDialog.getShownDialogs().isEmpty());
        }
    }
}
