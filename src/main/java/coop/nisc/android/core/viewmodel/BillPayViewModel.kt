package coop.nisc.android.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.accounts.AccountRetrievalModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.account.AccountRetrievalResult
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer
import coop.nisc.android.core.pojo.payment.PaymentExtension
import coop.nisc.android.core.server.provider.BillingProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** What the bill-pay screens show: the member's accounts, miscellaneous customers and payment extensions. */
class BillPayViewModel : ViewModel() {
    private val liveBillPayData = MutableLiveData<LoadableResource<BillPayData>>()

    fun getBillPayData(email: String, forceRefresh: Boolean): LiveData<LoadableResource<BillPayData>> {
        liveBillPayData.value = LoadableResource.loading()
        Single.fromCallable {
            val injector = SmartHubToothpick.getInjector()
            val result = injector.getInstance(AccountRetrievalModel::class.java).getAccounts(forceRefresh, false, false, null)
            val billing = injector.getInstance(BillingProvider::class.java)
            BillPayData(result, billing.getMiscellaneousCustomers(email), billing.getPaymentExtensions())
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ liveBillPayData.value = LoadableResource.success(it) }, { liveBillPayData.value = LoadableResource.error(it) })
        return liveBillPayData
    }

    class BillPayData(
        val accountRetrievalResult: AccountRetrievalResult,
        val customers: List<Customer>,
        val extensions: List<PaymentExtension>
    )
}
