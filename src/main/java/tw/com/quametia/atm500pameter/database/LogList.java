/*
 * Keeps a table of float readings tagged with a MAC address and a display time: setLog appends a
 * row, getLog returns the newest 300 for one address in oldest-first order, and the delete methods
 * prune by save time or clear the table. Each method opens a handle through getDb and closes it
 * before returning. getDb holds both the class lock and MainDbHelper.lockObject, which MainDB and
 * UserConfig also lock on.
 */
package tw.com.quametia.atm500pameter.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.quametia.atm500pameter.model.DbLogData;

public final class LogList
{
	/**
	 * Built on first request and kept for the life of the process; one helper serves writable
	 * handles and the other readable ones.
	 */
	private static MainDbHelper m_cMainDbHelper_Write = null;
	private static MainDbHelper m_cMainDbHelper_Read = null;

	public static synchronized SQLiteDatabase getDb(Context context, boolean writeable) {
		synchronized ( MainDbHelper.lockObject) {
			SQLiteDatabase db;
			if (writeable) {
				if (m_cMainDbHelper_Write == null) {
					m_cMainDbHelper_Write = new MainDbHelper(context);
					db = m_cMainDbHelper_Write.getWritableDatabase();
					// On first use only, onCreate runs on a freshly opened handle, which is then
					// closed so the caller gets a new handle below.
					m_cMainDbHelper_Write.onCreate(db);
					db.close();					
				}
				
				db = m_cMainDbHelper_Write.getWritableDatabase();
			}
			else {
				if (m_cMainDbHelper_Read == null) {
					m_cMainDbHelper_Read = new MainDbHelper(context);
					// The read helper is also opened writable for this first onCreate call; later
					// calls get a readable handle.
					db = m_cMainDbHelper_Read.getWritableDatabase();
					m_cMainDbHelper_Read.onCreate(db);
					db.close();					
				}
				db = m_cMainDbHelper_Read.getReadableDatabase();
			}
			return db;
		}
	}

	public static synchronized void setLog(Context context, float value, String mac_addr, long show_time)
	{
		SQLiteDatabase db = getDb(context, true);
		// All four values are bound as strings, so a null mac_addr is stored as the text "null".
		// SAVE_TIME is show_time divided by 1000 with truncation, e.g. 90500 gives 90.
		db.execSQL("INSERT INTO LogList (VALUE, MAC_ADDR, SHOW_TIME, SAVE_TIME) VALUES (?, ?, ?, ?)",
				new Object[] { String.valueOf(value), String.valueOf(mac_addr), String.valueOf(show_time), String.valueOf(show_time / 1000) });
		db.close();
	}

	public static synchronized List<DbLogData> getLog(Context context, String mac_addr)
	{
		SQLiteDatabase db = getDb(context, true);
		List<DbLogData> ret = new ArrayList<DbLogData>();
		// Takes the 300 rows for this address with the highest _id, newest first; e.g. with ids 1
		// to 500 it reads 500 down to 201.
		Cursor c = db.rawQuery("SELECT VALUE, SHOW_TIME FROM LogList WHERE MAC_ADDR=? ORDER BY _id DESC LIMIT 300;", new String[] { String.valueOf(mac_addr) });
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			float value = c.getFloat(c.getColumnIndex("VALUE"));
			long show_time = c.getLong(c.getColumnIndex("SHOW_TIME"));
			ret.add(new DbLogData(value, show_time));
		}
		c.close();
		db.close();
		// Reversing gives oldest-first order, 201 up to 500, so callers receive rows in insertion
		// order.
		Collections.reverse(ret);
		return ret;
	}

	// Removes entries saved more than three days ago
	public static synchronized void deleteOldLogs(Context context)
	{
		SQLiteDatabase db = getDb(context, true);
		db.execSQL("DELETE FROM LogList WHERE SAVE_TIME <= ((strftime('%s','now') - strftime(259200)))");
		db.close();
	}

	public static synchronized void deleteAllLogs(Context context)
	{
		SQLiteDatabase db = getDb(context, true);
		db.execSQL("DELETE FROM LogList");
		db.close();
	}
}
