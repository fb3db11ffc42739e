/*
 * Binds the settings resource, whose root is a ScrollView, to typed fields for each settings row,
 * divider, input and container it holds. inflate builds the view tree from that layout and hands
 * its root to bind. bind looks up every required child by id under that root and stops at the
 * first one that is absent; otherwise it passes them all in one call to the private constructor.
 * Instances exist only through bind, so every public field refers to a view that was present when
 * the binding was made.
 */
package coop.nisc.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import coop.nisc.android.core.R;
import coop.nisc.android.core.ui.widget.CustomSwitch;
import coop.nisc.android.core.ui.widget.FloatingEditText;

public final class SettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot(); it is the ScrollView at the top of the
   * layout, not a child.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView aboutNisc;

  /**
   * Divider fields are typed as plain View, so the layout may use any view class for them without
   * a cast failure in bind.
   */
  @NonNull
  public final View aboutNiscDivider;

  @NonNull
  public final TextView acknowledgements;

  @NonNull
  public final RelativeLayout autoSignOutContainer;

  @NonNull
  public final View autoSignOutDivider;

  @NonNull
  public final CustomSwitch autoSignOutSwitch;

  @NonNull
  public final TextView clearCache;

  @NonNull
  public final View contactInformationDivider;

  @NonNull
  public final TextView contactMethods;

  @NonNull
  public final EditText email;

  @NonNull
  public final FloatingEditText identity;

  @NonNull
  public final TextView manageNotifications;

  @NonNull
  public final View manageNotificationsDivider;

  @NonNull
  public final View meterDescriptionDivider;

  @NonNull
  public final TextView meterDescriptions;

  @NonNull
  public final TextView paperlessBilling;

  @NonNull
  public final View paperlessBillingDivider;

  @NonNull
  public final TextView privacyPolicy;

  @NonNull
  public final LinearLayout providerGroupContainer;

  @NonNull
  public final LinearLayout providersContainer;

  @NonNull
  public final TextView registeredAccounts;

  @NonNull
  public final View registeredAccountsDivider;

  @NonNull
  public final TextView security;

  @NonNull
  public final View securityDivider;

  @NonNull
  public final EditText serviceProvider;

  @NonNull
  public final TextView serviceProviderLbl;

  @NonNull
  public final TextView signOut;

  @NonNull
  public final TextView storedPaymentAccounts;

  @NonNull
  public final View storedPaymentDivider;

  @NonNull
  public final TextView updateAddress;

  @NonNull
  public final View updateAddressDivider;

  @NonNull
  public final TextView versionText;

  /**
   * Arguments are positional and several share a type (TextView, View), so the call in bind must
   * list them in exactly this order. Swapping two TextViews would still compile and would silently
   * wire the wrong views to the fields.
   */
  private SettingsBinding(@NonNull ScrollView rootView, @NonNull TextView aboutNisc,
      @NonNull View aboutNiscDivider, @NonNull TextView acknowledgements,
      @NonNull RelativeLayout autoSignOutContainer, @NonNull View autoSignOutDivider,
      @NonNull CustomSwitch autoSignOutSwitch, @NonNull TextView clearCache,
      @NonNull View contactInformationDivider, @NonNull TextView contactMethods,
      @NonNull EditText email, @NonNull FloatingEditText identity,
      @NonNull TextView manageNotifications, @NonNull View manageNotificationsDivider,
      @NonNull View meterDescriptionDivider, @NonNull TextView meterDescriptions,
      @NonNull TextView paperlessBilling, @NonNull View paperlessBillingDivider,
      @NonNull TextView privacyPolicy, @NonNull LinearLayout providerGroupContainer,
      @NonNull LinearLayout providersContainer, @NonNull TextView registeredAccounts,
      @NonNull View registeredAccountsDivider, @NonNull TextView security,
      @NonNull View securityDivider, @NonNull EditText serviceProvider,
      @NonNull TextView serviceProviderLbl, @NonNull TextView signOut,
      @NonNull TextView storedPaymentAccounts, @NonNull View storedPaymentDivider,
      @NonNull TextView updateAddress, @NonNull View updateAddressDivider,
      @NonNull TextView versionText) {
    // Plain assignments with no validation, because bind has already null-checked every argument.
    this.rootView = rootView;
    this.aboutNisc = aboutNisc;
    this.aboutNiscDivider = aboutNiscDivider;
    this.acknowledgements = acknowledgements;
    this.autoSignOutContainer = autoSignOutContainer;
    this.autoSignOutDivider = autoSignOutDivider;
    this.autoSignOutSwitch = autoSignOutSwitch;
    this.clearCache = clearCache;
    this.contactInformationDivider = contactInformationDivider;
    this.contactMethods = contactMethods;
    this.email = email;
    this.identity = identity;
    this.manageNotifications = manageNotifications;
    this.manageNotificationsDivider = manageNotificationsDivider;
    this.meterDescriptionDivider = meterDescriptionDivider;
    this.meterDescriptions = meterDescriptions;
    this.paperlessBilling = paperlessBilling;
    this.paperlessBillingDivider = paperlessBillingDivider;
    this.privacyPolicy = privacyPolicy;
    this.providerGroupContainer = providerGroupContainer;
    this.providersContainer = providersContainer;
    this.registeredAccounts = registeredAccounts;
    this.registeredAccountsDivider = registeredAccountsDivider;
    this.security = security;
    this.securityDivider = securityDivider;
    this.serviceProvider = serviceProvider;
    this.serviceProviderLbl = serviceProviderLbl;
    this.signOut = signOut;
    this.storedPaymentAccounts = storedPaymentAccounts;
    this.storedPaymentDivider = storedPaymentDivider;
    this.updateAddress = updateAddress;
    this.updateAddressDivider = updateAddressDivider;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView root, which is the view to place in a window or container, not any of
    // the child fields.
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout params from the resource are dropped and the
    // caller must attach the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here: the parent, when given, only shapes the root's layout params.
    // Attaching is a separate addView call, which fails when attachToParent is true and parent is
    // null.
    View root = inflater.inflate(R.layout.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view, but it must be the root of this layout; binding a child or another layout's
   * root ends in a missing-id exception or a cast failure.
   */
  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in alphabetical order of id name, so when several views are missing the
      // exception names the alphabetically first one, for example acknowledgements before
      // version_text.
      id = R.id.about_nisc;
      // findChildViewById is generic, so its result is cast to TextView on assignment; a view with
      // this id but an unrelated class throws ClassCastException instead of being reported as
      // missing.
      TextView aboutNisc = ViewBindings.findChildViewById(rootView, id);
      if (aboutNisc == null) {
        break missingId;
      }

      id = R.id.about_nisc_divider;
      View aboutNiscDivider = ViewBindings.findChildViewById(rootView, id);
      if (aboutNiscDivider == null) {
        break missingId;
      }

      id = R.id.acknowledgements;
      TextView acknowledgements = ViewBindings.findChildViewById(rootView, id);
      if (acknowledgements == null) {
        break missingId;
      }

      id = R.id.auto_sign_out_container;
      // The container and the auto sign-out switch are independent lookups from the root, so each
      // is required on its own.
      RelativeLayout autoSignOutContainer = ViewBindings.findChildViewById(rootView, id);
      if (autoSignOutContainer == null) {
        break missingId;
      }

      id = R.id.auto_sign_out_divider;
      View autoSignOutDivider = ViewBindings.findChildViewById(rootView, id);
      if (autoSignOutDivider == null) {
        break missingId;
      }

      id = R.id.auto_sign_out_switch;
      CustomSwitch autoSignOutSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoSignOutSwitch == null) {
        break missingId;
      }

      id = R.id.clear_cache;
      TextView clearCache = ViewBindings.findChildViewById(rootView, id);
      if (clearCache == null) {
        break missingId;
      }

      id = R.id.contact_information_divider;
      View contactInformationDivider = ViewBindings.findChildViewById(rootView, id);
      if (contactInformationDivider == null) {
        break missingId;
      }

      id = R.id.contact_methods;
      TextView contactMethods = ViewBindings.findChildViewById(rootView, id);
      if (contactMethods == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.identity;
      // Assigned to FloatingEditText from the app's widget package, so the layout element with
      // this id must be that class or extend it, unlike email and serviceProvider, which accept
      // any EditText.
      FloatingEditText identity = ViewBindings.findChildViewById(rootView, id);
      if (identity == null) {
        break missingId;
      }

      id = R.id.manage_notifications;
      // Each row text and its divider are separate required lookups, so removing either one from
      // the layout makes bind throw.
      TextView manageNotifications = ViewBindings.findChildViewById(rootView, id);
      if (manageNotifications == null) {
        break missingId;
      }

      id = R.id.manage_notifications_divider;
      View manageNotificationsDivider = ViewBindings.findChildViewById(rootView, id);
      if (manageNotificationsDivider == null) {
        break missingId;
      }

      id = R.id.meter_description_divider;
      View meterDescriptionDivider = ViewBindings.findChildViewById(rootView, id);
      if (meterDescriptionDivider == null) {
        break missingId;
      }

      id = R.id.meter_descriptions;
      TextView meterDescriptions = ViewBindings.findChildViewById(rootView, id);
      if (meterDescriptions == null) {
        break missingId;
      }

      id = R.id.paperless_billing;
      // A found view is held only in a local until the return, so an early break discards every
      // view already found.
      TextView paperlessBilling = ViewBindings.findChildViewById(rootView, id);
      if (paperlessBilling == null) {
        break missingId;
      }

      id = R.id.paperless_billing_divider;
      View paperlessBillingDivider = ViewBindings.findChildViewById(rootView, id);
      if (paperlessBillingDivider == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      TextView privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.provider_group_container;
      // Both provider containers are required LinearLayouts; bind fails if either id is absent or
      // its element is another layout class.
      LinearLayout providerGroupContainer = ViewBindings.findChildViewById(rootView, id);
      if (providerGroupContainer == null) {
        break missingId;
      }

      id = R.id.providers_container;
      LinearLayout providersContainer = ViewBindings.findChildViewById(rootView, id);
      if (providersContainer == null) {
        break missingId;
      }

      id = R.id.registered_accounts;
      TextView registeredAccounts = ViewBindings.findChildViewById(rootView, id);
      if (registeredAccounts == null) {
        break missingId;
      }

      id = R.id.registered_accounts_divider;
      View registeredAccountsDivider = ViewBindings.findChildViewById(rootView, id);
      if (registeredAccountsDivider == null) {
        break missingId;
      }

      id = R.id.security;
      TextView security = ViewBindings.findChildViewById(rootView, id);
      if (security == null) {
        break missingId;
      }

      id = R.id.security_divider;
      View securityDivider = ViewBindings.findChildViewById(rootView, id);
      if (securityDivider == null) {
        break missingId;
      }

      id = R.id.service_provider;
      EditText serviceProvider = ViewBindings.findChildViewById(rootView, id);
      if (serviceProvider == null) {
        break missingId;
      }

      id = R.id.service_provider_lbl;
      TextView serviceProviderLbl = ViewBindings.findChildViewById(rootView, id);
      if (serviceProviderLbl == null) {
        break missingId;
      }

      id = R.id.sign_out;
      TextView signOut = ViewBindings.findChildViewById(rootView, id);
      if (signOut == null) {
        break missingId;
      }

      id = R.id.stored_payment_accounts;
      TextView storedPaymentAccounts = ViewBindings.findChildViewById(rootView, id);
      if (storedPaymentAccounts == null) {
        break missingId;
      }

      id = R.id.stored_payment_divider;
      View storedPaymentDivider = ViewBindings.findChildViewById(rootView, id);
      if (storedPaymentDivider == null) {
        break missingId;
      }

      id = R.id.update_address;
      TextView updateAddress = ViewBindings.findChildViewById(rootView, id);
      if (updateAddress == null) {
        break missingId;
      }

      id = R.id.update_address_divider;
      View updateAddressDivider = ViewBindings.findChildViewById(rootView, id);
      if (updateAddressDivider == null) {
        break missingId;
      }

      // Last lookup: reaching the return below means every id above resolved to a view of its
      // declared type.
      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The root is not searched for, only cast, so a layout whose top element is not a ScrollView
      // throws ClassCastException here after all child lookups succeed.
      return new SettingsBinding((ScrollView) rootView, aboutNisc, aboutNiscDivider, acknowledgements,
          autoSignOutContainer, autoSignOutDivider, autoSignOutSwitch, clearCache,
          contactInformationDivider, contactMethods, email, identity, manageNotifications,
          manageNotificationsDivider, meterDescriptionDivider, meterDescriptions,
          paperlessBilling, paperlessBillingDivider, privacyPolicy, providerGroupContainer,
          providersContainer, registeredAccounts, registeredAccountsDivider, security,
          securityDivider, serviceProvider, serviceProviderLbl, signOut, storedPaymentAccounts,
          storedPaymentDivider, updateAddress, updateAddressDivider, versionText);
    }
    // Example: if every lookup through sign_out succeeds and stored_payment_accounts is missing,
    // id holds stored_payment_accounts and the message ends with the full resource name that
    // getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so code that handles a missing layout view must catch that
    // type; the message is the only place the id appears.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
