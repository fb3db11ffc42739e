package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/** A labelled switch that tells its listener whenever it is turned on or off. */
public class CustomSwitch extends Switch {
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
