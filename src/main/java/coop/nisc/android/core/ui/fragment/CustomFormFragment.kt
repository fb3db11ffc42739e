/*
 * create stores the option, account, location and finish flag in the arguments. onCreateView shows
 * the option title and the location's street address and wires two buttons: submit and cancel.
 * Cancel goes straight to the host activity. Submit shows a progress dialog, then on the IO
 * dispatcher either places a service order or adds a contact entry. The dialog is then swapped for
 * a success or failure message.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.contactus.ContactOption
import coop.nisc.android.core.pojo.contactus.FormAction
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.server.provider.ContactProvider
import coop.nisc.android.core.ui.activity.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A co-op form option for one service location: the member's comments go to the server as a
 * service order (form action CREATE_SERVICE_ORDER) or else as a contact-tracking entry.
 */
class CustomFormFragment : BaseFragment() {

    /**
     * The host activity must implement this, since the cancel button casts the activity to it.
     */
    interface SubmissionCanceledListener {
        fun onSubmissionCanceled()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_custom_form, container, false)
        // The option argument is required, while the location may be absent, which leaves the
        // address text empty.
        val option = requireArguments().getParcelable<ContactOption>(OPTION)!!
        val location = requireArguments().getParcelable<ServiceLocation>(LOCATION)
        view.findViewById<TextView>(R.id.custom_form_title).text = option.title
        view.findViewById<TextView>(R.id.custom_form_location).text = location?.address?.streetAddress
        val comments = view.findViewById<EditText>(R.id.custom_form_comments)
        view.findViewById<View>(R.id.custom_form_submit).setOnClickListener { submit(option, comments.text.toString()) }
        view.findViewById<View>(R.id.custom_form_cancel).setOnClickListener {
            (activity as SubmissionCanceledListener).onSubmissionCanceled()
        }
        return view
    }

    private fun submit(option: ContactOption, comments: String) {
        // The account is required; the location may be null and is passed on as is.
        val account = requireArguments().getParcelable<Account>(ACCOUNT)!!
        val location = requireArguments().getParcelable<ServiceLocation>(LOCATION)
        val finish = requireArguments().getBoolean(FINISH)
        // The progress dialog is tagged LOADING so that both the failure and success paths can
        // remove it.
        showProgressView(null, getString(R.string.contact_dialog_reporting_problem), false, false, LOADING)
        lifecycleScope.launch {
            val message = try {
                withContext(Dispatchers.IO) {
                    val provider = injector.getInstance(ContactProvider::class.java)
                    val settings = option.contactUsFormSettings
                    // When the option has no form settings, or an action other than
                    // CREATE_SERVICE_ORDER, the comments go to contact tracking instead. A service
                    // order uses the settings' type code and function, and its returned result is
                    // formatted into the success text.
                    if (settings?.action == FormAction.CREATE_SERVICE_ORDER) {
                        getString(R.string.custom_form_service_order_placed,
                            provider.createServiceOrder(account, location, settings.soTypeCd, settings.function, comments))
                    } else {
                        // a refused entry fails like an unreachable server
                        check(provider.add(comments, option.reason, option.contactTrackingUser, listOf(account))) { "contact refused" }
                        getString(R.string.update_billing_save_success)
                    }
                }
            } catch (e: Exception) {
                removeProgressView(LOADING)
                // The host, which must be a BaseActivity, gets the first chance at the exception.
                // If it handles it, no failure dialog is shown.
                if ((activity as BaseActivity).maybeHandleException(e)) return@launch
                showMessageView(getString(R.string.contact_dialog_title_failure),
                    getString(R.string.contact_dialog_msg_outage_report_failure), false, "errorDialog")
                return@launch
            }
            removeProgressView(LOADING)
            // The finishActivity value given to create is passed to the success dialog only, while
            // the failure dialog always passes false.
            showMessageView(getString(R.string.contact_dialog_title_success), message, finish, "successDialog")
        }
    }

    companion object {
        private const val OPTION = "option"
        private const val ACCOUNT = "account"
        private const val LOCATION = "location"
        private const val FINISH = "finishActivity"
        private const val LOADING = "LOADING_DIALOG_TAG"

        /**
         * The only builder that sets the arguments onCreateView and submit expect.
         */
        @JvmStatic
        fun create(option: ContactOption, account: Account, location: ServiceLocation, finishActivity: Boolean) =
            CustomFormFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(OPTION, option)
                    putParcelable(ACCOUNT, account)
                    putParcelable(LOCATION, location)
                    putBoolean(FINISH, finishActivity)
                }
            }
    }
}
