/*
 * Robolectric tests of start-up. They cover: the Application registering the configured plug-ins;
 * the launcher's splash asking for storage permissions and opening UnityPlayerNativeActivity after
 * a granted answer and three seconds; a refusal leading to a dialog that retries, opens settings
 * or quits; and the Unity screens showing their player. Permission answers are fed back by hand
 * because the request is queued as an activity started for a result and is never answered
 * automatically.
 */
package com.lanmerix.lzsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.telmeno.plugin.PluginManager;
import com.telmeno.plugin.PluginNode;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Both storage permissions must be among those the splash requests.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void applicationRegistersThePluginsOfItsConfig() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

        // Calling the manager directly skips Platform's role check, so a null role is fine; the
        // plug-in reads only the activity.
        PluginManager.getInstance().callPlugin(PluginNode.SET_GAME_ROLE, game, null);

        // A qkfx dialog shows that the class listed in the config was loaded and registered at
        // application start.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.qk.plugin.qkfx.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void splashEntersTheGameOnceGrantedAndEnded() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lanmerix.lzsg");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(STORAGE)));
        // The permission request appears as a started activity carrying the system's request
        // action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answerPermissions(splash, PackageManager.PERMISSION_GRANTED);
        // A granted answer asks nothing more; the game starts only once the timer ends.
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionAsksAgainOrOpensSettingsOrFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // "开启" where the system would no longer ask: the app's settings page, then a new check.
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        assertEquals("请开启游戏运行所需权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.lanmerix.lzsg", settings.intent.getDataString());
        // The splash uses 9990 as the request code for returning from settings.
        assertEquals(9990, settings.requestCode);
        // Coming back from settings with any result makes the splash check again, which queues the
        // request that the next answerPermissions reads.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        // "开启" where the system would ask: the request again.
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        // With the rationale flag set, the same button now requests again instead of opening
        // settings; the next answerPermissions consumes that request.
        for (String permission : STORAGE) {
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        press(AlertDialog.BUTTON_NEGATIVE);

        // "取消": the game does not start.
        answerPermissions(splash, PackageManager.PERMISSION_DENIED);
        // A refusal alone does not end the splash; only the positive button does.
        assertFalse(splash.isFinishing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAsksForThePermissionsThatItCannotCheck() {
        // A check that throws still ends in a request for both storage permissions.
        SplashActivity splash = Robolectric.buildActivity(UncheckedSplash.class).setup().get();

        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(STORAGE)));
    }

    // A device whose permission check throws.
    public static class UncheckedSplash extends SplashActivity {
        @Override
        public int checkPermission(String permission, int pid, int uid) {
            throw new SecurityException("no permission check");
        }
    }

    // Answers the last permission request as the system does when the player taps "allow" or refuses.
    static void answerPermissions(Activity activity, int result) {
        // Fails if no request is pending, so each call consumes exactly one queued request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        // Every requested permission gets the same result.
        Arrays.fill(results, result);
        // These extras are what Activity reads from the system's result to call
        // onRequestPermissionsResult.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameScreenShowsTheUnityPlayer() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        // Creating the screen registers it as UnityPlayer's current activity.
        assertSame(game, UnityPlayer.currentActivity);
        // The player is the first child of the content view.
        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
    }
}
