/*
 * Platform-layer tests, each with a fresh UnityPlayerNativeActivity. They cover role checking with
 * the qkfx dialog, the close button reaching the exit notifier, and the thread pool running tasks
 * off the caller's thread. role and values convert between the seven fields, in declaration order,
 * and a list, so whole roles compare as lists.
 */
package com.telmeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.lanmerix.lzsg.UnityPlayerNativeActivity;
import com.qk.plugin.qkfx.AlertDialog;
import com.qk.plugin.qkfx.AlertDialogLayout;
import com.telmeno.entity.GameRoleInfo;
import com.telmeno.utility.ThreadPoolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity.
     */
    private final Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();

    private static GameRoleInfo role(String... values) {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID(values[0]);
        role.setServerName(values[1]);
        role.setGameRoleName(values[2]);
        role.setGameRoleID(values[3]);
        role.setGameBalance(values[4]);
        role.setVipLevel(values[5]);
        role.setGameRoleLevel(values[6]);
        return role;
    }

    private static List<String> values(GameRoleInfo role) {
        return Arrays.asList(role.getServerID(), role.getServerName(), role.getGameRoleName(), role.getGameRoleID(),
                role.getGameBalance(), role.getVipLevel(), role.getGameRoleLevel());
    }

    @Test
    public void setGameRoleChecksTheRoleAndShowsTheQkfxDialog() {
        GameRoleInfo empty = role("abc", "null", "", null, "-5", "NULL", null);
        Platform.getInstance().setGameRoleInfo(game, empty);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        // A non-cancelable dialog cannot be dismissed with the back key or an outside touch.
        assertFalse(shadowOf(dialog).isCancelable());
        // Traced through the check: "abc" became "9999", "null" and "" became "undefine", a null
        // ID became "1", and "-5", "NULL" and a null level became "0", all in the caller's own
        // object.
        assertEquals(Arrays.asList("9999", "undefine", "undefine", "1", "0", "0", "0"), values(empty));

        List<String> real = Arrays.asList("12", "S12", "Hero", "42", "300", "3", "60");
        GameRoleInfo given = role(real.toArray(new String[0]));
        Platform.getInstance().setGameRoleInfo(game, given);
        // Valid values pass through unchanged.
        assertEquals(real, values(given));
    }

    @Test
    public void closeButtonReachesTheExitNotifier() {
        final int[] exits = {0};
        Platform.getInstance().setExitNotifier(() -> exits[0]++);
        // An all-null role passes the check, so the dialog still opens.
        Platform.getInstance().setGameRoleInfo(game, new GameRoleInfo());
        ShadowDialog.getLatestDialog().findViewById(10004).performClick();
        // One click calls the notifier once.
        assertEquals(1, exits[0]);

        // The form built on a layout does nothing without a notifier.
        Platform.getInstance().setExitNotifier(null);
        // Built straight from a layout with no notifier set, the close click neither dismisses the
        // dialog nor finishes the activity.
        AlertDialog dialog = new AlertDialog(new AlertDialogLayout(game));
        dialog.show();
        dialog.findViewById(10004).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void threadPoolRunsTasksOffTheCallingThread() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(3);
        final Set<Thread> threads = ConcurrentHashMap.newKeySet();
        for (int i = 0; i < 3; i++) {
            ThreadPoolManager.getInstance().execute(() -> {
                threads.add(Thread.currentThread());
                done.countDown();
            });
        }
        // Waits up to 5 s for all three tasks.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // None of the tasks ran on the thread that submitted them.
        assertFalse(threads.contains(Thread.currentThread()));
    }
}
