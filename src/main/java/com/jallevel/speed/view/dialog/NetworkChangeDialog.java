/*
 * Builds a two-button prompt on the shared dlg_common layout. Cancel only closes it, while confirm
 * closes it and then hands control to the caller's listener.
 */
package com.jallevel.speed.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallevel.speed.R;

/**
 * Tells the user the network changed while speeding up; "reconnect" closes it and calls the listener.
 */
public class NetworkChangeDialog extends Dialog {

    /**
     * Implemented by the caller to redo the connection; it is called only from the confirm button.
     */
    public interface ConnectListener {
        void onConnect();
    }

    public NetworkChangeDialog(Context context, final ConnectListener listener) {
        super(context, R.style.DlgTheme);
        setContentView(R.layout.dlg_common);
        ((TextView) findViewById(R.id.dlg_title)).setText("温馨提示");
        ((TextView) findViewById(R.id.dlg_content)).setText("检测到网络已切换，加速连接已断开，是否重新连接？");
        TextView cancel = findViewById(R.id.dlg_cancel);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not called, so the connection stays down.
                dismiss();
            }
        });
        TextView confirm = findViewById(R.id.dlg_confirm);
        confirm.setText("重新连接");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing runs first, so the dialog is already closed when onConnect starts,
                // even if it throws.
                dismiss();
                listener.onConnect();
            }
        });
    }
}
