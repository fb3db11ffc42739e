package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/** A switch that tells its one listener about every change of its state, by the member or by code. */
public class CustomSwitch extends SwitchCompat {
    public interface CustomSwitchListener {
        void onCheckedChanged();
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CustomSwitchListener listener) {
        setOnCheckedChangeListener(listener == null ? null : (button, checked) -> listener.onCheckedChanged());
    }
}
