/*
 * Sets a BaseDialogFragment's bus and injector fields to the instances that the given Toothpick
 * scope returns for Bus and Injector.
 */
package coop.nisc.android.core.ui.dialog;

import com.squareup.otto.Bus;

import coop.nisc.android.core.dependencyinjection.provider.Injector;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class BaseDialogFragment$$MemberInjector implements MemberInjector<BaseDialogFragment> {
  @Override public void inject(BaseDialogFragment target, Scope scope) {
    target.bus = scope.getInstance(Bus.class);
    target.injector = scope.getInstance(Injector.class);
  }
}
