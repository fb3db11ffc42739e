/*
 * Keeps four LiveData streams of LoadableResource, each filled by a coroutine that calls the
 * injected ConvergedContactUsModel on the IO dispatcher and hands states back on the main thread.
 * A fetch starts only while its stream holds no value. The current-outages stream alone can be
 * refetched on demand. Callers observe the streams, and loadingCurrentOutages reports whether that
 * stream's latest state is LOADING.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.model.ConvergedContactUsModel
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.contactus.ServiceRequest
import coop.nisc.android.core.pojo.outage.DispatchComment
import coop.nisc.android.core.pojo.outage.OutageContainer
import coop.nisc.android.core.pojo.outage.PowerOutage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConvergedContactUsViewModel : ViewModel() {

	var liveAllOutageData = MutableLiveData<LoadableResource<OutageContainer>>()
	var liveCurrentOutageData = MutableLiveData<LoadableResource<ArrayList<PowerOutage>>>()
	var liveServiceRequestData = MutableLiveData<LoadableResource<ArrayList<ServiceRequest>>>()
	var liveDispatchCommentsData = MutableLiveData<LoadableResource<ArrayList<DispatchComment>>>()

	/**
	 * Resolved from the Toothpick injector once, when the ViewModel is constructed.
	 */
	var convergedContactUsModel = SmartHubToothpick.getInjector().getInstance(ConvergedContactUsModel::class.java)

	fun getAllOutages(accounts: ArrayList<Account>) {
		// Once this stream holds any value, later calls return without fetching.
		if (liveAllOutageData.value == null) {
			viewModelScope.launch(Dispatchers.IO) {
				// LiveData values must be set on the main thread, so the IO coroutine switches to
				// Main for each state change.
				withContext(Dispatchers.Main) {
					liveAllOutageData.showAllOutagesLoading()
				}
				try {
					// Any Exception from the model ends here and is shown through
					// showAllOutagesError.
					val allOutageResult = convergedContactUsModel.getAllOutages(accounts)
					withContext(Dispatchers.Main) {
						liveAllOutageData.showAllOutages(allOutageResult)
					}
				}
				catch (e: Exception) {
					withContext(Dispatchers.Main) {
						liveAllOutageData.showAllOutagesError(e)
					}
				}
			}
		}
	}

	fun getCurrentOutages(accounts: ArrayList<Account>, forceRefresh: Boolean) {
		// forceRefresh skips the cache check, so each forced call launches its own request, and
		// the last result to arrive is the one left in the stream.
		if (liveCurrentOutageData.value == null || forceRefresh) {
			// Loading at once, so loadingCurrentOutages holds for a result that comes before the request starts.
			liveCurrentOutageData.showCurrentOutagesLoading()
			viewModelScope.launch(Dispatchers.IO) {
				try {
					val currentOutageResult = convergedContactUsModel.getCurrentOutages(accounts)
					withContext(Dispatchers.Main) {
						liveCurrentOutageData.showCurrentOutages(currentOutageResult)
					}
				}
				catch (e: Exception) {
					withContext(Dispatchers.Main) {
						liveCurrentOutageData.showCurrentOutagesError(e)
					}
				}
			}
		}
	}

	fun getServiceRequests(userName: String, accounts: ArrayList<Account>) {
		if (liveServiceRequestData.value == null) {
			viewModelScope.launch(Dispatchers.IO) {
				withContext(Dispatchers.Main) {
					liveServiceRequestData.showServiceRequestsLoading()
				}
				try {
					val serviceRequestResult = convergedContactUsModel.getServiceRequests(userName, accounts)
					withContext(Dispatchers.Main) {
						liveServiceRequestData.showServiceRequests(serviceRequestResult)
					}
				}
				catch (e: Exception) {
					withContext(Dispatchers.Main) {
						// The error state is set directly through LoadableResource.error.
						liveServiceRequestData.value = LoadableResource.error(e)
					}
				}
			}
		}
	}

	fun getDispatchComments(outageId: String) {
		// After the first call, a call with a different outageId still returns without fetching
		// while the stream holds a value.
		if (liveDispatchCommentsData.value == null) {
			viewModelScope.launch(Dispatchers.IO) {
				withContext(Dispatchers.Main) {
					liveDispatchCommentsData.showDispatchCommentsLoading()
				}
				try {
					val dispatchCommentsResult = convergedContactUsModel.getDispatchComments(outageId);
					withContext(Dispatchers.Main) {
						liveDispatchCommentsData.showDispatchComments(dispatchCommentsResult);
					}
				}
				catch (e: Exception) {
					withContext(Dispatchers.Main) {
						liveDispatchCommentsData.showDispatchCommentsError(e)
					}
				}
			}
		}
	}

	fun loadingCurrentOutages(): Boolean {
		// A null stream gives false, since null never equals LOADING.
		return liveCurrentOutageData.value?.status == LoadableResource.Status.LOADING
	}
}
