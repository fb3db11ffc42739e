/*
 * Wraps an already inflated track_issue_item view, a LinearLayout holding a label TextView and a
 * value TextView. bind finds both among the root's children and builds the binding from them, or
 * throws an exception naming the first view it could not find.
 */
package coop.nisc.android.core.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import coop.nisc.android.core.R;

/** Binding for track_issue_item: a label and its value. */
public final class TrackIssueItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView issueItemLabel;

  @NonNull
  public final TextView issueItemValue;

  private TrackIssueItemBinding(@NonNull LinearLayout rootView, @NonNull TextView issueItemLabel,
      @NonNull TextView issueItemValue) {
    this.rootView = rootView;
    this.issueItemLabel = issueItemLabel;
    this.issueItemValue = issueItemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackIssueItemBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so when a lookup fails the message below names that
    // view; a missing label stops the search before the value is tried.
    int id = R.id.issue_item_label;
    TextView issueItemLabel = ViewBindings.findChildViewById(rootView, id);
    if (issueItemLabel != null) {
      id = R.id.issue_item_value;
      TextView issueItemValue = ViewBindings.findChildViewById(rootView, id);
      if (issueItemValue != null) {
        return new TrackIssueItemBinding((LinearLayout) rootView, issueItemLabel, issueItemValue);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
