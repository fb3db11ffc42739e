/*
 * View binding for the account recovery and registration screen. inflate builds the layout, and
 * the private constructor looks up the two header texts, the four input fields and the submit
 * button once. Callers then reach these views as fields instead of calling findViewById again.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textfield.TextInputLayout;

import coop.nisc.android.core.R;

/** Binding for fragment_account_recovery_and_registration: the header and the account's fields. */
public final class FragmentAccountRecoveryAndRegistrationBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final TextView providerText;
  @NonNull
  public final TextView versionText;
  @NonNull
  public final TextInputLayout registrationAccountNumber;
  @NonNull
  public final TextInputLayout registrationName;
  @NonNull
  public final TextInputLayout registrationEmail;
  @NonNull
  public final TextInputLayout registrationConfirmEmail;
  @NonNull
  public final Button registrationSubmit;

  private FragmentAccountRecoveryAndRegistrationBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // Each of these seven ids must exist under the root. findViewById returns null for an id it
    // cannot find.
    this.providerText = rootView.findViewById(R.id.provider_text);
    this.versionText = rootView.findViewById(R.id.version_text);
    this.registrationAccountNumber = rootView.findViewById(R.id.registration_account_number);
    this.registrationName = rootView.findViewById(R.id.registration_name);
    this.registrationEmail = rootView.findViewById(R.id.registration_email);
    this.registrationConfirmEmail = rootView.findViewById(R.id.registration_confirm_email);
    this.registrationSubmit = rootView.findViewById(R.id.registration_submit);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountRecoveryAndRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the inflater adds the layout to parent and returns parent itself.
    // Lookups then run under parent, and getRoot returns parent.
    return new FragmentAccountRecoveryAndRegistrationBinding(
        inflater.inflate(R.layout.fragment_account_recovery_and_registration, parent, attachToParent));
  }
}
