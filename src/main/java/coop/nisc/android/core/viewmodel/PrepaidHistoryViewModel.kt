/*
 * Loads the histories of the given prepaid accounts through BillingProvider with RxJava on an io
 * thread. It posts loading, then the list or the error, to one live data.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.prepaid.PrepaidHistory
import coop.nisc.android.core.server.provider.BillingProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The histories of prepaid accounts. */
class PrepaidHistoryViewModel : ViewModel() {
    val livePrepaidHistory = MutableLiveData<LoadableResource<ArrayList<PrepaidHistory>>>()

    /** Fetches them, unless already loaded and no refresh is asked for. */
    fun getPrepaidHistory(forceRefresh: Boolean, accounts: ArrayList<Account>) {
        val loaded = livePrepaidHistory.value
        // Only a success is reused; a loading or failed state starts a new fetch.
        if (!forceRefresh && loaded?.status == LoadableResource.Status.SUCCESS) {
            // Setting the same value again makes LiveData dispatch it anew, so current observers
            // receive the cached list as if it had just arrived.
            livePrepaidHistory.value = loaded
            return
        }
        livePrepaidHistory.value = LoadableResource.loading()
        // The provider's answer is copied into a new ArrayList to fit the live data's type.
        Single.fromCallable { ArrayList(SmartHubToothpick.getInjector().getInstance(BillingProvider::class.java).getPrepaidHistory(accounts)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ livePrepaidHistory.value = LoadableResource.success(it) }, { livePrepaidHistory.value = LoadableResource.error(it) })
    }
}
