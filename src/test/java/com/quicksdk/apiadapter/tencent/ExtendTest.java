/*
 * Checks the extend functions from the game's side. The tests cover which ids ExtendAdapter
 * reports as supported, what callFunction returns, and which immersive-icon feature or share each
 * id triggers. The real-name test logs in first, then reads the JSON given to the 105 callback
 * along with the fields written onto the user and the plugin call made on Extend. The
 * anti-addiction tests feed notices straight into the listener that YSDKApi holds and inspect the
 * dialog or popup that results. Each test builds a fresh HostHarness, which resets YSDKApi and the
 * listener's flag.
 */
package com.quicksdk.apiadapter.tencent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.quicksdk.Extend;
import com.quicksdk.entity.UserInfo;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Jobs 12 and 17 to 19: extend functions, real-name info, share and anti-addiction notices. */
@RunWith(RobolectricTestRunner.class)
public class ExtendTest {

    @Test
    public void supportedFunctionsAndFeatures() {
        HostHarness host = new HostHarness().started();
        ExtendAdapter extend = ExtendAdapter.getInstance();
        // 101, 105, 999 and 1000 count as supported, and 108 and 7 do not. Support is checked
        // apart from dispatch, because 108 still shares in the next test.
        for (int supported : new int[] {101, 105, 999, 1000}) {
            assertTrue(extend.isFunctionSupported(supported));
        }
        assertFalse(extend.isFunctionSupported(108));
        assertFalse(extend.isFunctionSupported(7));

        // Each pair maps a function id to the feature name ImmersiveIconApi last received. idle()
        // runs the posted call before the name is read.
        String[][] features = {{"101", "bbs"}, {"999", "vplayer"}, {"1000", "transform"}};
        for (String[] feature : features) {
            assertEquals("", extend.callFunction(host.game, Integer.parseInt(feature[0])));
            HostHarness.idle();
            assertEquals(feature[1], ImmersiveIconApi.getInstance().lastFeature);
        }
        // 105 is supported, yet plain callFunction answers it with the same failure text as the
        // unknown id 7. Its result comes only through the callback form.
        assertEquals("Failed, no such function", extend.callFunction(host.game, 105));
        assertEquals("Failed, no such function", extend.callFunction(host.game, 7));
    }

    @Test
    public void shareSendsTheCaptureTheImageOrTheTexts() {
        HostHarness host = new HostHarness().started();
        ExtendAdapter extend = ExtendAdapter.getInstance();
        // With no parameters, 108 shares a capture: an image is present and all three texts are
        // null, which matches new String[3].
        assertEquals("", extend.callFunction(host.game, 108));
        assertNotNull(YSDKApi.sharedImage);
        assertArrayEquals(new String[3], YSDKApi.sharedTexts);

        // The texts-only call leaves the shared image null, as ShareModule's text-only form passes
        // null for the bitmap.
        extend.callFunctionWithParams(host.game, 108, "title", "desc", "ext");
        assertNull(YSDKApi.sharedImage);
        assertArrayEquals(new String[] {"title", "desc", "ext"}, YSDKApi.sharedTexts);

        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        extend.callFunctionWithParams(host.game, 108, image, "t", "d", "e");
        assertSame(image, YSDKApi.sharedImage);
        assertArrayEquals(new String[] {"t", "d", "e"}, YSDKApi.sharedTexts);

        // With no extra parameters, 999 opens vplayer and also makes the fourth share. The share's
        // image is a new capture, not the bitmap shared just before.
        extend.callFunctionWithParams(host.game, 999);
        assertEquals("vplayer", ImmersiveIconApi.getInstance().lastFeature);
        assertNotSame(image, YSDKApi.sharedImage);
        assertEquals(4, YSDKApi.calls.stream().filter("share"::equals).count());

        // 101 with three strings shares those texts as the fifth share; idle() first runs whatever
        // the call posted.
        extend.callFunctionWithParams(host.game, 101, "t1", "d1", "e1");
        HostHarness.idle();
        assertArrayEquals(new String[] {"t1", "d1", "e1"}, YSDKApi.sharedTexts);
        assertEquals(5, YSDKApi.calls.stream().filter("share"::equals).count());
    }

