/*
 * Cordova plugin that runs an Alipay payment for the order string in args[0] and reports the
 * outcome through the caller's callback. execute resets payResult. client builds a handler bound
 * to the callback and starts PayThread, which calls PayTask.pay on its own thread and posts the
 * raw result string as a RESULT message. The handler extracts the status code, looks up its
 * message in resultStatus, and calls success only for 9000.
 */
package com.zalrerix.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayPlugin extends CordovaPlugin {
	private static final String TAG = "AlipayPlugin";
	private static final String PAY = "pay";
	private static final boolean D = true;
	/**
	 * Shared between execute, which rebuilds it per call, and the handler, which fills in success
	 * and message when the payment returns.
	 */
	private JSONObject payResult = null;
	private Handler handler;
	private static final int RESULT = 10001;
	/**
	 * Maps status code strings to messages for the user. A code missing from this table gets no
	 * mapped message, and only 9000 counts as success.
	 */
	private static final HashMap<String, String> resultStatus = new HashMap<String, String>();
	static {
		// 根据返回的resultStatus判断交易结果
		resultStatus.put("9000", "操作成功");
		resultStatus.put("4000", "系统异常");
		resultStatus.put("4001", "数据格式不正确");
		resultStatus.put("4003", "该用户绑定的支付宝账户被冻结或不允许支付");
		resultStatus.put("4004", "该用户已解除绑定");
		resultStatus.put("4005", "绑定失败或没有绑定");
		resultStatus.put("4006", "订单支付失败");
		resultStatus.put("4010", "重新绑定账户");
		resultStatus.put("6000", "支付服务正在进行升级操作");
		resultStatus.put("6001", "您已取消支付操作");
		resultStatus.put("6002", "网络连接异常");
		resultStatus.put("7001", "网页支付失败");
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (D) {
			Log.d(TAG, action);
		}
		// Because the handler writes into this field, a new call made before a payment finishes
		// replaces the object that the pending handler will report.
		payResult = new JSONObject();
		// 默认成功
		payResult.put("success", true);
		if (PAY.equals(action)) {
			try {
				client(args, callbackContext);
			} catch (UnsupportedEncodingException e) {
				payResult.put("success", false);
				payResult.put("message", e.getMessage());
				callbackContext.error(payResult);
				return false;
			}
			return true;
		}
		// Unrecognised actions also return true and never invoke the callback.
		return true;
	}

	@SuppressLint("HandlerLeak")
	private void initHandler(final CallbackContext callback) {
		// A new handler is built for each payment and tied to that call's callback. handleMessage
		// runs on the looper of the thread that created it.
		handler = new Handler() {
			@Override
			@SuppressLint("ShowToast")
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case RESULT: // 支付完成回调
						Log.i("result", msg.obj.toString());
						// The status is taken from the first ';'-separated segment, between its
						// first '{' and its last character, so a segment x={9000} yields 9000. An
						// empty result, as sent when pay throws, gives an empty status: it fails
						// the 9000 check and has no entry in resultStatus.
						String[] result = msg.obj.toString().split(";");
						String status = result[0].substring(result[0]
								.indexOf("{") + 1, Math.max(result[0].length() - 1, 0));
						Log.d(TAG, result[0] + ", 当前状态码：" + status);
						if (!"9000".equals(status)) {
							payResult.put("success", false);
							payResult.put("message", resultStatus.get(status));
							callback.error(payResult);
						} else {
							// 添加支付宝支付成功消息
							payResult.put("message", "支付成功");
							callback.success(payResult);
						}
						break;
					// PayThread only ever sends RESULT, so any other message is reported as an
					// error.
					default:
						payResult.put("success", false);
						payResult.put("message", "异常的支付信息!");
						callback.error(payResult);
						break;
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		};
	}

	/**
	 * 客户端编码支付
	 */
	private void client(JSONArray args, CallbackContext callbackContext)
			throws JSONException, UnsupportedEncodingException {
		initHandler(callbackContext);
		String orderInfo = args.getString(0);
		Log.d(TAG, orderInfo);
		// The payment runs on a separate thread, and its outcome reaches the callback only through
		// handler's RESULT message.
		Thread payThread = new Thread(new PayThread(cordova.getActivity(),
				orderInfo));
		payThread.start();
	}

	class PayThread implements Runnable {
		private Context context;
		private String orderInfo;
		public PayThread(Context context, String orderInfo) {
			this.context = context;
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			String result = "";
			try {
				PayTask alipay = new PayTask((Activity) context);
				result = alipay.pay(orderInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message is sent even when pay throws, so the callback always gets an answer; in
			// that case result is the empty string.
			Message msg = new Message();
			msg.what = RESULT;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}
}
