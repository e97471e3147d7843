/*
 * Keeps one record per url of download progress in a local SQLite table, so a transfer can pick up
 * where it stopped. Each record holds the target path, the expected and downloaded sizes, a hash
 * and the time of the last write. A single shared instance owns one open helper. saveOrupdate,
 * delete and getRecord each take the same static lock, open the database, do their work and close
 * it before returning, so no handle stays open between calls. saveOrupdate chooses insert or
 * update by first counting the rows already stored for the url.
 */
package com.draronex.diagnostic.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.draronex.diagnostic.fwcom.ContextHolder;
import com.draronex.diagnostic.fwcom.io.TempFileInfo;

import java.util.Date;

public class DowLoadLogHelper {
    /**
     * Created on the first getInstance call and returned to every later caller.
     */
    private static DowLoadLogHelper loadLogHelper = null;
    /**
     * Guards every public database operation; the private save and update run only inside it,
     * because saveOrupdate is their only caller.
     */
    private static final Object lock = new Object();
    private DBHelper dbHelper = null;

    /**
     * Defines the single table; url is the primary key, so a url has at most one row.
     */
    class DBHelper extends SQLiteOpenHelper {
        public static final String DB_TABLENAME = "dowlog";

        public DBHelper() {
            // Opens dowlog.db at schema version 1 with the application context held by
            // ContextHolder.
            super(ContextHolder.getContext(), "dowlog.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer();
            sb.append("create table if not exists ");
            sb.append(DB_TABLENAME);
            sb.append(" (");
            sb.append("url text primary key ,");
            sb.append("targetPath INTEGER,");
            sb.append("totalSize INTEGER,");
            sb.append("currentSize INTEGER,");
            sb.append("hash text,");
            sb.append("lastWriteTime text ");
            sb.append(")");
            System.out.println(sb.toString());
            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change removes the table and every saved progress record with it.
            String sql = "drop table if exists " + DB_TABLENAME;
            db.execSQL(sql);
        }

    }

    public static DowLoadLogHelper getInstance() {
        if (loadLogHelper == null) {
            loadLogHelper = new DowLoadLogHelper();
        }
        return loadLogHelper;
    }

    private DowLoadLogHelper() {
        dbHelper = new DBHelper();
    }

    public void saveOrupdate(TempFileInfo info) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The count only decides between update and insert; the database is closed before save
            // or update reopens it for writing.
            String sql = "select count(*)from " + DBHelper.DB_TABLENAME + " where url=?";
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(info.getUrl())});
            cur.moveToFirst();
            long count = cur.getLong(0);
            cur.close();
            db.close();// 关闭数据库
            ContentValues values = getContentValues(info);
            // count is 0 or 1 here, since url is the primary key.
            if (count > 0) {
                update(values, info.getUrl());
            } else {
                save(values);
            }
        }
    }

    public int delete(String url) {
        synchronized (lock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String[] args = {url};
            // Returns 0 when no row had this url and 1 otherwise, because url is unique.
            int deletedRows = db.delete(DBHelper.DB_TABLENAME, "url=?", args);
            db.close();// 关闭数据库
            return deletedRows;
        }
    }

    private void save(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.insert(DBHelper.DB_TABLENAME, null, values);
        db.close();// 关闭数据库
    }

    /**
     * Copies the info fields into a row and stamps lastWriteTime with the current time as epoch
     * milliseconds written as decimal text.
     */
    private ContentValues getContentValues(TempFileInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("targetPath", info.getTargetPath());
        values.put("totalSize", info.getTotalSize());
        values.put("currentSize", info.getCurrentSize());
        values.put("hash", info.getHash());
        Date date = new Date();
        values.put("lastWriteTime", date.getTime() + "");
        return values;
    }

    private void update(ContentValues values, String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String[] args = new String[]{url};
        db.update(DBHelper.DB_TABLENAME, values, "url=?", args);
        db.close();// 关闭数据库
    }

    /**
     * Returns null when no row matches url; lastWriteTime is not read back. It holds the same lock
     * as the writes, since each of them closes the shared database when done.
     */
    public TempFileInfo getRecord(String url) {
        synchronized (lock) {
            String sql = "select * from " + DBHelper.DB_TABLENAME + " where url=?";
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(url)});
            TempFileInfo item = null;
            if (cur.moveToNext()) {
                item = new TempFileInfo();
                item.setUrl(cur.getString(cur.getColumnIndex("url")));
                item.setTargetPath(cur.getString(cur.getColumnIndex("targetPath")));
                item.setTotalSize(cur.getLong(cur.getColumnIndex("totalSize")));
                item.setCurrentSize(cur.getLong(cur.getColumnIndex("currentSize")));
                item.setHash(cur.getString(cur.getColumnIndex("hash")));
            }
            cur.close();
            db.close();
            return item;
        }
    }
}
