/*
 * Opens smp.db and builds its eight tables in onCreate, which SQLiteOpenHelper runs only when the
 * file is first created. With VERSION at 1, an edit to these statements reaches new installs only.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The SMP database (smp.db) with the tables MessageStore reads and writes. */
public class DatabaseOpenHelper extends SQLiteOpenHelper {
    public static final String NAME = "smp.db";
    private static final int VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mid is UNIQUE, so there is at most one card row per message. The columns with DEFAULT 0
        // may be left out of an insert.
        db.execSQL("CREATE TABLE card (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT UNIQUE, msgtype TEXT, data TEXT,"
                + " state TEXT, fail INTEGER DEFAULT 0, mrt INTEGER, mdt INTEGER DEFAULT 0, mct INTEGER DEFAULT 0,"
                + " expdt INTEGER DEFAULT 0, landingredirected INTEGER DEFAULT 0)");
        // mid is the primary key, so each message has at most one feedback row.
        db.execSQL("CREATE TABLE feedback (mid TEXT PRIMARY KEY, state TEXT, feedbacks TEXT, lts INTEGER, lfbid INTEGER,"
                + " debugaction TEXT, appupdateadded INTEGER DEFAULT 0, rebootadded INTEGER DEFAULT 0)");
        // rid is UNIQUE, so there is one ack row per rid.
        db.execSQL("CREATE TABLE ack (rid TEXT UNIQUE, ts INTEGER, fail INTEGER DEFAULT 0, type TEXT, errorcode TEXT, errormsg TEXT)");
        db.execSQL("CREATE TABLE appfilter (key TEXT UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE appreferrer (key TEXT UNIQUE, value TEXT)");
        db.execSQL("CREATE TABLE start (_id INTEGER PRIMARY KEY AUTOINCREMENT, start INTEGER, fail INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE session (_id INTEGER PRIMARY KEY AUTOINCREMENT, session INTEGER, count INTEGER, fail INTEGER DEFAULT 0)");
        // path is UNIQUE, so each path has one row.
        db.execSQL("CREATE TABLE externalfeedback (path TEXT UNIQUE, fail INTEGER DEFAULT 0, timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
