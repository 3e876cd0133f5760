/*
 * Wraps the shared SQLite database for the LogList table and adds general helpers: opening
 * handles, raw transaction statements, row-id queries and sequence reset. getDb uses the same lazy
 * two-helper setup as the other database classes and locks MainDbHelper.lockObject. Most methods
 * take a handle from getDb and pass it to closeDB, whose body is empty, so the handle is not
 * closed there. newItemWithLogList and getLastInsertRowID also accept a caller's handle, so
 * several inserts can share one connection between beginTransactionWithDB and
 * endTransactionWithDB.
 */
package tw.com.quametia.atm500pameter.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tw.com.quametia.atm500pameter.Global;
import tw.com.quametia.atm500pameter.model.DbLog;

public class MainDB
{
	public static final Object lockObject = new Object();

	private static MainDbHelper m_cMainDbHelper_Write = null;
	private static MainDbHelper m_cMainDbHelper_Read = null;

	public static synchronized SQLiteDatabase getDb(Context context, boolean writeable) {
		synchronized (MainDbHelper.lockObject) {
			SQLiteDatabase db;
			if (writeable) {
				if (m_cMainDbHelper_Write == null) {
					m_cMainDbHelper_Write = new MainDbHelper(context);
					db = m_cMainDbHelper_Write.getWritableDatabase();
					// onCreate runs once per helper, on the first request, before the working
					// handle is opened.
					m_cMainDbHelper_Write.onCreate(db);
					db.close();					
				}
				
				db = m_cMainDbHelper_Write.getWritableDatabase();
			}
			else {
				if (m_cMainDbHelper_Read == null) {
					m_cMainDbHelper_Read = new MainDbHelper(context);
					db = m_cMainDbHelper_Read.getWritableDatabase();
					m_cMainDbHelper_Read.onCreate(db);
					db.close();	
				}
				db = m_cMainDbHelper_Read.getReadableDatabase();
			}
			return db;
		}
	}

	/**
	 * Has an empty body, so handles passed here are left as they are.
	 */
	public static synchronized void closeDB(SQLiteDatabase db) {
	}

