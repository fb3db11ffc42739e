/*
 * A horizontal row of two text views. The left one has a weight of 1, so it takes all spare width.
 * The right one is sized to its text and aligned to the end, so it sits against the right edge.
 * Callers set each side's text separately.
 */
package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list row with a label on the left and a value on the right. */
public class ListButton extends LinearLayout {
    private final TextView left;
    private final TextView right;

    public ListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        left = new TextView(context);
        right = new TextView(context);
        right.setGravity(Gravity.END);
        addView(left, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLeftText(String text) {
        left.setText(text);
    }

    public void setRightText(String text) {
        right.setText(text);
    }
}
