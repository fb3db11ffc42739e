/*
 * Fills the event bus and injector fields of a BaseFragment by looking up each type in the
 * Toothpick scope passed to inject.
 */
package coop.nisc.android.core.ui.fragment;

import com.squareup.otto.Bus;

import coop.nisc.android.core.dependencyinjection.provider.Injector;

import toothpick.MemberInjector;
import toothpick.Scope;

/** Generated MemberInjector. Do not modify! */
public final class BaseFragment$$MemberInjector implements MemberInjector<coop.nisc.android.core.ui.fragment.BaseFragment> {
  @Override public void inject(coop.nisc.android.core.ui.fragment.BaseFragment target, Scope scope) {
    // The lookups are cast to the field types, and BaseFragment.onCreate runs this injection
    // before its fields are used.
    target.bus = (Bus) scope.getInstance(Bus.class);
    target.injector = (coop.nisc.android.core.dependencyinjection.provider.Injector) scope.getInstance(coop.nisc.android.core.dependencyinjection.provider.Injector.class);
  }
}
