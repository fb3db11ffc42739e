package coop.nisc.android.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.accounts.AccountRetrievalModel
import coop.nisc.android.core.database.repository.AccountRepository
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.industry.SystemOfRecord
import coop.nisc.android.core.server.provider.RegistrationProvider
import coop.nisc.android.core.server.provider.SettingsProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The member's account requests, shared by the fragments of one activity. */
class AccountViewModel : ViewModel() {
    private val securityFields = MutableLiveData<LoadableResource<List<String>>>()

    /** The fields the co-op asks for to identify a member who recovers or registers an account. */
    val liveSecurityFields: LiveData<LoadableResource<List<String>>> = securityFields

    /** True while an account request runs. */
    var isLoading = false
        private set

    /** Loads the security fields once; a failed load is tried again on the next call. */
    fun loadSecurityFields() {
        if (isLoading || securityFields.value?.status == LoadableResource.Status.SUCCESS) {
            return
        }
        load(securityFields) { SmartHubToothpick.getInjector().getInstance(RegistrationProvider::class.java).getSecurityFields() }
    }

    private val accounts = MutableLiveData<LoadableResource<List<Account>>>()
    private val accountRemoved = MutableLiveData<LoadableResource<Unit>>()
    private val unsubscribeAll = MutableLiveData<LoadableResource<Unit>>()

    /** The accounts registered to the login. */
    val liveAccounts: LiveData<LoadableResource<List<Account>>> = accounts

    fun getAccountRemovedEvent(): LiveData<LoadableResource<Unit>> = accountRemoved

    fun getUnsubscribeAllEvent(): LiveData<LoadableResource<Unit>> = unsubscribeAll

    fun getAccounts(forceRefresh: Boolean, displayByServiceType: Boolean = false, checkRecurringPayments: Boolean = false) =
        load(accounts) {
            SmartHubToothpick.getInjector().getInstance(AccountRetrievalModel::class.java)
                .getAccounts(forceRefresh, displayByServiceType, checkRecurringPayments, null).accounts
        }

    /** Removes the accounts from the login; the cached accounts are dropped so the next load asks the server. */
    fun remove(accounts: List<Account>) = load(accountRemoved) {
        settings().unsubscribe(accounts.map { it.summary.id.acctNbr }.distinct())
        SmartHubToothpick.getInjector().getInstance(AccountRepository::class.java).clear()
    }

    fun removeAll(systemOfRecord: SystemOfRecord) = load(unsubscribeAll) {
        settings().unsubscribeAll(systemOfRecord)
        SmartHubToothpick.getInjector().getInstance(AccountRepository::class.java).clear()
    }

    private fun settings() = SmartHubToothpick.getInjector().getInstance(SettingsProvider::class.java)

    private fun <T> load(target: MutableLiveData<LoadableResource<T>>, work: () -> T) {
        isLoading = true
        target.value = LoadableResource.loading()
        viewModelScope.launch {
            val result = try {
                LoadableResource.success(withContext(Dispatchers.IO) { work() })
            } catch (e: Exception) {
                LoadableResource.error<T>(e)
            }
            isLoading = false
            target.value = result
        }
    }
}
