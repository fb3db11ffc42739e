/*
 * Fills a ChangePasswordWhileLoggedOutActivity's injected fields from a Toothpick scope, each with
 * the scope's instance of its type, and then passes the same target and scope to BaseActivity's
 * injector.
 */
package coop.nisc.android.core.ui.activity;

import coop.nisc.android.core.model.modelcontroller.NetMeterModelController;
import coop.nisc.android.core.pojo.userprofile.UserProfileManager;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets ChangePasswordWhileLoggedOutActivity's @Inject fields, then BaseActivity's (Toothpick finds it by name). */
public final class ChangePasswordWhileLoggedOutActivity$$MemberInjector implements MemberInjector<ChangePasswordWhileLoggedOutActivity> {
  private final MemberInjector<BaseActivity> superMemberInjector = new BaseActivity$$MemberInjector();

  @Override public void inject(ChangePasswordWhileLoggedOutActivity target, Scope scope) {
    target.configurationManager = scope.getInstance(ConfigurationManager.class);
    target.userProfileManager = scope.getInstance(UserProfileManager.class);
    target.netMeterModelController = scope.getInstance(NetMeterModelController.class);
    // Base fields are filled after this class's three, the reverse of the order
    // GeneralInquiryActivity's injector uses.
    superMemberInjector.inject(target, scope);
  }
}
