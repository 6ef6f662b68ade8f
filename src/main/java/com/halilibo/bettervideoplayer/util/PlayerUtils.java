/*
 * Static helpers for a player UI that format play times, test color brightness, scale alpha, read
 * theme colors and drawables, and return the display width.
 */
package com.halilibo.bettervideoplayer.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.AttrRes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerUtils {

    /**
     * Each unit is a total, and the larger units are subtracted to get remainders. For example,
     * 3,725,000 ms gives 1 h, 62 min and 3725 s, printed as "01:02:05". Under an hour the minutes
     * are not capped, so 125,000 ms prints "02:05". A minus sign comes only from negativePrefix.
     */
    public static String formatTime(long milliseconds, boolean negativePrefix) {
        long hours   = TimeUnit.MILLISECONDS.toHours(milliseconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        if (hours > 0)
            return String.format(Locale.getDefault(), "%s%02d:%02d:%02d", negativePrefix ? "-" : "", hours, minutes - TimeUnit.HOURS.toMinutes(hours), seconds - TimeUnit.MINUTES.toSeconds(minutes));
        else
            return String.format(Locale.getDefault(), "%s%02d:%02d", negativePrefix ? "-" : "", minutes, seconds - TimeUnit.MINUTES.toSeconds(minutes));
    }


    /**
     * Weighted brightness of the RGB channels, from 0 to 1, with the alpha channel ignored. White
     * gives 1.0 and counts as light. Pure red gives 0.299 and counts as dark.
     */
    public static boolean isLightColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        double brightness = (0.299 * red + 0.587 * green + 0.114 * blue) / 255;
        return brightness >= 0.5d;
    }


    /**
     * Scales the color's existing alpha instead of replacing it. An opaque color with alpha 0.5
     * gets round(127.5) = 128.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round((float) Color.alpha(color) * alpha),
                Color.red(color), Color.green(color), Color.blue(color));
    }


    public static int getThemeColor(Context context, @AttrRes int attribute) {
        return getThemeColor(context, attribute, 0);
    }


    /**
     * The TypedArray is recycled in finally, so it is released even after the return value has
     * been read.
     */
    public static int getThemeColor(Context context, @AttrRes int attribute, int defaultColor) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }


    public static Drawable getThemeDrawable(Context context, @AttrRes int attribute) {
        return getThemeDrawable(context, attribute, null);
    }


    /**
     * The default is returned only when the theme yields no drawable. The public overload passes
     * null, so it returns null when the attribute does not resolve.
     */
    private static Drawable getThemeDrawable(Context context, @AttrRes int attribute, Drawable defaultDrawable) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        try {
            Drawable result = a.getDrawable(0);
            if (result == null && defaultDrawable != null)
                return defaultDrawable;
            return result;
        } finally {
            a.recycle();
        }
    }


    /**
     * Width in pixels from the resources' current display metrics.
     */
    public static int getDisplayWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
