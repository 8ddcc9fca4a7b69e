/*
 * Cordova plugin that exposes table creation, insert, update, delete and paged search to
 * JavaScript. For each call it checks the arguments, then forwards them to DBManager. Each call
 * builds a fresh DBManager because every DBManager method closes its database connection when it
 * finishes. Results go back as a JSON object holding success and message, passed to either success
 * or error on the callback.
 */
package com.zalrerix.plugin;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelperPlugin extends CordovaPlugin {
	private DBManager manager;
	private static final int PAGESIZE = 10;
	private static final String TAG = "DBHelperPlugin";
	private static final boolean D = true;
	// 各种数据库操作指令
	private static final String CREATE_TABLE = "createTable";
	private static final String INSERT = "insert";
	private static final String UPDATE = "update";
	private static final String DELETE = "delete";
	private static final String SEARCH = "search";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// 构造一个消息Json对象
		JSONObject response = new JSONObject();
		// 每次执行前，初始化一次数据库管理
		manager = new DBManager(cordova.getActivity().getApplicationContext());
		if (D) {
			Log.d(TAG, action);
		}
		// 检测表名
		String tableName = args.getString(0);
		// An empty table name is rejected before any action runs. This is the only path that
		// returns false; all other paths return true and report through the callback.
		if (tableName == null || tableName.equals("")) {
			response.put("success", false);
			response.put("message", "不正确的表名称");
			callbackContext.error(response);
			return false;
		} else {
			// 默认设置插入数据都是成功的哦！
			response.put("success", true);
		}
		// Every action takes the table from args[0]. createTable and insert read an object at 1;
		// update reads an object at 1 and an id at 2; delete reads an id at 1; search reads where,
		// like, page, size and sort at 1 to 5.
		if (action.equals(CREATE_TABLE)) { // 构建新表
			JSONObject structure = args.getJSONObject(1);
			// An empty structure is rejected without touching the database.
			if (structure == JSONObject.NULL || structure.length() == 0) {
				response.put("success", false);
				response.put("message", "表结构错误");
				callbackContext.error(response);
			} else {
				if (manager.createTable(tableName, structure)) {
					callbackContext.success(response);
				} else {
					response.put("message", "创建表失败");
					response.put("success", false);
					callbackContext.error(response);
				}
			}
		} else if (action.equals(INSERT)) { // 添加数据
			JSONObject json = args.getJSONObject(1);
			if (json == JSONObject.NULL || json.length() == 0) {
				response.put("success", false);
				response.put("message", "添加数据为空");
				callbackContext.error(response);
			} else if (manager.add(tableName, json)) {
				callbackContext.success(response);
			} else {
				response.put("message", "添加数据失败");
				response.put("success", false);
				callbackContext.error(response);
			}
		} else if (action.equals(UPDATE)) { // 更新数据库
			JSONObject json = args.getJSONObject(1);
			int id = args.getInt(2);
			if (json == JSONObject.NULL || json.length() == 0) {
				response.put("success", false);
				response.put("message", "添加数据为空");
				callbackContext.error(response);
			} else {
				// Ids of zero or less are refused before DBManager is called.
				if (id <= 0) {
					response.put("success", false);
					response.put("message", "更新数据出错");
					callbackContext.error(response);
				} else if (manager.update(tableName, json, id)) {
					callbackContext.success(response);
				} else {
					response.put("success", false);
					response.put("message", "添加数据失败");
					callbackContext.error(response);
				}
			}
		} else if (action.equals(DELETE)) { // 删除数据
			int id = args.getInt(1);
			// A positive id that matches no row still reports success, because DBManager.delete
			// fails only when the statement throws.
			if (id <= 0) {
				response.put("success", false);
				response.put("message", "不存在的记录");
				callbackContext.error(response);
			} else if (manager.delete(tableName, id)) {
				response.put("message", "删除成功");
				callbackContext.success(response);
			} else {
				response.put("success", false);
				response.put("message", "删除数据失败");
				callbackContext.error(response);
			}
		} else if (action.equals(SEARCH)) { // 查询操作
			// 查询条件
			JSONObject where = args.getJSONObject(1);
			// like 条件
			JSONObject like = args.getJSONObject(2);
			// 翻页
			int page = args.getInt(3);
			// 页面大小
			int size = args.getInt(4);
			// 排序，默认为 desc
			String sort = args.getString(5);
			// Out-of-range paging falls back to page 1 and PAGESIZE. For example, page 0 and size
			// 0 become page 1 of 10 rows, the first ten in the chosen order.
			if (page <= 0) {
				page = 1;
			}
			if (size <= 0) {
				size = PAGESIZE;
			}
			JSONArray array = manager.filter(tableName, where, like, page, size,
					sort);
			// The rows go back under message. A query error yields an empty or partial array,
			// which is still reported as success.
			response.put("message", array);
			callbackContext.success(response);
		}
		// Unrecognised actions reach here without any callback being called.
		return true;
	}
}
