/*
 * Manual driver that prints what each step produces instead of asserting. It launches through the
 * manifest's launcher intent, grants whatever the splash asks for, waits out its three seconds,
 * then opens the screen the splash starts. Each later part runs only when its property is set:
 * role.name for the role dialog, notify.title for a notification, asset for an asset read, and
 * apk.url for an update download. The parts run in that order on the same game activity.
 */
package com.lanmerix.lzsg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.teltanex.unityplugins.AndroidNotificator;
import com.teltanex.unityplugins.ReadAsset;
import com.telmeno.Platform;
import com.telmeno.entity.GameRoleInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * Starts the app as Android's launcher would, then does on the game screen what the game's Unity
 * scripts would, with values from -D properties. Run it with: mvn -B test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanmerix.lzsg");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("screen: " + splash.getClass().getName());

        // The permissions are read back from what the splash actually requested, so the grant
        // matches whatever it asks.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("asks for: " + Arrays.toString(asked));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Reuses StartTest's helper to deliver the answer the system would give.
        StartTest.answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        // Advancing the main looper's clock by 3 s lets the splash's delayed start fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is taken from the started intent, so whichever screen the splash chose is
        // built.
        Activity game = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        System.out.println("screen: " + game.getClass().getName() + " (splash finished: " + splash.isFinishing() + ")");

        if (System.getProperty("role.name") != null) {
            // The notifier is set before the role so that the close click below reaches it.
            Platform.getInstance().setExitNotifier(() -> System.out.println("exit notifier: onSuccess"));
            GameRoleInfo role = new GameRoleInfo();
            role.setGameRoleName(System.getProperty("role.name"));
            role.setServerID(System.getProperty("role.server"));
            role.setGameRoleLevel(System.getProperty("role.level"));
            // The check rewrites missing or bad fields in place, so the printout shows the values
            // the plug-in got; for example, a missing level prints 0.
            Platform.getInstance().setGameRoleInfo(game, role);
            System.out.println("role: server " + role.getServerID() + " " + role.getServerName() + ", name " + role.getGameRoleName()
                    + ", id " + role.getGameRoleID() + ", balance " + role.getGameBalance() + ", vip " + role.getVipLevel()
                    + ", level " + role.getGameRoleLevel());
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("dialog: " + dialog.getClass().getName() + ", showing " + dialog.isShowing() + ", cancelable "
                    + shadowOf(dialog).isCancelable());
            // 10004 is the id AlertDialogLayout gives its close button.
            TextView close = dialog.findViewById(10004);
            System.out.println("press: " + close.getText());
            close.performClick();
        }

        if (System.getProperty("notify.title") != null) {
            // Trigger one minute ahead, with repeat kind 0 (once) and id 1, which becomes the
            // notification's id.
            AndroidNotificator.ShowNotification("lzsg", System.getProperty("notify.title"), System.getProperty("notify.text"),
                    System.currentTimeMillis() + 60000, 0, 1);
            ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
            // Fires the alarm now instead of waiting a minute; idling then lets the notification
            // be posted.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            System.out.println("notification 1: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + posted.extras.getString(Notification.EXTRA_TEXT));
        }

        if (System.getProperty("asset") != null) {
            ReadAsset reader = new ReadAsset();
            // The reader needs the AssetManager before fileRead can find anything.
            reader.nativeSetAssetManager(game.getAssets());
            System.out.println("asset " + System.getProperty("asset") + ": " + reader.fileRead(System.getProperty("asset")).length + " bytes");
        }

        if (System.getProperty("apk.url") != null) {
            // Earlier started activities are cleared so that the next one read below can only be
            // the install intent.
            shadowOf(game).clearNextStartedActivities();
            ApkUpdateManager.getInstance().Init(game);
            ApkUpdateManager.getInstance().downloadApk(System.getProperty("apk.url"));
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            // No notice appears when the URL is not an http URL of an .apk file.
            if (notice == null) {
                System.out.println("update: no dialog (not an http URL of an .apk)");
                return;
            }
            System.out.println("dialog: " + shadowOf(notice).getTitle() + " / " + shadowOf(notice).getMessage());
            System.out.println("press: " + notice.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Waits up to about 30 s for a completion, rejection or failure text.
            String done = ApkUpdateManagerTest.awaitDownload();
            System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + " / " + done);
            Intent install = shadowOf(game).getNextStartedActivity();
            // A failed download or a rejected package leaves no install intent.
            System.out.println(install != null ? "install: " + install : "update: not installed");
        }
    }
}
