// Stand-in for anjlab's PurchaseInfo: a purchase's details and its store signature.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String signature;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String signature, PurchaseData purchaseData) {
        this.signature = signature;
        this.purchaseData = purchaseData;
    }
}
