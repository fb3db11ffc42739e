/*
 * Typed access to the track_communications_issues_list layout, whose root is itself the
 * RecyclerView, so getRoot and recyclerView return the same view. inflate builds the layout and
 * can add it to the parent.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import coop.nisc.android.core.R;

/** Binding for track_communications_issues_list: one page of issues. */
public final class TrackCommunicationsIssuesListBinding implements ViewBinding {
  @NonNull
  public final RecyclerView recyclerView;

  private TrackCommunicationsIssuesListBinding(@NonNull RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RecyclerView getRoot() {
    return recyclerView;
  }

  @NonNull
  public static TrackCommunicationsIssuesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.track_communications_issues_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast requires the layout's root to be a RecyclerView; any other root type throws
    // ClassCastException here.
    return new TrackCommunicationsIssuesListBinding((RecyclerView) root);
  }
}
