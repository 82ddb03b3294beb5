/*
 * Builds the Tencent payment dialogs from resources looked up by name with getIdentifier in the
 * activity's package, so those layouts, ids, strings, colors and the style must exist under
 * exactly these names. The dialogs chain into one another. The balance result either queues a buy
 * task or calls buyGameCoin for the shortfall. The coin refresh dialog leads to the close
 * confirmation or to a new after-pay query. Every dialog is set non-cancelable, and three of them
 * also consume the back key. Only calling cancel() reaches their cancel listeners, which report
 * the CP order id to the pay notifier; dismiss() does not.
 */
package com.quicksdk.apiadapter.tencent.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quicksdk.apiadapter.tencent.ActivityAdapter;
import com.quicksdk.apiadapter.tencent.PayAdapter;
import com.quicksdk.apiadapter.tencent.payment.PaymentInfo;
import com.quicksdk.apiadapter.tencent.task.QuickActionManager;
import com.quicksdk.apiadapter.tencent.task.TencentBuypropsTask;
import com.quicksdk.apiadapter.tencent.task.TencentQueryTask;

public class QuickUIHelper {

	private static final String TAG = ActivityAdapter.TAG;


	/**
	 * Shows the payment-finished dialog. Its close image is the only way out and dismisses the
	 * dialog, which runs onDismissListener when one was given. With null, nothing runs after it
	 * closes.
	 */
	public static void showPayResultDialog(Activity activity,OnDismissListener onDismissListener){
		Log.d(TAG,"=>showPayResultDialog");
		// getIdentifier returns 0 when no style has this name, and the Dialog is then built with
		// that value.
		final Dialog paySuccDialog = new Dialog(activity, activity.getResources().getIdentifier("qk_game_style_loading", "style", activity.getPackageName()));
		paySuccDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View payResultView = LayoutInflater.from(activity).inflate(activity.getResources().getIdentifier("quick_tencent_pay_finished", "layout", activity.getPackageName()), null);
		
		ImageView closebtn = payResultView.findViewById(activity.getResources().getIdentifier("quick_img_close_dia", "id", activity.getPackageName()));
		closebtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				paySuccDialog.dismiss();
			}
		});
		paySuccDialog.setContentView(payResultView);
		paySuccDialog.setCancelable(false);
		if(onDismissListener!=null){
			paySuccDialog.setOnDismissListener(onDismissListener);
		}
		paySuccDialog.show();
	}
	/**
	 * Shows the account balance against the order price in coins, and the price less the balance.
	 * queryType is not read here.
	 */
	public static void showQueryResultView(final Activity mActivity,final PaymentInfo payInfo,final int balance,final int queryType) {
		Log.d(TAG,"=>showQueryResultView");
		// Price in coins minus balance, cast after multiplying. Example: amount 6.5, payRate 10
		// and balance 45 give 65 - 45 = 20. Zero or less means the balance covers the order. The
		// click listener below captures this value, so it must not be reassigned.
		int actualAmount = (int) (payInfo.getOrderInfo().getAmount() * PayAdapter.payRate) - balance;
		Log.d(TAG,"=>showQueryResultView actualAmount = "+actualAmount+", payRate = "+PayAdapter.payRate);
		Resources res = mActivity.getResources();
		String packageName = mActivity.getPackageName();

		final Dialog queryResultDia = new Dialog(mActivity, res.getIdentifier("qk_game_style_loading", "style", packageName));
		queryResultDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View queryView = LayoutInflater.from(mActivity).inflate(res.getIdentifier("quick_query_result_dialog", "layout", packageName), null);
		int color = res.getColor(res.getIdentifier("skymoons_txt_orange", "color", packageName));
		TextView txt_payment_desc = queryView.findViewById(res.getIdentifier("quicksdk_txt_payment_desc", "id", packageName));
		// The goods line reads "name * count". The strings are joined so that it is the colored
		// suffix of the notice.
		String payDesc = payInfo.getOrderInfo().getGoodsName()+" * "+payInfo.getOrderInfo().getCount();
		String noticePayStr = res.getString(res.getIdentifier("quick_tencent_notice_payment", "string", packageName))+" "+payDesc; 
		SpannableStringBuilder style = new SpannableStringBuilder(noticePayStr);
		// payDesc is a suffix of noticePayStr, so indexOf always finds it. If the same text also
		// appears earlier in the resource string, that earlier copy is the one colored.
		style.setSpan(new ForegroundColorSpan(color),
				noticePayStr.indexOf(payDesc),
				noticePayStr.indexOf(payDesc) + payDesc.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_payment_desc.setText(style);
		TextView txt_payment_count = queryView.findViewById(res.getIdentifier("quicksdk_txt_account_payment_count", "id", packageName));
		String strPaymentCount = res.getString(res.getIdentifier("quick_tencent_payment_count", "string", packageName));
		// Uses the same multiply-then-cast as actualAmount, so the shown price minus the shown
		// balance equals actualAmount. Example: 6.5 × 10 shows 65.
		String paymentCount = String.format("%d", (int) (payInfo.getOrderInfo().getAmount() * PayAdapter.payRate));
		String noticePayContent = strPaymentCount + paymentCount;
		SpannableStringBuilder builder = new SpannableStringBuilder(noticePayContent);
		builder.setSpan(new ForegroundColorSpan(color),
				noticePayContent.indexOf(paymentCount),
				noticePayContent.indexOf(paymentCount) + paymentCount.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_payment_count.setText(builder);


		TextView txtLastPayCount = queryView.findViewById(res.getIdentifier("quicksdk_txt_account_last_count", "id", packageName));
		String strLastPay = res.getString(res.getIdentifier("quick_tencent_payment_account", "string", packageName));
		String strAccountCount = String.format("%d", balance);
		String noticePayAccount = strLastPay + strAccountCount;
		SpannableStringBuilder builder2 = new SpannableStringBuilder(noticePayAccount);
		builder2.setSpan(new ForegroundColorSpan(color),
				noticePayAccount.indexOf(strAccountCount),
				noticePayAccount.indexOf(strAccountCount) + strAccountCount.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtLastPayCount.setText(builder2);
		// YES BUY
		Button btnQueryAction = queryView.findViewById(res.getIdentifier("skm_btn_query_action", "id", packageName));
		// setText with a resource id shows that string resource directly, with no span.
		if (actualAmount <= 0) {
			btnQueryAction.setText(res.getIdentifier("quick_tencent_payment_enough", "string", packageName));
		} else {
			String strPayNotice = res.getString(res.getIdentifier("quick_tencent_payment_not_enough", "string", packageName));
			// Converts the coin shortfall back into currency with two decimals and a fixed suffix.
			// Example: 20 coins at payRate 10 prints "2.00".
			String strPayCount = String.format("%.2f%s", actualAmount*1.0f/PayAdapter.payRate , "元");
			String noticePayContent2 = strPayNotice+strPayCount;
			
			Log.d(TAG,"=>showQueryResultView noticePayStr = "+strPayNotice+", noticePayCount = "+strPayCount+", noticePayContent = "+noticePayContent2);
			
			SpannableStringBuilder payStyle = new SpannableStringBuilder(noticePayContent2);
			// The amount is styled white and bold so it stands out from the notice text in front
			// of it.
			payStyle.setSpan(new ForegroundColorSpan(Color.WHITE), noticePayContent2.indexOf(strPayCount),
					noticePayContent2.indexOf(strPayCount)+strPayCount.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			payStyle.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), noticePayContent2.indexOf(strPayCount),
					noticePayContent2.indexOf(strPayCount)+strPayCount.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			btnQueryAction.setText(payStyle);            
		}
		btnQueryAction.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the balance covers the order, a TencentBuypropsTask is queued for payInfo.
				// Otherwise buyGameCoin is called with the shortfall in coins. Either way the
				// dialog is dismissed, not canceled, so no cancel is reported.
				if (actualAmount <= 0) {
					Log.d(TAG,"=>showQueryResultView...add buypropsTask");
					TencentBuypropsTask buypropsTask = new TencentBuypropsTask(mActivity,payInfo);
					QuickActionManager.getManager().addTask(buypropsTask);
				} else {
					Log.d(TAG,"=>showQueryResultView...buyGameCoin");
					PayAdapter.getInstance().buyGameCoin(payInfo,mActivity, actualAmount);
				}
				queryResultDia.dismiss();
			}
		});
		ImageView close = queryView.findViewById(res.getIdentifier("skm_title_img_right", "id", packageName));
		close.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG,"=>showQueryResultView...queryResultDia.cancel");
				// cancel() rather than dismiss() is what runs the cancel listener set below, so
				// closing here reports the order as canceled.
				queryResultDia.cancel();
			}
		});
		queryResultDia.setContentView(queryView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		queryResultDia.setCancelable(false);
		queryResultDia.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consuming every back key event keeps the dialog open. The action button
						// and the close image are the only exits.
						if (keyCode == KeyEvent.KEYCODE_BACK)
							return true;
						return false;
					}
				});
		queryResultDia.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Log.d(TAG,"=>showQueryResultView...return onCancel");
						// Tells the game's pay notifier that this CP order was canceled.
						PayAdapter.getInstance().getPayNotify().onCancel(payInfo.getOrderInfo().getCpOrderID());
					}
				});
		queryResultDia.show();
	}
	
	/**
	 * Asks whether to abandon payment. The confirm button cancels the dialog, and that reports the
	 * order as canceled. The other button queues an after-pay balance query and dismisses without
	 * reporting.
	 */
	public static void showPaymentCloseDialog(final Activity mActivity,final PaymentInfo mInfo) {
		Log.d(TAG,"=>showPaymentCloseDialog");
		Resources res = mActivity.getResources();
		String packageName = mActivity.getPackageName();
		final Dialog paymentCloseDia = new Dialog(mActivity, res.getIdentifier("qk_game_style_loading", "style", packageName));
		paymentCloseDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View closeView = LayoutInflater.from(mActivity).inflate(res.getIdentifier("quick_payment_close_dialog", "layout", packageName), null);
		TextView txt_payment_close = closeView.findViewById(res.getIdentifier("quicksdk_txt_payment_close_notice", "id", packageName));
		String strPaymentCloseNotice = res.getString(res.getIdentifier("quick_tencent_payment_close_str1", "string", packageName));
		String strPaymentCloseButton = res.getString(res.getIdentifier("quick_tencent_payment_close_str2", "string", packageName));
		// The button label text is appended last, so it is the part colored orange.
		String strPaymentClose = strPaymentCloseNotice+strPaymentCloseButton;
		SpannableStringBuilder builder = new SpannableStringBuilder(strPaymentClose);
		int color = res.getColor(res.getIdentifier("skymoons_txt_orange", "color", packageName));
		builder.setSpan(new ForegroundColorSpan(color), 
				strPaymentClose.indexOf(strPaymentCloseButton), 
				strPaymentClose.indexOf(strPaymentCloseButton)+strPaymentCloseButton.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_payment_close.setText(builder);
		
		// YES
		Button closeOk = closeView.findViewById(res.getIdentifier("skm_btn_determine", "id", packageName));

		closeOk.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through cancel() so the listener below sends onCancel for this order.
				paymentCloseDia.cancel();
			}
		});
		// NO
		Button closeNo = closeView.findViewById(res.getIdentifier("skm_btn_cancel", "id", packageName));
		closeNo.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An after-pay query checks the balance again. The next step depends on what that
				// task does with the result.
				TencentQueryTask queryTask = new TencentQueryTask(mActivity, TencentQueryTask.TYPE_AFTER_PAY);
				QuickActionManager.getManager().addTask(queryTask);
				paymentCloseDia.dismiss();
			}
		});
		paymentCloseDia.setContentView(closeView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		paymentCloseDia.setCancelable(false);
		paymentCloseDia.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PayAdapter.getInstance().getPayNotify().onCancel(mInfo.getOrderInfo().getCpOrderID());
			}
		});

		paymentCloseDia.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key is consumed, so the two buttons are the only way to leave the
				// dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		paymentCloseDia.show();
	}
	

	/**
	 * Shows the last paid amount in red. The close image hands over to the close confirmation,
	 * which decides whether the order is canceled. The query button queues a new after-pay balance
	 * query.
	 */
	public static void showCoinRefreshDialog(final Activity mActivity,final PaymentInfo mInfo,final int lastPay) {
		Log.d(TAG,"=>showCoinRefreshDialog");
		Resources res = mActivity.getResources();
		String packageName = mActivity.getPackageName();

		final Dialog coinRefreshDia = new Dialog(mActivity, res.getIdentifier("qk_game_style_loading", "style", packageName));
		coinRefreshDia.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View refreshView = LayoutInflater.from(mActivity).inflate(res.getIdentifier("quick_coins_refresh_dialog", "layout", packageName), null);

		
		TextView txtLastPayCount = refreshView.findViewById(res.getIdentifier("quicksdk_txt_account_last_count", "id", packageName));
		String strLastPay = res.getString(res.getIdentifier("quick_tencent_payment_account", "string", packageName));
		// String concatenation gives the plain decimal form. Example: lastPay 30 gives "30", which
		// is colored as the suffix.
		String lastPayCount = ""+lastPay;
		String noticePayAccount = strLastPay + lastPayCount;
		SpannableStringBuilder builder2 = new SpannableStringBuilder(noticePayAccount);
		builder2.setSpan(new ForegroundColorSpan(Color.RED),
				noticePayAccount.indexOf(lastPayCount), 
				noticePayAccount.indexOf(lastPayCount) + lastPayCount.length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txtLastPayCount.setText(builder2);

		ImageView closebtn = refreshView.findViewById(res.getIdentifier("quick_img_close_dia", "id", packageName));
		closebtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation dialog is shown before this one is dismissed. Dismissing rather
				// than canceling keeps this dialog's cancel listener from reporting the order.
				showPaymentCloseDialog(mActivity,mInfo);
				coinRefreshDia.dismiss();
			}
		});

		Button queryAction = refreshView.findViewById(res.getIdentifier("skm_btn_query_action", "id", packageName));
		queryAction.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing after queueing the query leaves the result display to that task,
				// without reporting a cancel.
				TencentQueryTask queryTask = new TencentQueryTask(mActivity, TencentQueryTask.TYPE_AFTER_PAY);
				QuickActionManager.getManager().addTask(queryTask);
				coinRefreshDia.dismiss();
			}
		});
		coinRefreshDia.setContentView(refreshView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		coinRefreshDia.setCancelable(false);
		
		coinRefreshDia.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				PayAdapter.getInstance().getPayNotify().onCancel(mInfo.getOrderInfo().getCpOrderID());
			}
		});

		coinRefreshDia.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back key events are consumed, so only the close image and the query button leave
				// the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				return false;
			}
		});
		coinRefreshDia.show();
	}
}
