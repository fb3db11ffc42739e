/*
 * Fills usageFetchManager from the scope. It then passes target and scope to a BaseActivity
 * injector, one per instance, for the inherited fields.
 */
package coop.nisc.android.core.ui.activity;

import coop.nisc.android.core.pojo.utility.UsageFetchManager;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the usage screen's fields, then BaseActivity's. */
public final class UsageHomeActivity$$MemberInjector implements MemberInjector<UsageHomeActivity> {
  private final MemberInjector<BaseActivity> superMemberInjector = new BaseActivity$$MemberInjector();

  @Override public void inject(UsageHomeActivity target, Scope scope) {
    target.usageFetchManager = scope.getInstance(UsageFetchManager.class);
    superMemberInjector.inject(target, scope);
  }
}
