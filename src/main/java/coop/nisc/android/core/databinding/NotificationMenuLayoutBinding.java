/*
 * Binds the notification_menu_layout resource to typed fields: inflate builds the tree, bind finds
 * the count text and its holder by id, and the private constructor stores them. The root must be a
 * FrameLayout and is itself the menu holder, so getRoot() and notificationMenuHolder return the
 * same view.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import coop.nisc.android.core.R;

public final class NotificationMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView notificationCount;

  @NonNull
  public final FrameLayout notificationCountHolder;

  /**
   * Always the root view, not a child; the root carries the notification_menu_holder id.
   */
  @NonNull
  public final FrameLayout notificationMenuHolder;

  private NotificationMenuLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull TextView notificationCount, @NonNull FrameLayout notificationCountHolder,
      @NonNull FrameLayout notificationMenuHolder) {
    this.rootView = rootView;
    this.notificationCount = notificationCount;
    this.notificationCountHolder = notificationCountHolder;
    this.notificationMenuHolder = notificationMenuHolder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout params. Attaching happens afterwards through
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.notification_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationMenuLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.notification_count;
      TextView notificationCount = ViewBindings.findChildViewById(rootView, id);
      if (notificationCount == null) {
        break missingId;
      }

      id = R.id.notification_count_holder;
      FrameLayout notificationCountHolder = ViewBindings.findChildViewById(rootView, id);
      if (notificationCountHolder == null) {
        break missingId;
      }

      // Taken from the root instead of looked up, so only the two children above can be reported
      // missing; a root of another class fails this cast.
      FrameLayout notificationMenuHolder = (FrameLayout) rootView;

      return new NotificationMenuLayoutBinding((FrameLayout) rootView, notificationCount,
          notificationCountHolder, notificationMenuHolder);
    }
    // Example: with notification_count present but notification_count_holder absent, id holds the
    // holder's id and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
