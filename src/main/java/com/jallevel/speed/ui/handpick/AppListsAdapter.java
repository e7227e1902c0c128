/*
 * Binds each recommended app to a list row showing its name, its intro and its icon, loaded by
 * Glide with a placeholder and rounded corners. It registers the row's download button as a child
 * view, so taps on it reach the adapter's child-click listener rather than the item-click
 * listener.
 */
package com.jallevel.speed.ui.handpick;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallevel.speed.R;
import com.jallevel.speed.data.user.model.SelectAppInfo;
import com.jallevel.speed.utils.RoundCornerTransform;

import java.util.List;

public class AppListsAdapter extends BaseQuickAdapter<SelectAppInfo,BaseViewHolder>{

    public AppListsAdapter(int layoutResId, List<SelectAppInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SelectAppInfo selectAppInfo) {
        bindItem(baseViewHolder,selectAppInfo);
    }

    protected void bindItem(BaseViewHolder baseViewHolder, SelectAppInfo selectAppInfo){
        baseViewHolder.setText(R.id.tv_handpick_name,selectAppInfo.getAppName());
        baseViewHolder.setText(R.id.tv_handpick_msg,selectAppInfo.getAppIntro());
        // The placeholder shows until the icon loads, and dontAnimate stops Glide's fade when
        // recycled rows are rebound.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.icon_default_app).dontAnimate().transform(new RoundCornerTransform(mContext, 8));
        Glide.with(mContext).load(selectAppInfo.getAppIcon()).apply(options).into((ImageView) baseViewHolder.getView(R.id.iv_handpick_icon));

        // Without this registration the row's download button would not trigger
        // OnItemChildClickListener.
        baseViewHolder.addOnClickListener(R.id.tv_download_game);
    }
}
