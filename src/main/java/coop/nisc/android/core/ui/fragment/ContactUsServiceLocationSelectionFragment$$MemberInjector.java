/*
 * Fills the fragment's injected fields from a Toothpick scope: the coop configuration and the
 * in-memory outage cache.
 */
package coop.nisc.android.core.ui.fragment;

import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.server.cache.OutagesInMemCache;
import coop.nisc.android.core.ui.dialog.BaseDialogFragment$$MemberInjector;

import toothpick.MemberInjector;
import toothpick.Scope;

public final class ContactUsServiceLocationSelectionFragment$$MemberInjector implements MemberInjector<ContactUsServiceLocationSelectionFragment> {

  private MemberInjector superMemberInjector = new BaseDialogFragment$$MemberInjector();

  @Override
  public void inject(ContactUsServiceLocationSelectionFragment target, Scope scope) {
    // Superclass fields are filled first, and both steps read from the same scope.
    this.superMemberInjector.inject(target, scope);
    target.coopConfiguration = scope.getInstance(CoopConfiguration.class);
    target.outageCache = scope.getInstance(OutagesInMemCache.class);
  }
}
