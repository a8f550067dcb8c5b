/*
 * Holds the SharedPreferences file names and key names, and one lazily opened, cached handle per
 * file. Every file name is the app's package name plus a suffix. Each getter opens its file in
 * private mode on the first call, stores it in a static field, and returns that same object on
 * every later call. Because PREFS_NAME is read from ContextUtils when the class first loads, a
 * context must be available there before any member of this class is touched.
 */
package com.evrovex.pps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovex.library.common.utils.ContextUtils;

public class PrefUtils {
    /**
     * Evaluated once, in the static initializer, the first time the class is used. Later changes
     * to the package-name source have no effect, and a null context at that moment makes class
     * loading fail.
     */
    public static String PREFS_NAME = ContextUtils.getContext().getPackageName();

    /**
     * Each file name is derived by appending a suffix; for a package "x.y" this one is "x.y_font".
     * The fields are not final, so a reassigned name is used only by a getter whose first call
     * comes after the change; handles already cached keep their old file.
     */
    public static String PREFS_NAME_FONT = PREFS_NAME + "_font";
    public static String PREFS_NAME_VERSION = PREFS_NAME + "_version";
    public static String PREFS_NAME_HAOPING = PREFS_NAME + "_haoping";
    public static String PREFS_NAME_SHARERES = PREFS_NAME + "_shareres";
    public static String PREFS_NAME_LACE = PREFS_NAME + "_lace";
    public static String PREFS_NAME_UPDATE = PREFS_NAME + "_update";
    public static String PREFS_NAME_LANGUAGE = PREFS_NAME + "_language";
    public static String PREFS_NAME_FIRST_INSTALLAPP = PREFS_NAME + "_first_install";
    public static String PREFS_NAME_INITRES = PREFS_NAME + "_initres";
    public static String PREFS_NAME_LAST_LOGIN = PREFS_NAME + "_lastlogin";
    public static String PREFS_NAME_LAST_USE_STICKER = PREFS_NAME + "_last_use_sticker";
    public static String PREFS_NAME_PRINT_MODE = PREFS_NAME + "_printmode";

    /**
     * These are key names used inside the preference files, not file names. Nothing in this class
     * pairs a key with a particular file.
     */
    public static final String FONT_STRING = "font";
    public static final String LACE_STRING = "lace";
    public static final String VERSION_STRING = "version";
    public static final String HAOPING_STRING = "haoping";

    public static final String UPDATE_STRING = "update";
    public static final String LANGUAGE_STRING = "language";
    public static final String FIRST_INSTALL_STRING = "first_install";

    /**
     * The five time keys differ only in their middle word, so a typo in a caller silently reads a
     * different, empty key.
     */
    public static final String UPDATE_STICKER_TIME_STRING = "update_sticker_time";
    public static final String UPDATE_TAPE_TIME_STRING = "update_tape_time";
    public static final String UPDATE_BG_TIME_STRING = "update_bg_time";
    public static final String UPDATE_TEMPLATE_TIME_STRING = "update_template_time";
    public static final String UPDATE_LACE_TIME_STRING = "update_lace_time";

    public static final String LAST_LOGIN_TYPE_STRING = "last_login_type";
    public static final String LAST_LOGIN_USERIMG_STRING = "last_login_userimg";
    public static final String HOME_TAG_NAME_STRING = "home_tag_name";
    public static final String HOME_TAG_TYPE_STRING = "home_tag_type";
    public static final String LAST_USE_STICKER_STRING = "last_use_sticker";
    public static final String PRINT_MODE_STRING = "print_mode";

    /**
     * The cached handles are null until the matching getter has run once. Reading a field directly
     * instead of calling its getter can therefore give null.
     */
    public static SharedPreferences mFontPrefs;
    public static SharedPreferences mVersionPrefs;
    public static SharedPreferences mHaopingPrefs;
    public static SharedPreferences mShareResPrefs;
    public static SharedPreferences mLacePrefs;
    public static SharedPreferences mUpdatePrefs;
    public static SharedPreferences mLanguagePrefs;
    public static SharedPreferences mFirstPrefs;
    public static SharedPreferences mInitResPrefs;
    public static SharedPreferences mLastLoginPrefs;
    public static SharedPreferences mLastUseStickerPrefs;
    public static SharedPreferences mPrintModePrefs;

