package coop.nisc.android.core.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import coop.nisc.android.core.R;

/** Shows one of its children at a time: the content (R.id.content_view) or the progress (R.id.progress_view). */
public class ContentEmptyProgressView extends FrameLayout {
    public ContentEmptyProgressView(Context context) {
        super(context);
    }

    public ContentEmptyProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showView(int viewId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child.getId() == viewId ? VISIBLE : GONE);
        }
    }

    public void showProgressView() {
        showView(R.id.progress_view);
    }

    public void showContentView() {
        showView(R.id.content_view);
    }

    /** The id of the child shown, or NO_ID. */
    public int getCurrentViewId() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return getChildAt(i).getId();
            }
        }
        return NO_ID;
    }
}
