/*
 * Keeps the co-op's contact-us options in one live data. It fetches them through AccountProvider
 * on an Rx io thread and posts the result back on the main thread as loading, then success or
 * error.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.contactus.CoopContactUsOptions
import coop.nisc.android.core.server.provider.AccountProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The co-op's contact-us options for the member's accounts, loaded once unless a refresh is forced. */
class ContactUsOptionsViewModel : ViewModel() {
    private val options = MutableLiveData<LoadableResource<CoopContactUsOptions>>()

    fun getAllCoopContactUsOptions(accounts: ArrayList<Account>, forceRefresh: Boolean): LiveData<LoadableResource<CoopContactUsOptions>> {
        // A successful result is handed back without a call, whatever accounts are passed. A
        // loading or failed state starts a new call.
        if (!forceRefresh && options.value?.status == LoadableResource.Status.SUCCESS) {
            return options
        }
        options.value = LoadableResource.loading()
        // Accounts whose number is null are left out of the request.
        val numbers = accounts.mapNotNull { it.summary.id.acctNbr }
        Single.fromCallable { SmartHubToothpick.getInjector().getInstance(AccountProvider::class.java).getContactUsOptions(numbers) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ options.value = LoadableResource.success(it) }, { options.value = LoadableResource.error(it) })
        // Every path returns the same live data, so an observer added once also sees later
        // refreshes.
        return options
    }
}
