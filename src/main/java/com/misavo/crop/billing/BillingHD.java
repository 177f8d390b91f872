/*
 * Wraps the Play Billing client for the one-time products listed in the arr_key array resource and
 * records ownership through ShareSave.putPayWithKey. Construction starts an asynchronous
 * purchase-history query and reads cached purchases, marking each owned key. onPayClick stores the
 * chosen id and connects, retrying after disconnections; it then fetches the product details and
 * launches the purchase flow. The purchases listener acknowledges items, reports to the
 * BillingResult callback and saves ownership. onDestroy ends the connection and nulls the client
 * field.
 */
package com.misavo.crop.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.misavo.crop.R;
import com.misavo.crop.until.ShareSave;

import java.util.ArrayList;
import java.util.List;

public class BillingHD {
    /**
     * Counts disconnections for the current onStart. It is reset on each start and on successful
     * setup; the fourth disconnection reports onConnectError instead of reconnecting.
     */
    private int count = 0;
    private final Activity activity;
    private BillingClient billingClient;
    private final BillingResult billingRS;
    /**
     * Holds only the id chosen in onPayClick. It serves as the SKU list for the details query and
     * as the id passed to the cancel and error callbacks.
     */
    private final List<String> arrKey;
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;

    public BillingHD(Activity activity, final BillingResult billingRS) {
        arrKey = new ArrayList<>();
        this.activity = activity;
        this.billingRS = billingRS;

        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> list) {
                        int responseCode = billingResult.getResponseCode();
                        // An OK code with a null list falls through to the final branch and calls
                        // onError.
                        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                            for (Purchase purchase : list) {
                                handlePurchase(purchase);
                                // handlePurchase also acts only on PURCHASED, so a pending
                                // purchase is neither acknowledged nor reported as done.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    billingRS.onDone(purchase.getSku());
                                }
                            }
                        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            billingRS.onUserCancel(arrKey.get(0));
                            // Handle an error caused by a user cancelling the purchase flow.
                        } else {
                            billingRS.onError(arrKey.get(0));
                            // Handle any other error codes.
                        }
                        // Only the first purchase in the list is saved. With ITEM_ALREADY_OWNED,
                        // onError has already been called above, yet ownership is still saved here
                        // if that entry is purchased.
                        if (list != null && list.size() > 0 && list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                && (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)) {
                            ShareSave shareSave = new ShareSave(activity);
                            shareSave.putPayWithKey(list.get(0).getSku(), true);
                        }
                    }
                }).build();
        // Acknowledgement results are ignored; the listener exists because acknowledgePurchase
        // requires one.
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
                    }
                };

        onCheckHistory();
        onResume();
    }

    /**
     * For each configured key, reads cached purchases and saves ownership for a PURCHASED entry
     * whose SKU equals the key. The saved flag is true only when the query code is OK or
     * ITEM_ALREADY_OWNED.
     */
    public void onResume() {
        String[] arrKey = activity.getResources().getStringArray(R.array.arr_key);

        // An empty resource array means there are no products, so nothing is queried.
        if (arrKey == null || arrKey.length == 0) {
            return;
        }
        for (String key : arrKey) {
            Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(key);
            List<Purchase> purchaseList = queryPurchases.getPurchasesList();
            if (purchaseList != null && purchaseList.size() > 0) {
                for (Purchase element : purchaseList) {
                    if (element.getSku().equals(key) && element.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        ShareSave shareSave = new ShareSave(activity);
                        shareSave.putPayWithKey(key,
                                queryPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK || queryPurchases.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
                    }
                }
            }
        }
    }

    /**
     * Acknowledges only purchased items that are not yet acknowledged, so a repeated delivery of
     * the same purchase is not acknowledged again.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Clearing first leaves arrKey with exactly one id. The purchase flow starts later, from the
     * details callback, once the connection is set up.
     */
    public void onPayClick(String key) {
        arrKey.clear();
        arrKey.add(key);
        onStart();

    }

    public void onCheckHistory() {
        String[] arrKey = activity.getResources().getStringArray(R.array.arr_key);
        if (arrKey == null || arrKey.length == 0) {
            return;
        }
        // Issues one history query per key, and each callback scans the full INAPP history for its
        // own key. Any key that appears in the history is saved as owned, whatever the state of
        // that purchase now.
        for (String key1 : arrKey) {
            String key = key1;
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(com.android.billingclient.api.BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (PurchaseHistoryRecord element : list) {
                            if (element.getSku().equals(key)) {
                                ShareSave shareSave = new ShareSave(activity);
                                shareSave.putPayWithKey(key, true);
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Resetting here gives each purchase attempt its own budget of reconnection tries.
     */
    private void onStart() {
        count = 0;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    count = 0;
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Example: disconnections 1, 2 and 3 restart the connection with this same
                // listener; the 4th calls onConnectError and stops retrying.
                count++;
                if (count >= 4) {
                    billingRS.onConnectError();
                } else {
                    if (billingClient != null)
                        billingClient.startConnection(this);
                }
            }
        });
    }

    private void querySkuDetails() {
        // The details query asks only for the single id stored by onPayClick.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(arrKey).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
                                                     List<SkuDetails> list) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (SkuDetails skuDetails : list) {
                                // Only the details matching the chosen id launch the flow. A
                                // non-OK result or no match launches nothing and calls no
                                // callback.
                                if (skuDetails.getSku().equals(arrKey.get(0))) {
                                    makePurchase(skuDetails);
                                    break;
                                }
                            }

                        }
                    }
                });
    }

    private void makePurchase(SkuDetails skuDetails) {
        // Skips the launch if onDestroy cleared the client before the asynchronous details
        // response arrived.
        if (billingClient == null) return;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    public void onDestroy() {
        // Errors from endConnection are only printed, so teardown always finishes with the client
        // field null.
        try {
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        billingClient = null;
    }

    /**
     * Caller callbacks. onDone receives the purchased SKU, and onUserCancel and onError receive
     * the id given to onPayClick. onConnectError follows four disconnections.
     */
    public interface BillingResult {
        void onDone(String sku);

        void onConnectError();

        void onError(String msg);

        void onUserCancel(String msg);
    }
}
