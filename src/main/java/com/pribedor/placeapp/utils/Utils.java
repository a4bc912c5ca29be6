package com.pribedor.placeapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helpers shared by the screens and adapters.
 */
public class Utils {

    /**
     * Resolves a picked image or file to its path on the device.
     *
     * @return the path, null when the provider does not give one
     */
    public static String getPathFromGallery(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // A provider without a DATA column gives no path.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A plain background of the given colour with rounded corners of radius pixels.
     */
    public static Drawable createRoundedConerDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * A button background of the given colour that darkens while pressed.
     */
    public static Drawable generateStalistButton(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.7f;
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(Color.HSVToColor(Color.alpha(color), hsv)));
        drawable.addState(new int[]{}, new ColorDrawable(color));
        return drawable;
    }
}
