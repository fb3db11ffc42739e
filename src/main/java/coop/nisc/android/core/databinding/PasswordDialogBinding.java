/*
 * Binds the password_dialog resource to typed fields: inflate builds the tree from that layout,
 * bind finds the password input and its text view by id, and the private constructor stores them
 * with the LinearLayout root.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import coop.nisc.android.core.R;

public final class PasswordDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText registrationPassword;

  @NonNull
  public final TextView registrationPasswordText;

  private PasswordDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText registrationPassword, @NonNull TextView registrationPasswordText) {
    this.rootView = rootView;
    this.registrationPassword = registrationPassword;
    this.registrationPasswordText = registrationPasswordText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's own layout params from the resource are not applied
    // and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.registration_password;
      // The lookup result is cast to EditText on assignment, so a view with this id but another
      // class throws ClassCastException instead of counting as missing.
      EditText registrationPassword = ViewBindings.findChildViewById(rootView, id);
      if (registrationPassword == null) {
        break missingId;
      }

      id = R.id.registration_password_text;
      TextView registrationPasswordText = ViewBindings.findChildViewById(rootView, id);
      if (registrationPasswordText == null) {
        break missingId;
      }

      // The root gets no null or type check before this cast; a root other than a LinearLayout
      // throws ClassCastException.
      return new PasswordDialogBinding((LinearLayout) rootView, registrationPassword,
          registrationPasswordText);
    }
    // Resolves the numeric id to its resource name so the exception says which view is absent, for
    // example registration_password_text when only the input was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
