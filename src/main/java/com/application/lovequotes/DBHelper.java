/*
 * Creates the parameters database with its seed row. SQLiteOpenHelper calls onCreate only when the
 * Parameters file does not exist yet, so the seed row is written once per install and later opens
 * find it in place.
 */
package com.application.lovequotes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's second database: table parameters holds, in its one row _id 1, the server id of the
 * newest quote the app has (id_quote) and the count of moves towards the next interstitial (step).
 */
public class DBHelper extends SQLiteOpenHelper {

	// server id of the newest quote bundled in assets/quotes.sqlite
	private static final String BUNDLED_ID_QUOTE = "5";

	public DBHelper(Context context) {
		super(context, "Parameters", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE parameters (_id INTEGER PRIMARY KEY, id_quote TEXT, step INTEGER)");
		// The seed id is bound as an argument, and step starts at 0, so counting begins afresh on
		// a new install.
		db.execSQL("INSERT INTO parameters (_id, id_quote, step) VALUES (1, ?, 0)", new Object[] { BUNDLED_ID_QUOTE });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
