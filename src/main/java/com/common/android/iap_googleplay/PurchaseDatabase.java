/*
 * Keeps a local SQLite table of purchases, one row per product id, holding platform, JSON, details
 * and quantity. A single shared instance starts opening the database on a background thread as
 * soon as it is built. Writes and the listener-based query are passed to
 * createOrOpenSQLiteDatabase as callbacks, which run on that background thread after the open, or
 * at once on the caller's thread if the database is already open. The plain query reads mDb
 * directly, so it returns null until the first open has finished.
 */
package com.common.android.iap_googleplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.common.android.base.BaseInternalManager;
import com.common.android.utils.TLog;

/**
 * database helper for Purchase
 * [Database Schema]
 * purchased table
 * ---------------------------||-------------
 * _id: TEXT PRIMARY KEY      || platform: INTEGER
 * json: TEXT                 || extra: TEXT
 * details: TEXT              ||
 */

public class PurchaseDatabase {

    /* package */ final static String HISTORY_ORDER_ID_COL = "_id";
    /* package */ final static String HISTORY_PRODUCT_ID_COL = "productId";
    /* package */ final static String HISTORY_STATE_COL = "state";
    /* package */ final static String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    /* package */ final static String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";
    private final static String[] HISTORY_COLUMNS = {
            HISTORY_ORDER_ID_COL, HISTORY_PRODUCT_ID_COL, HISTORY_STATE_COL,
            HISTORY_PURCHASE_TIME_COL, HISTORY_DEVELOPER_PAYLOAD_COL
    };

    /* package */ final static String PURCHASED_PRODUCT_ID_COL = "_id";
    /* package */ final static String PURCHASED_QUANTITY_COL = "quantity";

    /*加平台参数*/
    /* package */ final static String PURCHASED_PLATFORM_COL = "platform";
    /* package */ final static String PURCHASED_JSON_COL = "json";
    /* package */ final static String PURCHASED_EXTRA_COL = "extra";
    /* package */ final static String PURCHASED_SKU_COL = "details";
    /**
     * Column order of the cursors returned by the queries below: id, json, platform, extra,
     * details, quantity.
     */
    private final static String[] PURCHASED_COLUMNS = {
            PURCHASED_PRODUCT_ID_COL, PURCHASED_JSON_COL, PURCHASED_PLATFORM_COL, PURCHASED_EXTRA_COL, PURCHASED_SKU_COL,
            PURCHASED_QUANTITY_COL
    };

    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
    private static PurchaseDatabase instance;
    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDb;
    /**
     * True from the moment a background open is scheduled until it finishes; while set,
     * createOrOpenSQLiteDatabase returns at its first check without doing anything.
     */
    private boolean mChecking = false;

