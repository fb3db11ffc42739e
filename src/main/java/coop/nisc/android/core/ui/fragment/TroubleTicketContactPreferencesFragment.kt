/*
 * A screen that collects who is reporting a problem and a callback phone number, then submits
 * either a `TroubleTicket` or a `TmsTroubleTicketRequest` through `TroubleTicketProvider`.
 * `onCreateView` binds the views and shows the disclaimer only when the coop settings enable it.
 * `onActivityCreated` then reads the request from the arguments, restores the error labels, gets
 * the provider from the host activity's injector and prefills the reporter name. On Send, the form
 * is validated and whichever request object is present is filled from the fields and sent on a
 * `NiscFragmentAsyncTask`. A loading view is shown while the request runs and is removed again on
 * success or on error.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import coop.nisc.android.core.R
import coop.nisc.android.core.concurrent.NiscFragmentAsyncTask
import coop.nisc.android.core.log.impl.Logger
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicketRequest
import coop.nisc.android.core.pojo.trouble.TroubleTicket
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.server.provider.TroubleTicketProvider
import coop.nisc.android.core.ui.activity.BaseActivity
import coop.nisc.android.core.ui.widget.CustomEditText
import coop.nisc.android.core.ui.widget.CustomSwitch
import coop.nisc.android.core.util.UtilInputValidation
import coop.nisc.android.core.util.UtilString
import javax.inject.Inject

class TroubleTicketContactPreferencesFragment() : BaseFragment() {
    private lateinit var reportedBy: CustomEditText
    private lateinit var contactNbr: CustomEditText
    private lateinit var requestCallbackText: TextView
    private lateinit var requestCallbackDivider: View
    private lateinit var requestCallbackSwitch: CustomSwitch
    private lateinit var cancelButton: Button
    private lateinit var sendButton: Button
    private lateinit var contactNbrErrorMessage: TextView
    private lateinit var disclaimerCont: ViewGroup
    private lateinit var disclaimerSwitch: CustomSwitch
    private lateinit var disclaimerError: TextView
    @Inject
    lateinit var preferenceManager: PreferenceManager
    /**
     * Only one of these two is expected to be set. When both are set, `ticket` wins in the Send
     * handler and in the reporter prefill.
     */
    private var ticket: TroubleTicket? = null
    private var tmsTicketRequest: TmsTroubleTicketRequest? = null
    companion object {
        val TROUBLE_TICKET = "troubleTicket"
        val REPORT_SUCCESS: String = "reportSuccess"
        val DIALOG_REPORTING_PROBLEM = 100
        val DIALOG_ERROR_REPORTING_PROBLEM = 101
        val DIALOG_PROBLEM_REPORTED = 102

        /**
         * The bundle must hold a nested Bundle under "troubleTicketInformation", which
         * `onActivityCreated` reads.
         */
        fun newInstance(bundle: Bundle): TroubleTicketContactPreferencesFragment {
            val fragment = TroubleTicketContactPreferencesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Not set by the member injector. It is assigned in `onActivityCreated` and read later on the
     * background thread of the submit tasks.
     */
    internal lateinit var troubleTicketProvider: TroubleTicketProvider
    /**
     * Keys used to save and restore the visibility of the two error labels across recreation, plus
     * the tag of the loading view.
     */
    private val PHONE_ERROR = "phoneError"
    private val DISCLAIMER_ERRPR = "disclaimerError"
    private val LOADING_DIALOG = "loadingDialog"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.trouble_ticket_contact_preferences, container, false)
        reportedBy = view.findViewById<View>(R.id.reported_by) as CustomEditText
        contactNbr = view.findViewById<View>(R.id.contact_nbr) as CustomEditText
        contactNbrErrorMessage = view.findViewById<View>(R.id.phone_required_error) as TextView
        requestCallbackText = view.findViewById<View>(R.id.call_back_text) as TextView
        requestCallbackDivider = view.findViewById<View>(R.id.call_back_divider)
        requestCallbackSwitch = view.findViewById<View>(R.id.call_back_switch) as CustomSwitch
        cancelButton = view.findViewById<View>(R.id.cancel_btn) as Button
        sendButton = view.findViewById<View>(R.id.send_btn) as Button
        disclaimerCont = view.findViewById<View>(R.id.disclaimer_cont) as ViewGroup
        disclaimerSwitch = view.findViewById<View>(R.id.disclaimer_switch) as CustomSwitch
        disclaimerError = view.findViewById<View>(R.id.disclaimer_required_error) as TextView
        // The same setting is read again in `validateForm`, so the disclaimer is only required
        // when it is shown.
        val settings = getCoopConfiguration().settings
        val disclaimerEnabled = settings.enableReportAProblemDisclaimer
        if (disclaimerEnabled) {
            disclaimerCont.visibility = View.VISIBLE
            disclaimerSwitch.setText(settings.reportAProblemDisclaimer)
        } else {
            disclaimerCont.visibility = View.GONE
        }
        setListeners()
        return view
    }

    private fun setListeners() {
        // Nothing is sent unless validation passes. If neither request object was supplied, a
        // valid Send does nothing.
        sendButton.setOnClickListener {
            if (validateForm()) {
                if (ticket != null) {
                    submit()
                } else if (tmsTicketRequest != null) {
                    submitTmsTicket()
                }
            }
        }
        cancelButton.setOnClickListener { activity?.finish() }

        // Checking the disclaimer hides its error. Unchecking it leaves the label as it is until
        // the next Send.
        disclaimerSwitch.setListener(object : CustomSwitch.CustomSwitchListener {
            override fun onCheckedChanged() {
                if (disclaimerSwitch.isChecked()) {
                    if( disclaimerError.visibility == View.VISIBLE )
                        disclaimerError.visibility = View.GONE
                }
            }
        });
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // Added once per view, after its saved text is back, so a restored phone error stays.
        // Formats the number as it is typed. A single leading "1", "-", ")" or space is cleared,
        // so the field can never start with one of them.
        contactNbr.addTextChangedListener(object : PhoneNumberFormattingTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val num = s.toString()
                    // For example, typing "1" as the first character leaves the field empty. "12"
                    // is not cleared, because only a length of exactly one is checked.
                    if (s.length == 1) {
                        if (num == "1" || num == "-" || num == ")" || num == " ") {
                            s.clear()
                        }
                    }
                    // Keeps only the first 14 characters. For example, "(555) 123-4567" is exactly
                    // 14, so one more digit typed after it is dropped.
                    if (s.length > 14) {
                        s.replace(0, s.length, s.toString(), 0, 14)
                    }
                }
                // Any edit hides the phone error, until the next failed validation.
                contactNbrErrorMessage.visibility = View.GONE
                // The platform formatter runs after the clearing and trimming above, so it formats
                // the already-cut text.
                super.afterTextChanged(s)
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val arguments = arguments
        if ( arguments != null ) {
            // If the nested bundle or its keys are missing, both request fields stay null.
            val bundle = arguments.getBundle("troubleTicketInformation")
            ticket = bundle?.getParcelable(TROUBLE_TICKET)
            tmsTicketRequest = bundle?.getParcelable("tmsTroubleTicket")
        }

        if (savedInstanceState != null) {
            // The views already exist here because `onCreateView` runs first. The stored ints are
            // View visibility constants saved by `onSaveInstanceState`.
            contactNbrErrorMessage.visibility = savedInstanceState.getInt(PHONE_ERROR)
            disclaimerError.visibility = savedInstanceState.getInt(DISCLAIMER_ERRPR)
        }
        if (getCoopConfiguration().settings.callBackEnabled) {
            addCallBack()
        }
        // This requires the host to be a `BaseActivity`; any other host throws a
        // `ClassCastException` here.
        val activity: BaseActivity = getActivity() as BaseActivity
        troubleTicketProvider = activity.injector.getInstance(TroubleTicketProvider::class.java)

        if (ticket != null) {
            reportedBy.setText(ticket?.reportByName)
        } else if(tmsTicketRequest != null) {
            reportedBy.setText(tmsTicketRequest?.reportedBy)
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(PHONE_ERROR, contactNbrErrorMessage.visibility)
        outState.putInt(DISCLAIMER_ERRPR, disclaimerError.visibility)
    }

    private fun addCallBack() {
        requestCallbackText.visibility = View.VISIBLE
        requestCallbackSwitch.visibility = View.VISIBLE
        requestCallbackDivider.visibility = View.VISIBLE
    }

    /**
     * The phone must be non-empty and pass `isPhoneNumberValid`. When it does, the form passes if
     * the disclaimer is disabled or checked. The phone error takes priority: with a bad phone and
     * an unchecked disclaimer, only the phone error is shown and the phone field gets focus. With
     * a valid phone and the disclaimer enabled but unchecked, the disclaimer error is shown and
     * false is returned.
     */
    private fun validateForm(): Boolean {
        var valid = false
        val phone = contactNbr.text.toString()
        if (UtilString.isNullOrEmpty(phone)) {
            valid = false
        } else {
            if (UtilInputValidation.isPhoneNumberValid(phone)) {
                valid = true
            }
        }
        if ((valid && (disclaimerSwitch.isChecked() || !getCoopConfiguration().settings.enableReportAProblemDisclaimer))
                || (valid && !getCoopConfiguration().settings.enableReportAProblemDisclaimer)) {
            return true
        } else if (!valid) {
            contactNbr.requestFocus()
            contactNbrErrorMessage.visibility = View.VISIBLE
            return false
        } else {
            disclaimerError.visibility = View.VISIBLE
            return false
        }
    }

    private fun submit() {
        ticket?.setReportByName(reportedBy.getText().toString())
        // Everything but letters and digits is removed, so "(555) 123-4567" is stored as
        // "5551234567".
        ticket?.setReportByContactNumber(contactNbr.getText().toString().replace("[^A-Za-z0-9]".toRegex(), ""))
        ticket?.setRequestCallBack(requestCallbackSwitch.isChecked())

        // `showLoading` runs on the UI thread. `createTicket` runs in the background. The returned
        // number goes to `handleSuccess`, and any exception goes to `handleError`.
        object : NiscFragmentAsyncTask<TroubleTicketContactPreferencesFragment, TroubleTicket, Long, Long>(activity, this) {
            override fun doBeforeOnUiThread(fragment: TroubleTicketContactPreferencesFragment) {
                showLoading()
            }

            override fun doCheckedInBackgroundThread(fragment: TroubleTicketContactPreferencesFragment, vararg ticket: TroubleTicket): Long? {
                // `ticket[0]` is the value passed to `execute`, which is the same object as the
                // field, not a copy.
                return troubleTicketProvider.createTicket(ticket[0])
            }

            override fun handleError(fragment: TroubleTicketContactPreferencesFragment, error: Exception) {
                this@TroubleTicketContactPreferencesFragment.handleError(error)
            }

            override fun doAfterOnUiThread(fragment: TroubleTicketContactPreferencesFragment, newTicketNbr: Long) {
                handleSuccess(newTicketNbr)
            }
        }.execute(ticket)
    }

    private fun submitTmsTicket() {
        tmsTicketRequest?.setReportedBy(reportedBy.getText().toString())
        // Same stripping as in `submit`. Here the result is stored as the alternate callback
        // number.
        tmsTicketRequest?.setAlternateCallbackNumber(contactNbr.getText().toString().replace("[^A-Za-z0-9]".toRegex(), ""))
        tmsTicketRequest?.setCallbackRequested(requestCallbackSwitch.isChecked())

        // Same task flow as `submit`, but it calls `createTmsTicket` with the TMS request.
        object : NiscFragmentAsyncTask<TroubleTicketContactPreferencesFragment, TmsTroubleTicketRequest, Long, Long>(activity, this) {
            override fun doBeforeOnUiThread(fragment: TroubleTicketContactPreferencesFragment) {
                showLoading()
            }

            override fun doCheckedInBackgroundThread(fragment: TroubleTicketContactPreferencesFragment, vararg tmsTicket: TmsTroubleTicketRequest): Long? {
                return troubleTicketProvider.createTmsTicket(tmsTicket[0])
            }

            override fun handleError(fragment: TroubleTicketContactPreferencesFragment, error: Exception) {
                this@TroubleTicketContactPreferencesFragment.handleError(error)
            }

            override fun doAfterOnUiThread(fragment: TroubleTicketContactPreferencesFragment, newTicketNbr: Long) {
                handleSuccess(newTicketNbr)
            }
        }.execute(tmsTicketRequest)
    }

    /**
     * The `LOADING_DIALOG` tag lets `handleError` and `handleSuccess` remove this same progress
     * view.
     */
    internal fun showLoading() {
        showProgressView(null, getString(R.string.contact_dialog_reporting_problem), false, false, LOADING_DIALOG)
    }

    /**
     * Removes the loading view, shows a generic error message and logs the exception with its
     * message.
     */
    internal fun handleError(error: Exception) {
        removeProgressView(LOADING_DIALOG)
        showMessageView(getString(R.string.generic_dialog_title_error), getString(R.string.trouble_ticket_dialog_msg_error_reporting_problem), false)
        Logger.e(TroubleTicketContactPreferencesFragment::class.java, error.message, error)
    }

    internal fun handleSuccess(newTicketNbr: Long) {
        removeProgressView(LOADING_DIALOG)
        // This clears the host activity's managed dialog with id 100 (`DIALOG_REPORTING_PROBLEM`).
        activity?.removeDialog(DIALOG_REPORTING_PROBLEM)
        // A zero or negative number only removes the progress. No confirmation is shown, and the
        // form stays open.
        if (newTicketNbr > 0) {
            // The `REPORT_SUCCESS` tag identifies this confirmation message.
            showMessageView(getString(R.string.generic_dialog_title_info), getString(R.string.trouble_ticket_dialog_msg_problem_reported), false, false, REPORT_SUCCESS)
        }
    }

}
