/*
 * A text field that asks the keyboard for numeric input with a decimal point.
 */
package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A field for a dollar amount. */
public class CurrencyField extends AppCompatEditText {
    public CurrencyField(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, so it replaces any inputType set in the layout.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
