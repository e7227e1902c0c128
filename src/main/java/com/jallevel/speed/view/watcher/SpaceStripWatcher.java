package com.jallevel.speed.view.watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes spaces from an EditText as the user types or pastes; the cursor goes to the end.
 */
public class SpaceStripWatcher implements TextWatcher {

    private final EditText editText;

    public SpaceStripWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        if (text.contains(" ")) {
            String stripped = text.replace(" ", "");
            // setText runs this watcher again; the new text has no space, so that pass changes
            // nothing.
            editText.setText(stripped);
            // The cursor goes to the end even when the space was removed mid-text.
            editText.setSelection(stripped.length());
        }
    }
}
