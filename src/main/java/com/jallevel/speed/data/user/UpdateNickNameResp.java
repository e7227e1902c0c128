package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseResp;

/**
 * Carries the nickname as the server stored it.
 */
public class UpdateNickNameResp extends BaseResp {
    /**
     * Show this value rather than the typed one, since it is the stored form.
     */
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
