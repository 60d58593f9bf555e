/*
 * A mutable record for one app: row id, package name, uninstall time, title, and icon kept as PNG
 * bytes. An icon can be set as raw bytes, or as a Drawable that is drawn to a bitmap and
 * PNG-encoded. getIcon decodes the stored bytes into a new Drawable on each call. clone makes a
 * shallow copy, so a clone shares its icon byte array with the original.
 */
package com.privenex.boostify.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privenex.boostify.App;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.io.ByteArrayOutputStream;

public class AppEntity implements Cloneable {

    public static String TAG = "AppEntity";

    private int mId;
    private String mPackage;
    private long mUninstallDate;
    private String mTitle;
    private byte[] mIconData;

    public AppEntity() {
        init();
    }

    public AppEntity(String packageName) {
        init();
        mPackage = packageName;
    }


    private void init() {
        // The package starts as an empty string rather than null. The title and icon stay null
        // until set.
        mPackage = "";
    }


    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setPackage(String packageName) {
        mPackage = packageName;
    }

    public String getPackage() {
        return mPackage;
    }

    public void setUninstallDate(long date){
        mUninstallDate= date;
    }
    public long getUninstallDate(){
        return mUninstallDate;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(byte[] icon) {
        mIconData = icon;
    }

    public void setIcon(Drawable icon) {

        Bitmap bitmap = GraphicsHelper.drawableToBitmap(icon);
        // When the drawable yields no bitmap, the earlier icon bytes are left as they are. PNG is
        // lossless, so the quality value 100 has no effect.
        if(bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            mIconData = stream.toByteArray();
        }

    }

    public byte[] getIconBytes() {
        return mIconData;
    }

    public Drawable getIcon() {
        Drawable icon = null;
        // Returns null when no icon bytes are stored.
        if( mIconData != null){
            icon = new BitmapDrawable(App.getContext().getResources(), BitmapFactory.decodeByteArray(mIconData, 0, mIconData.length));
        }
        return icon;
    }

    @Override
    public AppEntity clone() {
        // This is a field-by-field copy. If it fails, the error is logged and this same object is
        // returned instead of a copy.
        try {
            return (AppEntity) super.clone();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return this;
    }

}
