/*
 * Binds one layout resource to typed view fields: the inflate methods build the view tree and pass
 * its root to bind, which looks up each required child by id and hands them all to the private
 * constructor. The root must be a ContentEmptyProgressView and also serves as the loading
 * indicator, so getRoot() and the loading-indicator field return the same object. If a required
 * child is missing, bind throws before any instance exists, so callers never get a partly filled
 * binding.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ui.widget.ContentEmptyProgressView;

public final class HomeBidgelyLayoutBinding implements ViewBinding {
  @NonNull
  private final ContentEmptyProgressView rootView;

  @NonNull
  public final ImageView bidgelyInfoIcon;

  /**
   * Same object as rootView: the root view itself carries this id, so bind does no child lookup
   * for it.
   */
  @NonNull
  public final ContentEmptyProgressView bidgelyLoadingIndicator;

  @NonNull
  public final ImageView bidgelySettingsIcon;

  @NonNull
  public final FrameLayout bidgelyWidgetContainer;

  @NonNull
  public final WebView homeEnergyBreakdown;

  private HomeBidgelyLayoutBinding(@NonNull ContentEmptyProgressView rootView,
      @NonNull ImageView bidgelyInfoIcon, @NonNull ContentEmptyProgressView bidgelyLoadingIndicator,
      @NonNull ImageView bidgelySettingsIcon, @NonNull FrameLayout bidgelyWidgetContainer,
      @NonNull WebView homeEnergyBreakdown) {
    this.rootView = rootView;
    this.bidgelyInfoIcon = bidgelyInfoIcon;
    this.bidgelyLoadingIndicator = bidgelyLoadingIndicator;
    this.bidgelySettingsIcon = bidgelySettingsIcon;
    this.bidgelyWidgetContainer = bidgelyWidgetContainer;
    this.homeEnergyBreakdown = homeEnergyBreakdown;
  }

  @Override
  @NonNull
  public ContentEmptyProgressView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBidgelyLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout params from the resource are not applied and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBidgelyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the parent, when given, only supplies layout params for
    // the root. When attachToParent is true, parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.home_bidgely_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBidgelyLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bidgely_info_icon;
      ImageView bidgelyInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (bidgelyInfoIcon == null) {
        break missingId;
      }

      // There is no lookup or null check here because the root is the loading indicator; the cast
      // throws ClassCastException if the layout root is some other type.
      ContentEmptyProgressView bidgelyLoadingIndicator = (ContentEmptyProgressView) rootView;

      id = R.id.bidgely_settings_icon;
      ImageView bidgelySettingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (bidgelySettingsIcon == null) {
        break missingId;
      }

      id = R.id.bidgely_widget_container;
      FrameLayout bidgelyWidgetContainer = ViewBindings.findChildViewById(rootView, id);
      if (bidgelyWidgetContainer == null) {
        break missingId;
      }

      id = R.id.home_energy_breakdown;
      WebView homeEnergyBreakdown = ViewBindings.findChildViewById(rootView, id);
      if (homeEnergyBreakdown == null) {
        break missingId;
      }

      return new HomeBidgelyLayoutBinding((ContentEmptyProgressView) rootView, bidgelyInfoIcon,
          bidgelyLoadingIndicator, bidgelySettingsIcon, bidgelyWidgetContainer,
          homeEnergyBreakdown);
    }
    // Example: if both icons are found but the widget container is absent, id still holds the
    // container's id. The message names that resource, and the web view is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
