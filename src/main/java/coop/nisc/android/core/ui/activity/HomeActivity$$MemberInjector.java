/*
 * Fills a HomeActivity's injected fields from a Toothpick scope, each with the scope's instance of
 * its type, then hands the same target and scope to BaseActivity's injector.
 */
package coop.nisc.android.core.ui.activity;

import android.content.SharedPreferences;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.preference.PreferenceManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets HomeActivity's @Inject fields, then BaseActivity's (Toothpick finds it by name). */
public final class HomeActivity$$MemberInjector implements MemberInjector<HomeActivity> {
  private final MemberInjector<BaseActivity> superMemberInjector = new BaseActivity$$MemberInjector();

  @Override public void inject(HomeActivity target, Scope scope) {
    target.preferences = scope.getInstance(SharedPreferences.class);
    target.serviceProviderContext = scope.getInstance(ServiceProviderContext.class);
    target.preferenceManager = scope.getInstance(PreferenceManager.class);
    // Base fields are filled last, after this class's three.
    superMemberInjector.inject(target, scope);
  }
}
