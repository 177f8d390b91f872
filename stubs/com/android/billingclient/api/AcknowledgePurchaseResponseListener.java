/*
 * Part of the stand-in for the Play Billing 3.x client; see BillingClient.java.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
