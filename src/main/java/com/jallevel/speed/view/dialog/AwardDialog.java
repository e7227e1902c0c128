/*
 * Builds a dialog on the shared dlg_common layout with the cancel button hidden, so the confirm
 * button only closes it. setLoginResp then fills the content from the user's service list.
 */
package com.jallevel.speed.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallevel.speed.R;
import com.jallevel.speed.data.user.LoginResp;
import com.jallevel.speed.data.user.model.VipServiceInfo;
import com.jallevel.speed.utils.TimeUtils;

/**
 * Shows the award the user got: the first still active service with a prefer id, and its expiry.
 */
public class AwardDialog extends Dialog {

    private final TextView contentView;

    public AwardDialog(Context context) {
        super(context, R.style.DlgTheme);
        setContentView(R.layout.dlg_common);
        ((TextView) findViewById(R.id.dlg_title)).setText("恭喜获得奖励");
        contentView = findViewById(R.id.dlg_content);
        findViewById(R.id.dlg_cancel).setVisibility(View.GONE);
        TextView confirm = findViewById(R.id.dlg_confirm);
        confirm.setText(R.string.measure);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setLoginResp(LoginResp loginResp) {
        // Services are scanned in list order, and the loop stops at the first match; with none,
        // the content keeps what the layout shows.
        for (VipServiceInfo info : loginResp.getVipServiceList()) {
            // expTime is in seconds.
            if (info.getPreferId() != 0 && info.getExpTime() > System.currentTimeMillis() / 1000) {
                // The expiry is scaled from seconds to milliseconds for formatEndTime; 1700000000
                // becomes 1700000000000.
                contentView.setText("您已获得" + info.getSpeedName() + "\n有效期至" + TimeUtils.formatEndTime(info.getExpTime() * 1000));
                break;
            }
        }
    }
}
