package com.jallevel.speed.view.dialog;

import android.app.Dialog;
import android.content.Context;

import com.jallevel.speed.R;

/**
 * A spinner in a dark box, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.DlgTheme);
        // There are no buttons, so the caller dismisses it when done. The back key still cancels
        // it, since Dialog is cancelable by default.
        setContentView(R.layout.dlg_loading);
    }
}
