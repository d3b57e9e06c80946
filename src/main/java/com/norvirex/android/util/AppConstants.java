package com.norvirex.android.util;

/** Preference file names and keys shared by the screens. */
public class AppConstants {
    /**
     * These strings are stored names. Changing one loses what was saved under the old name.
     */
    public static final String APP_PREF = "app_pref";
    public static final String IMAGE_PREF = "image_pref";
    public static final String KEY_IS_WHITE_LABEL = "key_is_white_label";
    public static final String KEY_PREF_TEAM_IMAGE = "key_pref_team_image";
    public static final String KEY_USER = "key_user";
}
