// Stand-in for anjlab's PurchaseData: the order details of a purchase.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {

    public final Date purchaseTime;
    public final String purchaseToken;

    public PurchaseData(Date purchaseTime, String purchaseToken) {
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }
}
