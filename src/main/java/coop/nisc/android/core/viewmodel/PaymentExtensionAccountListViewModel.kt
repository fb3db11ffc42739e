package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.server.provider.BillingProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The numbers of the user's accounts that may ask for a payment extension. */
class PaymentExtensionAccountListViewModel : ViewModel() {
    val liveEligibleAccounts = MutableLiveData<LoadableResource<List<String>>>()

    fun getEligibleAccounts(email: String) {
        liveEligibleAccounts.value = LoadableResource.loading()
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                LoadableResource.success(SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java).getPaymentExtensionEligibleAccounts(email))
            } catch (e: Exception) {
                LoadableResource.error<List<String>>(e)
            }
            withContext(Dispatchers.Main) { liveEligibleAccounts.value = result }
        }
    }
}
