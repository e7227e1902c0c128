/*
 * Renders VIP service packages as rows, each in one of three states decided from the package's
 * expiry time in seconds: active, expired or never bought. The state picks the button label, the
 * text colours and the expiry line, while the package type picks a fallback name when the item's
 * own name is empty.
 */
package com.jallevel.speed.adapter;

import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallevel.speed.R;
import com.jallevel.speed.data.user.model.VipServiceInfo;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.TimeUtils;

import java.util.List;

public class MyVipServiceAdapter2 extends BaseQuickAdapter<VipServiceInfo, BaseViewHolder> {

    /**
     * 已开通
     */
    private final int statusActive = 1;
    /**
     * 已过期
     */
    private final int statusExpired = 2;
    /**
     * 未购买
     */
    private final int statusUnpurchased = 3;
    /**
     * Holds the state of the row being bound and is recomputed at the start of every bind, so it
     * carries nothing between rows. The status values above are final ints with constant
     * initializers, which makes them compile-time constants usable as case labels below.
     */
    private int status = 0;

    public MyVipServiceAdapter2(@Nullable List<VipServiceInfo> data) {
        super(R.layout.item_my_vip, data);
    }

    private SpannableString formatExpireText(long expTime) {
        // Days left round up, so 0.3 days remaining (25,920,000 ms) shows as 1.
        int rest = (int) Math.ceil((expTime - System.currentTimeMillis()) / (1000 * 86400D));
        String headText = "有效期至" + TimeUtils.formatDateTime(expTime);

        String suffixText = " 剩余" + rest + "天";
        SpannableString spannableString = new SpannableString(headText + suffixText);
        ForegroundColorSpan foregroundHeadColorSpan = new ForegroundColorSpan(ResUtils.getColorById(R.color.color_666666));
        spannableString.setSpan(foregroundHeadColorSpan, 0, headText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundTailColorSpan = new ForegroundColorSpan(ResUtils.getColorById(R.color.color_999999));
        spannableString.setSpan(foregroundTailColorSpan, headText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    protected void convert(BaseViewHolder helper, VipServiceInfo item) {
        bindVipItem(helper, item);
    }

    protected void bindVipItem(BaseViewHolder helper, VipServiceInfo item) {
        long expirationTime = item.getExpTime();
        long now = System.currentTimeMillis() / 1000;
        // An expiry of 0 marks a package never bought; any other value at or before now counts as
        // expired, for example one second in the past.
        if (expirationTime == 0) {
            status = statusUnpurchased;
        } else {
            if (expirationTime > now) {
                status = statusActive;
            } else {
                status = statusExpired;
            }
        }

        helper.addOnClickListener(R.id.tv_buy);
        TextView button = helper.getView(R.id.tv_buy);
        // The button is green in every state.
        button.setBackgroundResource(R.drawable.shape_green_solid_round);

        TextView packetName = helper.getView(R.id.tv_packet_name);

        TextView expireTime = helper.getView(R.id.tv_packet_time);
        // Speed types outside the three known ones get no name set in this call.
        switch (item.getSpeedId()) {
            case VipServiceInfo.SPEED_TYPE_4G:
                // An empty or null name falls back to a fixed label for the type.
                packetName.setText(TextUtils.isEmpty(item.getSpeedName()) ? "4G专属加速" : item.getSpeedName());
                break;
            case VipServiceInfo.SPEED_TYPE_WIFI:
                packetName.setText(TextUtils.isEmpty(item.getSpeedName()) ? "WiFi专属加速" : item.getSpeedName());
                break;
            case VipServiceInfo.SPEED_TYPE_VPN:
                packetName.setText(TextUtils.isEmpty(item.getSpeedName()) ? "基础加速" : item.getSpeedName());
                break;
        }

        switch (status) {
            case statusActive:
                button.setText(R.string.add_money);
                packetName.setTextColor(ResUtils.getColorById(R.color.text_black));
                expireTime.setTextColor(ResUtils.getColorById(R.color.text_black));
                // Only active rows show the remaining days; the seconds value is turned into
                // milliseconds for formatting.
                expireTime.setText(formatExpireText(item.getExpTime() * 1000));
                break;
            case statusExpired:
                // Expired and active rows share the add_money label; only never-bought rows show
                // the buy label.
                button.setText(R.string.add_money);
                packetName.setTextColor(ResUtils.getColorById(R.color.text_gray));
                expireTime.setTextColor(ResUtils.getColorById(R.color.text_gray));
                expireTime.setText("套餐已过期");
                break;
            case statusUnpurchased:
                button.setText(R.string.buy);
                packetName.setTextColor(ResUtils.getColorById(R.color.text_gray));
                expireTime.setTextColor(ResUtils.getColorById(R.color.text_gray));
                expireTime.setText("尚未购买此会员套餐");
                break;
            default:
                break;
        }
    }

}
