/*
 * Holds fixed build constants and getters that choose between two sets of store values by the
 * BUILD.GOOGLE flag. AppSet reads BUILD.PACKAGE_NAME from here to leave this app out of cross
 * promotion.
 */
package com.dalrilio.assist;

public final class D {

    /**
     * Pairs an achievement index with its id and unlock state; the fields are package-private.
     */
    public static class AcievementEntry {
        public AcievementEntry(int _nIndex, String _sAchieveId, boolean _bUnlock) {
            iIndex = _nIndex;
            sAchieveId = _sAchieveId;
            bUnlock = _bUnlock;
        }
        int iIndex;
        String sAchieveId;
        boolean bUnlock;
    }

    /**
     * Holds a single entry with index 0, an empty id and unlocked state.
     */
    public static final AcievementEntry achieveList[] =
            {
                    new AcievementEntry(0, "", true),
            };

    /**
     * Each getter reads BUILD.GOOGLE at call time, so changing that flag switches every result.
     * With it true this returns "2", otherwise "0".
     */
    public static String GetMarketCode()
    {
        if(BUILD.GOOGLE)
            return BUILD.GOOGLE_MARKET_CODE;
        else
            return BUILD.DEFAULT_MARKET_CODE;
    }
    /**
     * Returns the version number as a string: "107" when BUILD.GOOGLE is true, "100" otherwise.
     */
    public static String GetVersionCode()
    {
        if(BUILD.GOOGLE)
            return BUILD.BUILD_NUM_GOOGLE;
        else
            return BUILD.BUILD_NUM_DEFAULT;
    }
    public static String GetVersionString()
    {
        if(BUILD.GOOGLE)
            return BUILD.BUILD_VER_GOOGLE;
        else
            return BUILD.BUILD_VER_DEFAULT;
    }
    public static String GetShareURL()
    {
        if(BUILD.GOOGLE)
            return BUILD.SHARE_URL_DEFAULT;

        return BUILD.SHARE_URL_DEFAULT;
    }
    public static String GetReviewURL()
    {
        if(BUILD.GOOGLE)
            return BUILD.APP_URL_GOOGLE;
        else
            return BUILD.APP_URL_GOOGLE;
    }
    public static String GetMarketUrl()
    {
        if(BUILD.GOOGLE)
            return BUILD.MARKET_URL_GOOGLE;
        else
            return BUILD.MARKET_URL_DEFAULT;
    }

    /**
     * Only index 0 has an id; every other index gives null.
     */
    public static String GetLeaderBoardID(int iIndex)
    {
        if(iIndex==0)
            return "YOUR_LEADERBOARD_ID";
        return null;
    }

    public static final class BUILD
    {       //build define
        /**
         * Unlike the other constants this is not final, so it can be switched at runtime.
         */
        public static boolean    GOOGLE          = true;

        public static final String APPID            = "216";
        public static final String BUILD_NUM_GOOGLE = "107";     //개발자가 관리하는 버전번호
        public static final String BUILD_VER_GOOGLE = "ver 1.0.7";

        public static final String BUILD_NUM_DEFAULT= "100";     //개발자가 관리하는 버전번호
        public static final String BUILD_VER_DEFAULT= "ver 1.0.0";

        public static final String PACKAGE_NAME		= "com.buzzpowder.find_difference";

        public static final String GOOGLE_MARKET_CODE = "2";

        public static final String DEFAULT_MARKET_CODE = "0";
        public static final String MARKET_ID = "YOUR_DEVELOPER_ID";
        public static final String MARKET_KEYWORD = "SampleStudio";
        public static final String MARKET_URL_DEFAULT = "https://play.google.com/store/apps/dev?id=" + MARKET_ID;
        public static final String MARKET_URL_GOOGLE = "https://play.google.com/store/apps/dev?id=" + MARKET_ID;
        public static final String APP_URL_GOOGLE = "https://play.google.com/store/apps/details?id=com.buzzpowder.find_difference";
        public static final String COMMUNITY_URL = "";
        public static final String PRIVACYPAGE_URL= "https://privacy.example/";

        public static final String GOOGLE_PUBLIC_KEY = "";

        public static final String SHARE_URL_DEFAULT = APP_URL_GOOGLE;

        /**
         * Built from the default build number, this gives "uWaitDiff.100" whichever flag is set.
         */
        public static final String GAME_SAVE_FILE = "uWaitDiff."+BUILD.BUILD_NUM_DEFAULT;
    }
}
