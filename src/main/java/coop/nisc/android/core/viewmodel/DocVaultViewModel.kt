/*
 * Caches the vault's company document list and each account's list, every one in its own live
 * data. Both getters go through one private load that decides whether to fetch with RxJava on an
 * io thread and post the result on the main thread. Every subscription is kept in one
 * CompositeDisposable that is cleared with the view model.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.pojo.VaultDocument
import coop.nisc.android.core.server.provider.DocVaultProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The vault's document lists, loaded once and kept until a refresh is forced. */
class DocVaultViewModel : ViewModel() {

    private val docVaultProvider = SmartHubToothpick.getInjector().getInstance(DocVaultProvider::class.java)
    private val disposables = CompositeDisposable()
    private val companyDocuments = MutableLiveData<LoadableResource<ArrayList<VaultDocument>>>()
    /**
     * One live data per account, keyed "custNbr/acctNbr". For example, customer 12 with account 3
     * uses "12/3". Each entry is created on the first request and reused afterwards.
     */
    private val accountDocuments = HashMap<String, MutableLiveData<LoadableResource<ArrayList<VaultDocument>>>>()

    fun getCompanyDocuments(forceRefresh: Boolean): LiveData<LoadableResource<ArrayList<VaultDocument>>> =
        load(companyDocuments, forceRefresh) { docVaultProvider.getCompanyDocuments() }

    fun getAccountDocuments(custNbr: String, acctNbr: String, forceRefresh: Boolean): LiveData<LoadableResource<ArrayList<VaultDocument>>> =
        load(accountDocuments.getOrPut("$custNbr/$acctNbr") { MutableLiveData() }, forceRefresh) {
            docVaultProvider.getAccountDocuments(custNbr, acctNbr)
        }

    // A list that is loading or loaded is not asked for again unless forceRefresh is set.
    private fun load(
        live: MutableLiveData<LoadableResource<ArrayList<VaultDocument>>>,
        forceRefresh: Boolean,
        fetch: () -> ArrayList<VaultDocument>
    ): LiveData<LoadableResource<ArrayList<VaultDocument>>> {
        // A null value means the list was never asked for. A loading, loaded or failed value skips
        // the fetch, so a failed list stays failed until forceRefresh is set.
        if (forceRefresh || live.value == null) {
            live.value = LoadableResource.loading()
            disposables.add(Single.fromCallable(fetch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ live.value = LoadableResource.success(it) }, { live.value = LoadableResource.error(it) }))
        }
        return live
    }

    override fun onCleared() {
        // Disposes every pending fetch, so no result is posted after the view model is gone.
        disposables.clear()
    }
}
