/*
 * Extends BaseReq with two strings, transaction and phone, each with a getter and setter.
 */
package com.jallevel.speed.data.pay;

import com.jallevel.speed.data.BaseReq;

public class QueryPayStatusReq extends BaseReq {
    private String transaction;
    private String phone;

    public String getPhone() {
        return phone;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    @Override
    public String toString() {
        // Output shows transaction alone, for example QueryPayStatusReq [transaction=null] for a
        // fresh instance.
        return "QueryPayStatusReq [transaction=" + transaction + "]";
    }
}
