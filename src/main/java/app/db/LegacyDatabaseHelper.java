package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The legacy PPMT database (ppmt.db), opened only to be dropped by the migration. */
public class LegacyDatabaseHelper extends SQLiteOpenHelper {
    public LegacyDatabaseHelper(Context context) {
        super(context, "ppmt.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
