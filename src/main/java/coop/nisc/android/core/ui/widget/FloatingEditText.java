/*
 * A vertical container that builds one EditText in code and copies the layout's hint and inputType
 * onto it. Callers read and write the text through the wrapper or reach the inner field with
 * getEditText. Enabling or disabling the wrapper passes the same state down to the field.
 */
package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A text field with its label (the layout's android:hint) kept above it. */
public class FloatingEditText extends LinearLayout {
    private final EditText editText;

    public FloatingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context);
        // The attributes are read in array order, so index 0 is the hint and index 1 is the
        // inputType. When inputType is absent, the field keeps its own default.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint, android.R.attr.inputType});
        editText.setHint(a.getText(0));
        editText.setInputType(a.getInt(1, editText.getInputType()));
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }
}
