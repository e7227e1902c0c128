package com.jallevel.speed.data.pay;

/**
 * One payment channel of the pay-type list; the id is sent back as the order's ZFType.
 */
public class PayTypeResp {
    /**
     * The field names are the JSON keys, so they keep the server's capitalisation.
     */
    private int ZFTypeId;
    private String ZFTypeName;

    public int getZFTypeId() {
        return ZFTypeId;
    }

    public String getZFTypeName() {
        return ZFTypeName;
    }
}
