/*
 * Binds the power_outage_object resource. inflate builds the tree, and bind finds a comment text
 * view and five included sub-layouts by id. Each sub-layout is wrapped in its own
 * TrackIssueItemBinding before everything goes to the private constructor. Callers reach the inner
 * views of each sub-layout through that nested binding, not through fields here. The root must be
 * a LinearLayout.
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
import androidx.viewbinding.ViewBindings;

import coop.nisc.android.core.R;

public final class PowerOutageObjectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the included view with the account id; the other TrackIssueItemBinding
   * fields follow the same pattern for their own ids.
   */
  @NonNull
  public final TrackIssueItemBinding account;

  @NonNull
  public final TextView commentIndicatorMessage;

  @NonNull
  public final TrackIssueItemBinding referenceNumber;

  @NonNull
  public final TrackIssueItemBinding reportDate;

  @NonNull
  public final TrackIssueItemBinding restoreDate;

  @NonNull
  public final TrackIssueItemBinding serviceAddress;

  private PowerOutageObjectBinding(@NonNull LinearLayout rootView,
      @NonNull TrackIssueItemBinding account, @NonNull TextView commentIndicatorMessage,
      @NonNull TrackIssueItemBinding referenceNumber, @NonNull TrackIssueItemBinding reportDate,
      @NonNull TrackIssueItemBinding restoreDate, @NonNull TrackIssueItemBinding serviceAddress) {
    this.rootView = rootView;
    this.account = account;
    this.commentIndicatorMessage = commentIndicatorMessage;
    this.referenceNumber = referenceNumber;
    this.reportDate = reportDate;
    this.restoreDate = restoreDate;
    this.serviceAddress = serviceAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PowerOutageObjectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PowerOutageObjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params; when attachToParent is true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.power_outage_object, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PowerOutageObjectBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id name, so the exception names the alphabetically
      // first missing view.
      id = R.id.account;
      // Found as a plain View because this id marks the top of an included sub-layout; its child
      // views are resolved by the nested bind call below.
      View account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }
      // Wrapped right after its null check, so each sub-layout is bound in the same id order as
      // the lookups, before the next id is tried.
      TrackIssueItemBinding binding_account = TrackIssueItemBinding.bind(account);

      id = R.id.comment_indicator_message;
      TextView commentIndicatorMessage = ViewBindings.findChildViewById(rootView, id);
      if (commentIndicatorMessage == null) {
        break missingId;
      }

      id = R.id.reference_number;
      View referenceNumber = ViewBindings.findChildViewById(rootView, id);
      if (referenceNumber == null) {
        break missingId;
      }
      TrackIssueItemBinding binding_referenceNumber = TrackIssueItemBinding.bind(referenceNumber);

      id = R.id.report_date;
      View reportDate = ViewBindings.findChildViewById(rootView, id);
      if (reportDate == null) {
        break missingId;
      }
      TrackIssueItemBinding binding_reportDate = TrackIssueItemBinding.bind(reportDate);

      id = R.id.restore_date;
      View restoreDate = ViewBindings.findChildViewById(rootView, id);
      if (restoreDate == null) {
        break missingId;
      }
      TrackIssueItemBinding binding_restoreDate = TrackIssueItemBinding.bind(restoreDate);

      id = R.id.service_address;
      View serviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (serviceAddress == null) {
        break missingId;
      }
      TrackIssueItemBinding binding_serviceAddress = TrackIssueItemBinding.bind(serviceAddress);

      // The root itself gets no lookup; the cast fails with ClassCastException if it is not a
      // LinearLayout.
      return new PowerOutageObjectBinding((LinearLayout) rootView, binding_account,
          commentIndicatorMessage, binding_referenceNumber, binding_reportDate,
          binding_restoreDate, binding_serviceAddress);
    }
    // Example: if account and comment_indicator_message are found but reference_number is not, the
    // account sub-layout has already been bound and the message names reference_number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
