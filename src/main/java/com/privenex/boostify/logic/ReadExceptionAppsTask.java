/*
 * Loads the exception list from ExceptionAppDB on a background thread and, as a side effect,
 * deletes entries whose package is no longer installed. A package is returned only if its category
 * of user app, system service or system app is enabled in settings. The filtered list goes to the
 * listener on the main thread.
 */
package com.privenex.boostify.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.boostify.App;
import com.privenex.boostify.db.AppEntity;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class ReadExceptionAppsTask extends AsyncTask<Void, Void, List<String>> {
	public static String TAG = ReadExceptionAppsTask.class.getSimpleName();
	Handler mHandler;
	Listener mListener;


	public ReadExceptionAppsTask(Handler h) {
        mHandler = h;

    }

	public void setListener(Listener l){
        mListener=l;
    }

	
    @Override
    protected List<String> doInBackground(Void... params) {
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());

        List<String> result = new ArrayList<String>();
        List<AppEntity> dbItems =ExceptionAppDB.getAll();
        // The three settings are read once before the loop, so all entries are judged against the
        // same settings.
        boolean closeDUserApps = SettingsHelper.i().getCloseUserApps();
		boolean closeSystemApps = SettingsHelper.i().getCloseSystemApps();
		boolean closeSystemService = SettingsHelper.i().getCloseSystemServices();

        for(AppEntity item : dbItems){
            // Remove apps that are no longer installed from the exception list
            if(!PackageHelper.isPackageInstalled(App.getContext(), item.getPackage())){
                // The row is removed from the database itself, not only left out of the result.
                ExceptionAppDB.delete(item.getPackage());
                continue;
            }

            // A package is dropped as soon as any category check matches with its setting off. For
            // example, with system apps disabled, a system-app package is skipped even when user
            // apps are enabled.
            if(!closeDUserApps && SystemUtil.isUser(item.getPackage())) continue;
            if(!closeSystemService && SystemUtil.isSystemService(item.getPackage())) continue;
            if(!closeSystemApps && SystemUtil.isSystemApp(item.getPackage())) continue;

            result.add(item.getPackage());
        }

        return result;
    }

	@Override
	protected void onPostExecute(List<String> result) {
        // Unlike ReadAppsTask, this callback fires even for an empty list, since result is never
        // null here.
        if(mListener!=null){
            mListener. onReadExceptionAppsCompleted(result);
        }
	}

	public interface Listener {
		void onReadExceptionAppsCompleted(List<String> apps);
	}

}
