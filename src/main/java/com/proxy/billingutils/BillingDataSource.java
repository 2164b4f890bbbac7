/*
 * Connects once to the store's billing service and keeps each sku's LiveData in step with what the
 * store reports. The constructor fills the maps and starts the connection. A successful setup
 * queries sku details and current purchases, and a dropped connection is retried on the main
 * thread with a growing delay. Purchases arrive either from refreshPurchasesAsync or from
 * onPurchasesUpdated after launchBillingFlow, and both go through processPurchases. Only
 * onPurchasesUpdated announces new skus through observeNewPurchases. billingFlowInProcess stays
 * true from a launched flow until the store answers, and resume does not refresh during that time.
 */
package com.proxy.billingutils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one link to the store's billing service. Each known in-app sku has LiveData for its
 * purchased state, whether it can be bought, and its title, price and description. Every sku starts
 * unpaid and only turns purchased when the store reports a purchase of it, so without a store
 * (none to bind to) everything stays unpaid.
 */
public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {

    private static final String TAG = "BillingDataSource";
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    private static final long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 1000L * 60L * 15L;
    /**
     * Static and bound to the main looper, so each reconnect attempt runs on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile BillingDataSource sInstance;

    private final BillingClient billingClient;
    private final List<String> knownInappSkus;
    /**
     * These five maps get one entry per known sku in the constructor and no keys later, so a
     * lookup for any other sku returns null.
     */
    private final Map<String, MutableLiveData<Boolean>> skuPurchased = new HashMap<>();
    private final Map<String, MutableLiveData<Boolean>> skuCanPurchase = new HashMap<>();
    private final Map<String, MutableLiveData<String>> skuTitle = new HashMap<>();
    private final Map<String, MutableLiveData<String>> skuPrice = new HashMap<>();
    private final Map<String, MutableLiveData<String>> skuDescription = new HashMap<>();
    /**
     * Filled only by sku-detail responses; launchBillingFlow needs an entry here.
     */
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    /**
     * Posts each list of newly bought skus once, to one observer.
     */
    private final SingleMediatorLiveEvent<List<String>> newPurchases = new SingleMediatorLiveEvent<>();
    private final MutableLiveData<Boolean> billingFlowInProcess = new MutableLiveData<>(false);
    private long reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;

    /**
     * The app sells in-app skus only: subscription and auto-consume skus are not handled (the app
     * passes null for both).
     */
    public static BillingDataSource getInstance(Application application, String[] knownInappSkus,
                                                String[] knownSubscriptionSkus, String[] autoConsumeSkus,
                                                Context context) {
        if (sInstance == null) {
            synchronized (BillingDataSource.class) {
                if (sInstance == null) {
                    // Only the first call's skus and context are used; later calls get the same
                    // instance whatever they pass.
                    sInstance = new BillingDataSource(knownInappSkus, context);
                }
            }
        }
        return sInstance;
    }

    private BillingDataSource(String[] knownInappSkus, Context context) {
        // A null array gives an empty list, so no sku details are ever queried.
        this.knownInappSkus = knownInappSkus == null ? new ArrayList<>() : Arrays.asList(knownInappSkus);
        for (String sku : this.knownInappSkus) {
            skuPurchased.put(sku, new MutableLiveData<>(false));
            skuCanPurchase.put(sku, new MutableLiveData<>(false));
            skuTitle.put(sku, new MutableLiveData<>());
            skuPrice.put(sku, new MutableLiveData<>());
            skuDescription.put(sku, new MutableLiveData<>());
        }
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // The result comes back through onBillingSetupFinished or onBillingServiceDisconnected on
        // this object.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Resetting here makes the next outage start again with a one-second retry.
            reconnectMilliseconds = RECONNECT_TIMER_START_MILLISECONDS;
            querySkuDetailsAsync();
            refreshPurchasesAsync();
        }
    }

    /**
     * Retries the connection later, each time waiting twice as long, up to 15 minutes.
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Each retry uses the delay from before the doubling. The waits run 1 s, 2 s, 4 s and so
        // on up to 512 s. From the eleventh retry on, the doubled value of 1,024,000 ms is capped
        // at 900,000 ms.
        handler.postDelayed(() -> billingClient.startConnection(BillingDataSource.this), reconnectMilliseconds);
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    private void querySkuDetailsAsync() {
        // The store is not asked with an empty sku list.
        if (knownInappSkus.isEmpty()) {
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP).setSkusList(knownInappSkus).build(), (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                Log.e(TAG, "onSkuDetailsResponse: " + billingResult.getDebugMessage());
                return;
            }
            for (SkuDetails details : list) {
                String sku = details.getSku();
                // A sku that the store returns but that was not listed has no LiveData to update.
                if (!skuTitle.containsKey(sku)) {
                    continue;
                }
                skuDetails.put(sku, details);
                skuTitle.get(sku).postValue(details.getTitle());
                skuPrice.get(sku).postValue(details.getPrice());
                skuDescription.get(sku).postValue(details.getDescription());
                // A sku is offered for sale only if it is not already marked purchased when its
                // details arrive.
                skuCanPurchase.get(sku).postValue(!Boolean.TRUE.equals(skuPurchased.get(sku).getValue()));
            }
        });
    }

    public void refreshPurchasesAsync() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // The returned skus are dropped here, so purchases found on a refresh update the
                // flags without being announced as new.
                processPurchases(list);
            } else {
                Log.e(TAG, "queryPurchasesAsync: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Marks the skus of completed purchases as purchased and acknowledges any not yet acknowledged.
     * Returns those skus. Pending purchases change nothing.
     */
    private List<String> processPurchases(List<Purchase> purchases) {
        List<String> purchasedSkus = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            for (String sku : purchase.getSkus()) {
                // Skus outside the known list are neither marked nor returned, though the purchase
                // may still be acknowledged below.
                if (skuPurchased.containsKey(sku)) {
                    skuPurchased.get(sku).postValue(true);
                    skuCanPurchase.get(sku).postValue(false);
                    purchasedSkus.add(sku);
                }
            }
            // The store refunds a purchase that is left unacknowledged for three days; the
            // acknowledgement's result is only logged.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> Log.d(TAG, "acknowledgePurchase: " + result.getResponseCode()));
            }
        }
        return purchasedSkus;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A cancelled or failed flow takes the else branch and changes no sku state.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            List<String> purchasedSkus = processPurchases(list);
            // For example, an update holding two completed purchases of known skus posts a
            // two-item list, and an update holding none posts nothing.
            if (!purchasedSkus.isEmpty()) {
                newPurchases.postValue(purchasedSkus);
            }
        } else {
            Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
        // Cleared for every outcome, so resume can refresh again once the flow ends.
        billingFlowInProcess.postValue(false);
    }

    /**
     * Starts buying sku. Nothing is launched for a sku whose details the store has not given.
     */
    public void launchBillingFlow(Activity activity, String sku) {
        SkuDetails details = skuDetails.get(sku);
        // Details exist only after a successful sku-detail query, so a call made before setup
        // finishes does nothing.
        if (details == null) {
            Log.e(TAG, "SkuDetails not found for: " + sku);
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The flag stays true until onPurchasesUpdated answers.
            billingFlowInProcess.postValue(true);
        } else {
            Log.e(TAG, "launchBillingFlow: " + result.getDebugMessage());
        }
    }

    /**
     * Purchases made outside the app, or while it was away, are picked up when it comes back.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // No refresh happens while disconnected or while a flow is open; the flow's own result
        // arrives through onPurchasesUpdated.
        if (billingClient.isReady() && !Boolean.TRUE.equals(billingFlowInProcess.getValue())) {
            refreshPurchasesAsync();
        }
    }

    public LiveData<List<String>> observeNewPurchases() {
        return newPurchases;
    }

    public LiveData<Boolean> isPurchased(String sku) {
        // Returns null for a sku not given at construction, and so do canPurchase and the title,
        // price and description getters.
        return skuPurchased.get(sku);
    }

    public LiveData<Boolean> canPurchase(String sku) {
        return skuCanPurchase.get(sku);
    }

    public LiveData<String> getSkuTitle(String sku) {
        return skuTitle.get(sku);
    }

    public LiveData<String> getSkuPrice(String sku) {
        return skuPrice.get(sku);
    }

    public LiveData<String> getSkuDescription(String sku) {
        return skuDescription.get(sku);
    }

    public LiveData<Boolean> getBillingFlowInProcess() {
        return billingFlowInProcess;
    }
}
