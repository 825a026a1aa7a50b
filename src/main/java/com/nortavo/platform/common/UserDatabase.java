/*
 * Stores saved login tokens in a local SQLite table through a singleton SQLiteOpenHelper built on
 * the context in GlobalState. saveUser replaces any row with the same name, queryAllUsers loads
 * every row, and the find methods scan that full list in memory. The last opened database handle
 * is cached in a field until close.
 */
package com.nortavo.platform.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nortavo.platform.model.WMUserToken;

import java.util.ArrayList;
import java.util.List;

public final class UserDatabase extends SQLiteOpenHelper {

	private final String tableName = "user";
	
	/**
	 * Last handle returned by getReadableDatabase; each method reassigns it and close releases it.
	 */
	private SQLiteDatabase database = null;
	
	private static UserDatabase instance = null;
	
	
	/**
	 * Version 1 database file; onCreate builds the table when the file is first created.
	 */
	private UserDatabase(Context ctx) {
		super(ctx, "wm_platform_sdk.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 建立表
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		sqlBuilder.append(tableName);
		sqlBuilder.append(" (");
		// Column order here must match the indexes 0 to 4 read in queryAllUsers.
		sqlBuilder.append("user_id CHAR(20), ");
		sqlBuilder.append("user_name CHAR(50), ");
		sqlBuilder.append("token_time CHAR(20), ");
		sqlBuilder.append("client CHAR(32), ");
		sqlBuilder.append("token CHAR(64)");
		sqlBuilder.append(")");
		
		db.execSQL(sqlBuilder.toString());
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * 获取当前数据库实例
	 */
	public static UserDatabase getInstance() {
		if (instance == null) {
			// Needs GlobalState.mContext to be set, that is, init called, before the first use.
			instance = new UserDatabase(GlobalState.getInstance().mContext);
		}
		return instance;
	}
	
	/**
	 * 删除用户
	 */
	public final int deleteUser(WMUserToken userToken) {
		database = this.getReadableDatabase();
		// Removes every row whose name equals userToken.userName exactly and returns the number of
		// rows deleted.
		return database.delete(tableName, "user_name = ?", new String[]{userToken.userName});
	}
	
	/**
	 * 保存当前用户
	 */
	public final void saveUser(WMUserToken userToken) {
		// 先查询，查看是否存在
		database = this.getReadableDatabase();
		// Deleting an existing row before the insert keeps one row per user name for saves made
		// here; saving a token under an existing name replaces its old token.
		Cursor cursor = database.query(tableName, new String[]{"user_name"}, "user_name = ?", new String[]{userToken.userName}, null, null, null);
		if (cursor.moveToNext()) {
			this.deleteUser(userToken);
		}
		cursor.close();
		
		database = this.getReadableDatabase();
		
		ContentValues sqlValues = new ContentValues();
		
		// Every field is trimmed, so all five must be non-null.
		sqlValues.put("user_id", userToken.userId.trim());
		sqlValues.put("user_name", userToken.userName.trim());
		sqlValues.put("token_time", userToken.tokenTime.trim());
		sqlValues.put("client", userToken.client.trim());
		sqlValues.put("token", userToken.token.trim());
		
		database.insert(tableName, null, sqlValues);
	}
	
	/**
	 * 获取所有用户列表
	 */
	public final List<WMUserToken> queryAllUsers() {
		List<WMUserToken> list = new ArrayList<WMUserToken>();
		
		database = this.getReadableDatabase();
		// A null projection returns all columns in table order, which the indexes below rely on.
		Cursor cursor = database.query(tableName, null, null, null, null, null, null);
		LogUtil.error("query");
		while (cursor.moveToNext()) {
			WMUserToken userToken = new WMUserToken();
			userToken.userId = cursor.getString(0).trim();
			userToken.userName = cursor.getString(1).trim();
			userToken.tokenTime = cursor.getString(2).trim();
			userToken.client = cursor.getString(3).trim();
			userToken.token = cursor.getString(4).trim();
			
			list.add(userToken);
		}
		cursor.close();
		
		return list;
	}
	
	public final WMUserToken findUserById(String userId) {
		// Null or empty input returns null without touching the database.
		if (MessageUtil.isEmpty(userId)) {
			return null;
		}
		
		// Linear scan over every stored row, comparing trimmed ids; the first match wins.
		List<WMUserToken> list = this.queryAllUsers();
		
		if (list.size() > 0) {
			for(WMUserToken userToken : list) {
				if (userId.trim().equals(userToken.userId.trim())) {
					return userToken;
				}
			}
		}
		
		return null;
	}
	
	public final WMUserToken findUserByName(String userName) {
		if (MessageUtil.isEmpty(userName)) {
			return null;
		}
		
		// Same full scan as findUserById, matching on the trimmed user name.
		List<WMUserToken> list = this.queryAllUsers();
		
		if (list.size() > 0) {
			for(WMUserToken userToken : list) {
				if (userName.trim().equals(userToken.userName.trim())) {
					return userToken;
				}
			}
		}
		
		return null;
	}
	
	public final void close() {
		// A later call to any other method reopens the database through getReadableDatabase.
		if (database != null) {
			database.close();
		}
	}
}
