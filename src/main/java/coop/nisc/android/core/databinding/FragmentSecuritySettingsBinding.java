/*
 * View binding for the security settings screen. inflate builds the layout, and the constructor
 * looks up each settings row, its divider, the fingerprint label and the two switches once. The
 * fragment can then show, hide or wire them through fields. Each row and its divider are separate
 * fields, so their visibility is set independently.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ui.widget.CustomSwitch;

/** Binding for fragment_security_settings: the credential rows and the sign-in switches. */
public final class FragmentSecuritySettingsBinding implements ViewBinding {
  @NonNull
  private final View rootView;
  @NonNull
  public final TextView hintQuestion;
  @NonNull
  public final View hintQuestionDivider;
  /**
   * Rows typed as plain View offer only View methods. Reaching a widget inside a row needs a
   * further lookup on that row.
   */
  @NonNull
  public final View changePassword;
  @NonNull
  public final View changePasswordDivider;
  @NonNull
  public final View changeEmail;
  @NonNull
  public final View changeEmailDivider;
  @NonNull
  public final View manageTwoFactorAuth;
  @NonNull
  public final View manageTwoFactorDiv;
  @NonNull
  public final View fingerprintContainer;
  @NonNull
  public final View fingerprintContainerDivider;
  @NonNull
  public final TextView fingerprintLogin;
  @NonNull
  public final CustomSwitch fingerprintLoginSwitch;
  @NonNull
  public final CustomSwitch autoSignOutSwitch;

  private FragmentSecuritySettingsBinding(@NonNull View rootView) {
    this.rootView = rootView;
    // Thirteen lookups run here, once per binding, each searching the whole tree under rootView. A
    // missing id leaves its field null.
    this.hintQuestion = rootView.findViewById(R.id.hint_question);
    this.hintQuestionDivider = rootView.findViewById(R.id.hint_question_divider);
    this.changePassword = rootView.findViewById(R.id.change_password);
    this.changePasswordDivider = rootView.findViewById(R.id.change_password_divider);
    this.changeEmail = rootView.findViewById(R.id.change_email);
    this.changeEmailDivider = rootView.findViewById(R.id.change_email_divider);
    this.manageTwoFactorAuth = rootView.findViewById(R.id.manage_two_factor_auth);
    this.manageTwoFactorDiv = rootView.findViewById(R.id.manage_two_factor_div);
    this.fingerprintContainer = rootView.findViewById(R.id.fingerprint_container);
    this.fingerprintContainerDivider = rootView.findViewById(R.id.fingerprint_container_divider);
    this.fingerprintLogin = rootView.findViewById(R.id.fingerprint_login);
    // findViewById casts to the field's type on assignment. The id must name a CustomSwitch in the
    // layout, or this line throws ClassCastException.
    this.fingerprintLoginSwitch = rootView.findViewById(R.id.fingerprint_login_switch);
    this.autoSignOutSwitch = rootView.findViewById(R.id.auto_sign_out_switch);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSecuritySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true the inflater returns parent, so the lookups and getRoot use parent
    // instead of the layout's own root.
    return new FragmentSecuritySettingsBinding(inflater.inflate(R.layout.fragment_security_settings, parent, attachToParent));
  }
}
