/*
 * Gives typed access to the views of the track_communications_issues layout, whose root is a
 * LinearLayout. inflate builds the layout, can add it to the parent, and passes the root to the
 * private constructor. The constructor looks up the issue list, the four text views, the tab strip
 * and the pager by id. Callers then read the public fields, and getRoot returns the whole tree.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import coop.nisc.android.core.R;

/** Binding for track_communications_issues. */
public final class TrackCommunicationsIssuesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView communicationIssueList;

  @NonNull
  public final TextView errorLoadingIssues;

  @NonNull
  public final TextView listTitle;

  @NonNull
  public final TextView noIssues;

  @NonNull
  public final TextView resolveServiceAlert;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  private TrackCommunicationsIssuesBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // Each view is found with findViewById anywhere under the root, so it may sit at any depth in
    // the layout.
    this.communicationIssueList = rootView.findViewById(R.id.communication_issue_list);
    this.errorLoadingIssues = rootView.findViewById(R.id.error_loading_issues);
    this.listTitle = rootView.findViewById(R.id.list_title);
    this.noIssues = rootView.findViewById(R.id.no_issues);
    this.resolveServiceAlert = rootView.findViewById(R.id.resolve_service_alert);
    this.tabLayout = rootView.findViewById(R.id.tab_layout);
    this.viewPager = rootView.findViewById(R.id.view_pager);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackCommunicationsIssuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so its layout params apply, and the view is added by hand below, so
    // parent must not be null when attachToParent is true.
    View root = inflater.inflate(R.layout.track_communications_issues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new TrackCommunicationsIssuesBinding((LinearLayout) root);
  }
}
