/*
 * Builds the app's low-priority ongoing notification and wraps the NotificationManager calls that
 * post and cancel notifications. createNotificationBuilder makes sure the notification channel
 * exists on Android O and later. It then sets a tap action that opens MainActivity, the app name
 * as the title, the launcher icon and the accent color. Both build methods go through that
 * builder; callers post the result with updateNotification and remove it with cancelNotification
 * or cancelAll.
 */
package com.privenex.boostify.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privenex.boostify.App;
import com.privenex.boostify.MainActivity;
import com.privenex.boostify.R;
import com.privenex.taflib.helpers.LogHelper;

public class NotificationUtil {


	public static String TAG = "NotificationUtil";


	/**
	 * The id that cancelNotification() without arguments removes.
	 */
	public static final int NOTIFICATION_ID = 10;


	/**
	 * The PendingIntent below uses REQUEST_CODE_BASE + 2; pending intents with the same request
	 * code and intent are treated as the same one.
	 */
	static int REQUEST_CODE_BASE = 1000;

	/**
	 * Once a channel with this id exists, its settings belong to the system, so changes to the
	 * settings in createChannel reach only devices where the channel has not been created yet.
	 */
	private static final String CHANNEL_ID = "my_channel_01";

	public static Notification buildNotification() {
		return createNotificationBuilder(true).build();
	}

	public static Notification buildEmptyNotification() {
		return createNotificationBuilder(false).build();
	}

	/**
	 * Removes every notification this app has posted, not only NOTIFICATION_ID.
	 */
	public static void cancelAll() {
		NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService
			(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}


	/**
	 * Called only on O and later, because NotificationChannel does not exist on earlier versions.
	 */
	private static void createChannel(){
		Context context = App.getContext();
        // Look up the existing notification channel
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);

		// If the channel does not exist, create it
		if (mChannel != null) return;

		// Create the channel
		CharSequence name = context.getResources().getString(R.string.app_name);
		// The lowest importance; like the badge, light and vibration settings below, it applies
		// only when the channel is first created.
		int importance = NotificationManager.IMPORTANCE_MIN;
		mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
		// Configure the channel
		mChannel.setShowBadge(false);
		mChannel.enableLights(false);
		mChannel.enableVibration(false);

		// Register the channel
		mNotificationManager.createNotificationChannel(mChannel);

    }

	private static NotificationCompat.Builder createNotificationBuilder(boolean setActions) {
              
        
		Context context =  App.getContext();
      
       
		// Stays null if any step in the try block throws; the exception is logged and null is
		// returned.
		NotificationCompat.Builder notificationBuilder = null;
		try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              createChannel();
            }
            
			Intent i = new Intent(App.getContext(), MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of the stack and
			// hands it the intent, rather than opening a second copy.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and replaces its
            // extras with those of the new intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), REQUEST_CODE_BASE + 2,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
            
            
            notificationBuilder = new NotificationCompat.Builder(App.getContext()
                                                                , CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setContentTitle(App.getContext().getResources().getString(R.string.app_name))
   			 	.setColor(ContextCompat.getColor(context,(R.color.lightTheme_accent)))
                .setAutoCancel(false);
            
		} catch (Exception e) {
			LogHelper.logx(e);
		}
        return notificationBuilder;
	}

	public static void cancelNotification(int id) {
		NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService
			(Context.NOTIFICATION_SERVICE);
		
		notificationManager.cancel(id);
	}

	public static void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService
			(Context.NOTIFICATION_SERVICE);
		
		notificationManager.cancel(NOTIFICATION_ID);
	}

	public static void updateNotification(int id, Notification notification) {
		NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService
			(Context.NOTIFICATION_SERVICE);
		
		// Posting again with an id that is already shown replaces that notification in place.
		notificationManager.notify(id, notification);
	}



}
