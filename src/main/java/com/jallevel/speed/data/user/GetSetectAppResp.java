package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.data.user.model.SelectAppInfo;

import java.util.List;

/**
 * One page of the recommended-app list; also the wrapper AppPrefs stores the list in. gameList is
 * null when absent.
 */
public class GetSetectAppResp extends BaseResp {
    /**
     * Named gameList because that is the JSON key, though it holds SelectAppInfo items. It is null
     * when absent.
     */
    private List<SelectAppInfo> gameList;

    public List<SelectAppInfo> getGameList() {
        return gameList;
    }

    public void setGameList(List<SelectAppInfo> gameList) {
        this.gameList = gameList;
    }
}
