package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.server.provider.BillingProvider

/** The member's payment extensions from the server: loading, then the list or the error. */
class PaymentExtensionsViewModel : ViewModel() {
    val livePaymentExtensions = MutableLiveData<LoadableResource<ArrayList<PaymentExtension>>>()

    /** Loads unless a list is already here and no refresh is asked for. */
    fun getPaymentExtensions(forceRefresh: Boolean) {
        if (!forceRefresh && livePaymentExtensions.value?.status == LoadableResource.Status.SUCCESS) return
        load(livePaymentExtensions) { SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java).paymentExtensions }
    }
}
