// Stand-in for the Razorpay Checkout SDK's result callback, which is not served here; a billing
// service is not rebuilt. Holds the two callbacks RazorpayImplActivity implements.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
