/*
 * View binding for the authenticator-app step of two-factor setup that holds nothing but the root.
 * Child views must be found from getRoot.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import coop.nisc.android.core.R;

/** Binding for fragment_add_two_factor_otp: the authenticator-app form. */
public final class FragmentAddTwoFactorOtpBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentAddTwoFactorOtpBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddTwoFactorOtpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // A null parent with attachToParent false yields a detached view, and the layout parameters on
    // the XML root are then not applied.
    return new FragmentAddTwoFactorOtpBinding(inflater.inflate(R.layout.fragment_add_two_factor_otp, parent, attachToParent));
  }
}
