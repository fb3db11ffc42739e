/*
 * Typed access to the track_service_request layout: a nested limited-history binding, a text view,
 * the tab strip and the pager. inflate builds the layout, can add it to the parent, and passes the
 * LinearLayout root to the constructor, which finds every view by id.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import coop.nisc.android.core.R;

/** Binding for track_service_request: the limited-history notice, the tabs and pager, and the no-requests text. */
public final class TrackServiceRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LimitedHistoryAlertBinding limitedHistory;

  @NonNull
  public final TextView noIssues;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private TrackServiceRequestBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // The view with id limited_history is handed to LimitedHistoryAlertBinding.bind, so its
    // children are reached through that nested binding rather than through fields here.
    this.limitedHistory = LimitedHistoryAlertBinding.bind(rootView.findViewById(R.id.limited_history));
    this.noIssues = rootView.findViewById(R.id.no_issues);
    this.tabLayout = rootView.findViewById(R.id.tab_layout);
    this.viewPager = rootView.findViewById(R.id.view_pager);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackServiceRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and the view is added below, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.track_service_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new TrackServiceRequestBinding((LinearLayout) root);
  }
}
