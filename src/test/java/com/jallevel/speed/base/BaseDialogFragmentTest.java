/*
 * Shows a BaseDialogFragment subclass in a Robolectric FragmentActivity. Through the dialog's
 * views, it checks how the base class uses the fields set in init() and the view from
 * getCustomView(). Idling the main looper after show and after the click lets the fragment
 * transaction and the dialog changes run before the assertions.
 */
package com.jallevel.speed.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallevel.speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    /** A dialog that sets its confirm button in init() and brings its own content view. */
    public static class AskDialog extends BaseDialogFragment {
        /**
         * Counts confirm taps; the test reads it after the click.
         */
        int confirmed;

        @Override
        public void init() {
            // Only the confirm text and listener are set, and the test expects exactly this to
            // leave the cancel button GONE and the confirm button visible.
            measureText = "好的";
            measureListener = new OnButtonClickListener() {
                @Override
                public boolean onClick(BaseDialogFragment dialog, View v) {
                    confirmed++;
                    // The listener returns false, and the test still asserts that the dialog is
                    // closed after the tap.
                    return false;
                }
            };
        }

        @Override
        public View getCustomView() {
            TextView text = new TextView(getActivity());
            text.setText("确定吗？");
            return text;
        }

        @Override
        public void initView() {
        }

        @Override
        public void initData() {
        }
    }

    @Test
    public void confirmButtonAndCustomViewShowAndTheConfirmCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AskDialog ask = new AskDialog();
        ask.show(activity.getSupportFragmentManager(), "ask");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ask.getDialog();
        Button measure = dialog.findViewById(R.id.btn_base_dialog_measure);
        assertEquals(View.VISIBLE, measure.getVisibility());
        assertEquals("好的", measure.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_base_dialog_cancel).getVisibility());
        assertEquals("确定吗？", ((TextView) ask.getContentView()).getText().toString());
        // The custom view must be added directly to layout_root, not wrapped in another container.
        assertSame(dialog.findViewById(R.id.layout_root), ask.getContentView().getParent());

        measure.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ask.confirmed);
        assertFalse(dialog.isShowing());
    }
}
