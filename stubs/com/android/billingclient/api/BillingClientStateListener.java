/*
 * Part of the stand-in for the Play Billing 3.x client; see BillingClient.java.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
