/*
 * Connects the shared billing upgrader to this app. It checks the pro product, reads the saved
 * state from App.isPro(), and forwards changes to ProHelper.updateProState, which stores and
 * applies them.
 */
package com.privenex.boostify.pro;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.boostify.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.UpgraderBase;

public class Upgrader extends UpgraderBase {
    static String TAG = Upgrader.class.getSimpleName();


    public Upgrader(AppCompatActivity activity){
        super(activity, ProConfig.SKU_PRO);
        setEnabled(!App.FORCE_PRO);

    }

    @Override
    protected boolean getSavedProState(){
        return App.isPro();
    }

    @Override
    protected void updateProState(boolean isPro){
        LogHelper.log(TAG, "updateProState "+isPro);
        ProHelper.updateProState(isPro);
    }

}
