package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A radio button built in code or from layouts. */
public class CustomRadioButton extends RadioButton {
    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
