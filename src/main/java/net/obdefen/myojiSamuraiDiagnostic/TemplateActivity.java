package net.obdefen.myojiSamuraiDiagnostic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the game's screens: the shared preferences helpers and the point history.
 */
public class TemplateActivity extends Activity {

	/**
	 * Reads a long preference. A value stored under another type (an int or a String) is
	 * converted to a long and stored back as one.
	 */
	long convertSharedPreferences(String key, long defValue) {
		// This reads the same preferences file as IneCrypt, so a key written here can be read
		// there.
		SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		Object value = settings.getAll().get(key);
		// A missing key also goes to getLong, which returns the default. Only a value of another
		// type is rewritten.
		if (value == null || value instanceof Long) {
			return settings.getLong(key, defValue);
		}
		// A stored String that is not a whole number, such as "abc" or "1.5", makes parseLong
		// throw.
		long converted = Long.parseLong(value.toString());
		settings.edit().putLong(key, converted).commit();
		return converted;
	}

	/**
	 * ポイント履歴テーブルへ挿入: the balance after the change, the change, its kind and the item.
	 */
	void pointRecordsInsert(long points, long changePoints, String kind, int itemId) {
		SQLiteDatabase db = MyojiSamuraiDiagnosticUserData.getInstance(this, getResources().getAssets()).getWritableDatabase();
		// The table is created on first use, so the insert does not depend on a schema made
		// elsewhere.
		db.execSQL("CREATE TABLE IF NOT EXISTS pointRecords "
				+ "(points INTEGER, change_points INTEGER, kind TEXT, item_id INTEGER, record_date INTEGER)");
		db.execSQL("INSERT INTO pointRecords VALUES (?, ?, ?, ?, ?)",
				new Object[]{points, changePoints, kind, itemId, System.currentTimeMillis()});
	}
}
