/*
 * Resolves a theme attribute against the context's current theme, following references, and
 * returns either its raw data, such as a color, or the resource id it points to.
 */
package com.galnovan.droidtodolist.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class ThemeStyleAttr {
    public static int getData(Context context, int resid) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // Stays 0 when the theme does not define the attribute.
        int color = 0;
        if (theme.resolveAttribute(resid, typedValue, true)) {
            color = typedValue.data;
        }
        return color;
    }

    public static int getResourceId(Context context, int resid) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        int resourceId = 0;
        if (theme.resolveAttribute(resid, typedValue, true)) {
            resourceId = typedValue.resourceId;
        }
        return resourceId;
    }
}
