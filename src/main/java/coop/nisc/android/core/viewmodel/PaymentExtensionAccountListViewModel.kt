package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.server.provider.BillingProvider

/** The numbers of the user's accounts that may ask for a payment extension. */
class PaymentExtensionAccountListViewModel : ViewModel() {
    val liveEligibleAccounts = MutableLiveData<LoadableResource<List<String>>>()

    fun getEligibleAccounts(email: String) = load(liveEligibleAccounts) {
        SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java).getPaymentExtensionEligibleAccounts(email)
    }
}
