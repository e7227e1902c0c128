package com.jallevel.speed.view;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallevel.speed.R;

/**
 * The page's title bar: the title (Toolbar.setTitle), a back button at the left and an optional
 * text action at the right.
 */
public class TitleBar extends Toolbar {

    private TextView rightButton;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the back arrow; a tap on it runs the listener.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        // This is the AppCompat back-arrow drawable. Calling this again only swaps the listener.
        setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        setNavigationOnClickListener(listener);
    }

    /**
     * Same as setOnBackClickListener.
     */
    public void setBackClickListener(View.OnClickListener listener) {
        setOnBackClickListener(listener);
    }

    /**
     * Same as setOnBackClickListener.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        setOnBackClickListener(listener);
    }

    /**
     * A text action at the right end, styled like an action bar menu item. A later call replaces
     * its text and listener.
     */
    public void setRightButton(String text, View.OnClickListener listener) {
        // Created once. Later calls reuse the view rather than adding another.
        if (rightButton == null) {
            rightButton = new TextView(getContext());
            TextViewCompat.setTextAppearance(rightButton, R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu);
            rightButton.setGravity(Gravity.CENTER);
            // Converts 12dp to pixels: at density 2.0 this gives 24px, and the cast truncates any
            // fraction.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            rightButton.setPadding(padding, 0, padding, 0);
            // Full height with END gravity puts the button at the right end, and its own gravity
            // centres the text.
            addView(rightButton, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }
}
