/*
 * Creates the TorneLin usage table in the given SQLite database, then copies the McSdkRepository
 * singleton's LOOK and SKU records into it through TorneLinDao.insert, tagged MAKEUP_LOOK or SKU.
 * Nothing happens until run() is called.
 */
package app.tornelin;

import android.database.sqlite.SQLiteDatabase;

import com.renvivel.perfectlib.hc.database.mcsdk.McSdkRepository;
import com.renvivel.perfectlib.hc.database.ymk.tornelin.TorneLinDao;

/**
 * Creates the TorneLin table and fills it with the look and SKU usage records.
 */
public final class TorneLinSeeder implements Runnable {

  public final SQLiteDatabase database;

  public TorneLinSeeder(final SQLiteDatabase database) {
    this.database = database;
  }

  /**
   * Returns the seeder typed as Runnable, for callers that only need something to run.
   */
  public static Runnable create(final SQLiteDatabase database) {
    return new TorneLinSeeder(database);
  }

  @Override
  public final void run() {
    final SQLiteDatabase database = this.database;
    // IF NOT EXISTS lets run() repeat on a database that already has the table without failing
    // here.
    database.execSQL("CREATE TABLE IF NOT EXISTS TorneLin(KeyId TEXT PRIMARY KEY NOT NULL DEFAULT '',ValueTimestamp INTEGER DEFAULT 0,ValueType TEXT NOT NULL DEFAULT '',ValueFolderPath TEXT NOT NULL DEFAULT '',ValueFolderSizeInByte INTEGER DEFAULT 0);");
    database.execSQL("CREATE INDEX IF NOT EXISTS 'index_id_usage' ON TorneLin(KeyId)");

    // Look records are inserted before SKU records, each field copied unchanged apart from the
    // type tag.
    for (final McSdkRepository.McSdkRecord record : McSdkRepository.getInstance().getRecords(McSdkRepository.McSdkCategory.LOOK)) {
      TorneLinDao.insert(
              database,
              new TorneLinDao.TorneLinRecord(
                      record.getKeyId(),
                      record.getTimestamp(),
                      TorneLinDao.TorneLinType.MAKEUP_LOOK,
                      record.getFolderPath(),
                      record.getFolderSizeInBytes()));
    }

    // Same mapping as above, tagged SKU.
    for (final McSdkRepository.McSdkRecord record : McSdkRepository.getInstance().getRecords(McSdkRepository.McSdkCategory.SKU)) {
      TorneLinDao.insert(
              database,
              new TorneLinDao.TorneLinRecord(
                      record.getKeyId(),
                      record.getTimestamp(),
                      TorneLinDao.TorneLinType.SKU,
                      record.getFolderPath(),
                      record.getFolderSizeInBytes()));
    }
  }

}
