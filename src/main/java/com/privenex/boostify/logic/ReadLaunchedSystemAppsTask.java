/*
 * Collects the running system services on a background thread, sorts them alphabetically and
 * passes the list to the listener on the main thread.
 */
package com.privenex.boostify.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.boostify.App;
import com.privenex.boostify.db.AppEntity;
import com.privenex.boostify.db.ExceptionAppDB;
import com.privenex.boostify.utils.Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ReadLaunchedSystemAppsTask extends AsyncTask<Void, Void, List<String>> {
	Handler mHandler;
	Listener mListener;

	int mParamCount = 0;
	public ReadLaunchedSystemAppsTask(Handler h) {
        mHandler = h;
    }

	public void setListener(Listener l){
        mListener=l;
    }

	
    @Override
    protected List<String> doInBackground(Void... params) {
        if (mHandler == null) mHandler = new Handler(Looper.getMainLooper());
		List<String> list = new ArrayList<String>();
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

		List<String> exceptionPackages = new ArrayList<>();
		for(AppEntity item : ExceptionAppDB.getAll()){
			exceptionPackages.add(item.getPackage());
		}

			
		// Sorting goes through the same Util.sortAppsAlpha that ReadAppsTask uses, so both lists
		// come in the same order.
		list.addAll(Util.sortAppsAlpha(SystemUtil.getRunningSystemServices(App.getContext())));
		// Records how many entries were found before the list is returned.
		mParamCount = list.size();

		return list;
	}

	@Override
	protected void onPostExecute(List<String> result) {

		// The callback runs even when the list is empty.
		if(mListener!=null){
		  mListener. onReadLaunchedAppsCompleted(result);
		}
	}

	public interface Listener {
		void onReadLaunchedAppsCompleted(List<String> apps);
	}

}
