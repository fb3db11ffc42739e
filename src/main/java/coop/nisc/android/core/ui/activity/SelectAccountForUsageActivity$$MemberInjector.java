/*
 * Toothpick member injector: fills SelectAccountForUsageActivity's fetch manager and both interval
 * reading providers from the given scope. It then passes the same target and scope to
 * BaseActivity's injector, so the inherited fields are filled as well.
 */
package coop.nisc.android.core.ui.activity;

import coop.nisc.android.core.pojo.utility.UsageFetchManager;
import coop.nisc.android.core.server.provider.DefaultDatabaseIntervalReadingProvider;
import coop.nisc.android.core.server.provider.OldDefaultDatabaseIntervalReadingProvider;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the location picker's fields, then BaseActivity's. */
public final class SelectAccountForUsageActivity$$MemberInjector implements MemberInjector<SelectAccountForUsageActivity> {
  /**
   * One BaseActivity injector is made per instance and reused for every inject call.
   */
  private final MemberInjector<BaseActivity> superMemberInjector = new BaseActivity$$MemberInjector();

  @Override public void inject(SelectAccountForUsageActivity target, Scope scope) {
    target.usageFetchManager = scope.getInstance(UsageFetchManager.class);
    target.intervalReadingProvider = scope.getInstance(DefaultDatabaseIntervalReadingProvider.class);
    target.oldIntervalReadingProvider = scope.getInstance(OldDefaultDatabaseIntervalReadingProvider.class);
    superMemberInjector.inject(target, scope);
  }
}
