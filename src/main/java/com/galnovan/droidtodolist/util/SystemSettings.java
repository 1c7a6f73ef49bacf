/*
 * Reads and writes app preferences in the default SharedPreferences and maps stored settings to
 * concrete values. Sort mode is an int preference, while the theme is stored as a numeric string
 * that indexes THEME_ARRAY. The remaining helpers are pure lookups: a widget color index plus
 * opacity to an ARGB int, a notification position to a minute offset, and a priority to an ARGB
 * color.
 */
package com.galnovan.droidtodolist.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galnovan.droidtodolist.R;

public class SystemSettings {

    public static final String PREF_KEY_SORT_MODE = "PREF_KEY_SORT_MODE";
    public static final String PREF_KEY_THEME = "PREF_KEY_THEME";

    public static final int SORT_MODE_ALPHABETICALLY = 0;
    public static final int SORT_MODE_DATE = 1;
    public static final int SORT_MODE_PRIORITY = 2;
    public static final int SORT_MODE_DUE = 3;

    /**
     * Positions of the notification time choices; getNotificationTimeInMinute turns each one into
     * minutes.
     */
    public static final int NOTIFY_POS_NONE = 0;
    public static final int NOTIFY_POS_1_MIN = 1;
    public static final int NOTIFY_POS_30_MIN = 2;
    public static final int NOTIFY_POS_1_HOUR = 3;
    public static final int NOTIFY_POS_6_HOUR = 4;
    public static final int NOTIFY_POS_12_HOUR = 5;
    public static final int NOTIFY_POS_1_DAY = 6;
    public static final int NOTIFY_POS_2_DAY = 7;
    public static final int NOTIFY_POS_3_DAY = 8;
    public static final int NOTIFY_POS_1_WEEK = 9;

    public static final int WIDGET_COLOR_WHITE = 0xFFFFFFFF;
    public static final int WIDGET_COLOR_BLACK = 0xFF000000;
    public static final int WIDGET_COLOR_LIGHT_BLUE = 0xFFBEEFFF;
    public static final int WIDGET_COLOR_LIGHT_PINK = 0xFFFFE0E3;
    public static final int WIDGET_COLOR_LIGHT_GRAY = 0xFFD7D7D7;
    public static final int WIDGET_COLOR_LIGHT_GREEN = 0xFFD6FFC2;
    public static final int WIDGET_COLOR_LIGHT_YELLOW = 0xFFF5FFBA;

    /**
     * Indexed by the stored theme value, so the preference must hold "0" to "2".
     */
    public static final int THEME_ARRAY[] = {
            R.style.LightTheme,
            R.style.DarkTheme,
            R.style.NoteTheme,
    };

    public static int getSortMode(Context context) {
        // Falls back to SORT_MODE_DATE when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_SORT_MODE, SORT_MODE_DATE);
    }

    public static void setSortMode(Context context, int mode) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(PREF_KEY_SORT_MODE, mode);
        // commit writes synchronously, so a following getSortMode sees the new mode.
        editor.commit();
    }

    public static int getAppTheme(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String themeName = sharedPref.getString(PREF_KEY_THEME, String.valueOf(0));
        // A missing key gives "0" and so LightTheme; a non-numeric string throws
        // NumberFormatException, and an index past the array throws
        // ArrayIndexOutOfBoundsException.
        int theme = Integer.parseInt(themeName);
        return THEME_ARRAY[theme];
    }

    // colorScheme is an index from 0 to 6 into the widget colors
    // opacity value from 0 to 100
    public static int getWidgetColor(int colorScheme, int opacity) {
        int color = 0;


        // Indexes outside 0 to 6 leave color at 0.
        switch (colorScheme) {
            case 0:
                color = WIDGET_COLOR_WHITE;
                break;

            case 1:
                color = WIDGET_COLOR_BLACK;
                break;

            case 2:
                color = WIDGET_COLOR_LIGHT_BLUE;
                break;

            case 3:
                color = WIDGET_COLOR_LIGHT_PINK;
                break;

            case 4:
                color = WIDGET_COLOR_LIGHT_GRAY;
                break;

            case 5:
                color = WIDGET_COLOR_LIGHT_GREEN;
                break;

            case 6:
                color = WIDGET_COLOR_LIGHT_YELLOW;
                break;
        }

        // Opacity 0 skips this step and keeps full alpha 0xFF. For any other opacity, every listed
        // color has alpha 0xFF, so adding 0x01000000 carries out of the int and clears alpha. The
        // computed value then becomes the new alpha byte: opacity 50 gives 50*255/100 = 127 in
        // integer math, turning white into 0x7FFFFFFF, and opacity 100 gives alpha 0.
        if (opacity > 0) {
            float precentage = (100 - opacity) * 255 / 100;
            int alphaColor = color + 0x01000000;
            color = alphaColor + (((int) precentage) << 24);
        }
        return color;
    }

    public static int getNotificationTimeInMinute(int timePositionOfNotification) {
        // Unknown positions and NOTIFY_POS_NONE return 0; for example NOTIFY_POS_2_DAY gives 1440
        // * 2 = 2880 minutes.
        int offSet = 0;
        switch (timePositionOfNotification) {
            case NOTIFY_POS_1_MIN:
                offSet = 1;
                break;

            case NOTIFY_POS_30_MIN:
                offSet = 30;
                break;

            case NOTIFY_POS_1_HOUR:
                offSet = 60;
                break;

            case NOTIFY_POS_6_HOUR:
                offSet = 360;
                break;

            case NOTIFY_POS_12_HOUR:
                offSet = 720;
                break;

            case NOTIFY_POS_1_DAY:
                offSet = 1440;
                break;

            case NOTIFY_POS_2_DAY:
                offSet = 1440 * 2;
                break;

            case NOTIFY_POS_3_DAY:
                offSet = 1440 * 3;
                break;

            case NOTIFY_POS_1_WEEK:
                offSet = 1440 * 7;
                break;

        }
        return offSet;
    }

    public static int getPriorityColor(int priority) {
        // Priorities outside 0 to 2 return 0, a fully transparent color.
        int color = 0;
        switch (priority) {
            case 0:
                color = 0xFFFF4C59;
                break;
            case 1:
                color = 0xFFFFCC01; // yellow
                break;
            case 2:
                color = 0xFF13BD00; //Green
                break;
        }

        return color;
    }
}
