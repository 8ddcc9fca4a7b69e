/*
 * Binds the device to the push service under an account and keeps the newest binding in the local
 * table token_record through DBManager. For register, the newest stored row decides the path: a
 * new account triggers an asynchronous `registerPush`, whose callback stores the token and
 * replies, while the same account only sets the stored flag true and replies with the stored
 * token. unRegister sets that row's flag false and unregisters. isRegister creates the table and
 * reads the flag. Every reply is built in the shared result field, which the asynchronous
 * callbacks also write to.
 */
package com.zalrerix.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册信鸽的插件
 * 
 */
public class XGPushPlugin extends CordovaPlugin {

	// 注册信鸽推送
	private static final String REGISTER = "register";
	private static final String UNREGISTER = "unRegister";
	private static final String IS_REGISTER = "isRegister";
	private static final String TABLE = "token_record";
	private static final String TAG = "XGPushPlugin";

	private Context context = null;
	/**
	 * Each call starts this object anew, so no key put by an earlier call, such as success or
	 * message, appears in a later response.
	 */
	private JSONObject result = new JSONObject();
	private DBManager dbManager;

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		Log.d(TAG, action);

		// The context is refreshed before any helper runs, since every DBManager here is built
		// from it.
		context = cordova.getActivity().getApplicationContext();
		result = new JSONObject();

		if (action.equals(REGISTER)) {

			String account = args.getString(0);
			registerXG(account, callbackContext);

		} else if (action.equals(UNREGISTER)) {

			unRegisterXG(callbackContext);

		} else if (action.equals(IS_REGISTER)) {

			JSONObject temp = new JSONObject();
			// Always answers through `success`; the register boolean carries the state.
			temp.put("register", isRegister());

			callbackContext.success(temp);
		}

		return true;
	}

	// 判断是否注册信鸽
	private boolean isRegister() {
		boolean register = false;
		// Column definitions map each column name to its SQL type text. Only this method creates
		// the table.
		String strCreate = "{\"token\": \"VARCHAR(128)\",\"account\": \"VARCHAR(128)\",\"register\": \"BOOL DEFAULT false\",\"added_at\": \"Timestamp DEFAULT current_timestamp\"}";
		try {
			JSONObject create = new JSONObject(strCreate);
			dbManager = new DBManager(context);
			dbManager.createTable(TABLE, create);

			JSONObject empty = new JSONObject();
			dbManager = new DBManager(context);
			// Uses the same query arguments as `registerXG` and `unRegisterXG`, so all three
			// inspect the same row.
			JSONArray json = dbManager.filter(TABLE, empty, empty, 1, 1, "DESC");
			if (json.length() > 0) {
				JSONObject obj = json.getJSONObject(0);
				if (obj != null) {
					// Only a stored value equal to the string "1" counts as registered. A Boolean
					// true from `get` would compare false.
					register = obj.get("register").equals("1");
				}
			}

		} catch (JSONException e) {
			// On a JSON error the method logs and answers false.
			Log.d(TAG, "表结构错误" + e.getMessage());
		}

		return register;
	}

	private void unRegisterXG(final CallbackContext callbackContext) {
		try {
			JSONObject empty = new JSONObject();
			dbManager = new DBManager(context);
			JSONArray json = dbManager.filter(TABLE, empty, empty, 1, 1, "DESC");
			// With no stored row, `getJSONObject(0)` below throws `JSONException`. That leads to
			// the catch block and the plain "true" reply, while the `registerPush` callback later
			// unregisters.
			if (json.length() <= 0) {
				
				  XGPushManager.registerPush(context,"*", new XGIOperateCallback() {
					  
					  @Override
		                public void onSuccess(Object data, int flag) { 
		                  XGPushManager.unregisterPush(context);
					  }
					  
					  @Override
					  public void onFail(Object data, int errCode, String msg) {
						  Log.e(TAG, "status: " + errCode + " , reason: " + msg); 
					  }
				  });
				  
			}
			JSONObject object = json.getJSONObject(0);
			if (object != null) {
				String str = "{\"register\": false}";
				JSONObject update = new JSONObject(str);
				dbManager = new DBManager(context);
				// Marks the stored row unregistered by its id, then replies with that row's
				// account and token.
				dbManager.update(TABLE, update, object.getInt("id"));
				XGPushManager.unregisterPush(context);

				result.put("account", object.get("account"));
				result.put("token", object.get("token"));
				callbackContext.success(result);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The call creates the table if needed; its boolean result is discarded.
			isRegister();
		}

		callbackContext.success("true");
	}

	private void registerXG(final String account, final CallbackContext callbackContext) {

		JSONObject empty = new JSONObject();
		dbManager = new DBManager(context);
		JSONArray json = dbManager.filter(TABLE, empty, empty, 1, 1, "DESC");
		// Only when no row is stored, or the stored row has another account, does the plugin contact
		// the push service. Otherwise it sets the stored row's flag again and returns its token.
		if (json.length() == 0 || !account.equals(json.optJSONObject(0).optString("account"))) {

			// The reply is sent from the callback, after `execute` has already returned true.
			XGPushManager.registerPush(context, account,
					new XGIOperateCallback() {
						@Override
						public void onSuccess(Object data, int flag) {

							Log.d("TPush", "注册成功，token：" + data);
							try {
								result.put("token", data);
								result.put("account", account);
								result.put("register", true);

								dbManager = new DBManager(context);
								// 添加账户
								dbManager.add(TABLE, result);

								// success is put after `add` is called, so at that call `result`
								// holds token, account and register only.
								result.put("success", true);

							} catch (JSONException e) {
								LOG.e(TAG, e.getMessage());
							}
							// The reply goes through `success` even if building the JSON failed.
							callbackContext.success(result);
						}

						// 接口调用失败的回调
						@Override
						public void onFail(Object data, int errCode, String msg) {

							Log.d(TAG, "注册失败，错误码: " + errCode + ", 错误信息：" + msg);
							try {
								result.put("success", false);
								result.put("message", msg);
							} catch (JSONException e) {
								LOG.e(TAG, e.getMessage());
							}
							callbackContext.error(result);
						}
					});
		} else {
			try {
				JSONObject object = json.getJSONObject(0);
				if (object != null) {

					String str = "{\"register\": true}";
					JSONObject update = new JSONObject(str);
					dbManager = new DBManager(context);
					dbManager.update(TABLE, update, object.getInt("id"));

					result.put("token", object.get("token"));
					result.put("account", object.get("account"));
					callbackContext.success(result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// The service is started on both branches, right after the request is issued and before
		// any asynchronous callback runs.
		Intent serviceIntent = new Intent(context, XGPushService.class);
		context.startService(serviceIntent);
	}

}
