/*
 * Extension functions that set a LoadableResource live data to loading, success or error. The
 * three generic ones at the top do the work. The named ones for each payload type only forward to
 * them, so each call site names the list it updates.
 */
package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import coop.nisc.android.core.pojo.contactus.ServiceRequest
import coop.nisc.android.core.pojo.outage.DispatchComment
import coop.nisc.android.core.pojo.outage.OutageContainer
import coop.nisc.android.core.pojo.outage.PowerOutage

/**
 * These assign value directly, so they must run on the main thread, because LiveData's setValue
 * throws on any other thread.
 */
fun <T> MutableLiveData<LoadableResource<T>>.showLoading() { value = LoadableResource.loading() }
fun <T> MutableLiveData<LoadableResource<T>>.showResult(result: T) { value = LoadableResource.success(result) }
fun <T> MutableLiveData<LoadableResource<T>>.showError(e: Exception) { value = LoadableResource.error(e) }

/**
 * Each named setter is fixed to one payload type. Passing a list of another type therefore fails
 * at compile time, not at the observer's cast.
 */
fun MutableLiveData<LoadableResource<OutageContainer>>.showAllOutagesLoading() = showLoading()
fun MutableLiveData<LoadableResource<OutageContainer>>.showAllOutages(result: OutageContainer) = showResult(result)
fun MutableLiveData<LoadableResource<OutageContainer>>.showAllOutagesError(e: Exception) = showError(e)

fun MutableLiveData<LoadableResource<ArrayList<PowerOutage>>>.showCurrentOutagesLoading() = showLoading()
fun MutableLiveData<LoadableResource<ArrayList<PowerOutage>>>.showCurrentOutages(result: ArrayList<PowerOutage>) = showResult(result)
fun MutableLiveData<LoadableResource<ArrayList<PowerOutage>>>.showCurrentOutagesError(e: Exception) = showError(e)

/**
 * Service requests have only a loading and a success setter here. An error for them goes through
 * the generic showError.
 */
fun MutableLiveData<LoadableResource<ArrayList<ServiceRequest>>>.showServiceRequestsLoading() = showLoading()
fun MutableLiveData<LoadableResource<ArrayList<ServiceRequest>>>.showServiceRequests(result: ArrayList<ServiceRequest>) = showResult(result)

fun MutableLiveData<LoadableResource<ArrayList<DispatchComment>>>.showDispatchCommentsLoading() = showLoading()
fun MutableLiveData<LoadableResource<ArrayList<DispatchComment>>>.showDispatchComments(result: ArrayList<DispatchComment>) = showResult(result)
fun MutableLiveData<LoadableResource<ArrayList<DispatchComment>>>.showDispatchCommentsError(e: Exception) = showError(e)