    private PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        // Starts the background open straight away with no callback, so later calls usually find
        // mDb already set.
        createOrOpenSQLiteDatabase(null);
    }

    /**
     * Runs listener.onSuccess() once mDb is usable: after a new background open, on the worker
     * thread; or immediately on the calling thread when mDb is already set.
     */
    private void createOrOpenSQLiteDatabase(CreateOrOpenDatabaseListener listener) {
        if (mChecking) return;
        if (mDb == null) {
            mChecking = true;
            BaseInternalManager.getInstance().runOnNewSubThread(() -> {
                long startTime = System.currentTimeMillis();
                TLog.d(TAG ,"createOrOpenSQLiteDatabase:start:", startTime, "ms");
                // getWritableDatabase may create the file or upgrade the schema through
                // DatabaseHelper.onCreate or onUpgrade, so it is kept off the caller's thread.
                mDb = mDatabaseHelper.getWritableDatabase();
                if (listener != null) {
                    listener.onSuccess();
                }
                mChecking = false;
                long endTime = System.currentTimeMillis();
                TLog.d(TAG, "createOrOpenSQLiteDatabase:cost time:", endTime - startTime, "ms");
            });
        } else if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Lazily builds the single instance under a class lock; the context of the first call is kept
     * by the helper, and contexts passed later are ignored.
     */
    public static PurchaseDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (PurchaseDatabase.class) {
                if (instance == null)
                    instance = new PurchaseDatabase(context);
            }
        }
        return instance;
    }

    /**
     * Closes the helper's connection but leaves mDb set, so later calls do not reopen it.
     */
    public void close() {
        mDatabaseHelper.close();
    }

    /**
     * Deletes the row whose _id equals sku; no matching row leaves the table unchanged.
     */
    public void deletedPurchasedItem(final String sku) {
        createOrOpenSQLiteDatabase(() -> mDb.delete(PURCHASED_ITEMS_TABLE_NAME,
                PURCHASED_PRODUCT_ID_COL + "=?", new String[]{sku}));
    }

    public Cursor queryAllPurchasedItems() {
        // Returns null instead of blocking when the background open has not yet finished.
        if (mDb == null) return null;
        return mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS,
                null, null, null, null, null);
    }

    public void updatePurchasedItem(final String sku, final int quantity) {
        createOrOpenSQLiteDatabase(() -> {
            // A quantity of 0 removes the row instead of storing it; for example, (sku "a", 0)
            // deletes row "a", while (sku "a", 3) stores _id "a" with quantity 3.
            if (quantity == 0) {
                mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?", new String[]{sku});
            } else {
                ContentValues values = new ContentValues();
                values.put(PURCHASED_PRODUCT_ID_COL, sku);
                values.put(PURCHASED_QUANTITY_COL, quantity);
                // replace is INSERT OR REPLACE: an existing row with this _id is removed and a new
                // one written, so platform, json, extra and details become null.
                mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
            }
        });
    }

    public void updatePurchasedItem(final int platform, final String sku, final String json, final String details) {
        createOrOpenSQLiteDatabase(() -> {
            ContentValues values = new ContentValues();
            values.put(PURCHASED_PLATFORM_COL, platform);
            values.put(PURCHASED_PRODUCT_ID_COL, sku);
            values.put(PURCHASED_JSON_COL, json);
            values.put(PURCHASED_SKU_COL, details);
            // Writes a full row keyed by sku; the quantity and extra columns are not put, so a
            // replaced row loses any stored quantity.
            mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
        });
    }

    public interface SQLiteQueryListener {
        void onQuerySuccess(final Cursor cursor);

        void onQueryFailed();
    }

    public void queryAllPurchasedItems(SQLiteQueryListener listener) {
        createOrOpenSQLiteDatabase(() -> {
            Cursor cursor = queryAllPurchasedItems();
            // The listener is called only when a cursor exists; onQueryFailed is not called here.
            if (listener != null && cursor != null) {
                listener.onQuerySuccess(cursor);
            }
        });
    }

    interface CreateOrOpenDatabaseListener {
        void onSuccess();
    }

    private static final String TAG = "PurchaseDatabase";

    /**
     * Builds the purchased table in the file purchase.db and handles schema version changes.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "purchase.db";
        /**
         * Increasing this number makes getWritableDatabase call onUpgrade on devices that have an
         * older database.
         */
        private static final int DATABASE_VERSION = 2;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * The same statement serves onCreate and the re-create step of onUpgrade, so the column
         * list here must match PURCHASED_COLUMNS.
         */
        private void createPurchaseTable(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "("
                    + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
                    + PURCHASED_PLATFORM_COL + " INTEGER,"
                    + PURCHASED_JSON_COL + " TEXT,"
                    + PURCHASED_EXTRA_COL + " TEXT,"
                    + PURCHASED_SKU_COL + " TEXT,"
                    + PURCHASED_QUANTITY_COL + " INTEGER "
                    + ")");
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            createPurchaseTable(sqLiteDatabase);
        }

        /**
         * when the new version differs from DATABASE_VERSION, the database will be re-created.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            if (newVersion != DATABASE_VERSION) {
                Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " +
                        newVersion);

                // drops tables and re-creates them when upgrade version was different.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + PURCHASED_ITEMS_TABLE_NAME);
                createPurchaseTable(sqLiteDatabase);
            }

        }
    }
}
