/*
 * Toothpick calls inject with the fragment and a scope. The usage provider is looked up in that
 * scope first, and then the chained BaseFragment injector fills the inherited fields from the same
 * scope.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.server.provider.UsageProvider;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Sets the fragment's injected fields, then BaseFragment's. */
public final class BidgelyWidgetFragment$$MemberInjector implements MemberInjector<BidgelyWidgetFragment> {
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(BidgelyWidgetFragment target, Scope scope) {
    target.usageProvider = scope.getInstance(UsageProvider.class);
    superMemberInjector.inject(target, scope);
  }
}
