/*
 * Wraps the Google Play Billing client in one process-wide instance driven by lifecycle events:
 * ON_CREATE builds the client and starts connecting, and ON_DESTROY ends the connection.
 * configProductIds sorts product ids into in-app, subscription and consumable lists, then asks
 * Play for their details; onProductDetailsResponse posts those details to two LiveData maps.
 * Purchases from the purchase flow and from queryPurchasesAsync pass through processPurchases,
 * which checks signatures, caches one purchase per product id, and consumes or acknowledges them.
 * Each success is then written to the local PurchaseDatabase along with its product details.
 * create() must run before any query, launch or acknowledge call, because billingClient stays null
 * until then.
 */
package com.common.android.iap.billing;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.android.base.application.BaseApplication;
import com.common.android.iap.IabResult;
import com.common.android.iap.OnCustomIabSetupFinishedListener;
import com.common.android.iap.QueryInventoryFinishedListener;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.iap.billing.beans.ObserveData;
import com.common.android.iap.billing.beans.Sku;
import com.common.android.iap.billing.beans.Skus;
import com.common.android.iap_googleplay.PurchaseDatabase;
import com.common.android.utils.CustomActivityManager;
import com.common.android.utils.TLog;
import com.common.android.utils.Utils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.support.toast.ToastCompat;

