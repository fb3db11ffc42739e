/*
 * View binding for the two-factor setup screen that keeps only the inflated root view. Callers
 * reach inner views through getRoot.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import coop.nisc.android.core.R;

/** Binding for fragment_add_two_factor_auth: the two-factor tabs and their pages. */
public final class FragmentAddTwoFactorAuthBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private FragmentAddTwoFactorAuthBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddTwoFactorAuthBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true the inflater returns parent, so getRoot yields the parent rather
    // than the layout's own root.
    return new FragmentAddTwoFactorAuthBinding(inflater.inflate(R.layout.fragment_add_two_factor_auth, parent, attachToParent));
  }
}