    /**
     * The context is used only on the first call; later calls return the cached handle and ignore
     * the argument. The same pattern repeats in every getter below.
     */
    public static SharedPreferences getFontPrefs(Context context) {
        if (null == mFontPrefs) {
            mFontPrefs = context.getSharedPreferences(PREFS_NAME_FONT, Context.MODE_PRIVATE);
        }
        return mFontPrefs;
    }

    public static SharedPreferences getVersionPrefs(Context context) {
        if (null == mVersionPrefs) {
            mVersionPrefs = context.getSharedPreferences(PREFS_NAME_VERSION, Context.MODE_PRIVATE);
        }
        return mVersionPrefs;
    }

    public static SharedPreferences getHaopingPrefs(Context context) {
        if (null == mHaopingPrefs) {
            mHaopingPrefs = context.getSharedPreferences(PREFS_NAME_HAOPING, Context.MODE_PRIVATE);
        }
        return mHaopingPrefs;
    }

    public static SharedPreferences getShareResPrefs(Context context) {
        if (null == mShareResPrefs) {
            mShareResPrefs = context.getSharedPreferences(PREFS_NAME_SHARERES, Context.MODE_PRIVATE);
        }
        return mShareResPrefs;
    }

    public static SharedPreferences getLacePrefs(Context context) {
        if (null == mLacePrefs) {
            mLacePrefs = context.getSharedPreferences(PREFS_NAME_LACE, Context.MODE_PRIVATE);
        }
        return mLacePrefs;
    }

    public static SharedPreferences getUpdatePrefs(Context context) {
        if (null == mUpdatePrefs) {
            mUpdatePrefs = context.getSharedPreferences(PREFS_NAME_UPDATE, Context.MODE_PRIVATE);
        }
        return mUpdatePrefs;
    }

    public static SharedPreferences getLanguagePrefs(Context context) {
        if (null == mLanguagePrefs) {
            mLanguagePrefs = context.getSharedPreferences(PREFS_NAME_LANGUAGE, Context.MODE_PRIVATE);
        }
        return mLanguagePrefs;
    }

    /**
     * The cache field for this file is named mFirstPrefs, unlike the other fields, but it is
     * paired with PREFS_NAME_FIRST_INSTALLAPP.
     */
    public static SharedPreferences getFirstInstallPrefs(Context context) {
        if (null == mFirstPrefs) {
            mFirstPrefs = context.getSharedPreferences(PREFS_NAME_FIRST_INSTALLAPP, Context.MODE_PRIVATE);
        }
        return mFirstPrefs;
    }

    public static SharedPreferences getInitResPrefs(Context context) {
        if (null == mInitResPrefs) {
            mInitResPrefs = context.getSharedPreferences(PREFS_NAME_INITRES, Context.MODE_PRIVATE);
        }
        return mInitResPrefs;
    }

    public static SharedPreferences getLastLoginPrefs(Context context) {
        if (null == mLastLoginPrefs) {
            mLastLoginPrefs = context.getSharedPreferences(PREFS_NAME_LAST_LOGIN, Context.MODE_PRIVATE);
        }
        return mLastLoginPrefs;
    }

    public static SharedPreferences getLastUseStickerPrefs(Context context) {
        if (null == mLastUseStickerPrefs) {
            mLastUseStickerPrefs = context.getSharedPreferences(PREFS_NAME_LAST_USE_STICKER, Context.MODE_PRIVATE);
        }
        return mLastUseStickerPrefs;
    }

    /**
     * Opens or returns the file named from the "_printmode" suffix; the key for it is
     * PRINT_MODE_STRING.
     */
    public static SharedPreferences getPrintModePrefs(Context context) {
        if (null == mPrintModePrefs) {
            mPrintModePrefs = context.getSharedPreferences(PREFS_NAME_PRINT_MODE, Context.MODE_PRIVATE);
        }
        return mPrintModePrefs;
    }
}
