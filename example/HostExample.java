/*
 * Runs the whole channel flow the way a game would and prints every notifier callback as it
 * arrives. Config values go into AppConfig first. Next, five notifiers are registered on QuickSDK,
 * and the application and game-activity lifecycle is forwarded to ActivityAdapter. Only then do
 * init, log-in, payment, the extend calls, log-out and exit run, in that order. UI work waits on
 * Robolectric's main looper, so every step that shows or clicks a dialog is followed by idle().
 * The payment is awaited by polling with short sleeps: once until its query dialog appears, and
 * once until a pay notifier fires.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.ExtendAdapter;
import com.quicksdk.apiadapter.tencent.PayAdapter;
import com.quicksdk.apiadapter.tencent.SdkAdapter;
import com.quicksdk.apiadapter.tencent.UserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.utility.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part for the adapter under Robolectric: config, notifiers, application start,
 * the splash and game activities, init, log-in, one payment, extend calls, log-out and exit.
 * The billing stand-ins answer unpaid, so the payment ends in a cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Any of the three pay callbacks sets this flag, and the wait loop after the query click reads
     * it. It is volatile so that a write from another thread is seen by that loop.
     */
    private volatile boolean payEnded;

    @Test
    public void run() throws Exception {
        AppConfig config = AppConfig.getInstance();
        // These values are set before any adapter call, so every later read of AppConfig sees
        // them; the strings are used exactly as given.
        config.setConfigValue("quicksdk_channel_name", "tencent");
        config.setConfigValue("channel_rate", "10");
        config.setConfigValue("yyb_payType", "0");
        config.setConfigValue("channel_qq_appid", "1101");
        // Each setter returns the object the next setter is called on, which is why the five
        // notifiers chain. UserAdapter later reads them back through QuickSDK's getters.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() { System.out.println("init success"); }
            public void onFailed(String message, String trace) { System.out.println("init failed: " + message); }
        }).setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo user) { System.out.println("login success, uid " + user.getUID()); }
            public void onCancel() { System.out.println("login cancel"); }
        }).setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() { System.out.println("logout success"); }
        }).setPayNotifier(new PayNotifier() {
            // All three pay outcomes set payEnded, so the wait loop ends on success, cancel or
            // failure alike.
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                System.out.println("pay success, order " + cpOrderID);
                payEnded = true;
            }
            public void onCancel(String cpOrderID) {
                System.out.println("pay cancel, order " + cpOrderID);
                payEnded = true;
            }
            public void onFailed(String cpOrderID, String message, String trace) {
                System.out.println("pay failed, order " + cpOrderID + ": " + message);
                payEnded = true;
            }
        }).setExitNotifier(new ExitNotifier() {
            public void onSuccess() { System.out.println("exit success"); }
            public void onFailed(String message, String trace) { System.out.println("exit failed: " + message); }
        });

        ActivityAdapter lifecycle = ActivityAdapter.getInstance();
        // Application start is forwarded before any activity exists. The splash activity is then
        // set up once before the game activity is built.
        lifecycle.onApplicationInit(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(QuickSdkSplashActivity.class).setup();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The game activity's lifecycle is forwarded by hand in create, start, resume order.
        // UserAdapter shows its dialogs on the activity that ActivityAdapter.getCtx() returns.
        lifecycle.onCreate(game);
        lifecycle.onStart(game);
        lifecycle.onResume(game);
        SdkAdapter.getInstance().init(game);

        // login() raises the log-in flag and posts the QQ/WeChat view. idle() drains the main
        // looper so that the view is the latest dialog before it is clicked.
        UserAdapter.getInstance().login(game);
        idle();
        // The player presses QQ in the log-in view.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains whatever the QQ click posted, so the log-in has finished before the payment
        // starts.
        idle();

        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-1001");
        order.setGoodsName("元宝");
        order.setCount(60);
        order.setAmount(6);
        order.setExtrasParams("example");
        // The pay notifiers report the cp order id, so their lines show "cp-1001", not
        // "order-1001". The role passed here is empty.
        PayAdapter.getInstance().pay(game, "order-1001", null, order, new GameRoleInfo());
        // The id is looked up by resource name at run time, which is why the query dialog's views
        // are found through getResId as well.
        int button = ActivityAdapter.getResId("skm_btn_query_action", "id");
        Dialog query = ShadowDialog.getLatestDialog();
        // Polls up to 500 times, 10 ms apart, so for about five seconds, until the latest dialog
        // holds the query button. The dialog is fetched again each round because a newer one may
        // have replaced it.
        for (int i = 0; i < 500 && query.findViewById(button) == null; i++) {
            Thread.sleep(10);
            idle();
            query = ShadowDialog.getLatestDialog();
        }
        for (String id : new String[] {"quicksdk_txt_payment_desc", "quicksdk_txt_account_payment_count",
                "quicksdk_txt_account_last_count", "skm_btn_query_action"}) {
            // Each of the four views is read as a TextView; a Button qualifies too.
            System.out.println("query dialog: " + ((TextView) query.findViewById(ActivityAdapter.getResId(id, "id"))).getText());
        }
        query.findViewById(button).performClick();
        // After the click, waits again for at most about five seconds, until any pay callback has
        // set payEnded.
        for (int i = 0; i < 500 && !payEnded; i++) {
            Thread.sleep(10);
            idle();
        }

        // Function 105 answers only through this callback. ExtendTest expects the result to carry
        // uid, age and realName.
        ExtendAdapter.getInstance().callFunctionWithParamsCallBack(game, 105,
                result -> System.out.println("105 real-name info: " + result));
        ExtendAdapter.getInstance().callFunction(game, 101);
        // Log-out comes before exit. The pause, stop and destroy calls then close the forwarded
        // lifecycle in the reverse of the order it was opened.
        UserAdapter.getInstance().logout(game);
        SdkAdapter.getInstance().exit(game);
        lifecycle.onPause(game);
        lifecycle.onStop(game);
        lifecycle.onDestroy(game);
    }

    /**
     * Runs every task now queued on the main looper. Robolectric holds posted tasks until the
     * looper is idled, so each UI step needs this call.
     */
    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
