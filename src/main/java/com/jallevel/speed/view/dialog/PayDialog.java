/*
 * Builds a list dialog on the shared dlg_common layout by hiding its content and confirm views.
 * setPayTypes adds one tappable row per payment type, and each row closes the dialog and passes
 * its type to the listener. The only other exit is cancel, which closes the dialog without a
 * choice.
 */
package com.jallevel.speed.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevel.speed.R;
import com.jallevel.speed.data.pay.PayTypeResp;

import java.util.List;

/**
 * Lists the payment types the server offers; picking one closes the dialog and calls the listener.
 */
public class PayDialog extends Dialog {

    public interface PayTypeListener {
        void onPayTypeSelected(PayTypeResp payType);
    }

    private final LinearLayout listView;
    /**
     * Must be set before any row is tapped; the row click calls it without a null check.
     */
    private PayTypeListener listener;

    public PayDialog(Context context) {
        super(context, R.style.DlgTheme);
        setContentView(R.layout.dlg_common);
        ((TextView) findViewById(R.id.dlg_title)).setText("选择支付方式");
        findViewById(R.id.dlg_content).setVisibility(View.GONE);
        findViewById(R.id.dlg_confirm).setVisibility(View.GONE);
        listView = findViewById(R.id.dlg_list);
        TextView cancel = findViewById(R.id.dlg_cancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Rows are appended and never cleared, so calling this twice lists every type twice.
     */
    public void setPayTypes(List<PayTypeResp> payTypes) {
        for (final PayTypeResp payType : payTypes) {
            // attachToRoot is false, so the row gets listView's layout params but is only added by
            // the addView below.
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.dlg_item, listView, false);
            item.setText(payType.getZFTypeName());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The dialog is dismissed before the listener runs, so the listener may open
                    // another dialog.
                    listener.onPayTypeSelected(payType);
                }
            });
            listView.addView(item);
        }
    }

    public void setListener(PayTypeListener listener) {
        this.listener = listener;
    }
}
