/*
 * Turns JSON objects from the plugin into SQLite statements on vaide.db and runs each statement in
 * its own transaction. The constructor opens a writable connection, and each public method closes
 * it when its statement is done, so one instance serves a single operation. Table, column and sort
 * names are concatenated into the SQL text, while values are bound as ? parameters. Failures are
 * logged and reported as false, or as a short array, instead of being thrown.
 */
package com.zalrerix.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager {
	private final static String TAG = "DBManager";
	private static final boolean D = true;
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBManager(Context context) {
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * 创建表
	 * 
	 * @param tableName
	 *            表名
	 * @param struct
	 *            表结构定义
	 * @return 状态
	 */
	public boolean createTable(String tableName, JSONObject struct) {
		boolean result = true;
		// Each entry becomes ', name type ' in iteration order. For example, {"title":"TEXT"}
		// yields ', title TEXT ', which is appended after the id column definition.
		Iterator<String> keys = struct.keys();
		StringBuilder sqlString = new StringBuilder();
		String key;
		while (keys.hasNext()) {
			key = keys.next();
			try {
				sqlString.append(", ").append(key).append(" ")
						.append(struct.get(key)).append(" ");
			} catch (JSONException e) {
				Log.e(TAG, "表结构错误：" + e.getMessage());
				result = false;
				return result;
			}
		}
		// IF NOT EXISTS makes an existing table a success with its columns unchanged. The implicit
		// id column is what update, delete and filter's ordering depend on.
		db.beginTransaction();
		try {
			// 拼接表 sql 语句
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder
					.append("CREATE TABLE IF NOT EXISTS ")
					.append(tableName)
					.append("(id INTEGER PRIMARY KEY AUTOINCREMENT")
					.append(sqlString.toString()).append(");");
			String sql = sqlBuilder.toString();
			if (D) {
				LOG.d(TAG, sql);
			}
			db.execSQL(sql);
			// 设置 SQL 添加成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			Log.e(TAG, "执行错误: " + e.getMessage());
		} finally {
			// 完成添加工作，执行 db.endTransaction 提交修改工作
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * 添加数据
	 * 
	 * @param tableName
	 *            表名
	 * @param data
	 *            数据
	 * @return 状态
	 */
	public boolean add(String tableName, JSONObject data) {
		boolean result = true;
		Iterator<String> keys = data.keys();
		StringBuilder columnString = new StringBuilder();
		StringBuilder valueString = new StringBuilder();
		String key;
		ArrayList<Object> args = new ArrayList<Object>();
		// Columns, placeholders and bound values are built in the same loop, so they stay aligned.
		// For example, {"a":1,"b":"x"} gives INSERT INTO t ( a, b) VALUES ( ?, ?); with args [1,
		// "x"].
		while (keys.hasNext()) {
			key = keys.next();
			try {
				args.add(data.get(key));
			} catch (JSONException e) {
				Log.e(TAG, "添加数据出错：" + e.getMessage());
				return false;
			}
			if (columnString.length() != 0) {
				columnString.append(",");
				valueString.append(",");
			}
			columnString.append(" ").append(key);
			valueString.append(" ?");
		}
		StringBuilder insertString = new StringBuilder();
		insertString.append("INSERT INTO ").append(tableName).append(" (")
				.append(columnString.toString()).append(") VALUES (")
				.append(valueString.toString()).append(");");
		String sql = insertString.toString();
		if (D) {
			LOG.d(TAG, sql);
		}
		// 开启事务
		db.beginTransaction();
		try {
			db.execSQL(sql, args.toArray());
			// 设置 SQL 添加成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			Log.e(TAG, "执行错误: " + e.getMessage());
		} finally {
			// 完成添加工作，执行 db.endTransaction 提交修改工作
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * 更新数据
	 * 
	 * @param tableName
	 *            表名
	 * @param data
	 *            数据
	 * @param id
	 *            记录id
	 * @return 状态
	 */
	public boolean update(String tableName, JSONObject data, int id) {
		Iterator<String> keys = data.keys();
		StringBuilder columnString = new StringBuilder();
		ArrayList<Object> args = new ArrayList<Object>();
		String key;
		// The first key opens the SET clause and later keys add commas. For {"a":1} with id 5 this
		// gives UPDATE t SET  a=? WHERE id = ?; with args [1, 5].
		while (keys.hasNext()) {
			key = keys.next();
			if (columnString.length() != 0) {
				columnString.append(",");
			} else {
				columnString.append(" SET ");
			}
			try {
				columnString.append(" ").append(key).append("=?");
				args.add(data.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		columnString.append(" WHERE id = ?;");
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("UPDATE ").append(tableName)
				.append(columnString.toString());
		String sql = sqlBuilder.toString();
		// The id is added last so that it binds to the trailing WHERE placeholder.
		args.add(id);
		if (D) {
			LOG.d(TAG, sql);
		}
		// 开启事务
		db.beginTransaction();
		try {
			db.execSQL(sql, args.toArray());
			// 设置 SQL 添加成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, "执行错误: " + e.getMessage());
			// The finally block still runs: it ends the transaction without marking it successful,
			// which rolls the update back, and then closes the database.
			return false;
		} finally {
			// 完成添加工作，执行 db.endTransaction 提交修改工作
			db.endTransaction();
			db.close();
		}
		return true;
	}

	/**
	 * 删除数据
	 * 
	 * @param tableName
	 *            表名
	 * @param id
	 *            记录id
	 * @return 状态
	 */
	public boolean delete(String tableName, int id) {
		boolean result = true;
		// 拼接删除 sql 语句
		StringBuilder sqlBuilder = new StringBuilder();
		// True here means only that the statement ran. No count of deleted rows is checked.
		sqlBuilder.append("DELETE FROM ").append(tableName)
				.append(" WHERE id = ?");
		String sql = sqlBuilder.toString();
		// 开启事务
		db.beginTransaction();
		try {
			// 执行删除语句
			db.execSQL(sql, new Object[] { id });
			// 设置 SQL 添加成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
			Log.e(TAG, "执行错误: " + e.getMessage());
		} finally {
			// 完成添加工作，执行 db.endTransaction 提交修改工作
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * 查询数据
	 * 
	 * @param tableName
	 *            表名
	 * @param where
	 *            普通匹配查询条件
	 * @param like
	 *            匹配查询条件
	 * @param page
	 *            页码
	 * @param pageCount
	 *            每页显示个数
	 * @param sort
	 *            排序方式
	 * @return json 数组
	 */
	public JSONArray filter(String tableName, JSONObject where,
			JSONObject like, int page, int pageCount, String sort) {
		JSONArray array = new JSONArray();
		JSONObject json;
		// Paging is converted to an offset and a count. Page 2 with pageCount 10 gives start 10
		// and end 20, hence LIMIT 10, 10, which is rows 11 to 20.
		int start = (page - 1) * pageCount;
		int end = page * pageCount;
		// 拼接查询条件 sql 语句
		StringBuilder sqlBuilder = new StringBuilder();
		// 普通条件与 like 条件的值作为参数绑定
		ArrayList<String> likeArgs = new ArrayList<String>();
		Iterator<String> keys = where.keys();
		String key;
		// Each where entry adds ' and key = ?', and its value is bound as a string.
		for (int i = 0; keys.hasNext(); i++) {
			key = keys.next();
			try {
				if (i != where.length()) {
					sqlBuilder.append(" and ").append(key).append(" = ?");
					likeArgs.add(where.getString(key));
				} else {
					break;
				}
			} catch (JSONException e) {
				LOG.e(TAG, "普通查询条件错误：" + e.getMessage());
			}
		}
		keys = like.keys();
		// Like values are wrapped in % on both sides, so a value ab matches any text that contains
		// ab.
		while (keys.hasNext()) {
			key = keys.next();
			try {
				String value = like.getString(key);
				sqlBuilder.append(" and ").append(key).append(" like ?");
				likeArgs.add("%" + value + "%");
			} catch (JSONException e) {
				LOG.e(TAG, "Like 查询条件错误：" + e.getMessage());
			}
		}
		// 如果 sort 不是 asc 时，则默认为 desc
		sort = sort.equals("asc") ? sort : "desc";
		// 拼接 sql 语句，LIMIT 偏移量, 条数
		StringBuilder buildString = new StringBuilder();
		// The fixed 1 = 1 condition lets every clause start with ' and ', whether or not any
		// clause comes before it.
		buildString.append("SELECT * FROM ").append(tableName)
				.append(" WHERE 1 = 1").append(sqlBuilder.toString())
				.append(" order by id ").append(sort).append(" LIMIT ")
				.append(start).append(", ").append(end - start).append(";");
		String sql = buildString.toString();
		if (D) {
			LOG.d(TAG, sql);
		}
		// 开启事务
		db.beginTransaction();
		try {
			// Every column is read back with getString, so numbers arrive as strings in the JSON
			// rows, keyed by column name.
			Cursor c = db.rawQuery(sql, likeArgs.toArray(new String[0]));
			String[] columnNames = c.getColumnNames();
			while (c.moveToNext()) {
				json = new JSONObject();
				for (int i = 0; i < columnNames.length; i++) {
					try {
						json.put(columnNames[i], c.getString(i));
					} catch (JSONException e) {
						Log.e(TAG, "添加数据失败" + e.getMessage());
					}
				}
				array.put(json);
			}
			c.close();
			// 设置 SQL 添加成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// On an error, the rows gathered so far are returned, so the caller cannot tell a
			// failed query from a short result.
			Log.e(TAG, "执行错误: " + e.getMessage());
		} finally {
			// 完成添加工作，执行 db.endTransaction 提交修改工作
			db.endTransaction();
			db.close();
		}
		return array;
	}
}
