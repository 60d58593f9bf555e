/*
 * Smaller app model used for the rows of TargetAppsAdapter: it pairs an AppEntity with the app's
 * label and a selection flag. The title is set once, in the two-argument constructor, from the
 * package manager label of the entity's package. The icon is looked up on every call from the
 * stored context and the entity's package. The no-argument constructor leaves context and entity
 * null, so getAppIcon needs the two-argument form.
 */
package com.privenex.boostify.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.boostify.db.AppEntity;
import com.privenex.taflib.helpers.PackageHelper;

public class TargetAppEntry
{
    AppEntity          mAppEntity;
    private String mAppTitle;

    private boolean mSelected;

    private Context mContext;


    public TargetAppEntry () {
        init();
    }


    public TargetAppEntry(Context ctx, AppEntity appEntry) {
        init();

        mContext = ctx;
        mAppEntity = appEntry;
        // The label is read once here; later changes to the entity through setEntity do not update
        // the title.
        mAppTitle = PackageHelper.getAppLabel(ctx, appEntry.getPackage());
    }

    private void init(){

        mSelected = false;
        mAppTitle = "";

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
        // Fetched on every call rather than cached, so each bind of a row does a package lookup.
        return PackageHelper.getAppIcon(mContext, mAppEntity.getPackage());
    }


    public void setSelected(boolean selected) {
       mSelected = selected;
    }


    public boolean getSelected() {
        return mSelected;
    }



}
