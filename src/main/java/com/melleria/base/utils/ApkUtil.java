/*
 * Reads the app's label and icon from the package manager, and turns any failure into a logged
 * fallback value instead of an exception.
 */
package com.melleria.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pellarix.framework.log.MLog;

public class ApkUtil {

    /**
     * The app's label, "" when it cannot be read.
     */
    public static String getAppName(Context context) {
        try {
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            MLog.e(e);
            return "";
        }
    }

    /**
     * The app's icon as a bitmap, null when it cannot be read.
     */
    public static Bitmap getBitmap(Context context) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
            // A bitmap-backed icon is returned as its own bitmap, without drawing.
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            // Drawables with no intrinsic size report -1, and createBitmap throws on a size of 0
            // or less, so max(…, 1) turns -1 into 1 and gives a 1x1 bitmap.
            int width = Math.max(icon.getIntrinsicWidth(), 1);
            int height = Math.max(icon.getIntrinsicHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must be set before draw, or the drawable paints into whatever bounds it
            // already has.
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }
    }
}
