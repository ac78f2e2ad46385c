package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import common.DisplayStatus;
import common.ErrorCode;
import common.TimeConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import model.AckRecord;
import model.ExternalFeedbackRecord;

import util.JsonArrayUtils;
import common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageStore
{
    public static final String logTag = "a";

    // column name for ack
    private static final String rid = "rid";
    private static final String ts = "ts";
    private static final String fail = "fail";
    private static final String cType = "type";
    private static final String errcode = "errorcode";
    private static final String errmsg = "errormsg";

    // column name for session
    private static final String session = "session";
    private static final String count = "count";

    // column name for app start
    private static final String start = "start";

    // column name for app referrer
    private static final String app_referrer_key = "key";
    private static final String app_referrer_value = "value";

    // column name for app filter
    private static final String app_filter_key = "key";
    private static final String app_filter_value = "value";

    // column name for external feedback
    private static final String external_feedback_path = "path";
    private static final String external_feedback_fail = "fail";
    private static final String external_feedback_timestamp = "timestamp";

    // mutex object to access from static method
    public static final Object lock = new Object();
    // db access instance
    public static MessageStore instance = null;
    // db open count
    public static int openCount = 0;

    // SQLite helper instance
    public DatabaseOpenHelper helper;
    // database instance
    public SQLiteDatabase database = null;

    public MessageStore(Context context) throws SQLException
    {
        helper = new DatabaseOpenHelper(context);
        // getWritableDatabase may throw SQLException, which getInstance catches and turns into a
        // null result.
        database = helper.getWritableDatabase();
    }

    public static MessageStore getInstance(Context context)
    {
        // A null context returns null and leaves openCount unchanged.
        if (context == null)
        {
            Logger.error(logTag, "db open fail : context null");
            return null;
        }

        // The static lock guards instance and openCount, while database work inside the class
        // synchronizes on the instance itself.
        synchronized (lock)
        {
            // The count rises on every call, including calls that reuse an existing instance. It
            // drops back if opening fails, so a failed open needs no close().
            ++openCount;
            Logger.info(logTag, "db open : " + openCount);

            if (instance == null)
            {
                try
                {
                    instance = new MessageStore(context);
                }
                catch (Exception e)
                {
                    --openCount;
                    Logger.error(logTag, "db open fail : " + e.toString());
                    return null;
                }
            }

            return instance;
        }
    }

    public void close()
    {
        synchronized (lock)
        {
            // Each successful getInstance must be paired with one close(), and the database is
            // closed only when the last holder releases it. Resetting to 0 below keeps an extra
            // close() from leaving the count negative.
            if (--openCount <= 0)
            {
                try
                {
                    if (database != null)
                    {
                        database.close();
                    }
                    if (helper != null)
                    {
                        helper.close();
                    }
                }
                catch (Exception e)
                {
                    Logger.error(logTag, "close fail. " + e.toString());
                }

                // After the last close the fields are cleared and the next getInstance builds a
                // new store; this object is not reopened.
                database = null;
                helper = null;
                instance = null;
                openCount = 0;
            }
            Logger.info(logTag, "db close : " + openCount);
        }
    }

    /**
     * toNotificationId.<br>
     * returns the notification id from the record id.
     *
     * @param _id record id in database
     * @return int : notification id
     */
    public final synchronized int toNotificationId(int _id)
    {
        // The result lies in 9000000..9000998. An _id of 1000 gives 9000000 + (1000 % 999) =
        // 9000001, the same as an _id of 1; a negative _id would give a value below 9000000.
        final int base_id = 9000000;
        final int max = 999;
        return (base_id + (_id % max));
    }

    /********************************************************************************************************
     marketing card information access
     ********************************************************************************************************/
    /**
     * existsByMid.<br>
     * returns whether record exists by mid.
     */
    public final boolean existsByMid(String tableName, String columnName, String valueColumn, String mid, String memo)
    {
        synchronized (this)
        {
            if (TextUtils.isEmpty(mid))
            {
                return false;
            }

            Cursor cursor = null;
            try
            {
                cursor = database.query(tableName,
                                        new String[]
                                                { columnName },
                                        valueColumn + "=?",
                                        new String[]
                                                { mid },
                                        null,
                                        null,
                                        null,
                                        null);
                // The result is true if at least one row matches. A query error also returns
                // false, so it looks the same as an unknown mid.
                return cursor.moveToFirst();
            }
            catch (Exception e)
            {
                Logger.errorFor(logTag, mid, memo + " db error. " + e.toString());
            }
            finally
            {
                closeCursor(cursor);
            }
            return false;
        }
    }

    /**
     * marketingExists.<br>
     * returns whether a marketing card with the mid exists.
     *
     * @param mid : message id
     */
    public synchronized boolean marketingExists(String mid)
    {
        return existsByMid("card", "_id", "mid", mid, "");
    }

    /**
     * getStringColumn.<br>
     * returns string column value.
     *
     * @param cursor : database cursor
     * @param columnName : column name to get value
     * @param defaultValue : return value if the column does not exist
     */
    public static String getStringColumn(Cursor cursor, String columnName, String defaultValue)
    {
        int column = cursor.getColumnIndex(columnName);
        // The default is returned when the column is absent from the cursor, not when its value is
        // SQL NULL.
        return (column == -1) ? defaultValue : cursor.getString(column);
    }

    /**
     * insertMarketing.<br>
     * insert marketing card into db
     *
     * @param mid : marketing id
     * @param data : card data
     * @param msgType : message type
     */
    public synchronized int insertMarketing(String mid, String data, String msgType)
    {
        if (!TextUtils.isEmpty(mid))
        {
            ContentValues args = new ContentValues();
            args.put("mid", mid);
            args.put("msgtype", msgType);
            args.put("data", data);
            // New cards start in INCOMP_RESOURCE with fail 0 and a receive time of now.
            args.put("state",
                     DisplayStatus.INCOMP_RESOURCE.name());
            args.put("fail", 0);
            long receiveTime = System.currentTimeMillis();
            args.put("mrt", receiveTime);

            try
            {
                long rowId = database.insert("card", null, args);
                if (rowId == -1)
                {
                    Logger.errorFor(logTag, mid, "db error. fail to insert marketing");
                    return -1;
                }
                else
                {
                    // This returns the notification id derived from the card's _id through a
                    // second lookup by mid, not the raw rowId. It returns -1 when mid is empty or
                    // the insert fails.
                    return getNotificationId(mid);
                }
            }
            catch (Exception e)
            {
                Logger.errorFor(logTag, mid, "db error. " + e.toString());
                return -1;
            }
        }
        return -1;
    }

    /**
     * getMarketingData.<br>
     * returns marketing card data by mid.
     *
     * @param mid : message id
     * @return String : marketing data
     */
    public synchronized String getMarketingData(String mid)
    {
        return queryStringByMid("card",
                                "data",
                                "mid",
                                mid,
                                "");
    }

    /**
     * getMarketingIds.<br>
     * returns the ids of marketing cards whose display time is not negative.
     *
     * @return ArrayList<String> marketing card ids
     */
    public synchronized ArrayList<String> getMarketingIds()
    {
        ArrayList<String> ids = new ArrayList<String>();
        long nowTime = 0;

        Cursor cursor = null;
        try
        {
            // With nowTime fixed at 0 this matches mdt >= 0; a null mdt never matches, so cards
            // without a display time are left out.
            cursor = database.query("card",
                                    new String[]
                                            { "mid" },
                                    "mdt>=?",
                                    new String[]
                                            { String.valueOf(nowTime) },
                                    null,
                                    null,
                                    null);

            while (cursor.moveToNext())
            {
                ids.add(cursor.getString(0));
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "db error. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return ids;
    }

    /**
     * getAllMarketingIds.
     * returns all of marketing card ids.
     *
     * @return ArrayList<String>
     */
    public synchronized ArrayList<String> getAllMarketingIds()
    {
        ArrayList<String> ids = new ArrayList<String>();

        Cursor cursor = null;
        try
        {
            cursor = database.query("card",
                                    new String[]
                                            { "mid" },
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);

            while (cursor.moveToNext())
            {
                ids.add(cursor.getString(0));
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "db error. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return ids;
    }

    /**
     * getNotificationId.<br>
     * get the notification id.
     *
     * @param mid : message id
     */
    public synchronized int getNotificationId(String mid)
    {
        int rowId = queryIntColumn("card",
                                   "_id",
                                   "mid",
                                   mid,
                                   "");
        if (rowId == -1)
        {
            return -1;
        }
        else
        {
            return toNotificationId(rowId);
        }
    }

    /**
     * getExpectedDisplayTime.<br>
     * returns the expected display time.
     *
     * @param mid : message id to get expirydt
     */
    public synchronized long getExpectedDisplayTime(String mid)
    {
        return queryLongColumn("card",
                               "expdt",
                               "mid",
                               mid,
                               "");
    }

    /**
     * getMarketingReceiveTime.<br>
     * returns the receive time of the marketing.
     */
    public synchronized long getMarketingReceiveTime(String mid)
    {
        return queryLongColumn("card",
                               "mrt",
                               "mid",
                               mid,
                               "");
    }

    /**
     * isLandingRedirected.<br>
     * returns web landing redirected.
     *
     * @param mid : message id to check
     */
    public synchronized boolean isLandingRedirected(String mid)
    {
        return isFlagSet("card", "landingredirected", "mid", mid, "");
    }

    /**
     * getMarketingMsgType.<br>
     * returns the message type of the marketing.
     *
     * @param mid : message id to get type
     * @return String : marketing message type
     */
    public synchronized String getMarketingMsgType(String mid)
    {
        return queryStringByMid("card",
                                "msgtype",
                                "mid",
                                mid,
                                "");
    }

    /**
     * getMarketingState.<br>
     * returns the marketing state.
     *
     * @param mid : message id to get marketing state
     */
    public synchronized DisplayStatus getMarketingState(String mid)
    {
        String stateString = queryStringByMid("card",
                                              "state",
                                              "mid",
                                              mid,
                                              "");

        // An empty or missing state gives null rather than a DisplayStatus.
        return TextUtils.isEmpty(stateString) ? null : DisplayStatus.fromName(stateString);
    }

    /**
     * getMarketingFailCount.<br>
     * returns marketing fail count by mid.
     *
     * @param mid : message id to get failed count
     */
    public synchronized int getMarketingFailCount(String mid)
    {
        return queryIntColumn("card",
                              "fail",
                              "mid",
                              mid,
                              "");
    }

    /**
     * updateCardValue.<br>
     * updates a column of the marketing card with the mid.
     *
     * @param column : column to update
     * @param value : Integer, Float, Boolean, Double, Long or String value
     * @param mid : message id
     * @param memo : error string
     * @return true if a row was updated
     */
    public final boolean updateCardValue(String column, Object value, String mid, String memo)
    {
        // This method takes no lock itself; every caller shown holds this instance's monitor.
        if (TextUtils.isEmpty(mid))
        {
            return false;
        }

        try
        {
            ContentValues args = new ContentValues();
            // Only an exact class match is accepted. Any other type returns false with nothing
            // written, and a null value throws inside the try, giving false plus a log line.
            if (value.getClass() == Integer.class)
            {
                args.put(column, (Integer) value);
            }
            else if (value.getClass() == Float.class)
            {
                args.put(column, (Float) value);
            }
            else if (value.getClass() == Boolean.class)
            {
                // booleans are stored as 1 or 0
                args.put(column, ((Boolean) value) ? 1 : 0);
            }
            else if (value.getClass() == Double.class)
            {
                args.put(column, (Double) value);
            }
            else if (value.getClass() == Long.class)
            {
                args.put(column, (Long) value);
            }
            else if (value.getClass() == String.class)
            {
                args.put(column, (String) value);
            }
            else
            {
                return false;
            }

            int rowCount = database.update("card",
                                           args,
                                           "mid = ?",
                                           new String[]
                                                   { mid });
            // The result is also false when no card row has this mid.
            return (rowCount != 0);
        }
        catch (Exception e)
        {
            Logger.errorFor(logTag, mid, memo + " db error. " + e.toString());
            return false;
        }
    }

    /**
     * setMarketingDisplayTime.<br>
     * update marketing displayed time.
     *
     * @param mid : message id to set
     * @param time : marketing displayed time
     */
    public synchronized boolean setMarketingDisplayTime(String mid, long time)
    {
        return updateCardValue("mdt", time, mid, "");
    }

    /**
     * setReceiveTime.<br>
     * set receive time.
     *
     */
    public synchronized boolean setReceiveTime(String mid, long time)
    {
        return updateCardValue("mrt", time, mid, "");
    }

    /**
     * setMctTime.<br>
     * set MCT time.
     *
     */
    public synchronized boolean setMctTime(String mid, long time)
    {
        return updateCardValue("mct", time, mid, "");
    }

    /**
     * setExpectedDisplayTime.<br>
     * update the expected display time.
     *
     * @param mid : message id to set
     * @param time : expected display time
     */
    public synchronized boolean setExpectedDisplayTime(String mid, long time)
    {
        return updateCardValue("expdt", time, mid, "");
    }

    /**
     * setLandingRedirected.<br>
     * updates landing page redirected.
     *
     * @param mid : message id to set
     * @param isRedirected : true if landing page redirected
     */
    public synchronized boolean setLandingRedirected(String mid, Boolean isRedirected)
    {
        return updateCardValue("landingredirected", isRedirected, mid, "");
    }

    /**
     * setFailCount.<br>
     * update marketing fail count.
     *
     * @param mid : message id to set
     * @param failCount : failing count
     */
    public synchronized boolean setFailCount(String mid, int failCount)
    {
        return updateCardValue("fail", failCount, mid, "");
    }

    /**
     * setState.<br>
     * set state of marketing card.
     *
     * @param mid : message id to set
     * @param state : state to set
     */
    public boolean setState(String mid, DisplayStatus state)
    {
        synchronized (this)
        {
            // The state is logged before the null check, so a null request also shows up in the
            // log.
            Logger.infoFor(logTag, mid, "state - " + state);

            if (state != null)
            {
                return updateCardValue("state", state.name(), mid, "");
            }

            return false;
        }
    }

    /**
     * getMarketingStates.<br>
     * returns all of marketing states by their ids.
     *
     * @return Map<String, DisplayStatus> : map of id and state
     */
    public synchronized Map<String, DisplayStatus> getMarketingStates()
    {
        Map<String, DisplayStatus> states = new HashMap<String, DisplayStatus>();

        Cursor cursor = null;
        try
        {
            cursor = database.query("card",
                                    new String[]
                                            { "mid", "state" },
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);

            while (cursor.moveToNext())
            {
                String mid = cursor.getString(0);
                String stateStr = cursor.getString(1);

                // Rows with a null mid or state are skipped.
                if (mid != null && stateStr != null)
                {
                    states.put(mid, DisplayStatus.fromName(stateStr));
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return states;
    }

    /**
     * deleteMarketing.<br>
     * delete all marketing data by mid.
     *
     * @param mid : message id
     * @return boolean
     */
    public synchronized boolean deleteMarketing(String mid)
    {
        if (!TextUtils.isEmpty(mid))
        {
            try
            {
                // Only the card row is deleted; feedback rows for the same mid remain.
                int rowCount = database.delete("card",
                                               "mid=?",
                                               new String[]
                                                       { mid });
                return (rowCount != 0);
            }
            catch (Exception e)
            {
                Logger.errorFor(logTag, mid, "db error. " + e.toString());
                return false;
            }
        }
        return false;
    }

    /**
     * countIncompleteMarketing
     *
     * @return long
     */
    public synchronized long countIncompleteMarketing()
    {
        String[] columns = new String[]
                { "mid" };
        String selection = "state=? OR state=? OR state=? OR state=?";
        String[] selectionArgs = new String[]
                { DisplayStatus.INCOMP_DISPLAY.name(), DisplayStatus.INCOMP_RESOURCE.name(),
                        DisplayStatus.INCOMP_GET_STATUS_API.name() };

        // nCount stays 0 if the query throws.
        long nCount = 0;
        Cursor cursor = null;
        try
        {
            cursor = database.query("card", columns, selection, selectionArgs, null, null, null, null);
            nCount = cursor.getCount();
        }
        catch (Exception e)
        {
            Logger.error(logTag, "db error. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return nCount;
    }

    /**
     * countMarketingDisplayedSince.<br>
     * count marketings displayed in {withinHours} hours.
     *
     * @param withinMilis : milis to check
     * @return int result count
     */
    public int countMarketingDisplayedSince(long withinMilis)
    {
        synchronized (this)
        {
            // A return of -1 means the count could not be read, which is different from 0
            // displayed cards.
            int result = -1;
            Cursor cursor = null;
            try
            {
                // The comparison is strictly newer than now minus the window. With a one-hour
                // window, a card displayed exactly one hour ago is not counted.
                long timeAfter = System.currentTimeMillis() - withinMilis;
                String[] selectionArgs = new String[]
                        { String.valueOf(timeAfter), "test", "%_test" };
                // In LIKE, '_' matches any single character, so the third argument excludes every
                // mid ending in "test" with at least one character before it, not only those
                // ending in "_test". Rows with a null mdt or msgtype fail the comparisons and are
                // not counted.
                cursor = database.rawQuery("SELECT COUNT (*) FROM card WHERE mdt> ? AND msgtype!=? AND mid NOT LIKE ?", selectionArgs);

                if (cursor == null || !cursor.moveToFirst())
                {
                    Logger.debug(logTag, "fail to find and move cursor.");
                    return result;
                }

                Logger.debug(logTag, cursor.getInt(0) + " marketings displayed in " + (withinMilis / TimeConstants.HOUR_MILLIS) + " hours");
                return cursor.getInt(0);
            }
            catch (Exception e)
            {
                Logger.warn(logTag, "fail to count marketings displayed in " + (withinMilis / TimeConstants.HOUR_MILLIS) + " hours:" + e.toString());
            }
            finally
            {
                closeCursor(cursor);
            }

            return result;
        }
    }

    /**
     * deleteAllMarketing.<br>
     * delete all marketing.
     */
    public final synchronized void deleteAllMarketing()
    {
        try
        {
            database.delete("card", null, null);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling marketing data. " + e.toString());
        }
    }

    /********************************************************************************************************
     app start information access
     ********************************************************************************************************/
    /**
     * insertAppStart.<br>
     * insert an app start data into db.
     *
     * @param _event : app start data
     */
    synchronized public void insertAppStart(JSONObject _event)
    {
        try
        {
            ContentValues startData = new ContentValues();
            // The event is stored as its JSON text with fail 0.
            startData.put(start, _event.toString());
            startData.put(fail, 0);
            database.insert("start", null, startData);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling app start. " + e.toString());
        }
    }

    /**
     * getAppStarts.<br>
     * get all app start data.
     *
     * @return JSONArray : array of app start data
     */
    synchronized public JSONArray getAppStarts()
    {
        JSONArray result = new JSONArray();

        Cursor cursor = null;
        try
        {
            cursor = database.query("start",
                                    new String[]
                                            { start },
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);
            int column = 0;

            while (cursor.moveToNext())
            {
                // Each row must hold a JSON object. A row that fails to parse ends the loop, and
                // the rows read before it are still returned.
                result.put(new JSONObject(cursor.getString(column)));
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling app start. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * deleteAllAppStarts.<br>
     * delete all of app start data.
     */
    synchronized public void deleteAllAppStarts()
    {
        try
        {
            database.delete("start", null, null);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling app start. " + e.toString());
        }
    }

    /**
     * trimAppStarts.<br>
     * keep only the newest 100 app start records.
     */
    synchronized public void trimAppStarts()
    {
        try
        {
            long appsCount = getAppStartCount();
            final long max_size = 100;
            if (appsCount > max_size)
            {
                // SQLite treats LIMIT -1 as no limit, so the subquery skips the 100 newest ids and
                // selects every older one. With 130 rows, the 30 with the lowest _id are deleted.
                String sql = "DELETE FROM start WHERE _id IN (SELECT _id FROM start ORDER BY _id DESC LIMIT -1 OFFSET " + max_size + ")";
                database.execSQL(sql);
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling app start. " + e.toString());
        }
    }

    /**
     * countAppStartData.
     *
     * @return int : app start count
     */
    public final synchronized int getAppStartCount()
    {
        return countRows("start", "countAppStartData");
    }

    /**
     * incrementAppStartFail.<br>
     * increment app start fail count.
     */
    synchronized public void incrementAppStartFail()
    {
        try
        {
            // This raises fail on every stored start in one statement.
            String sql = "UPDATE start SET fail=fail+1";
            database.execSQL(sql);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling app start. " + e.toString());
        }
    }

    /**
     * deleteAppStartsAboveRetry.<br>
     * delete app start records whose fail count reaches or exceeds the given retry count.
     */
    synchronized public void deleteAppStartsAboveRetry(int retryCount)
    {
        final String memo = "delete max ack retry. ";
        String table = "start";
        // Rows at or above retryCount are deleted, not only those above it.
        String condition = MessageStore.fail + ">=?";
        String[] params = new String[] { String.valueOf(retryCount) };

        try
        {
            database.delete(table, condition, params);
        }
        catch (Exception e)
        {
            Logger.error(logTag, memo + "database delete exception. " + e.toString());
        }
    }

    /********************************************************************************************************
     ack information access
     ********************************************************************************************************/
    /**
     * getAcks.<br>
     * returns array of ack data.
     *
     * @return ArrayList<AckRecord> : array of ackrecords
     */
    synchronized public ArrayList<AckRecord> getAcks()
    {
        ArrayList<AckRecord> result = new ArrayList<AckRecord>();
        Cursor cursor = null;
        try
        {
            cursor = database.query("ack",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);
            while (cursor.moveToNext())
            {
                String rid = cursor.getString(cursor.getColumnIndex(MessageStore.rid));
                long timestamp = cursor.getLong(cursor.getColumnIndex(MessageStore.ts));
                long fail = cursor.getLong(cursor.getColumnIndex(MessageStore.fail));
                String type = cursor.getString(cursor.getColumnIndex(MessageStore.cType));

                // errorcode and errormsg go through getStringColumn, which gives null when the
                // column is not in the table. The other four columns must exist, or the read
                // throws and ends the loop.
                String errorcode = getStringColumn(cursor, MessageStore.errcode, null);
                String errormsg = getStringColumn(cursor, MessageStore.errmsg, null);

                result.add(new AckRecord(rid, timestamp, fail, type, errorcode, errormsg));
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "get ack error. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * insertAck.<br>
     * inserts ack data.
     *
     * @param _rid : rid
     * @param _ts : timestamp
     * @param _type : ack type
     *
     */
    synchronized public long insertAck(String _rid, long _ts, String _type, String _errcode, String _errmsg)
    {
        ContentValues args = new ContentValues();
        args.put(MessageStore.rid, _rid);
        args.put(MessageStore.ts, _ts);
        args.put(MessageStore.fail, 0);

        // A null or empty type is stored as "", never as NULL.
        String type = (TextUtils.isEmpty(_type) ? "" : _type);
        args.put(cType, type);
        // Empty error fields are left out of the row, so those columns keep their default.
        if (!TextUtils.isEmpty(_errcode))
        {
            args.put(errcode, _errcode);
        }
        if (!TextUtils.isEmpty(_errmsg))
        {
            args.put(errmsg, _errmsg);
        }

        long result = -1;
        try
        {
            // With CONFLICT_IGNORE, a row that clashes with a constraint of the ack table is not
            // written, and the existing row keeps its fail count.
            result = database.insertWithOnConflict("ack", null, args, SQLiteDatabase.CONFLICT_IGNORE);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "fail to add ack. database insert exception." + e.toString());
        }

        return result;
    }

    /**
     * deleteAckData.<br>
     * delete ack data by rid
     *
     * @param _rid : rid
     */
    public final synchronized void deleteAck(String _rid)
    {
        try
        {
            database.delete("ack",
                            MessageStore.rid + "=?",
                            new String[]
                                    { _rid });
        }
        catch (Exception e)
        {
            Logger.error(logTag, "[" + _rid + "] fail to delete ack data. database delete exception. " + e.toString());
        }
    }

    /**
     * deleteAckList.
     * delete acks from list
     */
    synchronized public void deleteAcks(final ArrayList<AckRecord> acks)
    {
        // deleteAck catches its own exceptions, so one failed delete neither stops the loop nor
        // rolls back the others, and the transaction is still marked successful.
        runInTransaction(new Transaction()
        {
            @Override
            public void run()
            {
                for (AckRecord ack : acks)
                {
                    deleteAck(ack.getRid());
                }
            }
        }, "deleteAckList. ");
    }

    /**
     * deleteAckAboveRetry.<br>
     * delete ack records whose fail count exceeds the given retry count.
     */
    synchronized public void deleteAckAboveRetry(int retryCount)
    {
        final String memo = "delete max ack retry. ";
        String table = "ack";
        // The comparison is strictly greater, so an ack whose fail equals retryCount is kept. The
        // start and session tables delete at fail >= retryCount.
        String condition = MessageStore.fail + ">?";
        String[] params = new String[] { String.valueOf(retryCount) };

        try
        {
            database.delete(table, condition, params);
        }
        catch (Exception e)
        {
            Logger.error(logTag, memo + "database delete exception. " + e.toString());
        }
    }

    /**
     * deleteAllAcks.<br>
     * delete all of ack data.
     */
    synchronized public void deleteAllAcks()
    {
        try
        {
            database.delete("ack", null, null);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling ack data. " + e.toString());
        }
    }

    /**
     * countAckData.<br>
     * get ack data count.
     *
     * @return int : ack count
     */
    synchronized public int getAckCount()
    {
        return countRows("ack", "getAckCount");
    }

    /**
     * incrementAckFailCount.<br>
     * increments fail for all of ack data.
     */
    synchronized public void incrementAckFailCount()
    {
        // This reads a snapshot first and writes fail + 1 from that snapshot. The instance monitor
        // is held for both steps, so no other method of this store changes the counts in between.
        final ArrayList<AckRecord> acks = getAcks();

        runInTransaction(new Transaction()
        {
            @Override
            public void run()
            {
                for (AckRecord ack : acks)
                {
                    ContentValues args = new ContentValues();
                    // Here the new value comes from the record read above, unlike the start and
                    // session tables, where fail=fail+1 is computed in SQL.
                    args.put(MessageStore.fail, ack.getFail() + 1);
                    database.update("ack",
                                    args,
                                    MessageStore.rid + "=?",
                                    new String[]
                                            { ack.getRid() });
                }
            }
        }, "incrementAckFailCount. ");
    }

    /********************************************************************************************************
     app filter information access
     ********************************************************************************************************/
    /**
     * getAppFilters.<br>
     * get all app filters with a non-empty value.
     *
     * @return Map<String, String> : app filter keys and values
     */
    synchronized public Map<String, String> getAppFilters()
    {
        // The TreeMap returns filters sorted by key.
        Map<String, String> result = new TreeMap<String, String>();

        Cursor cursor = null;
        try
        {
            cursor = database.query("appfilter",
                                    new String[]
                                            { app_filter_key, app_filter_value },
                                    app_filter_value + " is not null and " + app_filter_value + " != ?",
                                    new String[]
                                            { "" },
                                    null,
                                    null,
                                    null);

            while (cursor.moveToNext())
            {
                result.put(cursor.getString(cursor.getColumnIndex(MessageStore.app_filter_key)),
                           cursor.getString(cursor.getColumnIndex(MessageStore.app_filter_value)));
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "get app filter error. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * setAppFilter.<br>
     * set app filter.
     *
     * @param _key : app filter name
     * @param _value : app filter value
     * @return boolean
     */
    public boolean setAppFilter(String _key, String _value)
    {
        synchronized (this)
        {
            try
            {
                ContentValues args = new ContentValues();
                args.put(MessageStore.app_filter_key, _key);
                args.put(MessageStore.app_filter_value, _value);
                // With CONFLICT_REPLACE, a row that clashes with a constraint of appfilter is
                // removed before the new one is inserted.
                database.insertWithOnConflict("appfilter", null, args, SQLiteDatabase.CONFLICT_REPLACE);
            }
            catch (Exception e)
            {
                Logger.error(logTag, "set app filter error. " + e.toString());
                return false;
            }
        }

        return true;
    }

    /**
     * getAppFilter.<br>
     * get app filter value.
     *
     * @param _key : app filter key
     * @return String : app filter value if exists, null otherwise
     */
    synchronized public String getAppFilter(String _key)
    {
        return queryStringColumn("appfilter",
                                 MessageStore.app_filter_value,
                                 MessageStore.app_filter_key + "=?",
                                 _key,
                                 MessageStore.app_filter_value,
                                 "get app filter error.");
    }

    /**
     * deleteAppFilter.<br>
     * delete app filter.
     *
     * @param _key : app filter name to delete
     * @return boolean
     */
    public boolean deleteAppFilter(String _key)
    {
        synchronized (this)
        {
            try
            {
                database.delete("appfilter",
                                MessageStore.app_filter_key + "=?",
                                new String[]
                                        { _key });
            }
            catch (Exception e)
            {
                Logger.error(logTag, "error while handling delete app filter. " + e.toString());
                return false;
            }
        }
        // The result is true also when no row had this key.
        return true;
    }

    /**
     * deleteAllAppFilter.<br>
     * delete all of app filter.
     *
     * @return boolean
     */
    public boolean deleteAllAppFilters()
    {
        synchronized (this)
        {
            try
            {
                database.delete("appfilter", null, null);
            }
            catch (Exception e)
            {
                Logger.error(logTag, "error while handling delete app filter. " + e.toString());
                return false;
            }
        }

        return true;
    }

    /********************************************************************************************************
     session information access
     ********************************************************************************************************/
    /**
     * insertSession.<br>
     * insert session data with its duration count.
     *
     * @param _session : session data
     * @param _count : duration count
     */
    synchronized public void insertSession(String _session, int _count)
    {
        try
        {
            ContentValues sessionData = new ContentValues();
            sessionData.put(MessageStore.session, _session);
            sessionData.put(MessageStore.count, _count);
            sessionData.put(MessageStore.fail, 0);
            database.insert("session", null, sessionData);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling session. " + e.toString());
        }
    }

    /**
     * getSessions.<br>
     * get all sessions.
     *
     * @return JSONArray : array of sessions
     */
    public synchronized JSONArray getSessions()
    {
        JSONArray result = new JSONArray();

        Cursor cursor = null;
        try
        {
            cursor = database.query("session",
                                    new String[]
                                            { MessageStore.session },
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);

            int column = 0;
            while (cursor.moveToNext())
            {
                try
                {
                    // Each row holds a JSON array. Rows whose text does not parse are skipped, and
                    // the others are appended in table order.
                    JSONArray array = new JSONArray(cursor.getString(column));
                    result = JsonArrayUtils.concat(result, array);
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling session. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * deleteAllSessions.
     * delete session
     */
    synchronized public void deleteAllSessions()
    {
        try
        {
            database.delete("session", null, null);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling session. " + e.toString());
        }
    }

    /**
     * getSessionCount.
     * returns the sum of the duration counts of all sessions
     *
     * @return int : session duration count
     */
    public final synchronized int getSessionCount()
    {
        int result = 0;

        Cursor cursor = null;
        try
        {
            cursor = database.query("session",
                                    new String[]
                                            { MessageStore.count },
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);
            int column = 0;

            while (cursor.moveToNext())
            {
                // The result is the sum of the count column over all rows. It is 0 when the table
                // is empty or the query fails.
                result += cursor.getInt(column);
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling session. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * trim session.
     * delete the oldest session when max count exceeded.
     */
    synchronized public void trimSessions()
    {
        // This limit applies to the summed count column, not to the number of rows.
        final int maxDurationCount = 500;

        Cursor cursor = null;
        try
        {
            int totalDuration = getSessionCount();

            int row = 0;

            cursor = database.query("session",
                                    new String[]
                                            { MessageStore.count },
                                    null,
                                    null,
                                    null,
                                    null,
                                    "_id asc");
            // This walks from the oldest session and subtracts each duration until the total is at
            // most 500; the row that brings it under the limit is counted too. Counts 300, 250,
            // 100 (total 650) give row = 1, because 650 - 300 = 350, so only the oldest row goes.
            while (totalDuration > maxDurationCount && cursor.moveToNext())
            {
                row++;
                totalDuration -= cursor.getInt(0);
            }

            if (row > 0)
            {
                Logger.debug(logTag, "over max count of sessions. " + row + " row(s) will be deleted");
                // This deletes exactly the first row entries in _id ascending order, the same
                // order the loop walked, so the deleted rows are the ones whose counts were
                // subtracted.
                String sql = "DELETE FROM session WHERE _id IN (SELECT _id FROM session ORDER BY _id ASC LIMIT " + row + ")";
                database.execSQL(sql);
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling session. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * incrementSessionFail.<br>
     * increments the fail count of all sessions.
     */
    synchronized public void incrementSessionFail()
    {
        try
        {
            String sql = "UPDATE session SET fail=fail+1";
            database.execSQL(sql);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling session. " + e.toString());
        }
    }

    /**
     * deleteSessionAboveRetry.<br>
     * delete session records whose fail count reaches or exceeds the given retry count.
     */
    synchronized public void deleteSessionsAboveRetry(int retryCount)
    {
        final String memo = "delete max ack retry. ";
        String table = "session";
        // Sessions whose fail count is at or above retryCount are deleted.
        String condition = MessageStore.fail + ">=?";
        String[] params = new String[] { String.valueOf(retryCount) };

        try
        {
            database.delete(table, condition, params);
        }
        catch (Exception e)
        {
            // A failed delete is only logged, and the method returns normally.
            Logger.error(logTag, memo + "database delete exception. " + e.toString());
        }
    }

    /********************************************************************************************************
     app referrer information access
     ********************************************************************************************************/
    /**
     * getAppReferrerKeys.<br>
     * get the keys of app referrers with a non-empty value.
     *
     * @return JSONArray : app referrer keys
     */
    synchronized public JSONArray getAppReferrerKeys()
    {
        JSONArray result = new JSONArray();

        Cursor cursor = null;
        try
        {
            cursor = database.query("appreferrer",
                                    new String[]
                                            { app_referrer_key, app_referrer_value },
                                    app_referrer_value + " is not null and " + app_referrer_value + " != ?",
                                    new String[]
                                            { "" },
                                    null,
                                    null,
                                    null);

            while (cursor.moveToNext())
            {
                result.put(cursor.getString(cursor.getColumnIndex(MessageStore.app_referrer_key)));
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "get app referrer key error. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * getAppReferrer.<br>
     * get app referrer value.
     *
     * @param _key : app referrer key
     * @return String : app referrer value
     */
    synchronized public String getAppReferrer(String _key)
    {
        return queryStringColumn("appreferrer",
                                 MessageStore.app_referrer_value,
                                 MessageStore.app_referrer_key + "=?",
                                 _key,
                                 MessageStore.app_referrer_value,
                                 "get app referrer error.");
    }

    /**
     * deleteAllAppReferrers.<br>
     * delete app referrer.
     *
     * @return boolean
     */
    public boolean deleteAllAppReferrers()
    {
        synchronized (this)
        {
            try
            {
                database.delete("appreferrer", null, null);
            }
            catch (Exception e)
            {
                Logger.error(logTag, "error while handling delete app referrer. " + e.toString());
                return false;
            }
        }
        return true;
    }

    /********************************************************************************************************
     feedback information access
     ********************************************************************************************************/
    /**
     * getPendingFeedbacks.<br>
     * returns feedback data connected with mid.
     *
     * @return Map<String, JSONArray> : feedbacks
     */
    synchronized public Map<String, JSONArray> getPendingFeedbacks()
    {
        Map<String, JSONArray> result = new HashMap<String, JSONArray>();

        Cursor cursor = null;
        try
        {
            String[] selectArgs = new String[]
                    { "wait", String.valueOf(System.currentTimeMillis() - TimeConstants.FEEDBACK_PERIOD_MILLIS), "[]" };

            // This selects only rows still in "wait", whose lts falls within the last
            // FEEDBACK_PERIOD_MILLIS, and whose list is not the exact text "[]".
            cursor = database.rawQuery("SELECT mid,feedbacks FROM feedback WHERE state= ? AND lts> ? AND feedbacks!= ?", selectArgs);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    String mid = cursor.getString(0);
                    String feedbackStr = cursor.getString(1);

                    if (!TextUtils.isEmpty(mid) && !TextUtils.isEmpty(feedbackStr))
                    {
                        // A feedbacks value that is not a JSON array throws and ends the loop;
                        // mids read before it are still returned.
                        result.put(mid, new JSONArray(feedbackStr));
                    }
                }
            }
            else
            {
                Logger.debug(logTag, "error: cursor is null.");
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling feedback. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * getFeedbackState.<br>
     * get feedback state from mid.
     *
     * @param _mid : marketing id
     * @return feedback state
     */
    synchronized public String getFeedbackState(String _mid)
    {
        return queryStringByMid("feedback",
                                "state",
                                "mid",
                                _mid,
                                "error while handling feedback.");
    }

    /**
     * getFeedbacks.<br>
     * get feedback data JSONArray from mid.
     *
     * @param _mid : marketing id
     * @return JSONArray : feedbacks
     */
    synchronized public JSONArray getFeedbacks(String _mid)
    {
        String result = queryStringByMid("feedback",
                                         "feedbacks",
                                         "mid",
                                         _mid,
                                         "error while handling feedback.");
        try
        {
            // Text that cannot be parsed gives an empty array after logging, so callers can still
            // append to the result.
            return new JSONArray(result);
        }
        catch (Exception e)
        {
            Logger.errorFor(logTag, _mid, "error while handling feedback. " + e.toString());
            return new JSONArray();
        }
    }

    /**
     * getLastFeedbackType.<br>
     * returns the last feedbackType of the mid.
     *
     * @param _mid : marketing id
     * @return ErrorCode : the last feedbackType
     */
    synchronized public ErrorCode getLastFeedbackType(String _mid)
    {
        int result = queryIntColumn("feedback",
                                    "lfbid",
                                    "mid",
                                    _mid,
                                    "error while handling feedback.");

        // A value of -1 means no row or an empty mid, and it maps to null.
        return (result == -1) ? null : ErrorCode.fromId(result);
    }

    /**
     * setDebugAction.<br>
     * sets the debug action.
     *
     * @param _mid : mid
     * @param _action : debug action
     */
    synchronized public void setDebugAction(String _mid, String _action)
    {
        try
        {
            ContentValues args = new ContentValues();
            args.put("debugaction", _action);
            database.update("feedback",
                            args,
                            "mid = ?",
                            new String[]
                                    { _mid });
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling debug action. " + e.toString());
        }
    }

    /**
     * getDebugAction.
     * returns the debug action.
     *
     * @param _mid : mid
     */
    synchronized public String getDebugAction(String _mid)
    {
        return queryStringByMid("feedback",
                                "debugaction",
                                "mid",
                                _mid,
                                "get debug action error.");
    }

    /**
     * hasAppUpdateFeedback.<br>
     * check if this mid has app update feedback.
     *
     * @param _mid : marketing id
     * @return boolean : true if has app update feedback. false otherwise.
     */
    synchronized public boolean hasAppUpdateFeedback(String _mid)
    {
        return isFlagSet("feedback",
                         "appupdateadded",
                         "mid",
                         _mid,
                         "");
    }

    /**
     * hasRebootFeedback.<br>
     * check if this mid has reboot feedback.
     *
     * @param _mid : marketing id
     * @return boolean : true if has reboot feedback. false otherwise.
     */
    synchronized public boolean hasRebootFeedback(String _mid)
    {
        return isFlagSet("feedback",
                         "rebootadded",
                         "mid",
                         _mid,
                         "");
    }

    /**
     * addFeedback.<br>
     * update feedback values.
     *
     * @param _mid : mid id
     * @param _feedbackType : feedback type
     * @param _detail : feedback id detail message
     * @return true if success, false otherwise.
     */
    synchronized public boolean addFeedback(String _mid, ErrorCode _feedbackType, String _detail)
    {
        final String memo = "error while handling feedback. ";

        if (TextUtils.isEmpty(_mid) || _feedbackType == null)
        {
            Logger.errorFor(logTag, _mid, memo + "invalid params");
            return false;
        }

        // Feedback is stored only for a mid that already has a card row.
        if (!marketingExists(_mid))
        {
            Logger.warnFor(logTag, _mid, "error while adding feedback. " + _mid + " not exists.");
            return false;
        }

        try
        {
            // true if a feedback row already exists for this mid.
            boolean isUpdate = getFeedbackState(_mid) != null;

            final long milliseconds = System.currentTimeMillis();

            JSONObject feedbackData = new JSONObject();
            feedbackData.put("fbid", _feedbackType.getId());
            feedbackData.put("dts", milliseconds);
            if (_detail != null)
            {
                feedbackData.put("detail", _detail);
            }

            // Make an array of Feedback
            // if a feedback row exists, the array is created with the past feedbacks
            JSONArray feedbackArray;
            // Appending to the stored list keeps earlier unsent feedbacks. A fresh array is used
            // only when no row exists yet.
            feedbackArray = isUpdate ? getFeedbacks(_mid) : new JSONArray();
            feedbackArray.put(feedbackData);

            ContentValues args = new ContentValues();
            args.put("mid", _mid);
            // A custom feedback is added to the list but leaves the row's last feedback id as it
            // was.
            if (!(ErrorCode.CUSTOM_FEEDBACK.equals(_feedbackType)))
            {
                args.put("lfbid", _feedbackType.getId());
            }
            args.put("lts", milliseconds);
            args.put("feedbacks", feedbackArray.toString());
            // Every added feedback puts the row back to "wait" and refreshes lts, so
            // getPendingFeedbacks returns it again within the feedback period.
            args.put("state", "wait");

            // These flags are only ever set to 1 here; nothing in this class clears them short of
            // deleting the row.
            if ("app_update".equals(_detail))
            {
                args.put("appupdateadded", 1);
            }
            else if ("reboot".equals(_detail))
            {
                args.put("rebootadded", 1);
            }

            if (!isUpdate)
            {
                long result = database.insert("feedback", null, args);
                if (result == -1)
                {
                    Logger.errorFor(logTag, _mid, "error while handling feedback. insert fail");
                    return false;
                }
                else
                {
                    return true;
                }
            }

            int rowCount = database.update("feedback",
                                           args,
                                           "mid = ?",
                                           new String[]
                                                   { _mid });
            return (rowCount != 0);
        }
        catch (Exception e)
        {
            Logger.errorFor(logTag, _mid, memo + e.toString());
            return false;
        }
    }

    /**
     * deleteFeedbacks.<br>
     * Sent feedbacks will be deleted from the stored list of the mid.
     *
     * @param _mid : marketing id
     * @param _deleteThis : sent feedbacks to remove
     */
    synchronized public void deleteFeedbacks(String _mid, JSONArray _deleteThis) throws JSONException
    {
        if (TextUtils.isEmpty(_mid) || _deleteThis == null)
        {
            Logger.error(logTag, "deleteFeedbacks. error : mid or feedback null");
            return;
        }

        JSONArray feedbackArray = getFeedbacks(_mid);
        int feedbackCount = feedbackArray.length();
        if (feedbackCount == 0)
        {
            return;
        }

        for (int i = 0; i < _deleteThis.length(); i++)
        {
            // Entries are matched by fbid alone, and each entry of _deleteThis removes at most the
            // first stored feedback with that fbid. Stored fbids [3, 5, 3] minus [3] leave [5, 3].
            // An entry without an integer fbid, here or in the stored list, throws JSONException
            // to the caller before anything is written.
            int fbid = _deleteThis.getJSONObject(i).getInt("fbid");
            for (int j = 0; j < feedbackArray.length(); j++)
            {
                int another = feedbackArray.getJSONObject(j).getInt("fbid");
                if (fbid == another)
                {
                    feedbackArray = JsonArrayUtils.remove(feedbackArray, j);
                    break;
                }
            }
        }

        ContentValues args = new ContentValues();
        args.put("feedbacks", feedbackArray.toString());

        // An emptied list is written as "[]" with state "done", and getPendingFeedbacks skips
        // both.
        if (feedbackArray.length() > 0)
        {
            Logger.debugFor(logTag, _mid, "feedbacks left : " + feedbackArray.toString());
            args.put("state", "wait");
        }
        else
        {
            args.put("state", "done");
        }


        try
        {
            database.update("feedback", args, "mid = ?", new String[]
                    { _mid });
        }
        catch (Exception e)
        {
            Logger.errorFor(logTag, _mid, "error while handling feedback. " + e.toString());
        }
    }

    /**
     * deleteAllFeedbacks.
     * delete all feedbacks
     */
    public final synchronized void deleteAllFeedbacks()
    {
        try
        {
            database.delete("feedback", null, null);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling feedback data. " + e.toString());
        }
    }

    /********************************************************************************************************
     external feedback information access
     ********************************************************************************************************/
    /**
     * getExternalFeedbacks.<br>
     * get array of external feedback pathes.
     *
     * @return ArrayList<ExternalFeedbackRecord> : pathes of external feedback image
     */
    synchronized public ArrayList<ExternalFeedbackRecord> getExternalFeedbacks()
    {
        ArrayList<ExternalFeedbackRecord> result = new ArrayList<ExternalFeedbackRecord>();

        Cursor cursor = null;
        try
        {
            cursor = database.query("externalfeedback",
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null);
            while (cursor.moveToNext())
            {
                String path = cursor.getString(cursor.getColumnIndex(MessageStore.external_feedback_path));
                int fail = cursor.getInt(cursor.getColumnIndex(MessageStore.external_feedback_fail));
                long timestamp = cursor.getLong(cursor.getColumnIndex(MessageStore.external_feedback_timestamp));

                result.add(new ExternalFeedbackRecord(path, fail, timestamp));
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "get external feedback error. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }
        return result;
    }

    /**
     * getExternalFeedbackFail.<br>
     * get fail value from record pointed with path.
     *
     * @param _path : path of image
     * @return int
     */
    synchronized public int getExternalFeedbackFail(String _path)
    {
        int result = -1;
        Cursor cursor = null;
        try
        {
            cursor = database.query("externalfeedback",
                                    new String[]
                                            { external_feedback_fail },
                                    external_feedback_path + "=?",
                                    new String[]
                                            { _path },
                                    null,
                                    null,
                                    null,
                                    null);
            // The result stays -1 when no row has this path or the query fails.
            if (cursor.moveToFirst())
            {
                result = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling external feedback." + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return result;
    }

    /**
     * setExternalFeedbackFail.<br>
     * set fail with path.
     *
     * @param _path : path of image
     * @param _fail : fail count
     * @return boolean
     */
    synchronized public boolean setExternalFeedbackFail(String _path, int _fail)
    {
        try
        {
            ContentValues args = new ContentValues();
            args.put(external_feedback_fail, _fail);

            int rowCount = database.update("externalfeedback",
                                           args,
                                           external_feedback_path + " = ?",
                                           new String[]
                                                   { _path });
            // The result is false when no row has this path.
            return (rowCount != 0);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling external feedback. " + e.toString());
        }
        return false;
    }

    /**
     * insertExternalFeedback.<br>
     * insert path of external feedback image.
     *
     * @param _path : path of image
     */
    synchronized public void insertExternalFeedback(String _path)
    {
        try
        {
            ContentValues args = new ContentValues();
            args.put(external_feedback_path, _path);
            args.put(external_feedback_fail, 0);
            args.put(external_feedback_timestamp, System.currentTimeMillis());
            database.insert("externalfeedback", null, args);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling external feedback data. " + e.toString());
        }
    }

    /**
     * deleteExternalFeedback.<br>
     * delete external feedback item by path.
     * return false if _path is null or empty
     *
     * @param _path : path of image
     */
    synchronized public boolean deleteExternalFeedback(String _path)
    {
        if (TextUtils.isEmpty(_path))
        {
            return false;
        }

        try
        {
            int rowCount = database.delete("externalfeedback",
                                           external_feedback_path + "=?",
                                           new String[]
                                                   { _path });
            return (rowCount != 0);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "db error. " + e.toString());
            return false;
        }
    }

    /**
     * deleteAllExternalFeedbacks.
     * delete all external feedbacks
     */
    synchronized public void deleteAllExternalFeedbacks()
    {
        try
        {
            database.delete("externalfeedback", null, null);
        }
        catch (Exception e)
        {
            Logger.error(logTag, "error while handling external feedback data. " + e.toString());
        }
    }

    /**
     * getExternalFeedbackCount.
     *
     * @return int : external feedback count
     */
    synchronized public int getExternalFeedbackCount()
    {
        return countRows("externalfeedback", "countExternalFeedbackData");
    }

    /********************************************************************************************************
     common
     ********************************************************************************************************/
    /**
     * migrateLegacyDatabase.<br>
     * migrate old database if exists.
     *
     * @param context
     */
    synchronized public void migrateLegacyDatabase(Context context)
    {
        try
        {
            LegacyDatabaseHelper helper = new LegacyDatabaseHelper(context);
            SQLiteDatabase db = helper.getReadableDatabase();

            context.deleteDatabase("ppmt.db");
            db.close();
        }
        catch (SQLException e)
        {
            Logger.error(logTag, "error while migrating ppmt data." + e.toString());
        }
    }

    /**
     * clearAll.<br>
     * clear all of cards, feedback data, ack, app filters, app launches, sessions, external feedbacks and app referrers.
     */
    synchronized public void clearAll()
    {
        // Each delete catches its own errors, so a failure in one table does not stop the rest.
        // The calls do not run in one transaction.
        deleteAllMarketing();
        deleteAllFeedbacks();
        deleteAllAcks();
        deleteAllAppFilters();
        deleteAllAppStarts();
        deleteAllSessions();
        deleteAllExternalFeedbacks();
        deleteAllAppReferrers();
    }

    public final void closeCursor(Cursor cursor)
    {
        // The null check lets finally blocks call this even when the query threw before the cursor
        // was assigned.
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * queryStringByMid.<br>
     * returns the string value of the mid in the table.
     */
    public final String queryStringByMid(String tableName, String column, String valueColumn, String mid, String memo)
    {
        if (TextUtils.isEmpty(mid))
        {
            return null;
        }

        // The mid is prefixed to the memo so log lines from the shared helper name the message.
        memo = mid + " " + memo;
        return queryStringColumn(tableName,
                                 column,
                                 valueColumn + "=?",
                                 mid,
                                 null,
                                 memo);
    }

    /**
     * countRows.
     *
     * @param tableName : table to get count
     * @param memo : message to distinguish errors
     * returns count by table name. returns 0 if the query fails
     */
    public final synchronized int countRows(String tableName, String memo)
    {
        Cursor cursor = null;

        try
        {
            // tableName is placed into the SQL text unescaped; every caller shown passes a fixed
            // table name.
            String query = "SELECT COUNT (*) FROM " + tableName;
            cursor = database.rawQuery(query, null);
            // A failed query and an empty table both return 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        catch (Exception e)
        {
            Logger.error(logTag, memo + " db error. " + e.toString());
            return 0;
        }
        finally
        {
            closeCursor(cursor);
        }
    }

    /**
     * queryLongColumn.
     *
     * @param tableName : target table
     * @param column : target column to get value
     * @param valueColumn : name of value column
     * @param mid : message id
     * @param memo : error string
     * @return long value, or -1 if something goes wrong
     */
    public final long queryLongColumn(String tableName, String column, String valueColumn, String mid, String memo)
    {
        synchronized (this)
        {
            if (TextUtils.isEmpty(mid))
            {
                return -1;
            }

            Cursor cursor = null;

            try
            {
                cursor = database.query(tableName,
                                        new String[]
                                                { column },
                                        valueColumn + "=?",
                                        new String[]
                                                { mid },
                                        null,
                                        null,
                                        null,
                                        null);

                // A result of -1 covers an empty mid, no matching row and a failure alike, so a
                // stored -1 cannot be told apart from them.
                if (cursor.moveToFirst())
                {
                    return cursor.getLong(0);
                }
            }
            catch (Exception e)
            {
                Logger.errorFor(logTag, mid, memo + " db error. " + e.toString());
            }
            finally
            {
                closeCursor(cursor);
            }

            return -1;
        }
    }

    /**
     * queryIntColumn.
     *
     * @param tableName : target table
     * @param column : target column to get value
     * @param valueColumn : name of value column
     * @param mid : message id
     * @param memo : error string
     * @return int value, or -1 if something goes wrong
     */
    public final int queryIntColumn(String tableName, String column, String valueColumn, String mid, String memo)
    {
        synchronized (this)
        {
            if (TextUtils.isEmpty(mid))
            {
                return -1;
            }

            Cursor cursor = null;

            try
            {
                cursor = database.query(tableName,
                                        new String[]
                                                { column },
                                        valueColumn + "=?",
                                        new String[]
                                                { mid },
                                        null,
                                        null,
                                        null,
                                        null);

                // The -1 result here is shared by an empty mid, no row and a failure, the same as
                // in queryLongColumn.
                if (cursor.moveToFirst())
                {
                    return cursor.getInt(0);
                }
            }
            catch (Exception e)
            {
                Logger.errorFor(logTag, mid, memo + " db error. " + e.toString());
            }
            finally
            {
                closeCursor(cursor);
            }

            return -1;
        }
    }

    /**
     * isFlagSet.<br>
     * checks if the column value equals 1.
     */
    public final synchronized boolean isFlagSet(String tableName, String column, String valueColumn, String mid, String memo)
    {
        int getValue = queryIntColumn(tableName, column, valueColumn, mid, memo);
        final int checkValue = 1;

        // Only the exact value 1 counts as set. A missing row reads as -1 and gives false.
        return (checkValue == getValue);
    }

    /**
     * queryStringColumn.
     *
     * @param tableName : target table
     * @param column : target column to get value
     * @param valueColumn : selection clause
     * @param mid : selection argument
     * @param select : column to read the value from, or empty for the first column
     * @param memo : error string
     * @return string value, or null if something goes wrong
     */
    public final synchronized String queryStringColumn(String tableName, String column, String valueColumn, String mid, String select, String memo)
    {
        // Here valueColumn is the whole WHERE clause and mid its single argument. A null result
        // means no row, an SQL NULL, or an error.
        Cursor cursor = null;

        try
        {
            cursor = database.query(tableName,
                                    new String[]
                                            { column },
                                    valueColumn,
                                    new String[]
                                            { mid },
                                    null,
                                    null,
                                    null);

            if (cursor.moveToFirst())
            {
                // An empty select reads column 0, the only projected column. A select name not in
                // the projection gives index -1, the read throws, and null is returned after
                // logging.
                int columnIndex = TextUtils.isEmpty(select) ? 0 : cursor.getColumnIndex(select);
                return cursor.getString(columnIndex);
            }
        }
        catch (Exception e)
        {
            Logger.error(logTag, memo + " db error. " + e.toString());
        }
        finally
        {
            closeCursor(cursor);
        }

        return null;
    }

    /**
     * runInTransaction.<br>
     * runs the work inside a database transaction and logs any failure.
     *
     * @param transaction : work to run
     * @param memo : message to distinguish errors
     */
    public final void runInTransaction(Transaction transaction, String memo)
    {
        // This method takes no lock of its own; both callers shown hold this instance's monitor.
        try
        {
            database.beginTransaction();
            // setTransactionSuccessful is reached only if run() returns normally. Otherwise
            // endTransaction rolls back everything done inside.
            transaction.run();
            database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            Logger.error(logTag, memo + " error while perform transaction within loop. " + e.toString());
        }
        finally
        {
            try
            {
                // endTransaction must run in every case to close the transaction begun above. Its
                // own failure is logged and swallowed.
                database.endTransaction();
            }
            catch (Exception e)
            {
                Logger.error(logTag, memo + " error while end transaction. " + e.toString());
            }
        }
    }

    public interface Transaction
    {
        void run();
    }

    public static SQLiteDatabase getDatabase(MessageStore messagestore)
    {
        return messagestore.database;
    }

    public static void deleteAckFor(MessageStore paramMessageStore, String s)
    {
        paramMessageStore.deleteAck(s);
    }
}
