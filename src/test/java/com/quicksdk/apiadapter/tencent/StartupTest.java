/*
 * Checks startup and lifecycle wiring under Robolectric: application init and how
 * QuickSdkSplashActivity launches are passed to YSDK, SdkAdapter init and exit results, forwarding
 * of ActivityAdapter lifecycle calls, and the screen capturer given to YSDK. YSDKApi.calls serves
 * as an ordered log of SDK calls, and HostHarness.events as the log of results reported to the
 * host.
 */
package com.quicksdk.apiadapter.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.utility.AppConfig;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Jobs 1 to 6 and 20: application init, splash, SDK init, exit, lifecycle, capture, Bugly. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void applicationInitSetsTagKeepsContextAndHandsTheSplashToYsdk() {
        // The harness is built but not started, so SdkAdapter.init has not run.
        new HostHarness();
        ActivityAdapter.getInstance().onApplicationInit(RuntimeEnvironment.getApplication());
        assertEquals("channel.tencent", ActivityAdapter.TAG);
        // A nonzero id proves that the adapter's query-result layout can be found by name and
        // type.
        assertNotEquals(0, ActivityAdapter.getResId("quick_query_result_dialog", "layout"));

        // The first splash launch reaches YSDK as onCreate and then handleIntent, and stays open.
        ActivityController<QuickSdkSplashActivity> splashController = Robolectric.buildActivity(QuickSdkSplashActivity.class).create();
        QuickSdkSplashActivity splash = splashController.get();
        assertEquals(Arrays.asList("onCreate", "handleIntent"), YSDKApi.calls);
        assertFalse(splash.isFinishing());

        // A second splash launch while the first is alive only passes its intent on and is
        // finished as a duplicate.
        QuickSdkSplashActivity second = Robolectric.buildActivity(QuickSdkSplashActivity.class).create().get();
        assertEquals(Arrays.asList("onCreate", "handleIntent", "handleIntent"), YSDKApi.calls);
        assertTrue(second.isFinishing());

        // After the first splash is destroyed, a new one is treated as the first again.
        splashController.destroy();
        YSDKApi.calls.clear();
        QuickSdkSplashActivity relaunched = Robolectric.buildActivity(QuickSdkSplashActivity.class).create().get();
        assertEquals(Arrays.asList("onCreate", "handleIntent"), YSDKApi.calls);
        assertFalse(relaunched.isFinishing());

        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
                .callActivityOnNewIntent(relaunched, new Intent("wakeup"));
        // Index 2, because the relaunch already logged two calls.
        assertEquals("handleIntent", YSDKApi.calls.get(2));
    }

    @Test
    public void otherActivitiesPassThroughTheDelegateUntouched() {
        new HostHarness();
        ActivityAdapter.getInstance().onApplicationInit(RuntimeEnvironment.getApplication());
        // A plain activity is left alone: no YSDK calls are made and it is not finished.
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
                .callActivityOnNewIntent(other, new Intent("other"));
        assertTrue(YSDKApi.calls.isEmpty());
        assertFalse(other.isFinishing());
    }

    @Test
    public void initStartsYsdkRegistersListenersAndReportsSuccess() {
        HostHarness host = new HostHarness().started();
        // The event list is exactly one success, with no other init output.
        assertEquals(Arrays.asList("init success"), host.events);
        assertTrue(SdkAdapter.getInstance().isInited());
        assertSame(host.game, SdkAdapter.getInstance().getActivity());
        // containsAll checks membership only, not the order of the calls.
        assertTrue(YSDKApi.calls.containsAll(Arrays.asList("start", "init", "onCreate", "handleIntent",
                "setAntiAddictLogEnable")));
        assertNotNull(YSDKApi.userListener);
        assertNotNull(YSDKApi.antiAddictListener);
        assertNotNull(YSDKApi.windowCloseListener);
        // SdkAdapter itself is the Bugly listener, so its OnCrashExt methods below are the crash
        // callbacks.
        assertSame(SdkAdapter.getInstance(), YSDKApi.buglyListener);
        assertFalse(AppConfig.getInstance().isDebugMode());
    }

    @Test
    public void initWithoutActivityFailsBeforeYsdk() {
        HostHarness host = new HostHarness();
        // A null activity fails at once with "context is null|", before any YSDK call.
        SdkAdapter.getInstance().init(null);
        assertEquals(Arrays.asList("init failed context is null|"), host.events);
        assertTrue(YSDKApi.calls.isEmpty());
    }

    @Test
    public void exitVersionsAndBugly() {
        HostHarness host = new HostHarness();
        // Exit reports success even with a null activity.
        SdkAdapter.getInstance().exit(null);
        assertEquals(Arrays.asList("exit success"), host.events);
        assertEquals("69", SdkAdapter.getInstance().getSdkSubVersion());
        assertEquals("2.2.4", SdkAdapter.getInstance().getChannelSdkVersion());
        // Both crash callbacks add no extra data.
        assertNull(SdkAdapter.getInstance().OnCrashExtDataNotify());
        assertNull(SdkAdapter.getInstance().OnCrashExtMessageNotify());
    }

    @Test
    public void lifecycleReachesYsdkAndKeepsTheCurrentActivity() {
        new HostHarness();
        ActivityAdapter adapter = ActivityAdapter.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        Activity second = Robolectric.buildActivity(Activity.class).create().get();
        adapter.onCreate(first);
        adapter.onStart(second);
        // The current context follows the lifecycle activity passed in: second after onStart.
        assertSame(second, adapter.getCtx());
        adapter.onResume(first);
        adapter.onPause(null);
        // onPause(null) leaves the context at first, from onResume, rather than setting it to
        // null.
        assertSame(first, adapter.getCtx());
        adapter.onStop(second);
        adapter.onRestart(first);
        adapter.onActivityResult(second, 1, 0, null);
        adapter.onNewIntent(new Intent());
        adapter.onDestroy(first);
        assertSame(first, adapter.getCtx());
        // onCreate and onStart made no YSDK call, and onNewIntent reached YSDK as handleIntent.
        assertEquals(Arrays.asList("onResume", "onPause", "onStop", "onRestart", "onActivityResult",
                "handleIntent", "onDestroy"), YSDKApi.calls);
    }

    @Test
    public void capturerReturnsTheScreenWithoutTheStatusBar() {
        HostHarness host = new HostHarness().started();
        // The capture is the full display width, and its height is the display height minus the
        // visible frame top; for example, 1920 − 63 = 1857 pixels, so the status bar is cut off.
        Bitmap capture = YSDKApi.screenCapturer.caputureImage();
        DisplayMetrics metrics = new DisplayMetrics();
        host.game.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Rect frame = new Rect();
        host.game.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        assertEquals(metrics.widthPixels, capture.getWidth());
        assertEquals(metrics.heightPixels - frame.top, capture.getHeight());
    }
}