    @Test
    public void realNameInfoReachesTheCallbackTheUserAndThePlugin() throws Exception {
        HostHarness host = new HostHarness().started().loggedIn();
        // A one-slot array lets the lambda store its result, since a lambda can capture only
        // effectively final locals.
        JSONObject[] received = new JSONObject[1];
        ExtendAdapter.getInstance().callFunctionWithParamsCallBack(host.game, 105, result -> received[0] = result);
        UserInfo user = UserAdapter.getInstance().getUserInfo(host.game);
        // The callback's uid is the logged-in user's UID. The same call writes realName "1" and
        // age "18" onto that UserInfo and passes the user to Extend with plugin type 10086.
        assertEquals(user.getUID(), received[0].getString("uid"));
        assertEquals(18, received[0].getInt("age"));
        assertTrue(received[0].getBoolean("realName"));
        assertEquals("1", user.getRealName());
        assertEquals("18", user.getAge());
        assertEquals(10086, Extend.getInstance().lastPluginType);
        assertArrayEquals(new Object[] {user}, Extend.getInstance().lastPluginArgs);
    }

    /**
     * Only type and modal vary between tests; the rule family, title, content and url stay fixed.
     */
    private static AntiAddictRet notice(int type, int modal) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ruleFamily = "xg_work_tip";
        ret.type = type;
        ret.modal = modal;
        ret.title = "健康游戏提示";
        ret.content = "您今日游戏时间已达上限";
        ret.url = "https://example.com/notice";
        return ret;
    }

    @Test
    public void antiAddictionDialogLogsOutOnModalNotices() {
        HostHarness host = new HostHarness().started().loggedIn();
        // Type 1 with modal 1 gives an AlertDialog carrying the notice's title and content, and
        // the notice itself is reported back to YSDK.
        AntiAddictRet ret = notice(1, 1);
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("健康游戏提示", shadowOf(dialog).getTitle().toString());
        assertEquals("您今日游戏时间已达上限", shadowOf(dialog).getMessage().toString());
        assertSame(ret, YSDKApi.reportedAntiAddict);
        // A second notice while the first dialog is still up shows nothing new, because the latest
        // dialog is unchanged.
        YSDKApi.antiAddictListener.onLoginLimitNotify(notice(2, 0));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // Pressing the modal notice's button logs the user out, which the host sees as "logout
        // success".
        HostHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("logout success"), host.events);

        host.events.clear();
        // Once the first dialog is closed, the non-modal notice gets its own dialog, and pressing
        // its button logs nothing out.
        YSDKApi.antiAddictListener.onLoginLimitNotify(notice(2, 0));
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        HostHarness.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void antiAddictionWebNoticeShowsThePageInAPopup() {
        HostHarness host = new HostHarness().started();
        host.events.clear();
        // Type 3 selects a web popup instead of a dialog. The popup's WebView loads the notice
        // url, and the close button hides the popup without any notifier call.
        AntiAddictRet ret = notice(3, 0);
        YSDKApi.antiAddictListener.onTimeLimitNotify(ret);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        WebView web = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals(ret.url, shadowOf(web).getLastLoadedUrl());
        assertSame(ret, YSDKApi.reportedAntiAddict);
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void closingTheRealNameWindowCancelsLoginAndShowsTheLoginView() {
        HostHarness host = new HostHarness().started();
        host.events.clear();
        // Closing the real-name window reports a login cancel and reopens the QQ/WeChat view;
        // idleMainLooper runs the posted view.
        YSDKApi.windowCloseListener.onWindowClose();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("QQ", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(Arrays.asList("login cancel"), host.events);
    }
}
