/*
 * Sets up each test the same way. The constructor clears the adapter's user and YSDK session,
 * resets YSDKApi and the anti-addiction flag, writes the channel config and registers notifiers
 * that add one line per callback to events. started() and loggedIn() then walk the host through a
 * game's first steps in order, and each returns the harness so the calls chain. The static helpers
 * drive Robolectric's main looper: press clicks a button and drains, and waitFor polls a condition
 * while background work finishes.
 */
package com.quicksdk.apiadapter.tencent;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.tencent.callback.YsdkAntiAddictListener;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;
import com.tencent.ysdk.api.YSDKApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** Plays the host for the tests: config, notifiers that record what they get, the game activity. */
class HostHarness {
    /**
     * A CopyOnWriteArrayList, because a notifier may add to it on another thread while the test
     * thread reads or clears it.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    /**
     * Null until started() runs.
     */
    Activity game;

    HostHarness() {
        // The adapters are single instances that outlive a test, so the previous test's user and
        // session are cleared first.
        UserAdapter.getInstance().letUserLogout();
        YSDKApi.reset();
        // This static flag would otherwise carry over from one test to the next.
        YsdkAntiAddictListener.mAntiAddictExecuteState = false;
        AppConfig config = AppConfig.getInstance();
        config.setConfigValue("quicksdk_channel_name", "tencent");
        config.setConfigValue("yyb_payType", "0");
        config.setConfigValue("channel_rate", "10");
        config.setConfigValue("channel_qq_appid", "1101");
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() { events.add("init success"); }
            // The trace is kept in the line so a test can match on the failure detail.
            public void onFailed(String message, String trace) { events.add("init failed " + message + "|" + trace); }
        }).setExitNotifier(new ExitNotifier() {
            public void onSuccess() { events.add("exit success"); }
            public void onFailed(String message, String trace) { events.add("exit failed " + message); }
        }).setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo userInfo) { events.add("login " + userInfo.getUID()); }
            public void onCancel() { events.add("login cancel"); }
        }).setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() { events.add("logout success"); }
        }).setPayNotifier(new PayNotifier() {
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                events.add("pay success " + sdkOrderID + " " + cpOrderID + " " + extrasParams);
            }
            public void onCancel(String cpOrderID) { events.add("pay cancel " + cpOrderID); }
            public void onFailed(String cpOrderID, String message, String trace) {
                events.add("pay failed " + cpOrderID + " " + message + " " + trace);
            }
        });
    }

    /** Application start, the game activity with its lifecycle forwarded, and SDK init. */
    HostHarness started() {
        ActivityAdapter.getInstance().onApplicationInit(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityAdapter.getInstance().onCreate(game);
        // Only onCreate and onResume are forwarded here; onStart, which the example calls, is
        // skipped.
        ActivityAdapter.getInstance().onResume(game);
        SdkAdapter.getInstance().init(game);
        return this;
    }

    /** Logs in with QQ through the log-in view, as the player would. */
    HostHarness loggedIn() {
        UserAdapter.getInstance().login(game);
        idle();
        // BUTTON_POSITIVE is the QQ button. events is cleared afterwards, so callers see only what
        // happens after the log-in.
        press(DialogInterface.BUTTON_POSITIVE);
        events.clear();
        return this;
    }

    /** Presses a button of the latest dialog. */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Draining after the click lets work posted by the button's listener run before the caller
        // checks anything.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while background tasks finish. */
    static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The deadline is wall-clock time. The condition is tested right after each idle, so a
        // condition that already holds returns without sleeping.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only once the deadline has passed; the JUnit failure message names the timeout.
        fail("condition not reached in " + timeoutMillis + " ms");
    }

    void waitForEvent(String event) throws Exception {
        // Waits up to five seconds for an exact event line, such as "logout success".
        waitFor(() -> events.contains(event), 5000);
    }
}
