/*
 * Reads and writes the koban balance as a long under one key, in the same named preferences file
 * that TemplateActivity uses.
 */
package net.obdefen.util.string;

import android.content.Context;
import android.content.SharedPreferences;

import net.obdefen.myojiSamuraiDiagnostic.R;

/**
 * The player's koban balance, kept as a long in the app's preferences.
 */
public class IneCrypt {
	private static final String KEY = "inePoints";

	public static long getInePoints(Context context) {
		return prefs(context).getLong(KEY, 0L);
	}

	public static void setInePoints(Context context, long inePoints) {
		// commit writes synchronously, so the new balance is stored before the call returns.
		prefs(context).edit().putLong(KEY, inePoints).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
	}
}
