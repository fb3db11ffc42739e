/*
 * Measures every row of a ListView's adapter and fixes the list's height to fit them all, so the
 * surrounding scroll container does the scrolling. It must run after the adapter is set; with no
 * adapter nothing changes.
 */
package coop.nisc.android.core.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public final class UtilList {
    private UtilList() {
    }

    /** Sizes a list (placed inside a scrolling parent) to the sum of its rows' own heights. */
    public static void getListViewSizeDifferentItemSize(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // The list's current width is only known after layout; before that it is 0.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row view is built for each position, with no recycled view, so rows of
            // different heights measure correctly.
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers come only between rows. Rows of 40, 60 and 50 px with a 2 px divider give 150 +
        // 2 × 2 = 154; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
