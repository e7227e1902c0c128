/*
 * Extends BaseReq with a telephone, a uuid and an app id. All three are Strings that stay null
 * until set and are stored without checking, and toString prints only these three, nothing
 * inherited from BaseReq.
 */
package com.jallevel.speed.data.speed;

import com.jallevel.speed.data.BaseReq;

public class QuertTokenReq extends BaseReq {
    private String telephone;
    private String uuid;
    private String appId;

    public String getAppId() {
        return appId;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "SpeedFgStateReq [appId=" + appId + ", uuid=" + uuid
                + ", telephone=" + telephone + "]";
    }
}
