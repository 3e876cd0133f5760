/*
 * Keeps app settings as text key/value rows in the UserConfig table, with typed getters and
 * setters built on setValue and getValue. Each getter passes its own default, which is returned
 * when no row has that key. Numbers and booleans are stored as text, so getters convert them back:
 * "1" means true, and integer settings are parsed with Integer.parseInt. Handles come from getDb,
 * with the same lazy helper setup and locks as the other database classes, and are closed after
 * each call.
 */
package tw.com.quametia.atm500pameter.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class UserConfig
{
	private static MainDbHelper m_cMainDbHelper_Write = null;
	private static MainDbHelper m_cMainDbHelper_Read = null;

	public static synchronized SQLiteDatabase getDb(Context context, boolean writeable) {
		synchronized ( MainDbHelper.lockObject) {
			SQLiteDatabase db;
			if (writeable) {
				if (m_cMainDbHelper_Write == null) {
					m_cMainDbHelper_Write = new MainDbHelper(context);
					db = m_cMainDbHelper_Write.getWritableDatabase();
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

	public static synchronized void setValue(Context context, String id, String val)
	{
		SQLiteDatabase db = getDb(context, true);
		// id is bound, but val is escaped by MainDbHelper.sqlData and written inside quotes.
		// VALUES is positional, so it depends on the table's column order. INSERT OR REPLACE
		// replaces a row that clashes on a unique constraint, so a repeated id overwrites the old
		// value instead of failing.
		db.execSQL("INSERT OR REPLACE INTO UserConfig VALUES(?, '" + MainDbHelper.sqlData(val) + "')", new Object[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * val is the default: it is returned unchanged unless a row with this id is found.
	 */
	public static synchronized String getValue(Context context, String id, String val)
	{
		SQLiteDatabase db = getDb(context, false);
		Cursor Cursor = db.rawQuery("SELECT VAL FROM UserConfig WHERE ID=?;", new String[] { String.valueOf(id) });
		if (Cursor != null) {
			if (Cursor.moveToFirst()) {
				val = Cursor.getString(0);
			}
			Cursor.close();
		}
		db.close();
		return val;
	}

	/**
	 * Clears only the BLE name and MAC address; all other settings stay as they are.
	 */
	public static void reset(Context context) {
		setBleDeviceName(context, "");
		setBleMacAddress(context, "");
	}

	public static boolean isMessageActivityShow(Context context) {
		return true;
	}

	public static String getBleDeviceName(Context context) {
		return getValue(context, "kBLE_DEVICE_NAME", "");
	}

	public static void setBleDeviceName(Context context, String value) {
		setValue(context, "kBLE_DEVICE_NAME", value);
	}

	public static String getBleMacAddress(Context context) {
		return getValue(context, "kBLE_MAC_ADDRESS", "");
	}

	public static void setBleMacAddress(Context context, String value) {
		setValue(context, "kBLE_MAC_ADDRESS", value);
	}

	public static String getWiFiDeviceName(Context context) {
		return getValue(context, "kWIFI_DEVICE_NAME", "");
	}

	public static void setWiFiDeviceName(Context context, String value) {
		setValue(context, "kWIFI_DEVICE_NAME", value);
	}

	public static boolean isWlanConnectedAP(Context context) {
		String r = getValue(context, "kWLAN_CONNECTED_AP", "");
		// Only the exact text "1" counts as connected; a missing row, "0" or any other text gives
		// false.
		if ("1".equals(r)) {
			return true;
		} else {
			return false;
		}
	}

	public static void setWlanConnectedAP(Context context, boolean value) {
		setValue(context, "kWLAN_CONNECTED_AP", (value) ? "1" : "0");
	}

	public static String getUnit(Context context) {
		return getValue(context, "kUNIT", "bar");
	}

	public static void setUnit(Context context, String value) {
		setValue(context, "kUNIT", value);
	}

	public static String getExportPath(Context context) {
		return getValue(context, "kEXPORT_PATH", "");
	}

	public static void setExportPath(Context context, String value) {
		setValue(context, "kEXPORT_PATH", value);
	}

	public static int getUpdateInterval(Context context) {
		String interval = getValue(context, "kUPDATE_INTERVAL", "1");
		// Stored text that is not an integer makes parseInt throw NumberFormatException; with no
		// row, the default "1" gives 1.
		return Integer.parseInt(interval);
	}

	public static void setUpdateInterval(Context context, int value) {
		setValue(context, "kUPDATE_INTERVAL", "" + value);
	}

	public static int getUnitCount(Context context, String unit) {
		// The key embeds the unit, e.g. "bar" gives kUNIT_bar_COUNT; with no row the result is 0.
		return Integer.parseInt(getValue(context, "kUNIT_" + unit + "_COUNT", "0"));
	}

	public static void incUnitCount(Context context, String unit) {
		// Reading and writing are two separate calls: a stored "4" becomes "5", and a missing
		// count becomes "1".
		int i = getUnitCount(context, unit);
		++i;
		setValue(context, "kUNIT_" + unit + "_COUNT", "" + i);
	}
}
