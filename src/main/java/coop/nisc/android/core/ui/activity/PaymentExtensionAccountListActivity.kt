/*
 * Hosts the payment-extension account list and passes it the accounts and the extensions from the
 * intent extras. Either extra, when missing, becomes an empty list, so the fragment is never given
 * null for them.
 */
package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.ui.fragment.PaymentExtensionAccountListFragment

/** Hosts the payment-extension account list for the accounts (.AccountList) and extensions (.paymentExtensions) it is given. */
class PaymentExtensionAccountListActivity : BaseSinglePaneActivity(R.string.payment_extension_title) {

    override fun onCreatePane(): Fragment = PaymentExtensionAccountListFragment.newInstance(
        intent.getParcelableArrayListExtra<Account>("coop.nisc.android.core.AccountList") ?: arrayListOf(),
        intent.getParcelableArrayListExtra<PaymentExtension>("coop.nisc.android.core.paymentExtensions") ?: arrayListOf())
}
