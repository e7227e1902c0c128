/*
 * Base for dialogs that share one frame: a content area plus up to two buttons, the measure button
 * and the cancel button. Subclasses supply content through getLayoutId() or getCustomView() and
 * set button texts and listeners before the dialog is built; a button appears only when its
 * listener is set. The lifecycle order is init() in onCreate, the view built in onCreateDialog,
 * then initView(), initData() and initListener() in onActivityCreated, so the content view exists
 * before those three hooks run.
 */
package com.jallevel.speed.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jallevel.speed.R;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    LinearLayout rootLayout;
    private View contentView;

    private Button measureButton;
    private Button cancelButton;

    protected String measureText;
    protected String cancelText;

    protected OnButtonClickListener measureListener;
    protected OnButtonClickListener cancelListener;
    /**
     * Only controls cancelling by an outside touch; the button handlers read DialogFragment's own
     * isCancelable(), not this field.
     */
    private boolean cancelable = true;

    public void init() {

    }

    public abstract void initView();

    public abstract void initData();

    public void initListener() {

    }

    /**
     * A positive layout id becomes the dialog content; 0 falls through to getCustomView().
     */
    public int getLayoutId() {
        return 0;
    }

    public View getCustomView() {
        return null;
    }

    /**
     * Null until onCreateDialog has run, and stays null when neither a layout id nor a custom view
     * is given.
     */
    public View getContentView() {
        return contentView;
    }

    /**
     * Returning true keeps the dialog open; returning false lets the base dismiss it when the
     * fragment is cancelable.
     */
    public interface OnButtonClickListener {
        boolean onClick(BaseDialogFragment dialog, View v);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_dialog_measure:
                // A missing listener behaves like one that returned false, so a click with no
                // listener still dismisses a cancelable dialog.
                boolean clickReturn = false;
                if (measureListener != null) {
                    clickReturn = measureListener.onClick(this, v);
                }
                if (!clickReturn && isCancelable()) {
                    dismiss();
                }
                break;
            case R.id.btn_base_dialog_cancel:
                boolean clickCancelReturn = false;
                if (cancelListener != null) {
                    clickCancelReturn = cancelListener.onClick(this, v);
                }
                if (!clickCancelReturn) {
                    if (isCancelable()) {
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BaseMeasureDialogStyle);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_base_dialog);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setTitle(null);
        // Inflating with a non-null root attaches the base layout to the decor view and returns
        // that root, so the lookups below search the whole window.
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_base, (ViewGroup) dialog.getWindow().getDecorView());
        ViewStub stub = view.findViewById(R.id.stub_base_dialog);
        rootLayout = view.findViewById(R.id.layout_root);
        // A positive layout id wins over getCustomView(); the custom view is added to the base
        // layout's root LinearLayout, at index 0 above the buttons.
        if (getLayoutId() > 0) {
            stub.setLayoutResource(getLayoutId());
            contentView = stub.inflate();
        } else if (getCustomView() != null) {
            if (rootLayout != null) {
                contentView = getCustomView();
                rootLayout.addView(contentView, 0, new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
            }
        }
        measureButton = view.findViewById(R.id.btn_base_dialog_measure);
        cancelButton = view.findViewById(R.id.btn_base_dialog_cancel);
        measureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Null texts keep the labels defined in the layout.
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        if (measureText != null) {
            measureButton.setText(measureText);
        }
        // Two visible buttons get the left and right backgrounds and a lone button gets the single
        // one; this block reads the measure button's visibility before the block below sets it, so
        // that block applies the paired backgrounds again once both visibilities are final.
        if (cancelListener != null) {
            cancelButton.setVisibility(View.VISIBLE);
            if (measureButton.getVisibility() == View.VISIBLE) {
                cancelButton.setBackgroundResource(R.drawable.bg_dialog_btn_left_white);
                measureButton.setBackgroundResource(R.drawable.bg_dialog_btn_right_white);
            } else {
                cancelButton.setBackgroundResource(R.drawable.bg_dialog_btn_single_white);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        if (measureListener != null) {
            measureButton.setVisibility(View.VISIBLE);
            if (cancelButton.getVisibility() == View.VISIBLE) {
                cancelButton.setBackgroundResource(R.drawable.bg_dialog_btn_left_white);
                measureButton.setBackgroundResource(R.drawable.bg_dialog_btn_right_white);
            } else {
                measureButton.setBackgroundResource(R.drawable.bg_dialog_btn_single_white);
            }
        } else {
            measureButton.setVisibility(View.GONE);
        }
        return dialog;
    }

}