	/**
	 * Sends BEGIN as plain SQL on the given handle; a failure is only printed, so the caller
	 * cannot tell whether a transaction started. Pair it with endTransactionWithDB on the same
	 * handle.
	 */
	public static synchronized void beginTransactionWithDB(SQLiteDatabase db) {
		try {
			db.execSQL("BEGIN TRANSACTION;");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized void endTransactionWithDB(SQLiteDatabase db) {
		try {
			db.execSQL("END TRANSACTION;");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opening a writable handle once creates the write helper and runs onCreate before any other
	 * call; the handle is then closed under the shared lock.
	 */
	public static void startup(Context context) throws Exception {
		SQLiteDatabase db = getDb(context, true);
		synchronized (MainDbHelper.lockObject) {
			db.close();
		}
	}

	/**
	 * Returns "" when Global.isEmptyString reports the input empty; otherwise the text goes
	 * through MainDbHelper.sqlData before it is placed inside quotes in SQL.
	 */
	public static String sqlData(String data) {
		if (Global.isEmptyString(data)) {
			return "";
		}
		return MainDbHelper.sqlData(data);
	}

	public static long getMaxID(Context context, String nameOfTable) {
		SQLiteDatabase db = getDb(context, false);
		// The table name is joined into the SQL text, not bound, so it must be a real table name.
		// The 0 default stands when the cursor has no row.
		Cursor Cursor = db.rawQuery("SELECT MAX(_id) FROM " + nameOfTable + ";", null);
		long max = 0;
		if (Cursor != null) {
			if (Cursor.moveToFirst()) {
				max = Cursor.getLong(0);
			}
			Cursor.close();
		}
		closeDB(db);
		return max;
	}

	/**
	 * last_insert_rowid belongs to one SQLite connection, so db must be the same handle that ran
	 * the insert.
	 */
	public static long getLastInsertRowID(SQLiteDatabase db) {
		Cursor Cursor = db.rawQuery("SELECT last_insert_rowid();", null);
		long i = 0;
		if (Cursor != null) {
			if (Cursor.moveToFirst()) {
				i = Cursor.getLong(0);
			}
			Cursor.close();
		}
		return i;
	}

	public static synchronized void resetSeq(Context context, String tableName) {
		SQLiteDatabase db = getDb(context, true);
		try {
			// Removing the table's sqlite_sequence row makes AUTOINCREMENT numbering start again
			// from 1; errors are printed and ignored.
			db.execSQL("DELETE FROM sqlite_sequence WHERE name=?;", new Object[] { String.valueOf(tableName) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
	}

	public static List<DbLog> getLogList(Context context) {
		List<DbLog> list = new ArrayList<DbLog>();
		SQLiteDatabase db = getDb(context, false);
		Cursor Cursor = db.rawQuery("SELECT * FROM LogList ORDER BY Message DESC;", null);
		if (Cursor != null) {
			DbLog data = null;
			while (Cursor.moveToNext()) {
				data = new DbLog();
				// Columns are read by position: column 0 is taken as _id and column 1 as the
				// message text.
				data._id = Cursor.getLong(0);
				data.message = Cursor.getString(1);
				list.add(data);
			}
			Cursor.close();
		}
		closeDB(db);
		return list;
	}

	/**
	 * direction 0 sorts by SHOW_TIME ascending and any other value sorts descending. The cursor is
	 * returned open and the caller must close it; null comes back if the query throws.
	 */
	public static Cursor geLogListPrimaryKeyList_Cursor(Context context, int direction) {
		SQLiteDatabase db = getDb(context, false);
        String query = "SELECT * FROM LogList ORDER BY SHOW_TIME " + (direction == 0 ? " ASC " : " DESC")+ ";";
        Cursor c = null;
        try {
        	c = db.rawQuery(query, null);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return c;
	}

	public static DbLog getLogListWithPrimaryKey(Context context, Number key) {
		DbLog data = new DbLog();
		SQLiteDatabase db = getDb(context, false);
		// When no row has this key, the new DbLog is returned with its fields unset.
		Cursor Cursor = db.rawQuery("SELECT * FROM LogList WHERE _id=" + key.longValue(), null);
		if (Cursor != null) {
			if (Cursor.moveToNext()) {
				data._id = Cursor.getLong(0);
				data.message = Cursor.getString(1);
			}
			Cursor.close();
		}
		closeDB(db);
		return data;
	}

	public static String getMaxLogList(Context context) {
		String string = "";
		SQLiteDatabase db = getDb(context, false);
		Cursor Cursor = db.rawQuery("SELECT MAX(Message) MaxMessage FROM LogList;", null);
		if (Cursor != null) {
			if (Cursor.moveToNext()) {
				// The "" default applies only if the cursor has no row; otherwise whatever MAX
				// returns is passed on.
				string = Cursor.getString(0);
			}
			Cursor.close();
		}
		closeDB(db);
		return string;
	}

	public static long getLogListMaxID(Context context) {
		SQLiteDatabase db = getDb(context, false);
		Cursor Cursor = db.rawQuery("SELECT MAX(ID) FROM LogList;", null);
		long max = 0;
		if (Cursor != null) {
			if (Cursor.moveToFirst()) {
				max = Cursor.getLong(0);
			}
			Cursor.close();
		}
		closeDB(db);
		return max;
	}

	public static Number newItemWithLogList(Context context, DbLog dbLog) {
		SQLiteDatabase db = getDb(context, true);
		Number n = newItemWithLogList(context, db, dbLog);
		closeDB(db);
		return n;
	}

	public static Number newItemWithLogList(Context context, SQLiteDatabase db, DbLog dbLog) {
		Long rid = null;
		try {
			// The message is inlined between single quotes after sqlData, and the new row id is
			// read on the same handle. If the insert throws, null is returned.
			db.execSQL("INSERT INTO LogList (Message)" + "VALUES('" + sqlData(dbLog.message) + "');");
			rid = getLastInsertRowID(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rid;
	}

	public static void deleteLogList(Context context) {
		SQLiteDatabase db = getDb(context, true);
		try {
			// The sequence is reset before the rows are deleted, so the next insert gets id 1.
			resetSeq(context, "LogList");
			db.execSQL("DELETE FROM LogList;");
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
	}

	public static void deleteAll(Context context) {
		// Clears only LogList, through deleteLogList.
		deleteLogList(context);
	}
}
