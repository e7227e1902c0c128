package com.jallevel.speed.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e.e;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallevel.speed.R;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.utils.RoundCornerTransform;

import java.util.List;

/**
 * Binds GameInfo rows to a name text and a rounded icon.
 */
public class ChooseGamesAdapter extends BaseQuickAdapter<GameInfo, BaseViewHolder> {

    public ChooseGamesAdapter(int layoutResId, @Nullable List<GameInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameInfo item) {
        bindGameItem(helper, item);
    }

    protected void bindGameItem(BaseViewHolder helper, GameInfo item) {
        helper.setText(R.id.name, item.getGameName());
        // The same options are applied to both loads, so placeholder and corner radius 18 stay
        // consistent whichever source is used.
        e options = new e().h()
                .a(R.drawable.icon_default_app).e().a(new RoundCornerTransform(mContext, 18));
        // A positive drawable id takes precedence over the icon URL; zero or negative falls back
        // to loading getGameIcon().
        if (item.getDrawableId() > 0) {
            c_2.b(mContext)
                    .a(Integer.valueOf(item.getDrawableId()))
                    .a(options)
                    .a((ImageView) helper.getView(R.id.icon));
        } else {
            c_2.b(mContext).a(item.getGameIcon()).a(options)
                    .a((ImageView) helper.getView(R.id.icon));
        }
    }

}
