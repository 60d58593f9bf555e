package com.privenex.taflib.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class GraphicsHelper {

    /**
     * null for a null drawable. A drawable without a size is drawn on 1x1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null)
            return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();

        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * MD5 of the icon's PNG, each byte in hex without a leading zero, as the stored hashes are
     * written. "" when there is no icon.
     */
    public static String getIconMd5(Drawable icon) {
        Bitmap bitmap = drawableToBitmap(icon);
        if (bitmap == null)
            return "";
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(stream.toByteArray()))
                hex.append(Integer.toHexString(b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            LogHelper.logx(e);
            return "";
        }
    }
}
