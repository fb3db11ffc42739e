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
import kotlinx.coroutines.Job

/** What the bill-pay screens show: the member's accounts, miscellaneous customers and payment extensions. */
class BillPayViewModel : ViewModel() {

    /** The last load asked for: the next one starts after it, so it reads what a forced load refreshed. */
    private var lastLoad: Job? = null

    /** Each load has its own live data, so an observer added for one load hears only that load. */
    fun getBillPayData(email: String, forceRefresh: Boolean): LiveData<LoadableResource<BillPayData>> {
        val liveBillPayData = MutableLiveData<LoadableResource<BillPayData>>()
        lastLoad = load(liveBillPayData, lastLoad) {
            val injector = SmartHubToothpick.getInjector()
            val result = injector.getInstance(AccountRetrievalModel::class.java).getAccounts(forceRefresh, false, false, null)
            val billing = injector.getInstance(BillingProvider::class.java)
            BillPayData(result, billing.getMiscellaneousCustomers(email), billing.getPaymentExtensions())
        }
        return liveBillPayData
    }

    class BillPayData(
        val accountRetrievalResult: AccountRetrievalResult,
        val customers: List<Customer>,
        val extensions: List<PaymentExtension>
    )
}
