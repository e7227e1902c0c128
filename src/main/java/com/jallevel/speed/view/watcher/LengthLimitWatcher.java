/*
 * Truncates the text after each edit and moves the cursor to the end.
 */
package com.jallevel.speed.view.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Cuts the text of an EditText back to maxLen characters as the user types.
 */
public class LengthLimitWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLen;

    public LengthLimitWatcher(EditText editText, int maxLen) {
        this.editText = editText;
        this.maxLen = maxLen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLen) {
            // setText re-enters this watcher, but with exactly maxLen characters the check fails,
            // so it stops there. For example, with maxLen 11 a 14-character paste keeps the first
            // 11.
            editText.setText(s.subSequence(0, maxLen));
            editText.setSelection(maxLen);
        }
    }
}
