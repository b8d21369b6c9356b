/*
 * Keeps one SQLite row per user, keyed by uid, and accumulates that user's active time. The
 * constructor opens a single writable connection through the inner helper, which creates the table
 * on first use and drops and recreates it on any version change. insertUser and updateUser write
 * all nine columns from a UserInfo, and the three query methods map rows back into one. The time
 * methods read, then write: updateActiveDate zeroes the daily counter when the date changes, and
 * the two add methods add a delta to the stored value. Every method uses the shared connection
 * until close.
 */
package app.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.utils.TLog;

public class UserDatabase {
    private static final String TAG = "UserDatabase";
    private static final String DATABASE_NAME = "user.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "user";
    private static final String KEY_UUID = "uid";
    private static final String KEY_NICKNAME = "nickName";
    private static final String KEY_REALNAME = "realName";
    private static final String KEY_ID = "ID";
    private static final String KEY_AGE = "age";
    private static final String KEY_FIRSTINTIME = "firstInTime";
    private static final String KEY_ACTIVEDATE = "activeDate";
    private static final String KEY_DAILYACTIVETIME = "dailyActiveTime";
    private static final String KEY_TOTALACTIVETIME = "totalActiveTime";

    /**
     * Used as the projection for the full-row queries; rows are read back by column name, so the
     * order of this array does not matter.
     */
    private static final String[] COLUMNS = {KEY_UUID, KEY_NICKNAME, KEY_REALNAME, KEY_ID, KEY_AGE, KEY_FIRSTINTIME, KEY_ACTIVEDATE, KEY_DAILYACTIVETIME, KEY_TOTALACTIVETIME};

    /**
     * Opened once in the constructor and shared by every method; calls after close() use a closed
     * connection.
     */
    private SQLiteDatabase db;
    private UserDbHelper dbHelper;

