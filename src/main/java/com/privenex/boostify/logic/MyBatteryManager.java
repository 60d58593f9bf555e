/*
 * Tracks the battery's charge percentage, temperature and charging state. start registers a
 * receiver for battery-change broadcasts. Each broadcast refreshes the three cached fields and,
 * while running, posts a callback through the supplied Handler, so the listener runs on that
 * handler's thread. The getters return a cached value once a broadcast has filled it; before that
 * they read the sticky battery intent directly and cache nothing. stop unregisters the receiver
 * and clears the listener, so the listener must be set again after a restart.
 */
package com.privenex.boostify.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.widget.TextView;

import com.privenex.boostify.App;
import com.privenex.taflib.helpers.LogHelper;

public class MyBatteryManager {

        private static String TAG = MyBatteryManager.class.getSimpleName();
        Context mContext;

        Handler mHandler;
        TextView mLogArea;
        /**
         * The three cached values stay null until the first broadcast arrives; null is what makes
         * each getter query the sticky intent instead.
         */
        Integer mBatteryLevel = null;
        Integer mTemperature = null;
        Boolean mCharging = null;



        BatteryListener mBatteryListener;
        BatteryManager mBatManager;

        public MyBatteryManager(Context context, Handler handler){
            mContext = context;
            mBatManager = (BatteryManager) App.getContext().getSystemService(Context.BATTERY_SERVICE);
            mHandler = handler;
        }

        /**
         * Keeps start and stop paired, so the receiver is registered at most once and unregistered
         * only while registered; unregistering a receiver that is not registered throws
         * IllegalArgumentException.
         */
        boolean mRunning = false;
        public void setlogArea(TextView logArea){
            mLogArea = logArea;
        }

        public void setBatteryListener(BatteryListener listener){
            mBatteryListener = listener;
        }

      public interface BatteryListener{
        void onBatteryChange();
      }

      long mLastBatteryEventTime = 0;

      public synchronized void start(){
        if(mRunning)return;

        mRunning = true;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current state
        // right away and fills the caches shortly after start.
        mContext.registerReceiver(mBatteryBroadcastReceiver, ifilter);
    }

    public synchronized void stop(){
        if(!mRunning)return;

        mRunning = false;
       // The listener is dropped here, so a later start gives no callbacks until
       // setBatteryListener is called again.
       mBatteryListener = null;
       mContext.unregisterReceiver(mBatteryBroadcastReceiver);
    }


    public int getBatteryLevel() {
        if(mBatteryLevel ==null){
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver only returns the current sticky intent and registers nothing, so
            // there is nothing to unregister afterwards.
            Intent intent = mContext.registerReceiver(null, intentFilter);
            // The raw level is scaled to a percentage and truncated by the int cast: level 45 with
            // scale 100 gives 45, and level 2 with scale 3 gives 66.
            return (int) ((float) (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
        }

        return mBatteryLevel;

      }

    public int getTemperature() {
        if(mTemperature ==null){
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = mContext.registerReceiver(null, intentFilter);
            // Integer division drops the tenths, so 356 becomes 35; a missing extra gives 0.
            int mTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)/10;
            return mTemperature;
        }

        return mTemperature;

      }

    public boolean isCharging() {
        if(mCharging ==null){
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent intent = mContext.registerReceiver(null, intentFilter);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
            // FULL also counts as charging, so a device plugged in at 100% reports true.
            return status == BatteryManager.BATTERY_STATUS_CHARGING  || status == BatteryManager.BATTERY_STATUS_FULL;
        }

        return mCharging;

      }


      private  BroadcastReceiver mBatteryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                LogHelper.log(TAG,"mBatteryBroadcastReceiver onReceive");

                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING  || status == BatteryManager.BATTERY_STATUS_FULL;
                mCharging = isCharging;

                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Same percentage formula as getBatteryLevel, so cached and uncached readings
                // agree.
                mBatteryLevel = (int) ((float) (level * 100) / scale);


                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                mTemperature = temp/10;


                notifyBatteryChangeListeners();
            }
        };

        /**
         * Two checks of mRunning: one before posting, and one inside the runnable when it runs, so
         * a callback queued just before stop() is not delivered.
         */
        private synchronized  void notifyBatteryChangeListeners(){


            if(!mRunning)return;

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if(!mRunning)return;

                    if(mBatteryListener!=null){
                        mBatteryListener.onBatteryChange();
                    }

                }
            });

        }


	
}
