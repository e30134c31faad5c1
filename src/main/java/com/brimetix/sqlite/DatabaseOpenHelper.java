/*
 * Keeps string settings in a local SQLite key-value table, with the DATA_ constants as keys.
 * insert stores a value under a key, replacing any existing one, and findByKey returns it. Each
 * call opens and closes its own database.
 */
package com.brimetix.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {

	/** データーベース名 */
	private static final String DB_GREEN_DATA = "ms_green.db";
	/** テーブル名 */
	public static final String TABLE_NAME = "green_data";
	/** カラム名 */
	public static final String COLUMN_KEY	= "_key";
	public static final String COLUMN_DATA	= "_data";

	/** データキー */
	public static final String DATA_NICKNAME = "nickname";
	public static final String DATA_DATEOFBIRTH = "dateofbirth";
	public static final String DATA_SEX = "sex";
	public static final String DATA_TOKEN = "token";
	public static final String DATA_UUID = "uuid";
	public static final String DATA_LANGUAGE = "lang";

	/** カラム */
	private static final String[] COLUMNS = {
		COLUMN_KEY,
		COLUMN_DATA
	};

	/** コンストラクタ */
	public DatabaseOpenHelper(Context context) {
		super(context, DB_GREEN_DATA, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "";
		sql += "create table " + TABLE_NAME + " (";
		// The key column has no unique constraint, so one row per key relies on insert updating
		// before inserting.
		sql += " " + COLUMN_KEY + " text not null";
		sql += "," + COLUMN_DATA + " text not null";
		sql += ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 挿入処理 */
	public static void insert(Context context, String key, String data) {
		// 値を設定していく
		ContentValues values = new ContentValues();
		values.put(COLUMN_KEY, key);
		values.put(COLUMN_DATA, data);

		String whereClause;
		whereClause = COLUMN_KEY + " = ? ";

		// データベースへの保存
		DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(context);  // コンストラクタ
		SQLiteDatabase db = dbHelper.getWritableDatabase();                // 書き込み可能で開く

		try {
			// キーが存在すれば更新、なければインサート
			if(db.update(TABLE_NAME, values, whereClause , new String[] { key }) == 0) {
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/** KEY指定によるデータ参照 */
	public static String findByKey(Context context, String name){
		// An unknown key or a failed query leaves this empty string as the result.
		String ret = "";

		String selection = " " + COLUMN_KEY + " = ? ";

		// データベースから参照
		DatabaseOpenHelper dbHelper = new DatabaseOpenHelper(context);  // コンストラクタ
		SQLiteDatabase db = dbHelper.getWritableDatabase();                // 書き込み可能で開く

		try {

			Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, new String[] { name }, null, null, null);

			if (cursor.moveToNext()) {
				// Column 1 is _data per the COLUMNS order; only the first matching row is read.
				ret = cursor.getString(1);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return ret;
	}
}
