/*
 * Creates and migrates the app's SQLite file main.db at schema version 8 through SQLiteOpenHelper.
 * onCreate builds the report, try_out, unknown VIN, _IBM mapping and business-data tables in their
 * current shape. onUpgrade replays the step migrations from the stored version up to 8. The _IBM
 * columns come from reflection over IDMMappingModel, and the business-data names come from
 * DiagBizDataDatabase.Tables, so editing either class changes the schema.
 */
package com.draronex.appcore.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;

public class ApplicationDatabase extends SQLiteOpenHelper {

    private static final String TAG = "Database";
    public static final String DATABASE_NAME = "main.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored number on the next open.
	 * Each bump needs a matching case in onUpgrade and the same change in the create methods that
	 * onCreate uses.
	 */
	public static final int VERSION = 8;

	public static final class Tables {
		public static final String DIAG_REPORT = "diag_report";
		public static final String UNKNOWN_VIN = "unknown_vin";

		public static final String IBM = "_IBM";
	}

	public ApplicationDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, VERSION);
        Log.d(TAG, ">>>>>>>>>>>>>>>>>>Creating a database:" + DATABASE_NAME);
	}
	
	public ApplicationDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public ApplicationDatabase(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}
	
	public ApplicationDatabase(Context context, String name, int version, SQLiteDatabase.OpenParams openParams) {
		super(context, name, version, openParams);
	}
	
	/**
	 * 当初始化数据库时，创建数据对象
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when no database exists yet. The create methods already contain every column
		// the upgrades add (vehSysId, diag_path, thirdsynced), so a fresh install never runs
		// onUpgrade.
		createReportTable(db);
		createTryOutTable(db);
		createUnknownVinTable(db);
		createIBMMappingTable(db);
		createDiagBizDataTable(db);

	}

	/**
	 * Binds bindArgs to the ? placeholders when they are not null. Any exception is printed and
	 * becomes false, so the caller learns only success or failure.
	 */
	public boolean executeSql(String sql, Object[] bindArgs){
		try {
			SQLiteDatabase db = getReadableDatabase();
			if (null == bindArgs) {
				db.execSQL(sql);
			} else {
				db.execSQL(sql, bindArgs);
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Cases fall through, so every step from oldVersion onward runs in order. For example, a
		// database at version 5 runs upgrade5_6, upgrade6_7 and upgrade7_8. Versions outside 1–7
		// match no case and change nothing.
		switch(oldVersion) {
		case 1:
			upgrade1_2(db);
		case 2:
			upgrade2_3(db);
		case 3:
			upgrade3_4(db);
		case 4:
			upgrade4_5(db);
		case 5:
			upgrade5_6(db);
		case 6:
			upgrade6_7(db);
		case 7:
			upgrade7_8(db);
			break;
		}
	}

	//诊断报告表
	private void createReportTable(SQLiteDatabase db) {
		// ON CONFLICT ROLLBACK on the key makes a duplicate report_id abort the whole surrounding
		// transaction, not just the statement.
		String sqlCommand = "CREATE TABLE IF NOT EXISTS " + Tables.DIAG_REPORT + " (" +
				"report_id  INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT," +
				"rep_guid   VARCHAR," +
				"category   VARCHAR," +
				"vehicle    VARCHAR," +
				"packagename    VARCHAR," +
				"time       INTEGER NOT NULL," +
				"duration   INTEGER," +
				"sawn       BOOLEAN," +
				"synced     BOOLEAN," +
				"thirdsynced  BOOLEAN," +
				"state      VARCHAR," +
				"content    BLOB," +
				"trace_file VARCHAR," +
				"att_file1  VARCHAR," +
				"att_file2  VARCHAR," +
				"att_file3  VARCHAR," +
				"remarks    VARCHAR," +
				"pack_id    VARCHAR NOT NULL," +
				"pack_ver   VARCHAR NOT NULL," +
				"app_ver    VARCHAR NOT NULL," +
				"ui_ver     VARCHAR NOT NULL," +
				"model      VARCHAR NOT NULL," +
				"bill_order VARCHAR," +
				"cust_name  VARCHAR," +
				"cust_email VARCHAR," +
				"cust_tel   VARCHAR," +
				"cust_addr  VARCHAR," +
				"vehSysId   INTEGER," +
				"diag_path  VARCHAR);";
		db.execSQL(sqlCommand);
		// These index statements have no IF NOT EXISTS, so they throw when the index is already
		// there. Each one sits in its own try, so a failure neither skips the others nor aborts
		// onCreate.
		try {
			sqlCommand = "CREATE INDEX index_report_time ON diag_report(time);";
			db.execSQL(sqlCommand);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}

		try {
			sqlCommand = "CREATE INDEX index_report_synced ON diag_report(synced);";
			db.execSQL(sqlCommand);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}

		try {
			sqlCommand = "CREATE INDEX index_report_rep_guid ON diag_report(rep_guid);";
			db.execSQL(sqlCommand);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
	}


	private void createUnknownVinTable(SQLiteDatabase db){
		String sqlCommand = "CREATE TABLE IF NOT EXISTS " + Tables.UNKNOWN_VIN + " (" +
				"reg_id    INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT," +
				"time      INTEGER NOT NULL," +
				"vin       VARCHAR NOT NULL," +
				"ver       VARCHAR NOT NULL" +
				");";
		db.execSQL(sqlCommand);
		// The catches matter on upgrade. upgrade4_5 and upgrade6_7 both call this method. On the
		// second call CREATE TABLE IF NOT EXISTS does nothing, but both CREATE INDEX statements
		// hit the existing indexes and are only logged.
		try {
			sqlCommand = "CREATE INDEX index_time ON unknown_vin(time);";
			db.execSQL(sqlCommand);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		try {
			sqlCommand = "CREATE INDEX index_vin ON unknown_vin(vin);";
			db.execSQL(sqlCommand);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	private void createTryOutTable(SQLiteDatabase db) {
		String sqlCommand = "CREATE TABLE IF NOT EXISTS try_out (" +
				"dpkg_id    VARCHAR PRIMARY KEY ON CONFLICT ROLLBACK," +
				"times      INTEGER" +
				");";
		db.execSQL(sqlCommand);
	}

	private void createIBMMappingTable(SQLiteDatabase db) {
		StringBuilder sqlCommand = new StringBuilder();
		sqlCommand.append("CREATE TABLE IF NOT EXISTS " + Tables.IBM);
		sqlCommand.append(" (");
		sqlCommand.append("_ID INTEGER PRIMARY KEY ON CONFLICT ROLLBACK AUTOINCREMENT");

		// Adds one column per field from getDeclaredFields, named after the field. String maps to
		// VARCHAR, int or Integer to INTEGER and boolean to BIT; any other type gets no declared
		// type, which SQLite accepts. An existing _IBM table is kept as is by IF NOT EXISTS.
		Field[] fields = IDMMappingModel.class.getDeclaredFields();
		for(Field field : fields) {
			sqlCommand.append(",")
					.append(field.getName());

			if (field.getType() == String.class) {
				sqlCommand.append(" VARCHAR");
			} else if (field.getType() == int.class || field.getType() == Integer.class) {
				sqlCommand.append(" INTEGER");
			} else if (field.getType() == boolean.class) {
				sqlCommand.append(" BIT");
			}
		}
		sqlCommand.append(")");

		db.execSQL(sqlCommand.toString());
	}

	private void createDiagBizDataTable(SQLiteDatabase db) {
		// Guid is the primary key with ON CONFLICT ROLLBACK, so a second insert with the same Guid
		// fails instead of adding a row.
		String sqlCommand = "CREATE TABLE IF NOT EXISTS " + DiagBizDataDatabase.Tables.TABLE_DIAG_BIZ_DATA + " (" +
				DiagBizDataDatabase.Tables.COLUMN_GUID + " VARCHAR PRIMARY KEY ON CONFLICT ROLLBACK," +
				DiagBizDataDatabase.Tables.COLUMN_BIZ_TYPE + "    VARCHAR NOT NULL," +
				DiagBizDataDatabase.Tables.COLUMN_BIZ_KEY + "     VARCHAR NOT NULL," +
				DiagBizDataDatabase.Tables.COLUMN_BIZ_DATA + "    BLOB NOT NULL," +
				DiagBizDataDatabase.Tables.COLUMN_ACCOUNT_FLAG + "     INTEGER NOT NULL," +
				DiagBizDataDatabase.Tables.COLUMN_UPDATE_TIME + "      INTEGER NOT NULL," +
				DiagBizDataDatabase.Tables.COLUMN_CREATE_TIME + "      INTEGER NOT NULL" +
				");";
		db.execSQL(sqlCommand);
	}


	private void upgrade1_2(SQLiteDatabase db) {
		String sqlCommand = "ALTER TABLE diag_report ADD COLUMN vehSysId INTEGER;";
		db.execSQL(sqlCommand);
	}

	private void upgrade2_3(SQLiteDatabase db) {
		String sqlCommand = "ALTER TABLE diag_report ADD COLUMN diag_path VARCHAR;";
		db.execSQL(sqlCommand);
	}

	private void upgrade3_4(SQLiteDatabase db) {
		String sqlCommand = "ALTER TABLE diag_report ADD COLUMN thirdsynced BOOLEAN;";
		db.execSQL(sqlCommand);
	}

	private void upgrade4_5(SQLiteDatabase db) {
		createUnknownVinTable(db);
	}

	private void upgrade5_6(SQLiteDatabase db) {
		createIBMMappingTable(db);
	}

	private void upgrade6_7(SQLiteDatabase db) {
		String sqlCommand;
		// Drops a table this schema no longer defines, then runs createUnknownVinTable again. That
		// leaves unknown_vin untouched when upgrade4_5 already made it.
		sqlCommand = "DROP TABLE IF EXISTS auto_scanner_vin_table;";
		db.execSQL(sqlCommand);
		createUnknownVinTable(db);
	}

	private void upgrade7_8(SQLiteDatabase db) {
		createDiagBizDataTable(db);
	}
}
