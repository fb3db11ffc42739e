package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A container that shows one of its content, empty or progress children at a time. */
public class ContentEmptyProgressView extends FrameLayout {
    public ContentEmptyProgressView(Context context) {
        super(context);
    }

    public ContentEmptyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
