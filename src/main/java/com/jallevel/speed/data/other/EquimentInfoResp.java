/*
 * Adds no fields to BaseResp; its toString prints none of the inherited values.
 */
package com.jallevel.speed.data.other;

import com.jallevel.speed.data.BaseResp;

public class EquimentInfoResp extends BaseResp {

    @Override
    public String toString() {
        return "EquimentInfoResp [" +
                "]";
    }
}
