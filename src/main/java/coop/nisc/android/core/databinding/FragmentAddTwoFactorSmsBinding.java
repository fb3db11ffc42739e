/*
 * View binding for the text-message step of two-factor setup. inflate creates the layout, and the
 * binding wraps its root without caching any child.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import coop.nisc.android.core.R;

/** Binding for fragment_add_two_factor_sms: the text-message contact form. */
public final class FragmentAddTwoFactorSmsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentAddTwoFactorSmsBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddTwoFactorSmsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the stored root is parent, not the inflated layout, because that is
    // what the inflater returns in that case.
    return new FragmentAddTwoFactorSmsBinding(inflater.inflate(R.layout.fragment_add_two_factor_sms, parent, attachToParent));
  }
}
