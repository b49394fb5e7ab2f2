package com.razorpay;

/** Makes the billing stand-in answer paid (with this payment id) or, with null, unpaid again. */
public final class PaidCheckout {

    private PaidCheckout() {
    }

    public static void answer(String paymentId) {
        Checkout.testPaymentId = paymentId;
    }
}
