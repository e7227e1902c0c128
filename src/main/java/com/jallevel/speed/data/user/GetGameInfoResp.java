package com.jallevel.speed.data.user;

import com.jallevel.speed.data.BaseResp;
import com.jallevel.speed.data.user.model.GameInfo;

import java.util.List;

/**
 * Game list reply; also the wrapper AppPrefs stores the list in. gameList is null when absent.
 */
public class GetGameInfoResp extends BaseResp {
    /**
     * Null, not empty, when the reply or the stored copy has no list.
     */
    private List<GameInfo> gameList;

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameInfo> gameList) {
        this.gameList = gameList;
    }
}
