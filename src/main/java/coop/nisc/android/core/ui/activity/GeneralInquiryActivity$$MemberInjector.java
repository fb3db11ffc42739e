/*
 * Fills a GeneralInquiryActivity's injected fields from a Toothpick scope, each with the scope's
 * instance of its type.
 */
package coop.nisc.android.core.ui.activity;

import android.content.SharedPreferences;

import coop.nisc.android.core.model.modelcontroller.TermsAndConditionsModelController;
import coop.nisc.android.core.pojo.userprofile.UserProfileManager;
import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class GeneralInquiryActivity$$MemberInjector implements MemberInjector<GeneralInquiryActivity> {
  /**
   * Injector for BaseActivity's fields, created once along with this one.
   */
  private final MemberInjector<BaseActivity> superMemberInjector = new BaseActivity$$MemberInjector();

  @Override public void inject(GeneralInquiryActivity target, Scope scope) {
    // Here the base class's fields are filled first, before this class's four.
    superMemberInjector.inject(target, scope);
    target.sharedPreferences = scope.getInstance(SharedPreferences.class);
    target.userProfileManager = scope.getInstance(UserProfileManager.class);
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
    target.termsAndConditionsModelController = scope.getInstance(TermsAndConditionsModelController.class);
  }
}
