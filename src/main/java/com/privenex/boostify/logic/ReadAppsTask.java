/*
 * Builds, on a background thread, the list of installed packages the app will act on. The three
 * settings flags choose which groups are collected: user apps, system apps and system services.
 * Each group is sorted alphabetically and appended in that order; packages in the exception
 * database are then removed, and uninstalled ones are skipped. onPostExecute hands the resulting
 * AppInfo list to the listener on the main thread.
 */
package com.privenex.boostify.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.boostify.App;
import com.privenex.boostify.db.AppEntity;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.model.AppInfo;
import com.privenex.boostify.prefs.SettingsHelper;
import com.privenex.boostify.utils.Util;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReadAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {
	public static String TAG = ReadAppsTask.class.getSimpleName();
	Handler mHandler;
	Listener mListener;

	int mParamCount = 0;
	List<AppInfo> entries;
	List<String> apps;
	public ReadAppsTask(Handler h) {
        mHandler = h;
        apps = new ArrayList<String>();
		entries= new ArrayList<AppInfo>();
    }

	public void setListener(Listener l){
        mListener=l;
    }

	@Override
    protected List<AppInfo> doInBackground(Void... params) {
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
		LinkedHashMap<String, String> mapSysApps = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> mapUserApps = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> mapSysService = new LinkedHashMap<String, String>();

		List<String> exceptionPackages = new ArrayList<>();
		// Read before the app scan, so the exception list is a snapshot taken when the task
		// starts.
		for(AppEntity item : ExceptionAppDB.getAll()){
			exceptionPackages.add(item.getPackage());
		}

			// A group whose setting is off gets null instead of its map, so that local map stays
			// empty and adds nothing below.
			SystemUtil.getAppsWithLabels(App.getContext(), null
					, (SettingsHelper.i().getCloseUserApps()) ?mapUserApps : null
					, null
					, (SettingsHelper.i().getCloseSystemApps()) ?mapSysApps : null
					, null
					, (SettingsHelper.i().getCloseSystemServices()) ? mapSysService : null
			);

			
	
			// Order matters: user apps come first, then system apps, then system services, each
			// group sorted on its own.
			apps.addAll(Util.sortAppsAlpha(mapUserApps));

			apps.addAll(Util.sortAppsAlpha(mapSysApps));

			apps.addAll(Util.sortAppsAlpha(mapSysService));
		
		for(String item : exceptionPackages){
			// List.remove(Object) deletes only the first match, so a package collected in two
			// groups keeps its second copy.
			apps.remove(item);
		}

		for(String pck : apps){
		    // Skip apps that are no longer installed
			if(!PackageHelper.isPackageInstalled(App.getContext(), pck)){
				continue;
			}
			entries.add(new AppInfo(pck));
		}


		return entries;
	}

	@Override
	protected void onPostExecute(List<AppInfo> result) {

		// The result is never null from doInBackground; only a missing listener skips the
		// callback.
		if(result!=null && mListener!=null){
			mListener. onReadAppsCompleted(result);
		}
	}

	public interface Listener {

		void onReadAppsCompleted(List<AppInfo> apps);
	}

}
