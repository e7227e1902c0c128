/*
 * Collects texts and a listener in a Builder and turns them into a dialog on dlg_common. The
 * dialog hides its confirm button and inflates two dlg_item rows into the dlg_list container. The
 * constructor copies the texts once, but the click handlers read builder.listener only when
 * tapped. The order of calls is builder(context), the setters in any order, build(), then show().
 */
package com.jallevel.speed.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevel.speed.R;

/**
 * Title, description, two stacked choices and a cancel button. Every button closes the dialog; the
 * two choices then call the listener. The cancel text defaults to R.string.cancel.
 */
public class ThreeLayerDialog extends Dialog {

    public interface ButtonListener {
        void onFirstClick();

        void onSecondClick();
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    /**
     * Unset texts stay null, and a TextView shows null text as empty; only the cancel text falls
     * back to a string resource.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String description;
        private String firstText;
        private String secondText;
        private String cancelText;
        private ButtonListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setFirstButtonText(String text) {
            this.firstText = text;
            return this;
        }

        public Builder setSecondButtonText(String text) {
            this.secondText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }

        public ThreeLayerDialog build() {
            return new ThreeLayerDialog(this);
        }
    }

    private ThreeLayerDialog(final Builder builder) {
        super(builder.context, R.style.DlgTheme);
        setContentView(R.layout.dlg_common);
        ((TextView) findViewById(R.id.dlg_title)).setText(builder.title);
        ((TextView) findViewById(R.id.dlg_content)).setText(builder.description);
        findViewById(R.id.dlg_confirm).setVisibility(View.GONE);

        LinearLayout list = findViewById(R.id.dlg_list);
        // The row is inflated with the list as parent but not attached, so it gets the list's
        // layout params; addView then attaches it after whatever dlg_list already holds.
        TextView first = (TextView) getLayoutInflater().inflate(R.layout.dlg_item, list, false);
        first.setText(builder.firstText);
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the listener is looked up on the builder
                // at tap time, so setListener must have been called before a choice is pressed.
                dismiss();
                builder.listener.onFirstClick();
            }
        });
        list.addView(first);
        TextView second = (TextView) getLayoutInflater().inflate(R.layout.dlg_item, list, false);
        second.setText(builder.secondText);
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                builder.listener.onSecondClick();
            }
        });
        list.addView(second);

        TextView cancel = findViewById(R.id.dlg_cancel);
        // Example: if setCancelText is never called, cancelText stays null and the button reads
        // R.string.cancel. An empty string set explicitly is kept, since only null falls back.
        cancel.setText(builder.cancelText != null ? builder.cancelText : getContext().getString(R.string.cancel));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
