package com.norvirex.stubs;

/**
 * Stand-in for the Paytm and Razorpay payment SDKs (billing services, not rebuilt here): every
 * payment answers unpaid. Only a test's own call to setPaidForTest may make it answer paid.
 */
public final class PaymentGateway {
    private static boolean paid;
    public static int lastMethod;
    public static String lastAmount;

    public static void setPaidForTest(boolean answer) {
        paid = answer;
    }

    /** Pays amount by method (1 Paytm, 2 Razorpay); true only when the payment completed. */
    public static boolean pay(int method, String amount) {
        lastMethod = method;
        lastAmount = amount;
        // Fixed answer that never reaches Paytm or Razorpay, unlike the real SDKs, which run the
        // payment.
        return paid;
    }
}
