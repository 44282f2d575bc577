/*
 * Compile-time constants shared across the app: a debug switch, a database type key, API client
 * and endpoint settings, an analytics key, the key strings under which settings and login state
 * are stored, and the coupon code length. Because each is a static final primitive or String with
 * a constant initialiser, its value is inlined into every class that reads it, so changing one
 * means rebuilding those readers too.
 */
package com.veldaza.v2020.ldgengvoca.data;

public class Define {
    /**
     * Separate from Debug.ENABLE; the Debug logger never reads this flag.
     */
    public static final boolean DEBUG = false;

    // database
    public static final String DB_TYPE = "DB_TYPE";

    // API
    public static final String API_KEY_CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String SMS_SENDER = "00000000";
    public static final String AUTH_WEB_LINK = "https://member.sample-host.example/member/login?is_app=Y&app_type=ldg";
    public static final String AUTH_WEB_HANDLER_LINK = "https://member.sample-host.example/member/appHandler";
    public static final String API_CHECK_COUPON = "https://auth.example/mobile/check_coupon";
    public static final String API_AUTH_COUPON = "https://auth.example/mobile/auth_coupon";

    //flurry
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";


    // SharedPreference
    public static final String SETTING_SOUND_KEY = "setting_sound_key";
    /**
     * When handed to SharedPreferenceHelper, each of these strings names both the preference file
     * and the entry inside it.
     */
    public static final String SETTING_FLICKER_KEY = "setting_flicker_key";
    public static final String SETTING_TIME_KEY = "setting_time_key";
    public static final String MP3_SOUND_WORD_KEY = "mp3_sound_word";
    public static final String MP3_SOUND_MEANIMG_KEY = "mp3_sound_meaning";
    public static final String MP3_SOUND_EXAMPLE_KEY = "mp3_sound_example";
    public static final String SETTING_TOUCH_KEY = "setting_touch_key";
    public static final String SETTING_TOUCH_EXAMPLE_KEY = "setting_touch_example_key";
    public static final String SETTING_DAY_ALL_PLAY = "setting_day_all_play_key";
    public static final String SETTING_SOUND_MUTE_KEY = "setting_sound_mute_key";
    public static final String STUDY_GUIDE_OPEN = "study_guide_open";

    // shared preference key
    public static final String USER_DEFAULT_LOGIN_ID = "login_id";
    public static final String USER_DEFAULT_LOGIN_CHECKED = "login_checked";
    public static final String USER_DEFAULT_COUPON_CHECKED = "coupon_checked";

    // auth coupon code length
    public static final int AUTH_COUPON_CODE_LENGTH = 16;


}
