/*
 * Extends BaseResp with one list of PayTypeResp entries, stored and returned by reference.
 */
package com.jallevel.speed.data.pay;

import com.jallevel.speed.data.BaseResp;

import java.util.List;

public class PayTypeResult extends BaseResp {
    List<PayTypeResp> data;

    public List<PayTypeResp> getData() {
        return data;
    }

    public void setData(List<PayTypeResp> data) {
        this.data = data;
    }
}
