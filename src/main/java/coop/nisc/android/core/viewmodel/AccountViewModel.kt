package coop.nisc.android.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.accounts.AccountRetrievalModel
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.server.provider.RegistrationProvider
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
        isLoading = true
        securityFields.value = LoadableResource.loading()
        viewModelScope.launch {
            val result = try {
                LoadableResource.success(withContext(Dispatchers.IO) {
                    SmartHubToothpick.getInjector().getInstance(RegistrationProvider::class.java).getSecurityFields()
                })
            } catch (e: Exception) {
                LoadableResource.error<List<String>>(e)
            }
            isLoading = false
            securityFields.value = result
        }
    }

    private val accounts = MutableLiveData<LoadableResource<List<Account>>>()

    /** The accounts registered to the login. */
    val liveAccounts: LiveData<LoadableResource<List<Account>>> = accounts

    fun getAccounts(forceRefresh: Boolean, displayByServiceType: Boolean = false, checkRecurringPayments: Boolean = false) =
        load(accounts) {
            SmartHubToothpick.getInjector().getInstance(AccountRetrievalModel::class.java)
                .getAccounts(forceRefresh, displayByServiceType, checkRecurringPayments, null).accounts
        }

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
