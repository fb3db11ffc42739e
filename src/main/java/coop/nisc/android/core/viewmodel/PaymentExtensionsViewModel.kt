package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.server.provider.BillingProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The payment extensions on the member's accounts. */
class PaymentExtensionsViewModel : ViewModel() {
    val livePaymentExtensions = MutableLiveData<LoadableResource<ArrayList<PaymentExtension>>>()

    /** Fetches them, unless already loaded and no refresh is asked for (then the loaded list is posted again). */
    fun getPaymentExtensions(forceRefresh: Boolean) {
        val loaded = livePaymentExtensions.value
        if (!forceRefresh && loaded?.status == LoadableResource.Status.SUCCESS) {
            livePaymentExtensions.value = loaded
            return
        }
        livePaymentExtensions.value = LoadableResource.loading()
        Single.fromCallable { ArrayList(SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java).getPaymentExtensions()) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ livePaymentExtensions.value = LoadableResource.success(it) }, { livePaymentExtensions.value = LoadableResource.error(it) })
    }
}
