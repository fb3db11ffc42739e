package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/** A switch that tells one listener when it is flipped. */
public class CustomSwitch extends SwitchCompat {
    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final CustomSwitchListener listener) {
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged();
            }
        });
    }

    public interface CustomSwitchListener {
        void onCheckedChanged();
    }
}
