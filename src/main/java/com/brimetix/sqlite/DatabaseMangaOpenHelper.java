/*
 * Stores manga records in a local SQLite table, one row per ID, with all values as text. insert
 * writes a JsonManga, joining its tags into one comma-ended string, and findByID reads a row back
 * and splits the tags again. Each static call opens its own helper and database and closes it
 * before returning.
 */
package com.brimetix.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brimetix.json.JsonManga;
import com.brimetix.lib.LibNet;

public class DatabaseMangaOpenHelper extends SQLiteOpenHelper {

	/** データーベース名 */
	private static final String DB_GREEN_DATA = "ms_green_manga.db";
	/** テーブル名 */
	public static final String TABLE_NAME = "green_data";
	/** カラム名 */
	public static final String COLUMN_ID	= "_id";
	public static final String COLUMN_TITLE	= "_title";
	public static final String COLUMN_NUMPAGE	= "_numpages";
	public static final String COLUMN_URL	= "_url";
	public static final String COLUMN_TAG	= "_tag";

	/** カラム */
	private static final String[] COLUMNS = {
		COLUMN_ID,
		COLUMN_TITLE,
		COLUMN_NUMPAGE,
		COLUMN_URL,
		COLUMN_TAG
	};

	/** コンストラクタ */
	public DatabaseMangaOpenHelper(Context context) {
		// Version 1. onCreate runs only when the database file does not exist yet; a higher
		// version number would route to onUpgrade instead.
		super(context, DB_GREEN_DATA, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "";
		// No primary key or unique constraint on the ID column, so one row per ID is kept only by
		// the update-then-insert in insert.
		sql += "create table " + TABLE_NAME + " (";
		sql += " " + COLUMN_ID + " text not null";
		sql += "," + COLUMN_TITLE + " text not null";
		sql += "," + COLUMN_NUMPAGE + " text not null";
		sql += "," + COLUMN_URL + " text not null";
		sql += "," + COLUMN_TAG + " text not null";
		sql += ")";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 挿入処理 */
	public static void insert(Context context, JsonManga jm) {
		// タグはカンマ区切りで1カラムに保存する
		String tag = "";
		// Each tag is followed by a comma, so tags a and b become "a,b,". No tags give an empty
		// string, which still satisfies the not-null column.
		for (int i = 0; i < jm._tag.size(); i++) {
			tag += jm._tag.get(i) + ",";
		}

		// 値を設定していく
		ContentValues values = new ContentValues();
		values.put(COLUMN_ID, jm._id);
		values.put(COLUMN_TITLE, jm._title);
		values.put(COLUMN_NUMPAGE, jm._numpages);
		values.put(COLUMN_URL, jm._url);
		values.put(COLUMN_TAG, tag);

		String whereClause;
		whereClause = COLUMN_ID + " = ? ";

		// データベースへの保存
		DatabaseMangaOpenHelper dbHelper = new DatabaseMangaOpenHelper(context);  // コンストラクタ
		SQLiteDatabase db = dbHelper.getWritableDatabase();                // 書き込み可能で開く

		try {
			// キーが存在すれば更新、なければインサート
			if(db.update(TABLE_NAME, values, whereClause , new String[] { jm._id }) == 0) {
				db.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/** ID指定によるデータ参照 */
	public static JsonManga findByID(Context context, String id){
		// If no row matches or the query fails, the caller gets this fresh object with its default
		// field values.
		JsonManga ret = new JsonManga();

		String selection = " " + COLUMN_ID + " = ? ";

		// データベースから参照
		DatabaseMangaOpenHelper dbHelper = new DatabaseMangaOpenHelper(context);  // コンストラクタ
		SQLiteDatabase db = dbHelper.getWritableDatabase();                // 書き込み可能で開く

		String buf;
		try {

			Cursor cursor = db.query(TABLE_NAME, COLUMNS, selection, new String[] { id }, null, null, null);
			if (cursor.moveToNext()) {
				// Indexes 0 to 4 follow the order of COLUMNS, so reordering that array changes
				// what each field receives.
				ret._id      = cursor.getString(0);
				ret._title   = cursor.getString(1);
				ret._numpages = cursor.getString(2);
				ret._url      = cursor.getString(3);
				buf      = cursor.getString(4);

				// Turns the stored tag string back into a list, using the separator in
				// LibNet.pattern[3].
				String[] temp = LibNet.split(LibNet.pattern[3], buf);
				for (int i = 0; i < temp.length; i++) {
					ret._tag.add(temp[i]);
				}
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
