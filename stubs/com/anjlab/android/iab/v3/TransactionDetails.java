// Stand-in for com.anjlab.android.iab.v3.TransactionDetails of the anjlab In-App Billing v3 library.
// It is a stand-in because neither the library nor a Play store can be had here; only the product id is kept.
package com.anjlab.android.iab.v3;

/**
 * The details of one purchase. Only the product id is held.
 */
public class TransactionDetails {

    public final String productId;

    public TransactionDetails(String productId) {
        this.productId = productId;
    }
}
