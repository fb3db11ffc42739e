/*
 * View binding for the service request list screen. inflate builds the layout detached and adds it
 * to parent when asked. The binding wraps the LinearLayout root together with its header text and
 * list.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import coop.nisc.android.core.R;

/** Binding for service_requests_list_layout: a header (hidden until asked for) over the list. */
public final class ServiceRequestsListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView serviceRequestHeader;

  @NonNull
  public final ListView serviceRequestList;

  private ServiceRequestsListLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.serviceRequestHeader = rootView.findViewById(R.id.service_request_header);
    this.serviceRequestList = rootView.findViewById(R.id.service_request_list);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceRequestsListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false always returns the layout's own root, so the binding wraps that root
    // even when attaching. A non-null parent still supplies the layout parameters.
    View root = inflater.inflate(R.layout.service_requests_list_layout, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return new ServiceRequestsListLayoutBinding((LinearLayout) root);
  }
}
