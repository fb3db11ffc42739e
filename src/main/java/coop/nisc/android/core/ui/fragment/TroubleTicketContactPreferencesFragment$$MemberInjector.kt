/*
 * Generated Toothpick injector for the contact-preferences fragment: it fills the inherited
 * members first and then sets the fragment's PreferenceManager from the scope.
 */
package coop.nisc.android.core.ui.fragment

import coop.nisc.android.core.preference.PreferenceManager
import toothpick.MemberInjector
import toothpick.Scope

// Toothpick resolves member injectors by this generated class name.
class `TroubleTicketContactPreferencesFragment$$MemberInjector` : MemberInjector<TroubleTicketContactPreferencesFragment> {
    private var superMemberInjector: MemberInjector<BaseFragment> = `BaseFragment$$MemberInjector`()

    override fun inject(target: TroubleTicketContactPreferencesFragment, scope: Scope) {
        // Base-class members are injected first, so anything `BaseFragment` gets from the scope is
        // already set when this class's field is assigned.
        superMemberInjector.inject(target, scope)
        target.preferenceManager = scope.getInstance(PreferenceManager::class.java)
    }
}
