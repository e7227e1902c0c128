/*
 * Holds an Android Intent together with goodsId and payType strings and a showDialog flag, all in
 * package-private fields with public accessors.
 */
package com.jallevel.speed.data.event;

import android.content.Intent;

public class PayFinishEvent {
    public static final String RESULT = "result";
    public static final String ORDERID = "orderID";
    Intent intent;
    String goodsId;
    String payType;
    /**
     * Starts false; setShowDialog is the only method here that changes it.
     */
    boolean showDialog = false;

    public String getGoodsId() {
        return goodsId;
    }

    /**
     * Hands back the stored Intent itself, not a copy, so changes made through it are seen by
     * every holder of this event.
     */
    public Intent getIntent() {
        return intent;
    }

    public String getPayType() {
        return payType;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

}
