/*
 * Binds each game entry to a list row: the name goes into a text view and the icon is loaded by
 * Glide, center-cropped with rounded corners, with a default icon shown while loading. A local
 * drawable resource is preferred, and the remote icon is used only when no resource id is given.
 */
package com.jallevel.speed.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallevel.speed.R;
import com.jallevel.speed.data.user.model.GameInfo;
import com.jallevel.speed.utils.RoundCornerTransform;

import java.util.List;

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
        RequestOptions options = new RequestOptions().centerCrop()
                .placeholder(R.drawable.icon_default_app).dontAnimate().transform(new RoundCornerTransform(mContext, 18));
        // Resource ids are positive, so zero or a negative value means the item carries only the
        // icon given by getGameIcon().
        if (item.getDrawableId() > 0) {
            Glide.with(mContext)
                    .load(item.getDrawableId())
                    .apply(options)
                    .into((ImageView) helper.getView(R.id.icon));
        } else {
            Glide.with(mContext).load(item.getGameIcon()).apply(options)
                    .into((ImageView) helper.getView(R.id.icon));
        }
    }

}
