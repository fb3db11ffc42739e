package coop.nisc.android.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicket

/** The pending and past issues shared by the tracking screen and its pages. */
class TrackCommunicationIssuesViewModel : ViewModel() {
    val pendingTmsIssues = MutableLiveData<ArrayList<TmsTroubleTicket>>()
    val pastTmsIssues = MutableLiveData<ArrayList<TmsTroubleTicket>>()

    fun setPendingTmsIssues(list: ArrayList<TmsTroubleTicket>) {
        pendingTmsIssues.value = list
    }

    fun setPastTmsIssues(list: ArrayList<TmsTroubleTicket>) {
        pastTmsIssues.value = list
    }
}
