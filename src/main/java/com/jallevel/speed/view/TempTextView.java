/*
 * Cycles a text view through a list of status messages with per-message delays, then settles on an
 * idle status line. startCycle loads a message list for the speed type and posts cycleTask on the
 * view's handler; each run shows the first message still eligible and reposts itself. A level-0
 * message repeats every second until showFixedTextRes sets fixedText, after which the remaining
 * messages play out, the idle text is shown and the finish listener is called. showText and
 * showTextRes set stopped and cancel the pending run, overriding the cycle.
 */
package com.jallevel.speed.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.jallevel.speed.R;
import com.jallevel.speed.data.speed.SpeedInfoResp;
import com.jallevel.speed.utils.AppPrefs;
import com.jallevel.speed.utils.ResUtils;
import com.jallevel.speed.utils.TimeUtils;
import com.jallevel.speed.view.model.ItemInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TempTextView extends AppCompatTextView {

    /**
     * An item's level is the delay in milliseconds before the next run; level 0 means the message
     * holds, repeating every 1000 ms, instead of advancing.
     */
    Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            ItemInfo itemTobeShow = null;
            Iterator<ItemInfo> iterator = messages.iterator();
            while (iterator.hasNext()) {
                ItemInfo item = iterator.next();
                // A shown message is skipped only if its level is nonzero or fixedText is set, so
                // a level-0 message keeps being chosen while the cycle waits. For the VPN list:
                // opening shows for 2000 ms, then waiting shows every second, then after
                // showFixedTextRes success shows for 1000 ms, then the idle text.
                if (item.getLevel() != 0 || fixedText) {
                    if (item.isSelected()) {
                        continue;
                    }
                }
                itemTobeShow = item;
                break;
            }

            // Rechecked before touching the text so a stopped cycle does not change it.
            if (stopped) return;

            if (itemTobeShow != null) {
                TempTextView.this.setText(itemTobeShow.getLabel());
                itemTobeShow.setSelected(true);

                // When the view is not attached, getHandler returns null and the cycle ends after
                // this message.
                if (getHandler() != null) {
                    if (itemTobeShow.getLevel() == 0) {
                        getHandler().postDelayed(cycleTask, 1000L);
                    } else {
                        getHandler().postDelayed(cycleTask, itemTobeShow.getLevel());
                    }
                }
            } else {
                // Each built list holds a level-0 message, so for them this branch is reached only
                // after showFixedTextRes has set fixedText and idleText.
                TempTextView.this.setText(idleText);
                if (finishListener != null) {
                    finishListener.onFinish(idleText);
                }
            }
        }
    };

    /**
     * Shared by startCycle, which refills it, and cycleTask, which marks entries selected as it
     * shows them.
     */
    private List<ItemInfo> messages = new ArrayList<ItemInfo>();

    private String idleText;
    private boolean fixedText;

    private OnFinishListener finishListener;
    private boolean stopped;

    public interface OnFinishListener {
        public void onFinish(String idleText);
    }

    public TempTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TempTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TempTextView(Context context) {
        super(context);
    }

    private List<ItemInfo> buildVpnMessages() {
        List<ItemInfo> messages = new ArrayList<ItemInfo>();
        messages.add(new ItemInfo(2000, getResources().getString(R.string.is_opening_vpn)));
        messages.add(new ItemInfo(0, getResources().getString(R.string.is_waiting_vpn)));
        messages.add(new ItemInfo(1000, getResources().getString(R.string.is_open_speed_success)));

        return messages;
    }

    private List<ItemInfo> buildFourGMessages() {
        List<ItemInfo> messages = new ArrayList<ItemInfo>();
        messages.add(new ItemInfo(0, getResources().getString(R.string.is_opening_4g)));
        messages.add(new ItemInfo(1000, getResources().getString(R.string.is_open_4g_success)));

        return messages;
    }

    private List<ItemInfo> buildWifiMessages() {
        List<ItemInfo> messages = new ArrayList<ItemInfo>();
        messages.add(new ItemInfo(0, getResources().getString(R.string.is_opening_wifi)));

        return messages;
    }

    public void showTextRes(int textId) {
        stopped = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(cycleTask);
        }
        setText(textId);

    }

    /**
     * Lets a waiting cycle move past its level-0 message on the next run; it neither clears
     * stopped nor posts a run itself.
     */
    public void showFixedTextRes(int textId, OnFinishListener listener) {
        fixedText = true;
        finishListener = listener;

        idleText = getStatusText(textId);
    }

    public void showText(String text) {
        stopped = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(cycleTask);
        }
        setText(text);

    }

    /**
     * Type 0 shows the end time of a saved speed package that has remaining duration and an end
     * time, in seconds, after now; otherwise it shows the VPN text. Types 1, 2 and 4 have fixed
     * texts, and any other value gets the combo text.
     */
    public String getStatusText(int speedType) {
        String statusTip;
        switch (speedType) {
            case 0:
                SpeedInfoResp speedInfoResp = AppPrefs.getSpeedInfo();
                if (speedInfoResp != null && speedInfoResp.getLeftDuration() > 0
                        && speedInfoResp.getEndTime() > System.currentTimeMillis() / 1000L) {
                    // getEndTime is in seconds, so it is turned into milliseconds; formatTimeOfDay
                    // shows 23:59 for an end beyond the current day.
                    statusTip = ResUtils.getFormattedString(R.string.today_residue_time_end_in,
                            TimeUtils.formatTimeOfDay(speedInfoResp.getEndTime() * 1000L));
                } else {
                    statusTip = getResources().getString(R.string.is_use_vpn_speed);
                }
                break;
            case 1:
                statusTip = getResources().getString(R.string.is_use_vpn_speed);
                break;
            case 2:
                statusTip = getResources().getString(R.string.is_use_wifi_speed);
                break;
            case 4:
                statusTip = getResources().getString(R.string.is_use_4G_speed);
                break;
            default:
                statusTip = getResources().getString(R.string.is_use_combo_speed);
                break;
        }
        return statusTip;
    }

    public void startCycle(int speedType) {
        // Removes any pending run first so the new cycle starts from a single posted task.
        if (getHandler() != null) {
            getHandler().removeCallbacks(cycleTask);
        }

        stopped = false;
        fixedText = false;
        // Clearing drops the old items together with their selected flags.
        messages.clear();

        switch (speedType) {
            case 1:
                messages.addAll(buildVpnMessages());
                break;
            case 4:
                messages.addAll(buildFourGMessages());
                break;
            case 2:
                messages.addAll(buildWifiMessages());
                break;
            // Speed type 0 and any unlisted type use the VPN sequence.
            default:
                messages.addAll(buildVpnMessages());
                break;
        }

        if (getHandler() != null) {
            getHandler().post(cycleTask);
        }
    }
}
