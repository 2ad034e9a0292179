/*
 * Robolectric tests of the Unity-facing helpers. AndroidNotificator must schedule wake-up alarms
 * at the exact time given, repeating by its fifth argument and keyed by its sixth, post the
 * notification when an alarm fires, and clear every notification. ReadAsset must return an asset's
 * bytes unchanged once given the AssetManager.
 */
package com.teltanex.unityplugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lanmerix.lzsg.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest {
    private final Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

    @Test
    public void notificationIsScheduledPostedAndCleared() {
        long at = System.currentTimeMillis() + 60000;
        AndroidNotificator.ShowNotification("lzsg", "Daily", "Come back", at, 1, 1);
        AndroidNotificator.ShowNotification("lzsg", "Weekly", "Event", at, 2, 2);
        AndroidNotificator.ShowNotification("lzsg", "Once", "Gift", at, 0, 3);
        // A negative trigger time is rejected with IllegalArgumentException and schedules nothing,
        // as the count of 3 below shows.
        assertThrows(IllegalArgumentException.class, () -> AndroidNotificator.ShowNotification("lzsg", "t", "c", -1, 0, 4));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());
        long[] intervals = new long[3];
        ShadowAlarmManager.ScheduledAlarm once = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(at, alarm.triggerAtTime);
            int id = shadowOf(alarm.operation).getRequestCode();
            // Request codes 1 to 3 index the array, so repeat kind 1 gives a day, kind 2 gives
            // seven days, and kind 0 gives an interval of 0, meaning no repeat.
            intervals[id - 1] = alarm.interval;
            once = id == 3 ? alarm : once;
        }
        assertArrayEquals(new long[]{AlarmManager.INTERVAL_DAY, 7 * AlarmManager.INTERVAL_DAY, 0}, intervals);

        alarms.fireAlarm(once);
        // Idling lets the fired alarm's receiver post the notification.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the sixth argument, here 3.
        Notification posted = shadowOf(manager).getNotification(3);
        assertEquals("Once", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gift", posted.extras.getString(Notification.EXTRA_TEXT));

        AndroidNotificator.ClearNotification();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void readAssetReturnsTheAssetAsStored() throws Exception {
        ReadAsset reader = new ReadAsset();
        reader.nativeSetAssetManager(game.getAssets());

        InputStream stored = game.getAssets().open("telmeno_config.properties");
        // The helper's result is compared with a direct read of the same asset.
        assertArrayEquals(stored.readAllBytes(), reader.fileRead("telmeno_config.properties"));
        stored.close();
    }
}
