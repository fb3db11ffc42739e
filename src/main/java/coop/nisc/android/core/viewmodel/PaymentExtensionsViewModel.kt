package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.server.provider.BillingProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The member's payment extensions from the server: loading, then the list or the error. */
class PaymentExtensionsViewModel : ViewModel() {
    val livePaymentExtensions = MutableLiveData<LoadableResource<ArrayList<PaymentExtension>>>()

    /** Loads unless a list is already here and no refresh is asked for. */
    fun getPaymentExtensions(forceRefresh: Boolean) {
        if (!forceRefresh && livePaymentExtensions.value?.status == LoadableResource.Status.SUCCESS) return
        livePaymentExtensions.value = LoadableResource.loading()
        viewModelScope.launch(Dispatchers.IO) {
            val result = try {
                LoadableResource.success(SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java).paymentExtensions)
            } catch (e: Exception) {
                LoadableResource.error<ArrayList<PaymentExtension>>(e)
            }
            withContext(Dispatchers.Main) { livePaymentExtensions.value = result }
        }
    }
}
