// Stand-in for the Razorpay Checkout SDK, which is not served here; a billing service is not
// rebuilt. It always answers unpaid: open() reports a payment error to the activity. Only a test
// may make it answer paid, through testPaymentId.
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Checkout {

    /** Error code handed to onPaymentError. */
    public static final int PAYMENT_ERROR = 2;

    /**
     * Set by tests alone (no production code writes it). When not null, open() reports success
     * with this payment id instead of the error.
     */
    static String testPaymentId;

    public static void preload(Context context) {
        // Nothing to preload.
    }

    public void setImage(int drawableRes) {
        // No checkout screen is shown.
    }

    public void open(Activity activity, JSONObject options) throws JSONException {
        PaymentResultListener listener = (PaymentResultListener) activity;
        if (testPaymentId != null) {
            listener.onPaymentSuccess(testPaymentId);
            return;
        }
        JSONObject error = new JSONObject();
        error.put("code", "BAD_REQUEST_ERROR");
        error.put("description", "Online payment is not available");
        listener.onPaymentError(PAYMENT_ERROR, error.toString());
    }
}