/**
 * This is a wrapper around the {@link BillingClient} functionality. It includes:
 * <ul>
 * <li>Connect asynchronously to Google Play
 * <li>Query for SKU information
 * <li>Launch the billing flow
 * <li>Acknowledgement (or consumption) of a purchase
 * </ul>
 *
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, ProductDetailsResponseListener {
    private static final String TAG = "SSCIAPHelper-Billing";

    /**
     * Null until create() runs, so every method that calls through it depends on ON_CREATE having
     * fired first. destroy() ends its connection, and the next create() builds a fresh client
     * rather than reusing this one.
     */
    private BillingClient billingClient;
    private Application app;

    /**
     * Obtained once in the constructor. updateCachedPurchaseDB writes to it after a consume or
     * acknowledge succeeds, and the two local-DB query methods read from it.
     */
    private PurchaseDatabase mPurchaseDatabase; // 已购买记录的本地数据库

    /**
     * Called from onBillingSetupFinished. It must be set before create() starts the connection, or
     * the setup result goes unreported.
     */
    private OnCustomIabSetupFinishedListener mOnCustomIabSetupFinishedListener ;

    /**
     * 记录 inapp 的商品ID。
     */
    private List<String> inappProductIds = new ArrayList<>();
    /**
     * Filled by initProductIds and initConsumeProductIds, which only ever append, so calling
     * configProductIds twice with the same JSON lists each id twice. processPurchases matches a
     * purchase's first product id against consumeProductIds to choose between consuming and
     * acknowledging it.
     */
    private List<String> subsProductIds = new ArrayList<>();
    private List<String> consumeProductIds = new ArrayList<>();

    /**
     * 用于 IAP 验证交易正确性。
     */
    private String publicKey = null;

    /**
     * 记录已验证的购买项目，每个商品ID只记录一次
     */
    private List<Purchase> mPurchaseList = new ArrayList<>();

    public SingleLiveEvent<List<Purchase>> purchaseUpdateEvent = new SingleLiveEvent<>();
    /**
     * Receives every onPurchasesUpdated outcome, including cancel and error codes, paired with the
     * raw purchase list, which may be null.
     */
    public SingleLiveEvent<ObserveData> purchasesTT = new SingleLiveEvent<>();
    /**
     * Posted by queryPurchasesAsync for in-app items. It carries the code OK whatever
     * BillingResult the query actually returned.
     */
    public SingleLiveEvent<ObserveData> queriedPurchases = new SingleLiveEvent<>();
    public SingleLiveEvent<ObserveData> queriedSubscriptions = new SingleLiveEvent<>();

    /**
     * ProductDetails for all known products, keyed by product ID.
     */
    public MutableLiveData<Map<String, ProductDetails>> inappProductWithDetails = new MutableLiveData<>();
    /**
     * Each OK details response replaces the whole map for its type instead of merging into it.
     * getProductDetails searches the in-app map first, then this one.
     */
    public MutableLiveData<Map<String, ProductDetails>> subsProductWithDetails = new MutableLiveData<>();
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    /**
     * The app argument is used only by the first call that creates the instance; later calls
     * ignore it and return the existing object.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    private BillingClientLifecycle(Application app) {
        this.app = app;
        mPurchaseDatabase = PurchaseDatabase.getInstance(app.getApplicationContext());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");

        // Registering this as the listener routes every purchase-flow result into
        // onPurchasesUpdated. Pending purchases are enabled, so processPurchases can receive
        // PENDING items, which it only logs.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        // A newly built client is not yet connected, so in practice the connection always starts
        // here. It completes asynchronously in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        // The connection is ended only if the client is ready; a client that never connected is
        // left as it is.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }
    /**
     * Reads iap.txt from the app-specific external files directory and feeds its contents to
     * configProductIds. A missing file does nothing. Any exception is printed and swallowed,
     * including the one thrown when getExternalFilesDir returns null.
     */
    @Deprecated
    public void loadSkusFromLocalFile(){
        String jsonContents= "";
        if(app != null){
            try{
                String txtPath = app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath();

                File iapFile = new File(txtPath + File.separator+"iap.txt");
                if(iapFile.exists()){
                    TLog.d(TAG, "IAP txt path:" ,iapFile.getAbsolutePath() );
                    jsonContents = Utils.readJsonFile(iapFile.getAbsolutePath());

                    configProductIds(jsonContents);

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses a JSON list of Sku entries with Gson. Any type other than TYPE_SUBS counts as in-app,
     * and only in-app items can be consumable. For example, [A subs, B inapp with FLAG_CONSUME, C
     * inapp] yields subs [A], inapp [B, C] and consume [B]. Details are then requested for both
     * types, which needs a created billingClient.
     */
    public void configProductIds(String skuJsonStr){
        if(!TextUtils.isEmpty(skuJsonStr)){
            TLog.d(TAG,"product ids json: ", skuJsonStr);

            Skus skus = new Gson().fromJson(skuJsonStr, Skus.class);

            // Null or empty input returns before any list is touched or any query is sent.
            if ((skus == null) || (skus.getSkus().isEmpty())) {
                return;
            }
            List<String> iap_ids = new ArrayList<>();
            List<String> subs_ids = new ArrayList<>();
            List<String> consume_ids = new ArrayList<>();

            for (final Sku sku : skus.getSkus()) {
                if (sku.getType().equals(Sku.TYPE_SUBS)) {
                    subs_ids.add(sku.getId());
                } else {
                    iap_ids.add(sku.getId());
                    if (sku.getFlag().equals(Sku.FLAG_CONSUME)) {
                        consume_ids.add(sku.getId());
                    }
                }
            }
            // The literals "subs" and "inapp" equal BillingClient.ProductType.SUBS and INAPP,
            // which is what initProductIds compares against.
            initProductIds("subs", subs_ids);
            initProductIds("inapp", iap_ids);

            initConsumeProductIds(consume_ids);
            // Queries every id accumulated so far, not only those parsed from this JSON string.
            queryProductDetailsAsync("inapp", getInappProductIds());
            queryProductDetailsAsync("subs", getSubsProductIds());
        }
    }

    /**
     * Only an OK result leads to processing. Cancel, already-owned, developer-error and any other
     * codes are just logged before being posted.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) { //结果唯一处理处
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: " + responseCode + "," + debugMessage);

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK: //购买成功
                Log.i(TAG, "onPurchasesUpdated: purchase OK");
                processPurchases(purchases);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: //用户已经拥有该项目
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                break;
        }
        // Posted for every non-null result so observers can react to failures too. postValue is
        // used because this callback's thread is not assumed here.
        purchasesTT.postValue(new ObserveData(responseCode, purchases));
    }

    public void setOnIabSetupFinishedListener(OnCustomIabSetupFinishedListener listener){
        mOnCustomIabSetupFinishedListener = listener;
    }

    @Override
    public void            onBillingSetupFinished(BillingResult billingResult) {
        // Maps the setup code to an IabResult carrying a fixed message. With no listener set, the
        // result is only logged.
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        IabResult iabResult = new IabResult(responseCode, "Setup successfully.");
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            iabResult = new IabResult(responseCode, "Setup failed.");
        }

        if(mOnCustomIabSetupFinishedListener != null){
            mOnCustomIabSetupFinishedListener.onIabSetupFinished(iabResult);
        }
    }

    @Override
    public void onBillingServiceDisconnected() { //billingclient连接断开
        // Only logs. Nothing here reconnects, so later calls run against a disconnected client
        // until create() builds a new one.
        Log.d(TAG, "onBillingServiceDisconnected");
    }



    /**
     * Receives the result from {@link #queryProductDetailsAsync(String, List)}.
     * <p>
     * 从 google  play store 那查询的商品说明。
     * <p>
     * Stores the ProductDetails in {@link #inappProductWithDetails} or {@link #subsProductWithDetails}.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Map newMap;
        switch (response) {
            case BillingClient.BillingResponseCode.OK:
                // The map's type is taken from the last product in the response and defaults to
                // INAPP. An OK response with no products therefore posts an empty map to
                // inappProductWithDetails. Since queryProductDetailsAsync sends a single type per
                // request, all entries in one response share that type.
                String target_product_type = BillingClient.ProductType.INAPP;
                Log.i(TAG, "onProductDetailsResponse1: OK ");

                newMap = new HashMap<>();
                for (ProductDetails productDetails : productDetailsList) {
                    newMap.put(productDetails.getProductId(), productDetails);
                    target_product_type = productDetails.getProductType();
                    TLog.d(TAG, "product id =", productDetails.getProductId(), ", type=", target_product_type);
                    TLog.d(TAG, "ProductDetails =", productDetails.toString());
                }
                if (target_product_type.equals(BillingClient.ProductType.INAPP)) {
                    inappProductWithDetails.postValue(newMap);
                } else {
                    subsProductWithDetails.postValue(newMap);
                }
                Log.i(TAG, "onProductDetailsResponse2: products count " + newMap.size());
                break;
            // Error codes are only logged, and both detail maps keep their previous values.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e(TAG, "onProductDetailsResponse3: " + response + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onProductDetailsResponse4: " + response + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onProductDetailsResponse5: " + response + " " + debugMessage);
        }
    }

    /**
     * Returns the token of the offer that holds the single cheapest pricing phase across all
     * offers. For example, offer X with phases [0, 9990000] micros and offer Y with [4990000]
     * gives X, because its 0-micro trial phase is lowest. Ties keep the first offer found, since
     * the comparison is strict. Null or empty input yields "".
     */
    public String leastPricedOfferToken(List<ProductDetails.SubscriptionOfferDetails> offerDetails) {
        String offerToken = "";

        if ((offerDetails == null) || (offerDetails.isEmpty())) {
            return offerToken;
        }

        // The starting bound is Integer.MAX_VALUE micros, so a phase priced at or above 2147483647
        // micros is never picked. If every phase is priced that high, "" is returned.
        long minPrice = Integer.MAX_VALUE;
        TLog.d(TAG, "leastPricedOfferToken:offerDetails size = ", offerDetails.size());
        for (ProductDetails.SubscriptionOfferDetails offerDetail : offerDetails) {
            List<ProductDetails.PricingPhase> pricingPhases = offerDetail.getPricingPhases().getPricingPhaseList();
            TLog.d(TAG, "leastPricedOfferToken:pricingPhaseList size = ", pricingPhases.size());
            for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                if (pricingPhase.getPriceAmountMicros() < minPrice) {
                    minPrice = pricingPhase.getPriceAmountMicros();
                    offerToken = offerDetail.getOfferToken();
                }
            }
        }
        return offerToken;
    }


    /**
     * 处理购买结果：
     * <ol>
     * <li>Consume purchases of consumable products</li>
     * <li>Call acknowledgePurchase for non-consumable purchases</li>
     * </ol>
     */
    private void processPurchases(List<Purchase> purchasesList) {
        // A null list is only logged, and nothing is consumed, acknowledged or cached.
        if (purchasesList != null) {
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)"); //已购买的个数
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }
        if (purchasesList != null) {
            List<Purchase> cur_purchase_list = new ArrayList<>();
            List<Purchase> non_cur_purchase_list = new ArrayList<>();
            for (Purchase purchase : purchasesList) {
                // Only purchases that are PURCHASED and pass the signature check go on. PENDING
                // ones are logged, and purchases with an invalid signature are silently dropped.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (isSignatureValid(purchase)) { // 签名验证
                        // Only the first product id of a purchase decides whether it is consumed
                        // or acknowledged.
                        if (consumeProductIds.contains(purchase.getProducts().get(0))) { // 判断此商品需要"消耗"
                            cur_purchase_list.add(purchase);
                        } else {
                            non_cur_purchase_list.add(purchase);
                        }
                        // Cached whatever its kind. Since the cache keeps one entry per first
                        // product id, a repeat purchase of a consumable does not replace the entry
                        // that is already stored.
                        cacheToPurchaseList(purchase);
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    TLog.d(TAG, "Received a pending purchase of SKU:", purchase.getProducts().get(0));
                }
            }

            // Both calls are asynchronous and return at once; database updates happen later in
            // their callbacks.
            handleConsumablePurchasesAsync(cur_purchase_list);
            acknowledgeNonConsumablePurchasesAsync(non_cur_purchase_list);
        }
    }

    /**
     * 验证签名
     * @param purchase
     * @return
     */
    private boolean isSignatureValid(Purchase purchase) {
        // Verifies against the key set through setPublicKey, so setPublicKey has to be called
        // before any purchase is processed.
        return Security.verifyPurchase(getPublicKey(), purchase.getOriginalJson(), purchase.getSignature());
    }

    private boolean isUnchangedPurchaseList(List<Purchase> purchasesList) {
        return purchasesTT.getValue() == purchasesList;
    }

    /**
     * Tallies purchases by acknowledgement state. For example, three purchases with one
     * acknowledged log acknowledged=1 and unacknowledged=2.
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes + " unacknowledged=" + ack_no);
    }
    private void cacheToPurchaseList(Purchase purchase){

        boolean isExist = isCachedInPurchaseList(purchase);
        if(!isExist){
            mPurchaseList.add(purchase);
        }
    }

    /**
     * A linear scan that skips null entries and compares only the first product id of each
     * purchase.
     */
    private boolean isCachedInPurchaseList(Purchase purchase){
        for(int i=0;i < mPurchaseList.size();i++){
            Purchase pc = mPurchaseList.get(i);
            if(pc == null){
                continue;
            }
            String orig_product = pc.getProducts().get(0);
            String new_product = purchase.getProducts().get(0);
            if(orig_product.equals(new_product)){
                return true;
            }
        }

        return false;
    }


    // 注意这里传入的是产品类型
    public void queryPurchasesAsync(String productType) {
        TLog.i(TAG, "queryPurchasesAsync called");
        if (BillingClient.ProductType.INAPP.equals(productType)) {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build();

            billingClient.queryPurchasesAsync(
                    queryPurchasesParams,
                    (billingResult, purchasesList) -> {
                        processPurchases(purchasesList);
                        ObserveData observeData =new ObserveData(BillingClient.BillingResponseCode.OK, purchasesList);
                        queriedPurchases.postValue(observeData);
                    }
            );
        }
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            boolean subSupported = isSubscriptionSupported();

            if (subSupported) {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS).build();

                billingClient.queryPurchasesAsync(
                        queryPurchasesParams,
                        (billingResult, purchasesList) -> {
                            processPurchases(purchasesList);
                            ObserveData observeData = new ObserveData(BillingClient.BillingResponseCode.OK, purchasesList);
                            queriedSubscriptions.postValue(observeData);

                        }
                );
            }
        }
    }

    /**
     * Consumes every purchased in-app item whose signature is valid, whether or not its id is in
     * consumeProductIds. Each successful consume is written to the database. Nothing is added to
     * mPurchaseList, and the toast is shown as soon as the requests are sent, before any of them
     * completes.
     */
    public void queryPurchasesAsyncForConsume(){
        TLog.i(TAG, "queryPurchasesAsyncForConsume called");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                (billingResult, purchasesList) -> {
                    Log.d(TAG, "For test, 消耗所有购买：processPurchases: " + purchasesList.size() + " purchase(s)");
                    List<Purchase> cur_purchase_list = new ArrayList<>();
                    for (Purchase purchase : purchasesList) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (isSignatureValid(purchase)) { // 签名验证
                                cur_purchase_list.add(purchase);
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            TLog.d(TAG, "Received a pending purchase of SKU:", purchase.getProducts().get(0));
                        }
                    }
                    handleConsumablePurchasesAsync(cur_purchase_list);
                    // The toast is posted through runOnUiThread, so it is shown on the UI thread
                    // whatever thread this callback runs on.
                    BaseApplication.runOnUiThread(()->{
                        ToastCompat.makeText(CustomActivityManager.getInstance().getApplicationContext(), "【测试】：已成功强制消耗IAP", Toast.LENGTH_SHORT).show();
                    });
                }
        );
    }


    /**
     * 返回值参考： BillingClient.BillingResponseCode
     * 启动IAP收费对话框
     * @param activity
     * @param params
     * @return 启动对话框的返回值
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {

        // A client that is not ready is only logged; the launch is still attempted, and Play's
        // response code goes back to the caller.
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        // This code reports only whether the purchase dialog could be started. The purchase itself
        // arrives later in onPurchasesUpdated.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
        return responseCode;
    }

    /**
     * Acknowledges by token alone and only logs the result. Unlike the path through
     * processPurchases, nothing is written to the database and the purchase is not cached.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        billingClient.acknowledgePurchase(params, billingResult -> {
            int response = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "acknowledgePurchase: " + response + " " + debugMessage);
        });
    }

    /**
     * 可以一次消耗多个IAP
     * @param purchaseList
     */
    private void handleConsumablePurchasesAsync(List<Purchase> purchaseList) {
        // Sends one consumeAsync request per purchase. The purchase is captured for the callback,
        // because the callback receives only the token and updateCachedPurchaseDB needs the full
        // object. Failures are only logged.
        if (null == purchaseList || purchaseList.isEmpty()) {
            return;
        }
        for (final Purchase purchase : purchaseList) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
                TLog.d(TAG, "handleConsumablePurchasesAsync:", billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    updateCachedPurchaseDB(purchase);
                }else{
                    TLog.d(TAG, "handleConsumablePurchasesAsync2:", billingResult.getDebugMessage());
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    private void acknowledgeNonConsumablePurchasesAsync(List<Purchase> nonConsumables) {
        if (null == nonConsumables || nonConsumables.isEmpty()) {
            return;
        }
        for (final Purchase purchase : nonConsumables) {
            // Acknowledge purchase for the non-consumable SKU.
            if (purchase.isAcknowledged()) {
                continue;
            }
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // update purchase in DB
                        updateCachedPurchaseDB(purchase);
                    }

                    Log.d(TAG, "acknowledgeNonConsumablePurchasesAsync: getResponseCode = " + billingResult.getResponseCode());
                }
            });


        }
    }

    /**
     * Stored under the platform code and the first product id, together with the purchase as JSON.
     * The details are stored as JSON too, or as null when onProductDetailsResponse has not yet
     * delivered them for this id.
     */
    private void updateCachedPurchaseDB(Purchase purchase) {
        String productId = purchase.getProducts().get(0);
        ProductDetails details = getProductDetails(productId);
        mPurchaseDatabase.updatePurchasedItem(SSCIAPHelper.platformCode, productId, new Gson().toJson(purchase),
                details == null ? null : new Gson().toJson(details));
    }

    /**
     * 查询本地数据库中的所有购买记录。
     * @param listener
     */
    public void queryPurchasedItemFromLocalDB(PurchaseDatabase.SQLiteQueryListener listener){
        // Runs the query through the listener-based overload, so results are delivered through the
        // listener rather than returned.
        mPurchaseDatabase.queryAllPurchasedItems(listener);
    }

    /**
     * 本地数据库查询
     * @return
     */
    public Purchase getPurchasedItemFromLocalDB(String inputSku) {

        // Scans the cursor on the calling thread, turns each row's "json" column back into a
        // Purchase, and returns the first one whose products include inputSku. A null cursor or no
        // match returns null. Rows with empty JSON are skipped.
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        Purchase targetPurchasedItem = null;

        if (cursor == null) {
            return null;
        }

        while (cursor.moveToNext()) {

            String json = cursor.getString(cursor.getColumnIndex("json"));
            Gson gson = new Gson();
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            Purchase purchase = gson.fromJson(json, Purchase.class);
            if (purchase != null && purchase.getProducts().contains(inputSku)) {
                targetPurchasedItem = purchase;
                break;
            }

        }
        // The cursor is closed after both a match and a full scan, since break leaves the loop
        // before this line is reached.
        cursor.close();

        return targetPurchasedItem;
    }

    /**
     * In-app ids are checked first, so an id present in both lists reports INAPP. An unknown id
     * returns null.
     */
    public String checkProductType(String inputProductId){

        if((inappProductIds != null) && inappProductIds.contains(inputProductId)){
            return BillingClient.ProductType.INAPP;
        }

        if((subsProductIds != null) && subsProductIds.contains(inputProductId)){
            return BillingClient.ProductType.SUBS;
        }

        return null;
    }

    /**
     * Accepts only the INAPP or SUBS type, and every id in the request is given that same type. An
     * empty id list sends no request, so the detail maps keep their earlier values. Responses
     * arrive in onProductDetailsResponse.
     */
    public void queryProductDetailsAsync(String productType, List<String> productIds) {
        if (!BillingClient.ProductType.INAPP.equals(productType) &&
                !BillingClient.ProductType.SUBS.equals(productType)
        ) {   //"subs"/"inapp" //本函数支持的类型
            return;
        }

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String item_product_id : productIds)
        {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(item_product_id).setProductType(productType).build());
        }

        if (!products.isEmpty()) {
            QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, this	);
        }

    }

    /**
     * Only OK yields true. SERVICE_DISCONNECTED yields false without a warning, and every other
     * code yields false with one.
     */
    private boolean isSubscriptionSupported() {
        BillingResult billingResult =
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        @BillingClient.BillingResponseCode int responseCode = billingResult.getResponseCode();
        boolean result = true;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                result = false;
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            default:
                result = false;
                TLog.w(TAG, "isSubscriptionSupported() error:", billingResult.getDebugMessage());
                break;
        }
        return result;
    }

    /**
     * Runs the in-app query, then the subscription query inside its callback, and collects
     * PURCHASED items from both. There is no signature check and no consume or acknowledge step.
     * When subscriptions are supported, the listener gets the subscription query's code; otherwise
     * it gets the in-app query's code.
     */
    public void queryPurchasesAsyncForRestore(QueryInventoryFinishedListener listener) {

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                (billingResult, purchasesList) -> {
                    List<Purchase> new_purchases = new ArrayList<>();
                    for (Purchase purchase : purchasesList) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            new_purchases.add(purchase);
                        }
                    }
                    if (isSubscriptionSupported()) {
                        QueryPurchasesParams sub_queryPurchasesParams = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS).build();

                        billingClient.queryPurchasesAsync(
                                sub_queryPurchasesParams,
                                (billingResult2, sub_purchasesList) -> {
                                    for (Purchase purchase : sub_purchasesList) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            new_purchases.add(purchase);
                                        }
                                    }
                                    if (listener != null) {
                                        listener.onQueryInventoryFinished(billingResult2.getResponseCode(), new_purchases);
                                    }
                                }
                        );
                    }  else {
                        if (listener != null) {
                            listener.onQueryInventoryFinished(billingResult.getResponseCode(), new_purchases);
                        }
                    }
                });
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Appends without removing duplicates. A null or empty list, or a type other than INAPP or
     * SUBS, is ignored.
     */
    public void initProductIds(String product_type, List<String> product_ids){

        if((product_ids == null) || product_ids.isEmpty()){
            return;
        }
        if(BillingClient.ProductType.INAPP.equals(product_type)){
            inappProductIds.addAll(product_ids);
        }
        if(BillingClient.ProductType.SUBS.equals(product_type)){
            subsProductIds.addAll(product_ids);
        }
    }
    public void initConsumeProductIds(List<String> product_ids){
        if((product_ids == null) || product_ids.isEmpty()){
            return;
        }
        consumeProductIds.addAll(product_ids);
    }

    /**
     * Both getters return the live internal lists, so any change a caller makes also affects
     * checkProductType and later detail queries.
     */
    public List<String> getInappProductIds() {
        return inappProductIds;
    }
    public List<String> getSubsProductIds(){
        return subsProductIds;
    }

    /**
     * 通过 ProductId 查询已缓存的购买对象
     * @param productId
     * @return
     */
    public Purchase getOldPurchase(String productId)
    {
        // Returns the first cached purchase whose first product id matches, or null. The cache
        // holds only purchases that passed through processPurchases since this instance was
        // created.
        for(int i=0;i < mPurchaseList.size();i++){
            Purchase pc = mPurchaseList.get(i);
            if(pc == null){
                continue;
            }
            String orig_product = pc.getProducts().get(0);
            if(orig_product.equals(productId)){
                return pc;
            }
        }
        return null;
    }
    public ProductDetails getProductDetails(String productId)
    {
        // Looks in the in-app map first, then the subscription map. It returns null when neither
        // map has loaded or neither holds the id.
        ProductDetails productDetails = (inappProductWithDetails.getValue() != null) ? inappProductWithDetails.getValue().get(productId) : null;
        if(productDetails == null){
            if(subsProductWithDetails.getValue() != null){
                productDetails = (subsProductWithDetails.getValue() != null) ? subsProductWithDetails.getValue().get(productId) : null;
            }
        }
        return  productDetails;
    }
}
