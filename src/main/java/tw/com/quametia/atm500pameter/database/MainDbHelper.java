package tw.com.quametia.atm500pameter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database that LogList, MainDB and UserConfig share.
 */
public class MainDbHelper extends SQLiteOpenHelper {
	public static final Object lockObject = new Object();

	private static final String DATABASE_NAME = "main.db";
	private static final int DATABASE_VERSION = 1;

	public MainDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs again on an existing database (each getDb calls it once), so every table is created
	 * only if it is missing. The export reads LogList's column 1 as the value and column 3 as the
	 * time.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS LogList (_id INTEGER PRIMARY KEY AUTOINCREMENT, VALUE TEXT, "
				+ "MAC_ADDR TEXT, SHOW_TIME INTEGER, SAVE_TIME INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS UserConfig (ID TEXT PRIMARY KEY, VAL TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	/**
	 * A value to put between single quotes in SQL: each quote is doubled, and null becomes "".
	 */
	public static String sqlData(String data) {
		if (data == null) {
			return "";
		}
		return data.replace("'", "''");
	}
}
