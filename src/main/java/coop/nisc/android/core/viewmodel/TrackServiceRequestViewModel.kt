package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.pojo.contactus.ServiceRequest

/** The past and the open or pending service requests shared by the tracking screen and its pages. */
class TrackServiceRequestViewModel : ViewModel() {
    val pastServiceRequests = MutableLiveData<ArrayList<ServiceRequest>>()
    val currentServiceRequests = MutableLiveData<ArrayList<ServiceRequest>>()

    fun setPastServiceRequests(list: ArrayList<ServiceRequest>) {
        pastServiceRequests.value = list
    }

    fun setCurrentServiceRequests(list: ArrayList<ServiceRequest>) {
        currentServiceRequests.value = list
    }
}
