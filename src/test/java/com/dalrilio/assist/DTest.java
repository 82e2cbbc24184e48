/*
 * Checks what D's getters return with D.BUILD.GOOGLE true and then false: the market and version
 * codes change, while the share, review and market links stay the same.
 */
package com.dalrilio.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class DTest
{
    @After
    public void Restore()
    {
        // The flag is static and the test sets it false, so it is put back after each test to keep
        // later tests in the same run on the true values.
        D.BUILD.GOOGLE = true;
    }

    @Test
    public void gettersFollowTheGoogleBuild()
    {
        assertEquals("2", D.GetMarketCode());
        assertEquals("107", D.GetVersionCode());
        assertEquals("ver 1.0.7", D.GetVersionString());
        assertEquals("https://play.google.com/store/apps/details?id=com.buzzpowder.find_difference", D.GetShareURL());
        assertEquals("https://play.google.com/store/apps/details?id=com.buzzpowder.find_difference", D.GetReviewURL());
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", D.GetMarketUrl());
        assertEquals("YOUR_LEADERBOARD_ID", D.GetLeaderBoardID(0));
        // Only leaderboard index 0 has an ID; index 1 gives null.
        assertNull(D.GetLeaderBoardID(1));
        assertEquals(1, D.achieveList.length);
        assertEquals("uWaitDiff.100", D.BUILD.GAME_SAVE_FILE);

        D.BUILD.GOOGLE = false;
        assertEquals("0", D.GetMarketCode());
        assertEquals("100", D.GetVersionCode());
        assertEquals("ver 1.0.0", D.GetVersionString());
        assertEquals("https://play.google.com/store/apps/details?id=com.buzzpowder.find_difference", D.GetShareURL());
        assertEquals("https://play.google.com/store/apps/details?id=com.buzzpowder.find_difference", D.GetReviewURL());
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", D.GetMarketUrl());
    }
}
