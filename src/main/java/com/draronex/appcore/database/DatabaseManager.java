/*
 * Base class for the table-specific access classes, holding the shared ApplicationDatabase from
 * DatabaseFactory. It offers statement execution, raw queries, a batch REPLACE for _IBM rows and a
 * row update. executeSql and rawQuery lock DatabaseManager.class, so those two calls are
 * serialized across all subclasses.
 */
package com.draronex.appcore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.List;

/**
 *
 * SQLite数据库管理类，主要负责数据库的打开，修改和查询
 *
 */
public abstract class DatabaseManager {

	private final static String TAG = "DatabaseManager";

	//数据库对象
	protected ApplicationDatabase applicationDatabase;
	
	protected DatabaseManager(Context context) {
		applicationDatabase = DatabaseFactory.getInstance();
	}
	
	protected boolean executeSql(String sql, Object[] bindArgs) {
		synchronized (DatabaseManager.class) {
			return applicationDatabase.executeSql(sql, bindArgs);
		}
	}

	/**
	 * Builds the statement from the reflected field array, e.g. fields a, b, c give REPLACE INTO
	 * _IBM (a,b,c)  VALUES (?,?,?);. Returns the last inserted row id, 0 for an empty list, or -1
	 * after any exception.
	 */
	protected long executeInsertIDM(List<IDMMappingModel> models) {
		long position = 0;
		StringBuilder sql = new StringBuilder();
		sql.append("REPLACE INTO " + ApplicationDatabase.Tables.IBM);
		sql.append(" (");
		Field[] fields = IDMMappingModel.class.getDeclaredFields();
		int i = fields.length;
		for(Field field : fields) {
			sql.append(field.getName()).append(",");
		}
		sql.replace(sql.length()-1, sql.length(), "");
		sql.append(") ");
		sql.append(" VALUES ");
		sql.append("(");
		// i still holds fields.length here, giving one placeholder per column, before it is reused
		// as the bind index.
		while (i-- > 0) {
			sql.append("?,");
		}
		sql.replace(sql.length()-1, sql.length(), "");
		sql.append(")");
		sql.append(";");

		String inserSql = sql.toString();
		Log.i(TAG,"insert sql : " + inserSql);
		/**
		 * 批量添加数据或更新数据时 使用事务机制
		 */
		SQLiteDatabase db = applicationDatabase.getWritableDatabase();
		try (SQLiteStatement statement = db.compileStatement(inserSql)) {

			db.beginTransaction();
			for (IDMMappingModel item : models) {
				i = 0;
				for (Field field : fields) {
					// Bind indexes are 1-based, hence the pre-increment. Every field value must be
					// a non-null String, or the cast or bindString throws and the whole batch
					// rolls back.
					statement.bindString(++i, (String) field.get(item));
				}
				position = statement.executeInsert();
				if (position < 0) {
					Log.i(TAG,"insert fail ! ");
				}
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
			// Ending without setTransactionSuccessful discards every row of the batch.
			if (db.inTransaction()) db.endTransaction();
			position = -1;
		}
		return position;
	}
	
	/**
	 * Returns null when the query fails. A non-null cursor belongs to the caller, who must close
	 * it.
	 */
	protected Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		synchronized (DatabaseManager.class) {
			try {
				SQLiteDatabase db = applicationDatabase.getReadableDatabase();
				if (!db.isOpen()) {
					applicationDatabase.onOpen(db);
				}
				cursor = db.rawQuery(sql, selectionArgs);
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cursor;
		}
	}
	
	/**
	 * Replaces every single quote with ^, e.g. O'Neil becomes O^Neil. Null and empty input come
	 * back unchanged.
	 */
	public static String replaceSpecificCharacters(String data) {
		if(TextUtils.isEmpty(data)){
			return data;
		}
		
		if(data.indexOf('\'') > -1) {
			return data.replace('\'' , '^');
		}
		return data;
	}


	/**
	 * 更改数据
	 */
	public boolean update(String table, ContentValues values, String where, String[] whereArgs) {
		if (values == null) {
			return false;
		}
		boolean isSuccess = false;
		try {
			SQLiteDatabase db = applicationDatabase.getReadableDatabase();
			if (!db.isOpen()) {
				applicationDatabase.onOpen(db);
			}
			// True only when at least one row matched. False also covers null values and any
			// exception.
			isSuccess = db.update(table, values, where, whereArgs) > 0;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
}
