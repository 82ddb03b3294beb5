/*
 * Covers the log-in side in two ways: calling the adapter as a game would, and feeding notices
 * straight into YSDKApi.userListener, the listener the adapter registered. Each case checks three
 * things together: the lines recorded by HostHarness's notifiers, what UserAdapter holds, and what
 * shows on screen, whether the QQ/WeChat view, a notice dialog or a toast. The helpers build
 * log-in and wake-up results with only the flag, message and platform set, so each flag's branch
 * runs on its own. Every test starts from a fresh HostHarness because the adapters and YSDKApi
 * keep state between tests.
 */
package com.quicksdk.apiadapter.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7 to 11: log-in, log-in notices, log-out, wake-up and relation, through YsdkCallback. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Only flag and msg are set, and every other field keeps its default.
     */
    private static UserLoginRet notice(int flag, String msg) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        ret.msg = msg;
        return ret;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The log-in view is recognised as a showing dialog whose positive button reads QQ. Notice
     * dialogs label that button differently.
     */
    private static boolean isLoginView(AlertDialog dialog) {
        return dialog.isShowing() && "QQ".equals(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void qqLoginGivesTheHostTheYsdkOpenId() {
        HostHarness host = new HostHarness().started();
        host.events.clear();
        UserAdapter.getInstance().login(host.game);
        HostHarness.idle();
        assertTrue(isLoginView(latestDialog()));
        // onLogining stays true from login() for as long as the view is up.
        assertTrue(UserAdapter.getInstance().isOnLogining());

        // Pressing QQ logs in on the QQ platform. YSDK's record then holds that platform, and the
        // login event, the UID and the token must all match it.
        HostHarness.press(DialogInterface.BUTTON_POSITIVE);
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals(ePlatform.QQ.val(), record.platform);
        assertEquals(Arrays.asList("login " + record.open_id), host.events);
        assertEquals(record.open_id, UserAdapter.getInstance().getUserInfo(host.game).getUID());
        assertEquals(record.getAccessToken(), UserAdapter.getInstance().getUserInfo(host.game).getToken());
        assertFalse(UserAdapter.getInstance().isOnLogining());

        // Delivering a success notice again for the same record adds no second login line, so
        // events keeps its single entry.
        YSDKApi.userListener.OnLoginNotify(record);
        HostHarness.idle();
        assertEquals(1, host.events.size());
    }

    @Test
    public void weChatButtonLogsInOnWeChat() {
        HostHarness host = new HostHarness().started();
        UserAdapter.getInstance().login(host.game);
        HostHarness.idle();
        // BUTTON_NEGATIVE is the WeChat button.
        HostHarness.press(DialogInterface.BUTTON_NEGATIVE);
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertEquals(ePlatform.WX.val(), record.platform);
        // Index 1, because events was not cleared after started(), so the earlier line stays at
        // index 0.
        assertEquals("login " + record.open_id, host.events.get(1));
    }

    @Test
    public void cancelDenyAndFailureNoticesShowTheLoginViewAgain() {
        HostHarness host = new HostHarness().started();
        // Each row holds the flag, whether a login cancel is expected and the toast text, where
        // null means no toast. Flags 1001, 2002 and 2003 cancel the log-in and the rest only show
        // a tip. The unknown flags -1 and 42 still reopen the view, with neither a cancel nor a
        // toast.
        Object[][] cases = {{1001, true, "用户取消授权，请重试"}, {2002, true, "用户取消授权，请重试"},
                {2003, true, "用户拒绝了授权，请重试"}, {1002, false, "QQ登录失败，请重试"}, {2004, false, "微信登录失败，请重试"},
                {1003, false, "QQ登录异常，请重试"}, {3104, false, "免登录校验失败，请重启重试"}, {-1, false, null},
                {42, false, null}};
        for (Object[] c : cases) {
            host.events.clear();
            // Toasts and events are reset every round, so the latest toast and the events belong
            // to this flag alone.
            ShadowToast.reset();
            YSDKApi.userListener.OnLoginNotify(notice((Integer) c[0], "x"));
            HostHarness.idle();
            assertTrue("flag " + c[0], isLoginView(latestDialog()));
            assertEquals("flag " + c[0], c[1], host.events.contains("login cancel"));
            assertEquals("flag " + c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void tokenExpiredShowsTheLoginViewOnlyWhileLoggingIn() {
        HostHarness host = new HostHarness().started().loggedIn();
        // After a finished log-in, onLogining is false. 3100 then logs out without any view: the
        // record reads -1 and userInfo is null.
        YSDKApi.userListener.OnLoginNotify(notice(3100, "expired"));
        HostHarness.idle();
        assertNull(UserAdapter.getInstance().getUserInfo(host.game));
        assertEquals(-1, YSDKApi.getLoginRecord(new UserLoginRet()));
        assertFalse(isLoginView(latestDialog()));

        // A fresh login() raises onLogining, so the same 3100 notice now opens a new log-in view
        // and shows the expired tip. The first view is dismissed beforehand so that only a new
        // view can pass isLoginView.
        UserAdapter.getInstance().login(host.game);
        HostHarness.idle();
        AlertDialog first = latestDialog();
        first.dismiss();
        YSDKApi.userListener.OnLoginNotify(notice(3100, "expired"));
        HostHarness.idle();
        assertNotSame(first, latestDialog());
        assertTrue(isLoginView(latestDialog()));
        assertEquals("您尚未登录或者之前的登录已过期，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notInstalledShowsTheErrorDialogAndRealNameNoticesTheirTips() {
        HostHarness host = new HostHarness().started();
        // Both 2000 and 1004 put YSDK's msg into the error dialog.
        YSDKApi.userListener.OnLoginNotify(notice(2000, "微信未安装"));
        HostHarness.idle();
        assertEquals("微信未安装", shadowOf(latestDialog()).getMessage().toString());
        YSDKApi.userListener.OnLoginNotify(notice(1004, "QQ未安装"));
        HostHarness.idle();
        assertEquals("QQ未安装", shadowOf(latestDialog()).getMessage().toString());

        // 3101 shows an anti-addiction tip and then the log-in view, so the tip is the
        // second-to-last dialog shown.
        YSDKApi.userListener.OnLoginNotify(notice(3101, "not registered"));
        HostHarness.idle();
        assertTrue(isLoginView(latestDialog()));
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog tips = (AlertDialog) shown.get(shown.size() - 2);
        assertTrue(shadowOf(tips).getMessage().toString().startsWith("根据国家防沉迷"));

        UserAdapter.getInstance().login(host.game);
        HostHarness.idle();
        // 3103 closes the log-in view that login() opened and shows only a toast.
        YSDKApi.userListener.OnLoginNotify(notice(3103, "need real name"));
        HostHarness.idle();
        assertFalse(latestDialog().isShowing());
        assertEquals("用户需要实名认证,请实名认证后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTheRecordAndTellsTheHost() {
        HostHarness host = new HostHarness().started().loggedIn();
        UserAdapter.getInstance().logout(host.game);
        // -1 from getLoginRecord means YSDK holds no record.
        assertEquals(-1, YSDKApi.getLoginRecord(new UserLoginRet()));
        assertNull(UserAdapter.getInstance().getUserInfo(host.game));
        assertEquals(Arrays.asList("logout success"), host.events);

        // Notifiers now add to the new harness's list, so host.events keeps only the line from the
        // first half. For 3105, it is the cleared record that shows the log-out.
        new HostHarness().started().loggedIn();
        YSDKApi.userListener.OnLoginNotify(notice(3105, "logout"));
        assertEquals(-1, YSDKApi.getLoginRecord(new UserLoginRet()));
        assertEquals(Arrays.asList("logout success"), host.events);
    }

    @Test
    public void wakeupKeepsThePlatformAndHandlesEachFlag() {
        HostHarness host = new HostHarness().started().loggedIn();
        // 3302 with WX stores WX in SdkAdapter.platform and keeps the user logged in.
        YSDKApi.userListener.OnWakeupNotify(wakeup(3302, ePlatform.WX));
        HostHarness.idle();
        assertEquals(ePlatform.WX.val(), SdkAdapter.platform);
        assertTrue(UserAdapter.getInstance().getUserInfo(host.game) != null);

        // 3303 stores the platform and shows the account-mismatch notice. Its button logs out
        // through UserAdapter.logout, so the host hears "logout success" and the user is dropped.
        YSDKApi.userListener.OnWakeupNotify(wakeup(3303, ePlatform.QQ));
        HostHarness.idle();
        assertEquals(ePlatform.QQ.val(), SdkAdapter.platform);
        assertEquals("拉起游戏的账号与当前登录的账号不一致，请重新登录",
                shadowOf(latestDialog()).getMessage().toString());
        HostHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("logout success"), host.events);
        assertNull(UserAdapter.getInstance().getUserInfo(host.game));

        // Flag 3301 and the unknown flag 1 both log out at once, with no notice. host.game is
        // still passed in, which getUserInfo ignores.
        for (int flag : new int[] {3301, 1}) {
            new HostHarness().started().loggedIn();
            YSDKApi.userListener.OnWakeupNotify(wakeup(flag, ePlatform.QQ));
            assertNull(UserAdapter.getInstance().getUserInfo(host.game));
            assertEquals(-1, YSDKApi.getLoginRecord(new UserLoginRet()));
        }
    }

    /**
     * The platform is stored as ePlatform's int value, the same form SdkAdapter.platform is
     * compared against.
     */
    private static WakeupRet wakeup(int flag, ePlatform platform) {
        WakeupRet ret = new WakeupRet();
        ret.flag = flag;
        ret.platform = platform.val();
        return ret;
    }

    @Test
    public void relationIsSentAsALocalBroadcast() {
        HostHarness host = new HostHarness().started();
        final List<Intent> received = new ArrayList<Intent>();
        // The receiver listens for an action equal to the package name, which is the action the
        // relation broadcast must carry to arrive here.
        LocalBroadcastManager.getInstance(host.game.getApplicationContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(host.game.getPackageName()));
        UserRelationRet relation = new UserRelationRet();
        // The relation result reaches the game as exactly one local broadcast whose Result extra
        // is the result's toString text.
        YSDKApi.userListener.OnRelationNotify(relation);
        HostHarness.idle();
        assertEquals(1, received.size());
        assertEquals(relation.toString(), received.get(0).getStringExtra("Result"));
    }
}
