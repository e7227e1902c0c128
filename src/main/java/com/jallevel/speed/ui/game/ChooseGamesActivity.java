/*
 * Grid picker that lets the user choose a game to speed up. It first shows the game list cached in
 * AppPrefs, then loadGameList fetches the server list, stores its first entry separately as the
 * common (general) entry and shows and caches the rest. Choosing a grid item, or the common-speed
 * button, finishes with RESULT_OK and the GameInfo under "CHOICE_GAME". The add-game buttons open
 * AddGameActivity with request code 28 when logged in, or the login flow otherwise. If that screen
 * comes back with RESULT_OK, this screen returns the saved common entry.
 */
package com.jallevel.speed.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jallevel.speed.GzApplication;
import com.jallevel.speed.R;
import com.jallevel.speed.adapter.ChooseGamesAdapter;
import com.jallevel.speed.base.TitleBarActivity;
import com.jallevel.speed.data.user.GetGameInfoResp;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.network.ApiUrls;
import com.jallevel.speed.network.LoginRequestListener;
import com.jallevel.speed.network.OkHttpUtils;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.LogUtils;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGamesActivity extends TitleBarActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    ChooseGamesAdapter gamesAdapter;
    LinearLayout emptyLayout;
    TextView addGameTextView;
    TextView addGameView;
    TextView commonSpeedView;

    /**
     * 为JSONObject添加token并返回String
     * @param object
     * @return
     */
    private static String attachToken(JSONObject object){
        if (AppPrefs.getUserInfo() != null) {
            try {
                object.put("token",AppPrefs.getUserInfo().getToken());
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A null list and an empty list both show the empty layout, which also covers the cached list
     * before any load has stored one.
     */
    private void updateEmptyView(List<GameInfo> gameInfoList){
        if (gameInfoList == null || gameInfoList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns whatever common entry the last successful loadGameList saved, so it depends on at
     * least one earlier load.
     */
    private void returnSelectedGame() {
        GameInfo gameInfo = AppPrefs.getCommonGameInfo();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("CHOICE_GAME", gameInfo);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * 加载游戏列表
     */
    private void loadGameList(){
        // The callback writes to gamesAdapter, so this must only run after initView has created
        // the adapter.
        OkHttpUtils.post(ApiUrls.buildUrl(ApiUrls.speedBaseUrl, "/getGame/list"),
                attachToken(new JSONObject()),
                new LoginRequestListener<GetGameInfoResp>() {
                    @Override
                    public void onSuccess(GetGameInfoResp resp) {
                        super.onSuccess(resp);
                        if (resp.getResult() == 0) {
                            // The list is logged before the first entry is removed from it below.
                            LogUtils.debug("tag",String.valueOf(resp.getGameList()));
                            List<GameInfo> gameInfoList = new ArrayList<GameInfo>();
                            // 过滤通用加速
                            if (resp.getGameList() != null && resp.getGameList().size() > 0) {
                                // Example: the server returns [general, A, B]; general is saved as
                                // the common game, the grid and the cache get [A, B]. The general
                                // entry itself is never shown in the grid.
                                AppPrefs.saveCommonGameInfo(resp.getGameList().get(0));
                                resp.getGameList().remove(0);
                            }
                            // A null list from the server becomes an empty list here, so the empty
                            // layout is shown and the cache is overwritten with nothing.
                            if (resp.getGameList() != null) {
                                gameInfoList.addAll(resp.getGameList());
                            }
                            // Saving here lets the next visit show this list at once in initView
                            // before the network answers.
                            AppPrefs.saveGameList(gameInfoList);
                            updateEmptyView(gameInfoList);
                            gamesAdapter.setNewData(gameInfoList);
                        } else {
                            ToastUtils.showToast(resp.getMsg() + ResUtils.getFormattedString(R.string.toast_error_code, resp.getResult()));
                        }
                    }

                    @Override
                    public void onRequestError() {
                        // On request failure only the base handling runs, so the cached list
                        // loaded in initView stays on screen.
                        super.onRequestError();
                    }
                });
    }

    @Override
    public void initParams() {
        super.initParams();
        emptyLayout = findViewById(R.id.rly_no_game);
        addGameTextView = findViewById(R.id.tv_apply_add_game);
        recyclerView = findViewById(R.id.choose_games_recycler_view);
        addGameView = findViewById(R.id.tv_add_game);
        commonSpeedView = findViewById(R.id.tv_common_speed);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void initView() {
        super.initView();
        getTitleBar().setTitle(R.string.choose_games);
        getTitleBar().setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The cached list may be null; updateEmptyView and the adapter both receive it as it is.
        List<GameInfo> gameInfoList = AppPrefs.getGameList();
        updateEmptyView(gameInfoList);
        gamesAdapter = new ChooseGamesAdapter(R.layout.choose_games_item,gameInfoList);
        // Four games per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,4));
        recyclerView.setAdapter(gamesAdapter);

        // Runs after the adapter is set, because the response callback replaces the adapter's
        // data.
        loadGameList();
    }

    @Override
    public void initData() {
        super.initData();
        addGameView.setOnClickListener(this);
        commonSpeedView.setOnClickListener(this);
        addGameTextView.setOnClickListener(this);
        // gamesAdapter is created in initView, so initData must run after initView or this line
        // dereferences null.
        gamesAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped GameInfo goes back under the same "CHOICE_GAME" key that
                // returnSelectedGame uses, so the caller reads one key for both paths.
                GameInfo gameInfo = (GameInfo) adapter.getItem(position);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("CHOICE_GAME", gameInfo);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return "ChooseGamesActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 28 is the request code used when opening AddGameActivity in onClick.
        switch (requestCode) { // 申请添加游戏页返回
            case 28: // 结果返回
                if (resultCode == RESULT_OK) {
                    // AddGameActivity only sets RESULT_OK from its "try common speed" button, so
                    // that choice is carried through here as the common game. Other results, such
                    // as back or cancel, leave this screen open.
                    returnSelectedGame();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_apply_add_game:
            case R.id.tv_add_game:
                MobclickAgent.onEvent(v.getContext(), "apply_newgame");
                // Applying to add a game needs a login; logged-out users are sent to gotoLogin
                // instead.
                if(GzApplication.isLoggedIn())
                    startActivityForResult(new Intent(this,AddGameActivity.class), 28);
                else{
                    gotoLogin();
                }
                break;
            case R.id.tv_common_speed:
                MobclickAgent.onEvent(v.getContext(), "try_general");
                returnSelectedGame();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_games);
    }
}
