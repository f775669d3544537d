package com.fennevia;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixmebex.dealndiscount.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Posts one test notification, opening the home (HomeActivity), shortly after the activity starts.
 */
public class DisplayNotifications extends Activity {

	private String TAG;
	private int count = 0;

	private Timer myTimer; // Timer class from the Java utiles Package and not
							// android.

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		count = 0; // Setting the count of timer to 0
		MyTimerTask myTask = new MyTimerTask();
		myTimer = new Timer();

		// myTimer.schedule(TimerTask,time delay from the call, timegap between
		// consecutive calls)
		myTimer.schedule(myTask, 0, 5 * 1000); // Second Parameter is time delay
												// from the call and third
												// parameter is the time gap
												// between calls...

	}

	// Posts a notification on each tick until the count reaches 1, then cancels the timer
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			Log.e("count ", " " + count);
			// With count 0 the notification is posted. The next tick, 5 s later, sees 1 and
			// cancels the timer, even if the activity has already finished.
			if (count == 1) { // Setting Total Number of tries to 1
				myTimer.cancel(); // Cancel the timer
				myTimer = null; // assign the Timer obj to null
			} else {
				generateNotification(getApplicationContext(),"This is My Notification");
			}
			count++;
		}
	}
	

	private void generateNotification(Context context, String message) {
		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();

		String appname = context.getResources().getString(R.string.app_name);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int currentapiVersion = Build.VERSION.SDK_INT;
		Intent notificationIntent = new Intent(context,HomeActivity.class);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);

		// Only the API 11+ branch finishes the activity. On older versions it stays open.
		if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
			Notification notification = new Notification(icon, message, 0);
			notification.setLatestEventInfo(context, appname, message,contentIntent);
			// Hide the notification after its selected
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// The id is the post time truncated to int, so separate posts get different ids and do
			// not replace each other.
			notificationManager.notify((int) when, notification);
		} 
		else {
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			Notification notification = builder.setContentIntent(contentIntent).setSmallIcon(icon).setTicker(appname)
					.setWhen(0).setAutoCancel(true)
					.setContentTitle(appname)
					.setContentText(message).build();
			notificationManager.notify((int) when, notification);
			finish();
		}
	}
	
	
	
}
