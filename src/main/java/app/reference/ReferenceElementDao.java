/*
 * Reads and writes rows of the ReferenceElementInfo table and maps them to and from e_2 objects.
 * Each row holds an id and a list of referenced ids. insert replaces any row with the same id by
 * deleting it first. getByContainedReferencedId finds rows whose list contains a given id, and
 * mergeWithStored combines an element's list with the stored one. Read and delete failures are
 * logged and become null, false or an empty list, while insert and update rethrow unchecked.
 */
package app.reference;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.collect.FrozenList;
import app.db.DbUtils;
import app.db.Tables;
import app.io.Closeables;
import app.text.IdListParser;
import app.util.DebugLog;
import app.util.Lists;
import app.util.Unchecked;

import com.renvivel.perfectlib.hc.YMKDatabase;
import com.renvivel.perfectlib.ph.template.e_2;

import java.util.Collections;
import java.util.List;

/**
 * Dao class for database table: ReferenceElementInfo
 *
 */
public final class ReferenceElementDao {

    /**
     * Column indexes are looked up by name on each call, and the ReferencedIds text is parsed into
     * a list.
     */
    public static e_2 fromCursor(Cursor cursor) {

        String id = cursor.getString(cursor.getColumnIndex("Id"));
        String referencedIds = cursor.getString(cursor.getColumnIndex("ReferencedIds"));

        return new e_2(
                id,
                IdListParser.parse(referencedIds));
    }

    public static e_2 insert(SQLiteDatabase db, e_2 referenceElementInfo) {

        // Deleting first makes insert act as a replace when the id already exists.
        if (exists(db, referenceElementInfo.a())) {
            deleteByIds(db, Collections.singletonList(referenceElementInfo.a()));
        }

        ContentValues values = referenceElementInfo.c();

        try {
            long id = db.insert(YMKDatabase.a(db, "ReferenceElementInfo"), null, values);

            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a negative row
            // id gives null.
            if (id < 0) {
                DebugLog.warn("ReferenceElementInfoDao", "db.insert failed. id: " + id);
                return null;
            }

            return referenceElementInfo;
        } catch (Throwable throwable) {
            DebugLog.error("ReferenceElementInfoDao", "db.insert exception: " + throwable.getMessage());
            throw Unchecked.wrap(throwable);
        }
    }

    public static e_2 update(SQLiteDatabase db, e_2 referenceElementInfo) {
        ContentValues cv = referenceElementInfo.c();

        try {
            long id = db.update(
                    YMKDatabase.a(db, "ReferenceElementInfo"),
                    cv,
                    "Id=?",
                    new String[]{referenceElementInfo.a()});

            // db.update returns the number of rows changed. When no row has this id the count is 0
            // and the element is still returned.
            if (id < 0) {
                DebugLog.warn("ReferenceElementInfoDao", "db.update failed. id: " + id);
                return null;
            }

            return referenceElementInfo;
        } catch (Throwable throwable) {
            DebugLog.errorWithCause("ReferenceElementInfoDao", "db.update exception: ", throwable);
            throw Unchecked.wrap(throwable);
        }
    }

    public static e_2 getById(SQLiteDatabase db, String referenceElementInfoId) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                "ReferenceElementInfo",
                Tables.ReferenceElementInfo.allColumns(),
                "Id=?",
                new String[]{referenceElementInfoId},
                    null, null, null);

            // Only the first matching row is read.
            return DbUtils.moveToFirst(cursor) ? fromCursor(cursor) : null;
        } catch (Throwable t) {
            // Any failure becomes null, the same result as a missing row.
            DebugLog.errorWithCause("ReferenceElementInfoDao", "getByID id: " + referenceElementInfoId, t);
            return null;
        } finally {
            Closeables.closeQuietly(cursor);
        }
    }

    public static List<e_2> getByContainedReferencedId(SQLiteDatabase db, String referencedId) {
        // A null database gives an empty list instead of an exception.
        if (db == null) {
            return Collections.emptyList();
        }

        Cursor cursor = null;
        try {
            // The LIKE clause narrows the candidates; a row is kept only when its parsed
            // ReferencedIds list contains referencedId exactly.
            cursor = db.query(
                    "ReferenceElementInfo",
                    Tables.ReferenceElementInfo.allColumns(),
                    "ReferencedIds LIKE ?",
                    new String[]{"%" + referencedId + "%"},
                    null, null, null, null);

            if (!DbUtils.moveToFirst(cursor)) {
                return Collections.emptyList();
            }
            FrozenList.Builder builder = FrozenList.builder();
            do {
                e_2 element = fromCursor(cursor);
                // Example: searching for "12" LIKE-matches a row with ids ["123", "4"], but the
                // list does not contain "12" exactly, so the row is dropped.
                if (element.b().contains(referencedId)) {
                    builder.add(element);
                }
            } while (cursor.moveToNext());
            return builder.build();
        } catch (Throwable t) {
            DebugLog.errorWithCause("ReferenceElementInfoDao", "getByContainedReferencedId referencedId=" + referencedId, t);
            return Collections.emptyList();
        } finally {
            Closeables.closeQuietly(cursor);
        }
    }

    public static e_2 mergeWithStored(e_2 referenceElementInfo) {
        // Reads from the database returned by YMKDatabase.b() instead of one passed in; the merged
        // result is not written back.
        e_2 stored = getById(YMKDatabase.b(), referenceElementInfo.a());
        if (stored == null) {
            return referenceElementInfo;
        }

        // The stored ids are passed to Lists.merge before the incoming ones. The id kept is the
        // incoming element's, which equals the stored id from the lookup.
        List<String> referencedIds = Lists.merge(stored.b(), referenceElementInfo.b());

        return new e_2(
                referenceElementInfo.a(),
                referencedIds);
    }

    public static boolean exists(SQLiteDatabase db, String referenceElementId) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "ReferenceElementInfo",
                    new String[]{"Id"},
                    "Id=?",
                    new String[]{referenceElementId},
                    null, null, null, null);
            // True when at least one row has this id. An error reports false, and insert then
            // skips the delete.
            return DbUtils.moveToFirst(cursor);
        } catch (Throwable t) {
            DebugLog.errorWithCause("ReferenceElementInfoDao", "exists", t);
            return false;
        } finally {
            Closeables.closeQuietly(cursor);
        }
    }

    public static boolean deleteByIds(SQLiteDatabase db, List<String> ids) {
        try {
            // One statement deletes every row whose id is in the list. Any error is logged and
            // returns false, and insert ignores that result.
            db.execSQL(DbUtils.prepareSql(
                    "DELETE FROM " +
                            YMKDatabase.a(db, "ReferenceElementInfo") +
                            " WHERE Id" +
                            " IN (" +
                            DbUtils.toSqlList(ids) +
                            ")"));
            return true;
        } catch (Throwable t) {
            DebugLog.errorWithCause("ReferenceElementInfoDao", "delete ids", t);
            return false;
        }
    }
}
