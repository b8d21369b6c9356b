package com.common.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.common.android.iap.billing.BillingClientLifecycle;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SSCIAPHelperTest {
    private Application app;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both singletons are cleared so each test gets a new billing lifecycle and purchase
        // database.
        resetStatic(BillingClientLifecycle.class, "INSTANCE");
        resetStatic(PurchaseDatabase.class, "instance");
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps key generation quick. It is used only to sign test purchases.
        gen.initialize(1024);
        keys = gen.generateKeyPair();
    }

    @After
    public void tearDown() throws Exception {
        // The helper can be null when a test fails before startIap() constructs it.
        if (SSCIAPHelper.getInstance() != null) SSCIAPHelper.getInstance().destory();
        for (String store : new String[]{"held", "catalogue"}) {
            // BillingClient's static held and catalogue maps are cleared so one test's products
            // and purchases do not reach the next.
            Field f = BillingClient.class.getDeclaredField(store);
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        }
    }

    private static void resetStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String sign(PrivateKey key, String data) throws Exception {
        // The signature covers the UTF-8 bytes of the exact purchase JSON, so verification needs
        // the same JSON string byte for byte.
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(key);
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    private static String purchaseJson(String productId, String token) {
        // The token also forms the order id, e.g. "t1" gives orderId "GPA.t1". purchaseState 0
        // marks a completed purchase.
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
    }

    /** As MkSDK.initIAP does: key from meta-data GpIapKey, skus from iap-config.json once setup succeeded. */
    private List<IabResult> startIap() throws Exception {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) info.metaData = new Bundle();
        // getEncoded() gives the X.509 form of the public key, which is Base64-encoded into the
        // meta-data as GpIapKey.
        info.metaData.putString("GpIapKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        String json;
        try (InputStream in = app.getAssets().open("iap-config.json")) {
            // "\\A" matches only at the start of input, so next() returns the whole file.
            json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        SSCIAPHelper.platformCode = 32;
        SSCIAPHelper helper = new SSCIAPHelper(app);
        List<IabResult> results = new ArrayList<>();
        helper.initIAP();
        helper.setPublicKey(AppUtils.getApplicationMetaData(app).getString("GpIapKey"));
        // SKUs are configured only when setup succeeds. The callback runs when the looper is idled
        // below.
        helper.setSetupBillingListener(result -> {
            results.add(result);
            if (result.isSuccess()) helper.configSkus(json);
        });
        idle();
        Cursor c = null;
        // Polls up to 200 × 10 ms = 2 s for the purchase database to answer a query before
        // returning.
        for (int i = 0; i < 200 && (c = PurchaseDatabase.getInstance(app).queryAllPurchasedItems()) == null; i++) Thread.sleep(10);
        c.close();
        return results;
    }

    @Test
    public void purchaseJob_setupDetailsCanceledFlowAndOwnedPurchases() throws Exception {
        // Prices are in micros: 990000 is 0.99 and 4990000 is 4.99.
        BillingClient.addProduct("coins_100", "inapp", 990000);
        BillingClient.addProduct("vip_monthly", "subs", 4990000); // remove_ads 不在商店目录中
        List<IabResult> setup = startIap();
        // The setup listener is called exactly once.
        assertEquals(1, setup.size());
        assertTrue(setup.get(0).isSuccess());
        BillingClientLifecycle billing = BillingClientLifecycle.getInstance(app);
        // remove_ads is configured but absent from the catalogue, so only coins_100 gets details.
        assertEquals(Collections.singleton("coins_100"), billing.inappProductWithDetails.getValue().keySet());
        ProductDetails sub = billing.subsProductWithDetails.getValue().get("vip_monthly");
        assertEquals(4990000, sub.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
        assertNotNull(billing.getProductDetails("coins_100"));
        assertNull(billing.getProductDetails("remove_ads"));

        // the user cancels the purchase flow
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(sub)
                        .setOfferToken(billing.leastPricedOfferToken(sub.getSubscriptionOfferDetails())).build())).build();
        assertEquals(BillingClient.BillingResponseCode.OK, billing.launchBillingFlow(activity, params));
        idle();
        // A cancelled flow is reported through purchasesTT with a null purchase list.
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, billing.purchasesTT.getValue().getResponseCode());
        assertNull(billing.purchasesTT.getValue().getPurchases());

        // owned purchases: consumable and subscription signed with the key, non-consumable with a forged signature
        KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        BillingClient.addPurchase("inapp", purchaseJson("coins_100", "t1"), sign(keys.getPrivate(), purchaseJson("coins_100", "t1")));
        Purchase forged = BillingClient.addPurchase("inapp", purchaseJson("remove_ads", "t2"), sign(other.getPrivate(), purchaseJson("remove_ads", "t2")));
        Purchase vip = BillingClient.addPurchase("subs", purchaseJson("vip_monthly", "t3"), sign(keys.getPrivate(), purchaseJson("vip_monthly", "t3")));
        List<Purchase> restored = new ArrayList<>();
        billing.queryPurchasesAsyncForRestore((code, purchases) -> restored.addAll(purchases));
        idle();
        assertEquals(3, restored.size()); // restore lists what the store holds; the check is on granting

        billing.queryPurchasesAsync("inapp");
        billing.queryPurchasesAsync("subs");
        idle();
        ObserveData inapp = billing.queriedPurchases.getValue();
        // The query lists coins_100 and the forged remove_ads. The signature check only decides
        // what is granted.
        assertEquals(2, inapp.getPurchases().size());
        assertTrue(inapp.getPurchases().contains(forged));
        assertEquals(Collections.singletonList(vip), billing.queriedSubscriptions.getValue().getPurchases());

        // forged: not acknowledged, not granted, not recorded; the others consumed / acknowledged and recorded
        assertFalse(forged.isAcknowledged());
        assertNull(billing.getOldPurchase("remove_ads"));
        assertNull(billing.getPurchasedItemFromLocalDB("remove_ads"));
        assertTrue(vip.isAcknowledged());
        assertNotNull(billing.getOldPurchase("vip_monthly"));
        assertEquals("t3", billing.getPurchasedItemFromLocalDB("vip_monthly").getPurchaseToken());
        assertEquals("t1", billing.getPurchasedItemFromLocalDB("coins_100").getPurchaseToken());
        // coins_100 was consumed, so a new query returns only the forged purchase, which stays
        // unconsumed.
        billing.queryPurchasesAsync("inapp");
        idle();
        assertEquals(Collections.singletonList(forged), billing.queriedPurchases.getValue().getPurchases());
    }

    @Test
    public void skuConfigRules() throws Exception {
        startIap();
        BillingClientLifecycle billing = BillingClientLifecycle.getInstance(app);
        assertEquals(BillingClient.ProductType.INAPP, billing.checkProductType("coins_100"));
        assertEquals(BillingClient.ProductType.INAPP, billing.checkProductType("remove_ads"));
        assertEquals(BillingClient.ProductType.SUBS, billing.checkProductType("vip_monthly"));
        // Ids absent from the SKU config have no type.
        assertNull(billing.checkProductType("unknown"));

        // type and flag may be left out (inapp, not consumed); "consume" on a subscription does not consume it
        SSCIAPHelper.getInstance().configSkus("{\"skus\":[{\"id\":\"level_pack\"},{\"id\":\"vip_year\",\"type\":\"subs\",\"flag\":\"consume\"}]}");
        SSCIAPHelper.getInstance().configSkus("{}");
        SSCIAPHelper.getInstance().configSkus("");
        idle();
        assertEquals(BillingClient.ProductType.INAPP, billing.checkProductType("level_pack"));
        assertEquals(BillingClient.ProductType.SUBS, billing.checkProductType("vip_year"));
        assertEquals(3, billing.getInappProductIds().size());
        Purchase pack = BillingClient.addPurchase("inapp", purchaseJson("level_pack", "p1"), sign(keys.getPrivate(), purchaseJson("level_pack", "p1")));
        Purchase year = BillingClient.addPurchase("subs", purchaseJson("vip_year", "p2"), sign(keys.getPrivate(), purchaseJson("vip_year", "p2")));
        billing.queryPurchasesAsync("inapp");
        billing.queryPurchasesAsync("subs");
        idle();
        // A second query shows pack is acknowledged but not consumed, and year is not consumed
        // despite its "consume" flag.
        billing.queryPurchasesAsync("inapp");
        billing.queryPurchasesAsync("subs");
        idle();
        assertTrue(pack.isAcknowledged());
        assertEquals(Collections.singletonList(pack), billing.queriedPurchases.getValue().getPurchases());
        assertTrue(year.isAcknowledged());
        assertEquals(Collections.singletonList(year), billing.queriedSubscriptions.getValue().getPurchases());
    }
}
