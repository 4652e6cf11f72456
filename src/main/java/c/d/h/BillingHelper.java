/*
 * Connects to the store's billing service, loads the premium item's details and reports through
 * OnBillingListener whether that item is owned. startConnection must come first: only a successful
 * setup runs the details query and, when checkPurchases is set, the owned-purchases query. Live
 * purchase results arrive in onPurchasesUpdated, and earlier ones come back through
 * queryPurchases. Both pass through handlePurchases, which acknowledges an unacknowledged premium
 * purchase before reporting it. onPurchaseAcknowledged is the one path for every paid or unpaid
 * answer.
 */
package c.d.h;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * The in-app purchase of the premium item "premium_new" through the store's billing library.
 * Without a store to connect to, the purchase check answers unpaid.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    /**
     * The same id is sent in the details query and matched in handlePurchases, so changing it
     * changes both.
     */
    public static final String PREMIUM_SKU = "premium_new";

    public final Activity activity;
    public final OnBillingListener listener;
    /**
     * Whether owned purchases are looked up once connected, so an earlier purchase is restored.
     */
    public final boolean checkPurchases;
    public final BillingClient billingClient;

    public BillingHelper(Activity activity, OnBillingListener listener, boolean checkPurchases) {
        this.activity = activity;
        this.listener = listener;
        this.checkPurchases = checkPurchases;
        // setListener(this) sends every purchase-flow result to onPurchasesUpdated. The billing
        // library requires enablePendingPurchases before build().
        this.billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
    }

    /**
     * The queries run inside the setup callback, so they start only after the connection is ready.
     */
    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    if (checkPurchases) {
                        queryPurchases();
                    }
                } else if (checkPurchases) {
                    // No store answered, so nothing is known to be bought.
                    listener.onPurchaseAcknowledged(false);
                }
            }

            // Nothing reconnects here; the client can only be used again after another
            // startConnection call.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(PREMIUM_SKU))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Failures are not reported, so onSkuDetailsLoaded is the only sign that details
                // arrived.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    listener.onSkuDetailsLoaded(skuDetailsList);
                }
            }
        });
    }

    public void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // Earlier purchases go through the same check as new ones, so a restore and a
                // fresh purchase give the same answer.
                handlePurchases(billingResult, purchases);
            }
        });
    }

    /**
     * Opens the store's purchase screen for the given item; nothing happens while its details
     * have not been loaded.
     */
    public void launchPurchase(SkuDetails skuDetails) {
        if (skuDetails == null) {
            return;
        }
        // The outcome arrives later in onPurchasesUpdated, not as a return value.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase changes nothing; an item already owned is looked up.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            handlePurchases(billingResult, purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryPurchases();
        }
    }

    /**
     * Answers paid only for a bought premium item, acknowledging it first if the store has not
     * yet; any other outcome answers unpaid.
     */
    public void handlePurchases(BillingResult billingResult, List<Purchase> purchases) {
        // Scans in list order and stops at the first premium item in the PURCHASED state, so each
        // call gives exactly one answer. A pending purchase does not count: a list holding only a
        // pending premium item answers unpaid.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getSkus().contains(PREMIUM_SKU)) {
                    if (purchase.isAcknowledged()) {
                        listener.onPurchaseAcknowledged(true);
                    } else {
                        // The answer is deferred to the acknowledgement callback instead of being
                        // given here.
                        acknowledge(purchase);
                    }
                    return;
                }
            }
        }
        // Reached for a failed query, a null or empty list, or a list with no purchased premium
        // item.
        listener.onPurchaseAcknowledged(false);
    }

    public void acknowledge(Purchase purchase) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Paid is reported only when the store confirms the acknowledgement; if it fails,
                // the answer is unpaid even though the purchase exists.
                listener.onPurchaseAcknowledged(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }
        });
    }

    /**
     * onPurchaseAcknowledged(true) means the premium item is bought and acknowledged. It can
     * arrive more than once: from the setup query and again after later purchases.
     */
    public interface OnBillingListener {
        void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList);

        void onPurchaseAcknowledged(boolean success);
    }
}
