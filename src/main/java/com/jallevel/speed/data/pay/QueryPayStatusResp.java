/*
 * Extends BaseResp with one int OrderStatus, which reads 0 until set; setOrderStatus assigns it
 * directly.
 */
package com.jallevel.speed.data.pay;

import com.jallevel.speed.data.BaseResp;

public class QueryPayStatusResp extends BaseResp {
    private int OrderStatus;

    public int getOrderStatus() {
        return OrderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        OrderStatus = orderStatus;
    }
}
