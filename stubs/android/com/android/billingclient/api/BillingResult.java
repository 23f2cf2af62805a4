// Stand-in for com.android.billingclient.api.BillingResult of the Google Play Billing Library (not served here).
package com.android.billingclient.api;

/** The outcome of a billing call: a {@link BillingClient.BillingResponseCode} and a debug message. */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + responseCode + ", Debug Message: " + debugMessage;
    }
}
