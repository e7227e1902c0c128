/*
 * Fills dlg_common with a fixed title and, on success, a fixed message, or else the caller's msg;
 * the two-argument constructor passes a null msg.
 */
package com.jallevel.speed.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallevel.speed.R;

/**
 * Result of moving the device's VIP services to a phone account; a failure shows the given message.
 */
public class VipTransferResultDialog extends Dialog {

    public VipTransferResultDialog(Context context, boolean success) {
        this(context, success, null);
    }

    public VipTransferResultDialog(Context context, boolean success, String msg) {
        super(context, R.style.DlgTheme);
        setContentView(R.layout.dlg_common);
        ((TextView) findViewById(R.id.dlg_title)).setText(success ? "转移成功" : "转移失败");
        ((TextView) findViewById(R.id.dlg_content)).setText(success ? "会员服务已转移到当前账号" : msg);
        // With cancel hidden, the confirm button, labelled R.string.measure, is the only button
        // and just dismisses; a failure with a null msg shows an empty message.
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
}
