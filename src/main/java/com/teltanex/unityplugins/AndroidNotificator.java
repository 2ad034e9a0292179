/*
 * Schedules local notifications for a Unity game through AlarmManager and shows them when the
 * alarm fires. ShowNotification packs the title, content and id into a broadcast intent aimed at
 * this receiver, then sets a one-shot or repeating alarm. When the alarm fires, onReceive reads
 * those extras and posts a notification that opens the app's launch activity. The notify id links
 * the two halves: it is both the PendingIntent request code and the notification id.
 */
package com.teltanex.unityplugins;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidNotificator extends BroadcastReceiver {

	public static void ShowNotification(String appname, String title, String content, long timeInMillis, int repeatType, int notify) throws IllegalArgumentException {
		// timeInMillis is an absolute wall-clock time, because the alarms use RTC_WAKEUP.
		if (timeInMillis < 0) {
			throw new IllegalArgumentException("The param: timeInMillis < 0");
		}
		Activity activity = UnityPlayer.currentActivity;
		Log.i("ShowNotification", "notify:" + notify);
		Intent i = new Intent(activity, AndroidNotificator.class);
		i.putExtra("appname", appname);
		i.putExtra("title", title);
		i.putExtra("content", content);
		i.putExtra("notifyID", notify);
		i.setAction("TELTANEX_UNITY_NOTIFICATOR");
		// Using notify as the request code gives each id its own PendingIntent, and
		// FLAG_CANCEL_CURRENT discards an earlier one with the same id. Scheduling id 3 again
		// therefore replaces its pending alarm and extras.
		PendingIntent pi = PendingIntent.getBroadcast(activity, notify, i,PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		if (repeatType == 1) {
			// repeatType 1 repeats daily, 2 every seven days, and any other value fires once.
			am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY, pi);
		} else if (repeatType == 2) {
			// Seven days is INTERVAL_DAY * 7, which is 604800000 ms.
			am.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, AlarmManager.INTERVAL_DAY * 7, pi);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pi);
		}
	}
	/**
	 * Removes notifications this app has already posted; alarms set by ShowNotification stay
	 * scheduled and will post again.
	 */
	public static void ClearNotification() {
		Activity activity = UnityPlayer.currentActivity;
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo info;
		// The app info supplies the small icon; if it cannot be read, this alarm ends without a
		// notification.
		try {
			info = pm.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// A missing id falls back to 0.
		int notify =intent.getIntExtra("notifyID", 0);
		Log.i("AndroidNotification", "notify:" + notify);
		// Request code 0 and flags 0 make every notification share this launch PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(context, 0,context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
				0);

		Notification.Builder ab = new Notification.Builder(context);
		// The vibrate pattern waits 1000 ms, then vibrates for 1000 ms; the LED blinks green, 3000
		// ms on and 3000 ms off.
		ab.setContentIntent(pi)
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle(intent.getStringExtra("title"))
			.setContentText(intent.getStringExtra("content"))
			.setVibrate(new long[] { 1000, 1000 })
			.setSmallIcon(info.icon)
			.setLights(0xff00ff00, 3000, 3000);
		Notification nf = ab.build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under an id already shown replaces that notification instead of adding another.
		nm.notify(notify, nf);
	}
}