    /**
     * getWritableDatabase may run onCreate or onUpgrade, so constructing this can do disk I/O and,
     * on a version change, wipe the table.
     */
    public UserDatabase(Context context) {
        dbHelper = new UserDbHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * uid is the table's primary key, so this only succeeds for a new uid; existing users must go
     * through updateUser.
     */
    public void insertUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, user.getUid());
        values.put(KEY_NICKNAME, user.getNickName());
        values.put(KEY_REALNAME, user.getRealName());
        values.put(KEY_ID, user.getPersonalId());
        values.put(KEY_AGE, user.getAge());
        values.put(KEY_FIRSTINTIME, user.getFirstInTime());
        values.put(KEY_ACTIVEDATE, user.getActiveDate());
        values.put(KEY_DAILYACTIVETIME, user.getDailyActiveTime());
        values.put(KEY_TOTALACTIVETIME, user.getTotalActiveTime());
        // SQLiteDatabase.insert reports a failure such as a duplicate uid by returning -1 rather
        // than throwing, and that value is only logged here.
        long row = db.insert(TABLE_NAME, null, values);
        TLog.i(TAG, "insertUser row = ", row);
    }

    /**
     * Joins the non-empty realName of every row with commas, in query order. For example, rows
     * holding "A", null and "B" give "A,B". The result is "" when no row has a name.
     */
    public String getAllRealNames() {
        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_REALNAME}, null,
                null, null, null, null);
        StringBuffer result = new StringBuffer();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(KEY_REALNAME));
            if (!TextUtils.isEmpty(name)) {
                // An empty buffer means no name has been appended yet, so the first name goes in
                // without a leading comma.
                if (TextUtils.isEmpty(result.toString())) {
                    result.append(name);
                }else {
                    result.append(",");
                    result.append(name);
                }
            }
        }
        cursor.close();
        return result.toString();
    }

    /**
     * Compares the new date with the stored one and, when they differ, zeroes the daily counter in
     * the same update, so a new day starts from 0. activeDate must not be null because equals is
     * called on it. For an unknown uid, getActiveDate returns "" and the update then touches no
     * row.
     */
    public void updateActiveDate(String activeDate,String uid) {
        String oldActiveDate = getActiveDate(uid);
        ContentValues values = new ContentValues();
        values.put(KEY_ACTIVEDATE, activeDate);
        if(!activeDate.equals(oldActiveDate)){
            values.put(KEY_DAILYACTIVETIME, 0L);
        }
        // Matches by uid only; if no row exists, nothing is created and row is 0.
        int row = db.update(TABLE_NAME, values, "uid = ?", new String[]{uid});
        TLog.i(TAG, "updateUserActiveDate row = ", row);
    }

    /**
     * Read-modify-write: adds activeTime to the stored daily value. For example, 120000 stored
     * plus 60000 writes 180000, which the log shows as 2 min and 3 min because the integer
     * division floors. A null activeTime throws when unboxed.
     */
    public void addDailyActiveTime(Long activeTime,String uid) {
        Long lastTime = getDailyActiveTime(uid);
        ContentValues values = new ContentValues();
        values.put(KEY_DAILYACTIVETIME, lastTime + activeTime);
        int row = db.update(TABLE_NAME, values, "uid = ?", new String[]{uid});
        TLog.i(TAG, "updateUserDailyActiveTime row = ", row, ",lastRecordTime = ", lastTime/1000/60, " min, update time = ", (lastTime + activeTime)/1000/60, " min");
    }
    /**
     * Same scheme for the running total, which updateActiveDate never resets, so it keeps growing
     * across days.
     */
    public void addTotalActiveTime(Long activeTime,String uid) {
        Long lastTime = getTotalActiveTime(uid);
        ContentValues values = new ContentValues();
        values.put(KEY_TOTALACTIVETIME, lastTime + activeTime);
        int row = db.update(TABLE_NAME, values, "uid = ?", new String[]{uid});
        TLog.i(TAG, "updateUserTotalActiveTime row = ", row, ",lastRecordTime = ", lastTime/1000/60, " min, update time = ", (lastTime + activeTime)/1000/60, " min");
    }

    /**
     * Overwrites every column of the row whose uid matches the user's, including uid with the same
     * value; no row is added when none matches.
     */
    public void updateUser(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put(KEY_UUID, user.getUid());
        values.put(KEY_NICKNAME, user.getNickName());
        values.put(KEY_REALNAME, user.getRealName());
        values.put(KEY_ID, user.getPersonalId());
        values.put(KEY_AGE, user.getAge());
        values.put(KEY_FIRSTINTIME, user.getFirstInTime());
        values.put(KEY_ACTIVEDATE, user.getActiveDate());
        values.put(KEY_DAILYACTIVETIME, user.getDailyActiveTime());
        values.put(KEY_TOTALACTIVETIME, user.getTotalActiveTime());
        long row = db.update(TABLE_NAME, values, "uid = ?", new String[]{user.getUid()});
        TLog.i(TAG, "updateUser row = ", row);
    }

    /**
     * Returns null for an empty argument or no match. The ID column is not unique, so if several
     * rows match, the loop keeps replacing info and the last row returned wins.
     */
    public UserInfo queryByPersonalId(String personID) {
        if (TextUtils.isEmpty(personID)) {
            Log.e(TAG, "queryUserByPersonalID: parameter personalID is null!!!!");
            return null;
        }
        Cursor cursor = db.query(TABLE_NAME,
                COLUMNS,
                KEY_ID + " = ?",
                new String[]{personID}, null, null, null);
        UserInfo info = null;
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(cursor.getColumnIndex(KEY_UUID));
            String nickName = cursor.getString(cursor.getColumnIndex(KEY_NICKNAME));
            String realName = cursor.getString(cursor.getColumnIndex(KEY_REALNAME));
            String ID = cursor.getString(cursor.getColumnIndex(KEY_ID));
            Long age = cursor.getLong(cursor.getColumnIndex(KEY_AGE));
            Long firstInTime = cursor.getLong(cursor.getColumnIndex(KEY_FIRSTINTIME));
            String activeDate = cursor.getString(cursor.getColumnIndex(KEY_ACTIVEDATE));
            Long dailyActiveTime = cursor.getLong(cursor.getColumnIndex(KEY_DAILYACTIVETIME));
            Long totalActiveTime = cursor.getLong(cursor.getColumnIndex(KEY_TOTALACTIVETIME));
            info = new UserInfo();
            info.setUid(uuid);
            info.setNickName(nickName);
            info.setRealName(realName);
            info.setPersonalId(ID);
            info.setAge(age);
            info.setFirstInTime(firstInTime);
            info.setActiveDate(activeDate);
            info.setDailyActiveTime(dailyActiveTime);
            info.setTotalActiveTime(totalActiveTime);
        }
        cursor.close();
        return info;
    }

    /**
     * Same mapping keyed on realName, which is not unique either, so with several matches the last
     * row wins.
     */
    public UserInfo queryByRealName(String realName) {
        if (TextUtils.isEmpty(realName)) {
            Log.e(TAG, "queryUserByRealName: parameter realname is null!!!!");
            return null;
        }
        Cursor cursor = db.query(TABLE_NAME,
                COLUMNS,
                KEY_REALNAME + " = ?",
                new String[]{realName}, null, null, null);
        UserInfo info = null;
        while (cursor.moveToNext()) {
            String uuid = cursor.getString(cursor.getColumnIndex(KEY_UUID));
            String nickName = cursor.getString(cursor.getColumnIndex(KEY_NICKNAME));
            String realname = cursor.getString(cursor.getColumnIndex(KEY_REALNAME));
            String ID = cursor.getString(cursor.getColumnIndex(KEY_ID));
            Long age = cursor.getLong(cursor.getColumnIndex(KEY_AGE));
            Long firstInTime = cursor.getLong(cursor.getColumnIndex(KEY_FIRSTINTIME));
            String activeDate = cursor.getString(cursor.getColumnIndex(KEY_ACTIVEDATE));
            Long dailyActiveTime = cursor.getLong(cursor.getColumnIndex(KEY_DAILYACTIVETIME));
            Long totalActiveTime = cursor.getLong(cursor.getColumnIndex(KEY_TOTALACTIVETIME));
            info = new UserInfo();
            info.setUid(uuid);
            info.setNickName(nickName);
            info.setRealName(realname);
            info.setPersonalId(ID);
            info.setAge(age);
            info.setFirstInTime(firstInTime);
            info.setActiveDate(activeDate);
            info.setDailyActiveTime(dailyActiveTime);
            info.setTotalActiveTime(totalActiveTime);
        }
        cursor.close();
        return info;
    }

    /**
     * uid is the primary key, so at most one row matches and the loop runs at most once.
     */
    public UserInfo queryByUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            Log.e(TAG, "queryUserByUUID: parameter uuid is null!!!!");
            return null;
        }
        Cursor cursor = db.query(TABLE_NAME,
                COLUMNS,
                KEY_UUID + " = ?",
                new String[]{uuid}, null, null, null);
        UserInfo info = null;
        while (cursor.moveToNext()) {
            String uid = cursor.getString(cursor.getColumnIndex(KEY_UUID));
            String nickName = cursor.getString(cursor.getColumnIndex(KEY_NICKNAME));
            String realname = cursor.getString(cursor.getColumnIndex(KEY_REALNAME));
            String ID = cursor.getString(cursor.getColumnIndex(KEY_ID));
            Long age = cursor.getLong(cursor.getColumnIndex(KEY_AGE));
            Long firstInTime = cursor.getLong(cursor.getColumnIndex(KEY_FIRSTINTIME));
            String activeDate = cursor.getString(cursor.getColumnIndex(KEY_ACTIVEDATE));
            Long dailyActiveTime = cursor.getLong(cursor.getColumnIndex(KEY_DAILYACTIVETIME));
            Long totalActiveTime = cursor.getLong(cursor.getColumnIndex(KEY_TOTALACTIVETIME));
            info = new UserInfo();
            info.setUid(uid);
            info.setNickName(nickName);
            info.setRealName(realname);
            info.setPersonalId(ID);
            info.setAge(age);
            info.setFirstInTime(firstInTime);
            info.setActiveDate(activeDate);
            info.setDailyActiveTime(dailyActiveTime);
            info.setTotalActiveTime(totalActiveTime);
        }
        cursor.close();
        return info;
    }

    /**
     * Returns 0 when no row matches, so addDailyActiveTime starts from 0 in that case.
     */
    public Long getDailyActiveTime(String uuid) {
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{KEY_DAILYACTIVETIME},
                KEY_UUID + " = ?",
                new String[]{uuid}, null, null, null
        );

        Long dailyActiveTime = 0L;
        while (cursor.moveToNext()) {
            dailyActiveTime = cursor.getLong(cursor.getColumnIndex(KEY_DAILYACTIVETIME));
        }

        cursor.close();
        return dailyActiveTime;
    }

    /**
     * Returns 0 when no row matches, like getDailyActiveTime; addTotalActiveTime relies on this.
     */
    public Long getTotalActiveTime(String uuid) {
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{KEY_TOTALACTIVETIME},
                KEY_UUID + " = ?",
                new String[]{uuid}, null, null, null
        );

        Long totalActiveTime = 0L;
        while (cursor.moveToNext()) {
            totalActiveTime = cursor.getLong(cursor.getColumnIndex(KEY_TOTALACTIVETIME));
        }

        cursor.close();
        return totalActiveTime;
    }

    /**
     * Returns "" when no row matches, which makes updateActiveDate see any non-empty date as a
     * change.
     */
    public String getActiveDate(String uuid) {
        Cursor cursor = db.query(TABLE_NAME,
                new String[]{KEY_ACTIVEDATE},
                KEY_UUID + " = ?",
                new String[]{uuid}, null, null, null
        );

        String activeDate = "";
        while (cursor.moveToNext()) {
            activeDate = cursor.getString(cursor.getColumnIndex(KEY_ACTIVEDATE));
        }
        cursor.close();

        return activeDate;
    }

    /**
     * Empty or null ids are logged and skipped before reaching SQL; otherwise the delete removes
     * at most one row, since uid is the key.
     */
    public void deleteByUuid(String uuid){
        if(TextUtils.isEmpty(uuid)){
            TLog.i(TAG, "deleteByUUID: uuid is null");
            return;
        }
        int row = db.delete(TABLE_NAME, KEY_UUID + " = ?", new String[]{uuid});
        TLog.i(TAG, "deleteByUUID row = ", row);
    }

    /**
     * Non-static inner class, so it reads the outer class's table and column constants directly.
     */
    private class UserDbHelper extends SQLiteOpenHelper {

        public UserDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * uid is declared TEXT PRIMARY KEY. Age, first-in time and both active-time counters are
         * stored as INTEGER, and activeDate as TEXT, matching the getLong and getString calls in
         * the queries.
         */
        private void createTable(SQLiteDatabase db) {
            StringBuilder sql;
            sql = new StringBuilder("CREATE TABLE ");
            sql.append(TABLE_NAME);
            sql.append('(')
                    .append(KEY_UUID)
                    .append(" TEXT PRIMARY KEY, ")
                    .append(KEY_NICKNAME)
                    .append(" TEXT, ")
                    .append(KEY_REALNAME)
                    .append(" TEXT, ")
                    .append(KEY_ID)
                    .append(" TEXT, ")
                    .append(KEY_AGE)
                    .append(" INTEGER, ")
                    .append(KEY_FIRSTINTIME)
                    .append(" INTEGER, ")
                    .append(KEY_ACTIVEDATE)
                    .append(" TEXT, ")
                    .append(KEY_DAILYACTIVETIME)
                    .append(" INTEGER, ")
                    .append(KEY_TOTALACTIVETIME)
                    .append(" INTEGER ")
                    .append(')');

            TLog.i(TAG, "SQL = ", sql);
            //create table
            db.execSQL(sql.toString());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so stored users and their
            // time counters are discarded rather than migrated.
            if (oldVersion != newVersion) {
                Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                createTable(db);
            }
        }
    }

}
