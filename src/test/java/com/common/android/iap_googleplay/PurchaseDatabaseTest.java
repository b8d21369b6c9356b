package com.common.android.iap_googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDatabaseTest {

    @Test
    public void recordQueryUpdateQuantityAndDelete() throws Exception {
        // Clear the static singleton so getInstance opens a new database on this test's
        // application instead of reusing one from an earlier test.
        Field f = PurchaseDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        PurchaseDatabase db = PurchaseDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Polls up to 200 × 10 ms (2 s); the test treats a null cursor as the database not being
        // ready yet.
        for (int i = 0; i < 200 && db.queryAllPurchasedItems() == null; i++) Thread.sleep(10);

        db.updatePurchasedItem(32, "remove_ads", "{\"purchaseToken\":\"t1\"}", "{\"productId\":\"remove_ads\"}");
        db.updatePurchasedItem(32, "coins_100", "{\"purchaseToken\":\"t2\"}", null);
        db.updatePurchasedItem("coins_100", 5);
        try (Cursor c = db.queryAllPurchasedItems()) {
            assertEquals(2, c.getCount());
            // The test expects coins_100, recorded second, at position 1.
            c.moveToPosition(1);
            assertEquals("coins_100", c.getString(c.getColumnIndex("_id")));
            assertEquals(5, c.getInt(c.getColumnIndex("quantity")));
        }

        // The listener below expects no rows, so a zero quantity must remove coins_100 just as the
        // delete removes remove_ads.
        db.updatePurchasedItem("coins_100", 0);
        db.deletedPurchasedItem("remove_ads");
        final boolean[] queried = {false};
        db.queryAllPurchasedItems(new PurchaseDatabase.SQLiteQueryListener() {
            @Override
            public void onQuerySuccess(Cursor cursor) {
                queried[0] = true;
                assertFalse(cursor.moveToNext());
                cursor.close();
            }

            @Override
            public void onQueryFailed() {
            }
        });
        // Fails if the listener is called later than queryAllPurchasedItems returns.
        assertTrue(queried[0]);
        db.close();
    }
}
