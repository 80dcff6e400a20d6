/*
 * Serializable holder for one subscription's details with no setters. The package-private
 * constructor stores the six values as given, and the public getters return them unchanged.
 * Duration and payment type are plain ints meant to hold the DURATION_ and PAYMENT_TYPE_ constants
 * declared here, but nothing checks that they do.
 */
package com.belnonex.pfu.scloud;

import java.io.Serializable;

public class SubscriptionInfo implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable while the field layout stays
     * compatible. Change it only when deliberately breaking that compatibility.
     */
    private static final long serialVersionUID = -8602679955237320240L;

    //有効期間:無期限
    public static final int DURATION_UNLIMITED = 0;
    //有効期間:1ヶ月
    public static final int DURATION_1_MONTH = 1;
    //有効期間:1年
    public static final int DURATION_1_YEAR = 2;

    //購入方法：iOS
    public static final int PAYMENT_TYPE_IOS = 0;
    //購入方法： Mac
    public static final int PAYMENT_TYPE_MAC   = 1;
    //購入方法：Android
    public static final int PAYMENT_TYPE_ANDROID   = 2;

    private int duration        ; //有効期間
    /**
     * The expiration date is kept as the string passed in; no date format is parsed or checked.
     */
    private String expirationDate   ; //有効期限：日付
    private int remainingOcrPages   ; //OCR残ページ数：ページ
    private int remainingDays       ; //残日数
    private int paymentType         ; //購入方法
    private String productID        ; //商品ID

    SubscriptionInfo(int duration,
            String expirationDate,
            int remainingOcrPages,
            int remainingDays,
            int paymentType,
            String productID
            )  {
        this.duration           = duration      ;
        this.expirationDate     = expirationDate;
        this.remainingOcrPages  = remainingOcrPages;
        this.remainingDays      = remainingDays;
        this.paymentType =  paymentType;
        this.productID      = productID    ;
    }

    public int getDuration() {
        return duration;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public int getRemainingOcrPages() {
        return remainingOcrPages;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getProductID() {
        return productID;
    }
}
