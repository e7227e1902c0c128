/*
 * Renders VIP service packages as rows with a name, an expiry line and a buy button whose label,
 * colour and enabled state vary per row. Expiry times are held in seconds and compared against the
 * current time in seconds, then multiplied by 1000 when formatted. Whether a row counts as in use
 * depends on the signed-in user's base info and on the other entries in getData(), so a row's look
 * can change when the list contents change.
 */
package com.jallevel.speed.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallevel.speed.R;
import com.jallevel.speed.data.user.model.BaseInfo;
import com.jallevel.speed.data.user.model.VipServiceInfo;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.TimeUtils;

public class MyVipServiceAdapter extends BaseQuickAdapter<VipServiceInfo, BaseViewHolder> {


    protected MyVipServiceAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipServiceInfo item) {
        bindVipItem(helper, item);
    }

    private SpannableString formatExpireText(long expTime) {
        // Days left round up: 1.2 days to expiry (103,680,000 ms) gives ceil(1.2) = 2, so any part
        // of a day counts as a whole day.
        int rest = (int) Math.ceil((expTime - System.currentTimeMillis()) / (1000 * 86400D));
        String headText = "有效期至" + TimeUtils.formatDateTime(expTime);

        String suffixText = " 剩余" + rest + "天";
        SpannableString spannableString = new SpannableString(headText + suffixText);
        ForegroundColorSpan foregroundHeadColorSpan = new ForegroundColorSpan(ResUtils.getColorById(R.color.color_666666));
        // The date part and the remaining-days part get separate colours; exclusive-exclusive
        // spans do not grow when text is inserted at their edges.
        spannableString.setSpan(foregroundHeadColorSpan, 0, headText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundTailColorSpan = new ForegroundColorSpan(ResUtils.getColorById(R.color.color_999999));
        spannableString.setSpan(foregroundTailColorSpan, headText.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    protected void bindVipItem(BaseViewHolder helper, VipServiceInfo item) {
        // With user base info present, a row is in use when it is itself unexpired and some entry
        // in the list with the user's speed id is also unexpired, which need not be this row;
        // without base info, an unexpired row is enough.
        boolean beUsed = false;
        BaseInfo userInfo = AppPrefs.getUserInfo().getBaseInfo();
        if (userInfo != null) {
            for (VipServiceInfo vipServiceInfo : this.getData()) {
                if (vipServiceInfo.getSpeedId() == userInfo.getSpeedId() &&
                        vipServiceInfo.getExpTime() > System.currentTimeMillis() / 1000 &&
                        item.getExpTime() > System.currentTimeMillis() / 1000) {
                    beUsed = true;
                    break;
                }
            }
        } else {
            if (item.getExpTime() > System.currentTimeMillis() / 1000) {
                beUsed = true;
            }
        }
        // Rows are recycled, so every view state touched below is set again on each bind; the
        // button and the disable label both report clicks through the adapter's child click
        // listener.
        helper.addOnClickListener(R.id.tv_buy);
        View buyButton = helper.getView(R.id.tv_buy);
        buyButton.setEnabled(true);

        helper.addOnClickListener(R.id.tv_vip_disable);
        View disableLabel = helper.getView(R.id.tv_vip_disable);
        disableLabel.setEnabled(false);

        helper.setText(R.id.tv_packet_name, item.getSpeedName());
        // setGone takes a visible flag, so false hides the label until a branch below shows it.
        helper.setGone(R.id.tv_vip_disable, false);
        if (beUsed) {
            helper.setText(R.id.tv_buy, R.string.add_money);
            TextView view = helper.getView(R.id.tv_packet_time);
            view.setText(formatExpireText(item.getExpTime() * 1000));
            helper.setTextColor(R.id.tv_packet_name, ResUtils.getColorById(R.color.text_black));
            helper.setBackgroundRes(R.id.tv_buy, R.drawable.shape_green_solid_round);
        } else {
            helper.getView(R.id.tv_buy).setEnabled(true);
            helper.setText(R.id.tv_buy, R.string.buy);
            if (item.getExpTime() > System.currentTimeMillis() / 1000) {
                helper.setText(R.id.tv_packet_time, "有效期至" + TimeUtils.formatDateTime(item.getExpTime() * 1000));
            } else {
                helper.setText(R.id.tv_packet_time, R.string.service_unusable);
            }
            helper.setTextColor(R.id.tv_packet_name, ResUtils.getColorById(R.color.text_gray));
            helper.setTextColor(R.id.tv_packet_time, ResUtils.getColorById(R.color.text_gray));
            // Base-type 1 packages keep the green, enabled buy button whatever their expiry.
            if (item.getBaseType() == 1) {
                helper.setBackgroundRes(R.id.tv_buy, R.drawable.shape_green_solid_round);
            } else {
                // Other unexpired packages that are not in use get a gray, disabled button.
                if (item.getExpTime() > System.currentTimeMillis() / 1000) {
                    helper.setBackgroundRes(R.id.tv_buy, R.drawable.shape_gray_solid_round);
                    helper.getView(R.id.tv_buy).setEnabled(false);
                    boolean hasWifiSpeed = false;
                    for (VipServiceInfo vipServiceInfo : getData()) {
                        if (vipServiceInfo.getSpeedId() == VipServiceInfo.SPEED_TYPE_WIFI) {
                            hasWifiSpeed = true;
                            break;
                        }
                    }
                    // The disable label stays hidden for a non-WiFi package when the list also
                    // holds a WiFi package; otherwise it is shown and enabled.
                    if (hasWifiSpeed && item.getSpeedId() != VipServiceInfo.SPEED_TYPE_WIFI) {
                        helper.setGone(R.id.tv_vip_disable, false);
                        disableLabel.setEnabled(false);
                    } else {
                        helper.setGone(R.id.tv_vip_disable, true);
                        disableLabel.setEnabled(true);
                    }
                } else {
                    helper.setBackgroundRes(R.id.tv_buy, R.drawable.shape_green_solid_round);
                }
            }
        }
    }
}
