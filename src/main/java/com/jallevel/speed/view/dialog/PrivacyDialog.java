/*
 * Builds a dialog on the shared dlg_common layout and keeps its four text views; the setters fill
 * the title, message and button texts, and setConfirm attaches the caller's listener, which
 * receives this dialog so it can dismiss it itself.
 */
package com.jallevel.speed.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallevel.speed.R;

/**
 * Title, message and two buttons. The cancel button closes the dialog; the confirm button only calls
 * its listener, which gets the dialog and decides whether to close it.
 */
public class PrivacyDialog extends Dialog {

    /**
     * The handler receives the dialog rather than the tapped view, so it can dismiss the dialog or
     * keep it open.
     */
    public interface PrivacyClickListener {
        void onClick(Dialog dialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final TextView confirmView;
    private final TextView cancelView;

    public PrivacyDialog(Context context) {
        super(context, R.style.DlgTheme);
        setContentView(R.layout.dlg_common);
        titleView = findViewById(R.id.dlg_title);
        contentView = findViewById(R.id.dlg_content);
        confirmView = findViewById(R.id.dlg_confirm);
        cancelView = findViewById(R.id.dlg_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * The listener must be non-null. It is captured here and called on every tap, and the confirm
     * button stays enabled, so repeated taps call it again.
     */
    public void setConfirm(String text, final PrivacyClickListener listener) {
        confirmView.setText(text);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PrivacyDialog.this);
            }
        });
    }

    public void setCancel(String text) {
        cancelView.setText(text);
    }
}
