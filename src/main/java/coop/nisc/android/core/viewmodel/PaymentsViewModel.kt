/*
 * Runs billing requests for the payments screens on an IO thread and publishes each outcome on the
 * main thread to a LiveData as a loading, success or error resource. Each public method wraps one
 * BillingProvider call in a Single, sets loading when subscribed, then success or error. The
 * combined fetch chains two calls: scheduled payments are fetched first and stored in a field,
 * then payment methods are fetched with a flag that sends the result into a ResultData holding
 * both lists.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.payment.CustomerIdentifierParam
import coop.nisc.android.core.pojo.payment.NiscEAcct
import coop.nisc.android.core.pojo.payment.ScheduledPayment
import coop.nisc.android.core.pojo.payment.ScheduledPaymentGroupRequest
import coop.nisc.android.core.server.provider.BillingProvider
import coop.nisc.android.core.util.UtilCollection
import coop.nisc.android.core.util.UtilPayment
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class PaymentsViewModel : ViewModel() {

    /**
     * Obtained from the injector when the ViewModel is constructed and shared by every request
     * below.
     */
    private val billingProvider =
        SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java)

    /**
     * Each LiveData gets loading when its request is subscribed, then exactly one success or
     * error.
     */
    var livePaymentMethodsData: MutableLiveData<LoadableResource<List<NiscEAcct>>> =
        MutableLiveData()
    var liveScheduledPaymentsData: MutableLiveData<LoadableResource<List<ScheduledPayment>?>> =
        MutableLiveData()
    /**
     * Fed only by the combined flow: loading comes from getScheduledPaymentsAndPaymentMethods and
     * the final value comes from getPaymentMethods with the flag set.
     */
    var liveMethodsAndScheduledData: MutableLiveData<LoadableResource<ResultData>> =
        MutableLiveData()
    var liveCancelScheduledPayment: MutableLiveData<LoadableResource<Boolean?>> = MutableLiveData()
    var liveAddScheduledPayment: MutableLiveData<LoadableResource<Boolean?>> = MutableLiveData()

    // Held between the two requests of getScheduledPaymentsAndPaymentMethods
    private var scheduledPayments: List<ScheduledPayment>? = null

    /**
     * The flag chooses which LiveData receives all three states. When true, success pairs the
     * methods with the scheduledPayments field, so that field must be set first, as the combined
     * flow does. Called directly with true, success uses the last stored list, or null if none was
     * stored.
     */
    fun getPaymentMethods(accounts: List<Account>, returnWithScheduledPayments: Boolean = false) {
        val single = Single.fromCallable { billingProvider.getPaymentMethods(accounts) }
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SingleObserver<List<NiscEAcct>> {
                override fun onSubscribe(d: Disposable) {
                    if (returnWithScheduledPayments)
                        // In the combined flow this is a second loading on the same LiveData,
                        // after the one set by the scheduled-payments request.
                        liveMethodsAndScheduledData.value = LoadableResource.loading()
                    else
                        livePaymentMethodsData.value = LoadableResource.loading()
                }

                override fun onSuccess(data: List<NiscEAcct>) {
                    if (returnWithScheduledPayments)
                        // ResultData consolidates and sorts the stored list in its constructor, so
                        // that work runs here on the main thread.
                        liveMethodsAndScheduledData.value =
                            LoadableResource.success(
                                ResultData(
                                    data,
                                    scheduledPayments
                                )
                            )
                    else
                        livePaymentMethodsData.value = LoadableResource.success(data)
                }

                override fun onError(error: Throwable) {
                    if (returnWithScheduledPayments)
                        liveMethodsAndScheduledData.value = LoadableResource.error(error)
                    else
                        livePaymentMethodsData.value = LoadableResource.error(error)
                }
            })
    }

    /**
     * Standalone fetch that touches neither the scheduledPayments field nor the combined LiveData.
     */
    fun getScheduledPayments(customerIds: Set<CustomerIdentifierParam>) {
        val single = Single.fromCallable { billingProvider.getScheduledPayments(customerIds) }
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SingleObserver<List<ScheduledPayment>> {
                override fun onSubscribe(d: Disposable) {
                    liveScheduledPaymentsData.value = LoadableResource.loading()
                }

                override fun onSuccess(data: List<ScheduledPayment>) {
                    liveScheduledPaymentsData.value = LoadableResource.success(data)
                }

                override fun onError(error: Throwable) {
                    liveScheduledPaymentsData.value = LoadableResource.error(error)
                }
            })
    }

    /**
     * The two requests run one after the other, not in parallel. Payment methods are requested
     * only after scheduled payments succeed. If scheduled payments fail, the error goes to the
     * combined LiveData and payment methods are never fetched.
     */
    fun getScheduledPaymentsAndPaymentMethods(
        accounts: List<Account>,
        customerIds: Set<CustomerIdentifierParam>
    ) {
        val single = Single.fromCallable { billingProvider.getScheduledPayments(customerIds) }
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SingleObserver<List<ScheduledPayment>> {
                override fun onSubscribe(d: Disposable) {
                    liveMethodsAndScheduledData.value = LoadableResource.loading()
                }

                override fun onSuccess(data: List<ScheduledPayment>) {
                    // Stored before the chained call because the second request's onSuccess reads
                    // the list from this field, not from a parameter.
                    scheduledPayments = data
                    getPaymentMethods(accounts, true)
                }

                override fun onError(error: Throwable) {
                    liveMethodsAndScheduledData.value = LoadableResource.error(error)
                }
            })
    }

    fun cancelScheduledPayment(payment: ScheduledPayment) {
        val single = Single.fromCallable { billingProvider.cancelScheduledPayment(payment) }
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SingleObserver<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    liveCancelScheduledPayment.value = LoadableResource.loading()
                }

                // The provider's Boolean is passed through unchanged, so a false result still
                // arrives as a success and observers must check the value.
                override fun onSuccess(data: Boolean) {
                    liveCancelScheduledPayment.value = LoadableResource.success(data)
                }

                override fun onError(error: Throwable) {
                    liveCancelScheduledPayment.value = LoadableResource.error(error)
                }
            })
    }

    fun addScheduledPayment(
        request: ScheduledPaymentGroupRequest
    ) {
        val single =
            Single.fromCallable {
                billingProvider.postScheduledPaymentGroup(
                    request
                )
            }
        single.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : SingleObserver<Boolean> {
                override fun onSubscribe(d: Disposable) {
                    liveAddScheduledPayment.value = LoadableResource.loading()
                }

                // As with cancel, a false result is reported as success, not as error.
                override fun onSuccess(addScheduledSuccess: Boolean) {
                    liveAddScheduledPayment.value = LoadableResource.success(addScheduledSuccess)
                }

                override fun onError(e: Throwable) {
                    liveAddScheduledPayment.value = LoadableResource.error(e)
                }
            })
    }

    /**
     * The scheduled list arrives raw and is replaced by its consolidated, sorted form, so callers
     * never see the unconsolidated list.
     */
    class ResultData(
        val paymentMethods: List<NiscEAcct>,
        scheduledPayments: List<ScheduledPayment>?
    ) {
        val scheduledPayments: List<ScheduledPayment>?

        init {
            // The input may be null, and the consolidated result may be null or empty.
            val consolidated = UtilPayment.consolidate(scheduledPayments)
            // Sorting runs only on a non-null, non-empty list, so null or empty results reach the
            // field unchanged. Collections.sort orders the list in place by the elements' natural
            // ordering.
            if (!UtilCollection.isNullOrEmpty(consolidated)) {
                Collections.sort(consolidated)
            }
            this.scheduledPayments = consolidated
        }
    }
}
