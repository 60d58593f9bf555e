/*
 * Model for one app: it combines a package name, an optional database AppEntity, a title, a size
 * in bytes and a selection flag. Every constructor first runs init for defaults and the App-wide
 * context, then fills fields from the entity or the package name. Package name and icon prefer the
 * entity and fall back to the installed package. Install and uninstall times are epoch
 * milliseconds, formatted as dd/MM/yyyy in the default time zone.
 */
package com.privenex.boostify.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.privenex.boostify.App;
import com.privenex.boostify.db.AppEntity;
import com.privenex.taflib.helpers.PackageHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppInfo
{
    String          mPackage;
    AppEntity mAppEntity;
    private String mAppTitle;

    private boolean mSelected;

    private Context mContext;

    long mSize;



    public AppInfo () {
        init();
    }

    /**
     * mPackage stays empty here; the package is read from the entity. A null entity title is
     * replaced by the installed app's label.
     */
    public AppInfo(AppEntity appEntry) {
        init();
        mAppEntity = appEntry;

        if (appEntry.getTitle() == null) {
            mAppTitle = PackageHelper.getAppLabel(mContext, appEntry.getPackage());
        }
        else
            mAppTitle = appEntry.getTitle();
    }


    /**
     * The title is looked up from the package manager once, here, and not refreshed later.
     */
    public AppInfo(String pkg) {
        init();
        mPackage = pkg;
        mAppTitle = PackageHelper.getAppLabel(App.getContext(), pkg);

    }

    /**
     * Delegates to the package constructor, then sets the size, e.g. AppInfo(pkg, 2048) keeps 2048
     * bytes.
     */
    public AppInfo(String pkg, long size) {
        this(pkg);
        mSize = size;

    }




    /**
     * Resets every field, so a constructor that calls it first only needs to set what differs.
     */
    private void init(){
        mContext = App.getContext();
        mSelected = false;
        mAppTitle = "";
        mPackage = "";
        mSize = 0;
    }

    public String getPackageName()
    {

        // The entity's package wins whenever it is set; otherwise the package passed to a
        // constructor is used.
        if (mAppEntity != null && mAppEntity.getPackage() != null) {
            return mAppEntity.getPackage();
        }

        return mPackage;
    }


    public void setSize(long size) {
       mSize = size;
    }

    public long getSize() {
        return mSize;
    }

    public String getFormattedSize()

    {
       // Gives a readable size, e.g. 1536 bytes becomes about 1.5 kB; the unit base depends on the
       // platform's Formatter.
       return  Formatter.formatFileSize(mContext, mSize);
    }

    public long getUninstallDate()
    {
        // Zero means no entity, and so no recorded uninstall.
        if (mAppEntity != null)
             return mAppEntity.getUninstallDate();


        return 0;
    }

    public String getFormattedUninstallDate()
    {

        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendar = Calendar.getInstance();
        // Reads the entity directly, so an entity must be set before this is called.
        calendar.setTimeInMillis(mAppEntity.getUninstallDate());

        String dateString = formatter.format(calendar.getTime());
        return dateString;
    }




    public void setEntity(AppEntity appEntity) {
        mAppEntity = appEntity;
    }


    public AppEntity getEntity()
    {
        return mAppEntity;
    }


    public String getAppTitle()
    {
       return mAppTitle;
    }


    public Drawable getAppIcon()
    {
        // The entity's stored icon comes first; if it is missing or null, the installed package's
        // icon is used.
        Drawable icon = null;
        if (mAppEntity != null) {
            icon = mAppEntity.getIcon();
        }

        // Fall back to the installed package icon
        if (icon == null)
        {
            icon = PackageHelper.getAppIcon(mContext, getPackageName());
        }

      return icon;
    }


    public void setSelected(boolean selected) {
       mSelected = selected;
    }


    public boolean getSelected() {
        return mSelected;
    }



    public long getInstallDate(){

        // Uses the mPackage field, not getPackageName, so only the package given to a constructor
        // is looked up.
        return PackageHelper.getAppFirstInstallTime(mContext, mPackage);
    }


    public String getInstallDateFormatted()
    {

        long installDate = 0;
        installDate = PackageHelper.getAppFirstInstallTime(mContext, mPackage);


        // For example, an install time of 0 formats as 01/01/1970 when the default time zone is
        // UTC.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(installDate);

        String dateString = formatter.format(calendar.getTime());
        return dateString;
    }

}
