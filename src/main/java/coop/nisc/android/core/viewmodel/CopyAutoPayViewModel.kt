package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.payment.NiscEAcct
import coop.nisc.android.core.server.provider.BillingProvider

/** Copies an auto-pay method to other accounts, or cancels auto-pay on them: loading, then the count changed or the error. */
class CopyAutoPayViewModel : ViewModel() {
    val liveCopyValue = MutableLiveData<LoadableResource<Int>>()

    fun copyAutoPayMethod(sourceGatewayRecordId: String?, cancel: Boolean, targets: List<NiscEAcct>) = load(liveCopyValue) {
        SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java).copyAutoPayMethod(sourceGatewayRecordId, cancel, targets)
    }
}
