package coop.nisc.android.core.ui.fragment;

import toothpick.MemberInjector;
import toothpick.Scope;

/** HomeDashboardFragment has no @Inject fields of its own: sets BaseFragment's (Toothpick finds it by name). */
public final class HomeDashboardFragment$$MemberInjector implements MemberInjector<HomeDashboardFragment> {
  private final MemberInjector<BaseFragment> superMemberInjector = new BaseFragment$$MemberInjector();

  @Override public void inject(HomeDashboardFragment target, Scope scope) {
    superMemberInjector.inject(target, scope);
  }
}
