/*
 * Stand-in for the app store's in-app billing (not the store's own code). No purchase is made:
 * every purchase is answered unpaid. Only a test's own call to answerPaidForTests(true) makes it
 * answer paid.
 */
package com.android.billing.stub;

public final class BillingStore {

    /** Receives the store's answer to a purchase. */
    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid);
    }

    private static boolean paidForTests = false;

    private BillingStore() {
    }

    /** For tests only: makes the following purchases answer paid (true) or unpaid (false). */
    public static void answerPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /** Answers the purchase at once: unpaid, unless a test has set otherwise. */
    public static void purchase(PurchaseListener listener) {
        listener.onPurchaseFinished(paidForTests);
    }
}
