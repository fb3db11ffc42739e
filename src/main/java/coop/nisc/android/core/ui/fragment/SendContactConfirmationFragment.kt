/*
 * Collects and sends a member's report after showing the chosen account's name and service
 * address. The "oms" contact type sends an outage report and "contactTracking" sends a
 * contact-tracking entry. Inputs come from fragment arguments or the host activity's intent, or
 * from the saved-state bundle when the fragment is recreated. bindData then shapes the form from
 * the ContactOption flags. A photo attachment and GPS coordinates go through chained
 * runtime-permission requests whose answers return through onRequestPermissionsResult and
 * onActivityResult. Confirm validates, may wait for a location fix, then submit builds one message
 * string and sends it on a background coroutine, returning to the main thread for the result.
 */
package coop.nisc.android.core.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import coop.nisc.android.core.R
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.dependencyinjection.provider.Injector
import coop.nisc.android.core.location.NiscLocationManager
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.contactus.ContactOption
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.pojo.payment.AccountHolder
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.server.cache.OutagesInMemCache
import coop.nisc.android.core.server.provider.ContactProvider
import coop.nisc.android.core.server.provider.OutageProvider
import coop.nisc.android.core.ui.activity.BaseActivity
import coop.nisc.android.core.ui.dialog.ConfirmationDialogFragment
import coop.nisc.android.core.ui.dialog.ProgressDialogFragment
import coop.nisc.android.core.ui.widget.CustomSwitch
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.util.UtilAnalytics
import coop.nisc.android.core.util.UtilCollection
import coop.nisc.android.core.util.UtilFile
import coop.nisc.android.core.util.UtilLocation
import coop.nisc.android.core.util.UtilPermission
import coop.nisc.android.core.util.UtilPhoto
import coop.nisc.android.core.util.UtilString

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import javax.inject.Inject

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The host activity must implement SubmissionCanceledListener. The fragment registers itself as
 * the location listener, so onLocationReceived can finish a submission that was put off while
 * waiting for GPS.
 */
class SendContactConfirmationFragment: BaseFragment(), NiscLocationManager.LocationReceivedListener {
    /**
     * Set in onAttach to the host activity; the cancel button reports only through this listener.
     */
    private var submissionCanceledListener: SubmissionCanceledListener? = null
    private var contactOption: ContactOption? = null
    private var account: Account? = null
    private var serviceLocation: ServiceLocation? = null
    private var customer: AccountHolder? = null
    /**
     * True once the member chose to wait for a fix; while it is set, onLocationReceived submits by
     * itself. It is kept across recreation.
     */
    private var waitingOnGPS: Boolean = false
    /**
     * Only carried through the saved-state bundle in this fragment.
     */
    private var accountList: ArrayList<Account>? = null
    private var finishActivity = false
    /**
     * When true and callBackNumber is non-empty, a successful outage report also registers that
     * number.
     */
    private var storeCallBackNumber = false
    private var callBackNumber: String? = null
    private var locationManager: NiscLocationManager? = null
    /**
     * Set by onLocationReceived and cleared each time a new fix is requested; submit appends
     * coordinates only while it is true.
     */
    private var locationReceived = false
    private var currentLocation: Location? = null
    /**
     * Records that the missing-description error was shown, so later spinner changes can show it
     * again when the prompt is reselected.
     */
    private var errorVisible: Boolean = false
    /**
     * Holds the recorded location-permission denials that the never-ask-again checks read.
     */
    private var providerPreferences: SharedPreferences? = null

    //View elements
    private lateinit var custName: TextView
    private lateinit var custAddr1: TextView
    private lateinit var custAddr2: TextView
    private lateinit var comments: EditText
    private lateinit var commentsLabel: TextView
    private lateinit var sendGPSCoordsSw: CustomSwitch
    private lateinit var gpsContainer: RelativeLayout
    private lateinit var confirmBtn: Button
    private lateinit var cancelBtn: Button
    private lateinit var attachmentLabel: TextView
    private lateinit var imagePreview: ImageView
    private lateinit var attachmentContainer: LinearLayout
    private lateinit var pickPhotoContainer: LinearLayout
    private lateinit var takePhotoContainer: LinearLayout
    private lateinit var providerGroup: TextView
    private lateinit var outageDescriptionContainer: LinearLayout
    private lateinit var outageDescriptionSpinner: Spinner
    private lateinit var descriptionErrorMessage: TextView
    /**
     * Lets the spinner listener skip its first onItemSelected callback; it is saved with the
     * instance state, so a restored fragment does not skip again.
     */
    private var firstLoad = true
    private lateinit var selectLocationPrompt: TextView
    private lateinit var controlWrapper: ScrollView

    /**
     * Public fields. imagePath is what submit uploads and what the preview decodes; only the path
     * is kept across recreation, not the File.
     */
    @JvmField
    var imageFile: File? = null
    @JvmField
    var imagePath: String? = null
    /** The attachment before the camera was opened; a capture the member cancels puts it back. */
    private var previousImagePath: String? = null

    /**
     * Read in onCreateView for provider preferences, so injection must have happened before the
     * view is created.
     */
    @Inject
    lateinit var preferenceManager: PreferenceManager

    /**
     * The fragment only reports the cancel; what happens next is up to the host.
     */
    interface SubmissionCanceledListener {
        fun onSubmissionCanceled()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface fails here at attach time, with a message naming the
        // activity, rather than later when cancel is tapped.
        submissionCanceledListener = try {
            activity as SubmissionCanceledListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement SubmissionCanceledListener")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Location calls elsewhere go through ?., so a request made before this point does
        // nothing.
        locationManager = NiscLocationManager()
    }

    /**
     * Views are bound first because handleIntent writes into comments. State then comes from the
     * bundle or from the intent. Preferences, listeners and adapters are set up before bindData,
     * because bindData reads them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_send_contact_confirmation, container, false)

        //View elements
        custName = view.findViewById(R.id.report_problem_confirm_cust_name)!!
        providerGroup = view.findViewById(R.id.report_problem_confirm_provider_group)!!
        custAddr1 = view.findViewById(R.id.report_problem_confirm_cust_addr_1)!!
        custAddr2 = view.findViewById(R.id.report_problem_confirm_cust_addr_2)!!
        outageDescriptionContainer = view.findViewById(R.id.outage_descriptions_container)!!
        attachmentContainer = view.findViewById(R.id.attachment_container)!!
        pickPhotoContainer = view.findViewById(R.id.pick_photo_container)!!
        takePhotoContainer = view.findViewById(R.id.take_photo_container)!!
        outageDescriptionSpinner =
            view.findViewById(R.id.outage_descriptions_spinner)!!
        descriptionErrorMessage = view.findViewById(R.id.spinner_error_message)!!
        comments = view.findViewById(R.id.report_problem_confirm_comments)!!
        commentsLabel = view.findViewById(R.id.report_problem_confirm_comments_label)!!
        gpsContainer = view.findViewById(R.id.gps_container)!!
        sendGPSCoordsSw = view.findViewById(R.id.report_problem_confirm_send_gps)!!
        confirmBtn = view.findViewById(R.id.report_problem_confirm_confirm_btn)!!
        cancelBtn = view.findViewById(R.id.report_problem_confirm_cancel_btn)!!
        attachmentLabel = view.findViewById(R.id.report_problem_attachment_label)!!
        imagePreview = view.findViewById(R.id.report_problem_image)!!
        selectLocationPrompt = view.findViewById(R.id.select_location_text)!!
        controlWrapper = view.findViewById(R.id.send_contact_control_wrapper)!!

        // On recreation the saved bundle wins, and the intent is not read again.
        if (savedInstanceState != null) {
            contactOption = savedInstanceState.getParcelable(CONTACT_OPTION)
            account = savedInstanceState.getParcelable(ACCOUNT)
            serviceLocation = savedInstanceState.getParcelable(SERVICE_LOCATION)
            customer = savedInstanceState.getParcelable(CUSTOMER)
            imagePath = savedInstanceState.getString(IMAGE_PATH)
            previousImagePath = savedInstanceState.getString(PREVIOUS_IMAGE_PATH)
            accountList = savedInstanceState.getParcelableArrayList(ACCOUNT_LIST)
            waitingOnGPS = savedInstanceState.getBoolean(WAITING_ON_GPS)
            storeCallBackNumber = savedInstanceState.getBoolean(STORE_CALL_BACK_NUMBER)
            callBackNumber = savedInstanceState.getString(CALL_BACK_NUMBER)
            finishActivity = savedInstanceState.getBoolean(FINISH_ACTIVITY)
            firstLoad = savedInstanceState.getBoolean(FIRST_LOAD)
            errorVisible = savedInstanceState.getBoolean(ERROR_VISIBLE)
        } else {
            handleIntent()
        }
        // bindData's never-ask-again check reads these preferences, so they must be loaded before
        // bindData runs.
        providerPreferences = preferenceManager.getProviderPreferences()

        addListeners()
        addAdapters()

        // InputFilter.LengthFilter cuts typed or pasted text to COMMENTS_MAX_LENGTH (1000)
        // characters.
        comments.filters = arrayOf(
            InputFilter.LengthFilter(
                COMMENTS_MAX_LENGTH
            )
        )
        bindData()

        return view
    }

    override fun onPause() {
        super.onPause()
        // Location updates stop whenever the fragment pauses; waitingOnGPS is left as it is and
        // goes into the saved state.
        locationManager?.cancel(activity)

        //Just in case a screen rotation happened while we were waiting for gps
        var fragment: Fragment? = parentFragmentManager.findFragmentByTag(GPS_LOADING_DIALOG_TAG)

        // Removing a restored progress dialog keeps it from staying on screen with no fix on its
        // way.
        fragment?.let { it -> parentFragmentManager.beginTransaction().remove(it).commit() }
    }

    /**
     * Every key written here is read back in onCreateView. imageFile itself is not saved, only
     * imagePath.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(CONTACT_OPTION, contactOption)
        outState.putParcelable(ACCOUNT, account)
        outState.putParcelable(SERVICE_LOCATION, serviceLocation)
        outState.putParcelable(CUSTOMER, customer)
        outState.putString(IMAGE_PATH, imagePath)
        outState.putString(PREVIOUS_IMAGE_PATH, previousImagePath)
        outState.putParcelableArrayList(ACCOUNT_LIST, accountList)
        outState.putBoolean(WAITING_ON_GPS, waitingOnGPS)
        outState.putBoolean(STORE_CALL_BACK_NUMBER, storeCallBackNumber)
        outState.putString(CALL_BACK_NUMBER, callBackNumber)
        outState.putBoolean(FINISH_ACTIVITY, finishActivity)
        outState.putBoolean(FIRST_LOAD, firstLoad)
        outState.putBoolean(ERROR_VISIBLE, errorVisible)

        super.onSaveInstanceState(outState)
    }

    /**
     * Request codes used by this fragment: 115 is the location pair from gpsSwitchChanged, 131 is
     * storage read before picking, 130 is storage write before the camera, and 129 is the camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            115 -> {
                val fineLocationPermissionGranted =
                    UtilPermission.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, permissions, grantResults)
                val coarseLocationPermissionGranted =
                    UtilPermission.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, permissions, grantResults)
                val permissionGranted = fineLocationPermissionGranted || coarseLocationPermissionGranted

                // Either permission is enough, so a coarse-only grant still leaves the switch on.
                sendGPSCoordsSw.isChecked = permissionGranted

                // Each denial is recorded in providerPreferences, where neverAskAgainSelected
                // reads it below and bindData reads it on later loads.
                if (!fineLocationPermissionGranted) {
                    UtilPermission.setPermissionDenied(providerPreferences, Manifest.permission.ACCESS_FINE_LOCATION)
                }
                if (!coarseLocationPermissionGranted) {
                    UtilPermission.setPermissionDenied(providerPreferences, Manifest.permission.ACCESS_COARSE_LOCATION)
                }

                // After a fine-location denial with never-ask-again, the switch is disabled, since
                // no further prompt can be shown.
                if (!permissionGranted &&
                    UtilPermission.neverAskAgainSelected(activity, providerPreferences, Manifest.permission.ACCESS_FINE_LOCATION)
                ) {
                    sendGPSCoordsSw.isEnabled = false
                }

                // Runs only when this result also carries the storage read permission. A grant
                // shows the preview; a denial drops the attachment and tells the member.
                if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (UtilPermission.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, permissions, grantResults)) {
                        showImagePreviewIfExists()
                    } else {
                        imagePath = null
                        imageFile = null
                        imagePreview.setImageBitmap(null)
                        showMessageView(
                            null, getString(R.string.contact_toast_permission_error_attach_image), false
                        )
                    }
                }
            }

            // The grant starts the picker directly, skipping the analytics event and the
            // writable-storage check in pickPhotoClicked.
            131 -> if (UtilPermission.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, permissions, grantResults)) {
                startPickPhotoActivity()
            }

            // The camera needs two grants in turn. Granting write storage either asks for the
            // camera next or, if the camera is already allowed, launches it.
            130 -> if (UtilPermission.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, permissions, grantResults)) {
                if (!UtilPermission.hasPermission(activity, Manifest.permission.CAMERA)) {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 129)
                } else {
                    startCameraActivity()
                }
            }

            129 -> if (UtilPermission.isPermissionGranted(Manifest.permission.CAMERA, permissions, grantResults)) {
                startCameraActivity()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled, so a cancelled pick leaves the current attachment untouched,
        // and a cancelled capture puts back the one from before the camera. Code 1 is PICK_PHOTO
        // and 103 is the camera request.
        if (resultCode != Activity.RESULT_OK) {
            // A cancelled capture puts back the attachment saved in startCameraActivity.
            if (requestCode == 103) imagePath = previousImagePath
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            when (requestCode) {
                PICK_PHOTO -> {
                    // The picked content URI goes to loadBitmap for work off the main thread.
                    loadBitmap(data?.data)
                }

                103 -> {
                    // The result intent may be absent, so a null URI can reach loadTakenPicture.
                    loadTakenPicture(data?.data)
                }
            }
        }
    }

    /**
     * The analytics page id combines the contact-us gadget name with "sendConfirmation".
     */
    override fun getPageId(): String {
        return UtilAnalytics.buildPageView(HomeGadgets.CONTACT_US_GADGET.name, "sendConfirmation")
    }

    /**
     * Fragment arguments take priority over the activity intent. The keys match what newInstance
     * writes, plus image path and comments, which newInstance never sets.
     */
    private fun handleIntent() {
        val intent = if (arguments != null) BaseActivity.fragmentArgumentsToIntent(arguments) else requireActivity().intent

        // Each parcelable is assigned only when present, so a missing extra leaves its field null;
        // bindData returns early for a null ContactOption.
        intent.getParcelableExtra<Parcelable?>("coop.nisc.android.core.ContactOption")?.let {
            this.contactOption = it as ContactOption
        }
        intent.getParcelableExtra<Parcelable?>("coop.nisc.android.core.Account")?.let {
            this.account = it as Account
        }
        intent.getParcelableExtra<Parcelable?>("coop.nisc.android.core.ServiceLocation")?.let {
            this.serviceLocation = it as ServiceLocation
        }

        finishActivity = intent.getBooleanExtra("coop.nisc.android.core.finishActivity", false)
        imagePath = intent.getStringExtra("coop.nisc.android.core.ImagePath")
        comments.setText(intent.getStringExtra("coop.nisc.android.core.ContactComments"))
        storeCallBackNumber = intent.getBooleanExtra("coop.nisc.android.core.storeCallBackNumber", false)
        callBackNumber = intent.getStringExtra("coop.nisc.android.core.callbackNumber")
    }

    /**
     * With no ContactOption the layout stays in its inflated state. Otherwise it fills the
     * customer block and sets comments, GPS and attachment visibility from the option's flags.
     */
    private fun bindData() {
        if (contactOption == null) {
            return
        }

        val account = this.account
        val serviceLocation = this.serviceLocation

        if (account != null && serviceLocation != null) {
            // Destructuring takes component 1 as the street and components 4 to 6 as city, state
            // and zip; the address must be non-null or the !! throws.
            val (streetAddress, _, _, city, state, zip) = serviceLocation.address!!

            //Provider group and account number
            providerGroup.setText(UtilAccount.buildAccountNumber(account))
            // customer is rebuilt from the account name and service address on every bind,
            // replacing any restored value.
            customer = AccountHolder(
                account.detail.custName, streetAddress, null, null, city, state, zip
            )
            selectLocationPrompt.visibility = View.GONE
            controlWrapper.visibility = View.VISIBLE
        } else {
            // Without both an account and a service location, the form is hidden and a prompt to
            // pick a location shows instead.
            selectLocationPrompt.visibility = View.VISIBLE
            controlWrapper.visibility = View.GONE
        }

        // INVISIBLE rather than GONE keeps the address rows' space in the layout.
        custAddr1.visibility = if (customer == null) View.INVISIBLE else View.VISIBLE
        custAddr2.visibility = if (customer == null) View.INVISIBLE else View.VISIBLE

        //If the selected account is not known yet, display a loading message
        if (customer != null) {
            custName.setText(customer!!.name)
            custAddr1.setText(customer!!.address)
            // For city "Dayton", state "OH" and zip "45402", the second line reads "Dayton, OH
            // 45402".
            custAddr2.setText(customer!!.city + ", " + customer!!.state + " " + customer!!.zip)
        } else {
            // customer is still null here when no account and location were given and none was
            // restored.
            custName.setText(R.string.contact_text_loading_accounts)
            custAddr1.setText(" ")
            custAddr2.setText(" ")
        }

        //Comments
        contactOption!!.enableComments().let { enableComments ->
            comments.visibility = if (enableComments) View.VISIBLE else View.INVISIBLE
            commentsLabel.visibility = if (enableComments) View.VISIBLE else View.INVISIBLE
        }

        //GPS
        gpsContainer.visibility = if (contactOption!!.enableGps()) View.VISIBLE else View.GONE
        // Checked on every bind, so a never-ask-again denial stored in an earlier session keeps
        // the switch disabled.
        if (UtilPermission.neverAskAgainSelected(
                activity,
                providerPreferences,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            sendGPSCoordsSw.isEnabled = false
        }

        //Attachment
        contactOption!!.enableAttachment().let { enableAttachment ->
            attachmentContainer.visibility = if (enableAttachment) View.VISIBLE else View.GONE
            // The preview loads only when the option allows attachments.
            if (enableAttachment) {
                showImagePreviewIfExists()
            }
        }
    }

    /**
     * Take-photo enters startCameraActivity's permission chain directly; pick-photo goes through
     * pickPhotoClicked.
     */
    private fun addListeners() {
        pickPhotoContainer.setOnClickListener { pickPhotoClicked() }
        takePhotoContainer.setOnClickListener { startCameraActivity() }

        cancelBtn.setOnClickListener { cancelBtnClicked() }
        confirmBtn.setOnClickListener { confirmBtnClicked() }

        sendGPSCoordsSw.setListener(object : CustomSwitch.CustomSwitchListener {
            override fun onCheckedChanged() {
                gpsSwitchChanged()
            }
        })
    }

    /**
     * The spinner shows only for "oms" options with at least one configured description. With 3
     * descriptions, a prompt is inserted at index 0, giving 4 entries, and validate rejects the
     * prompt. A single description gets no prompt and is preselected, so validation passes.
     */
    private fun addAdapters() {
        val outageDescriptions = UtilCollection.toArrayList(
            getCoopConfiguration().settings?.outageDescriptions ?: emptySet()
        )
        if (UtilCollection.isNullOrEmpty(outageDescriptions) || !("oms" == contactOption?.type)) {
            outageDescriptionSpinner.visibility = View.GONE
        } else {
            outageDescriptionSpinner.visibility = View.VISIBLE
            if (outageDescriptions.size != 1) {
                outageDescriptions.add(0, getString(R.string.service_status_outage_description_select_one))
            }
            outageDescriptionSpinner.setSelection(0)
            outageDescriptionSpinner.adapter = ArrayAdapter(
                requireContext(),
                R.layout.list_simple_item, outageDescriptions.toTypedArray<String>()
            )
            outageDescriptionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The first callback is skipped so the selection made when the spinner appears
                    // does not touch the error state.
                    if (firstLoad) {
                        firstLoad = false
                    } else {
                        // Choosing a real description hides the error. Going back to the prompt
                        // shows it again only if validate has already shown it once.
                        if (outageDescriptionSpinner.selectedItem.toString() != getString(R.string.service_status_outage_description_select_one)) {
                            descriptionErrorMessage.visibility = View.GONE
                            errorVisible = false
                        } else if (errorVisible) {
                            descriptionErrorMessage.visibility = View.VISIBLE
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }

    /**
     * Only checking the switch does anything. Depending on the case, it asks to turn location on,
     * requests a fix, or asks for permission; when no prompt is allowed, it turns the switch back
     * off.
     */
    private fun gpsSwitchChanged() {
        if (sendGPSCoordsSw.isChecked) {
            if (UtilPermission.hasLocationPermission(activity)) {
                if (!UtilLocation.isLocationEnabled(activity)) {
                    callGPSDialog()
                } else {
                    // locationReceived is cleared after the request, so submit ignores any earlier
                    // fix until onLocationReceived fires again.
                    locationManager?.getLocation(activity, this, 30000L)
                    locationReceived = false

                    // If the member had already chosen to wait, the progress dialog appears again
                    // for the new request.
                    if (waitingOnGPS) {
                        waitForGps()
                    }
                }
            } else {
                if (!UtilPermission.neverAskAgainSelected(
                        activity,
                        providerPreferences,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ), 115
                    )
                } else {
                    // Never-ask-again means no prompt can be shown, so the switch goes back off.
                    sendGPSCoordsSw.isChecked = false
                }
            }
        }
    }

    /**
     * Without read permission this asks with code 131, and a grant opens the picker. With
     * permission, the picker also needs writable external storage.
     */
    private fun pickPhotoClicked() {
        if (!UtilPermission.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 131)
        } else {
            trackEvent("buttonClick", "addPhoto", 0L)
            val isWritable = UtilFile.externalStorageWritable()

            if (isWritable) {
                startPickPhotoActivity()
            } else {
                showMessageView(null, getString(R.string.contact_toast_external_storage_unmounted), false)
            }
        }
    }

    /**
     * Each missing permission ends this call, and the grant re-enters the chain through
     * onRequestPermissionsResult. A member granting both therefore sees two prompts before the
     * camera opens.
     */
    private fun startCameraActivity() {
        if (!UtilPermission.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 130)
        } else {
            if (!UtilPermission.hasPermission(activity, Manifest.permission.CAMERA)) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 129)
            } else {
                val context = requireContext()

                try {
                    // imagePath is set before the camera launches, so the path survives recreation
                    // while the camera app is in front; the earlier one is kept for a cancel.
                    previousImagePath = imagePath
                    // Every capture gets a new file. An IllegalStateException raised in this block
                    // is shown as an error dialog carrying the exception's message.
                    imageFile = UtilPhoto.getNewImageFile()
                    imagePath = imageFile!!.absolutePath

                    startActivityForResult(UtilPhoto.getTakePhotoIntent(imageFile!!, context), 103)
                } catch (ex: IllegalStateException) {
                    val alertDialogBuilder = AlertDialog.Builder(context)

                    alertDialogBuilder.setTitle(getString(R.string.generic_dialog_title_error))
                    alertDialogBuilder.setMessage(ex.message)
                    alertDialogBuilder.setNeutralButton(
                        R.string.generic_btn_ok
                    ) { dialog, _ -> dialog.dismiss() }

                    alertDialogBuilder.create().show()
                }
            }
        }
    }

    /**
     * Nothing happens unless validate passes. Then: a fix in hand submits; location on but no fix
     * asks whether to wait; location off asks to enable it; and an unchecked switch submits
     * without coordinates.
     */
    private fun confirmBtnClicked() {
        if (validate()) {
            if (sendGPSCoordsSw.isChecked && locationReceived) {
                submit()
            } else if (sendGPSCoordsSw.isChecked && UtilLocation.isLocationEnabled(activity) && !locationReceived) {
                // OK submits at once without coordinates, because locationReceived is still false.
                // Wait sets waitingOnGPS and shows progress until a fix arrives. Cancel does
                // nothing, and the dialog cannot be dismissed by tapping outside.
                val alertDialogBuilder = AlertDialog.Builder(requireActivity()).setTitle(R.string.contact_dialog_title_gps_wait).setMessage(
                    R.string.contact_dialog_msg_wait_for_gps
                ).setPositiveButton(
                    R.string.generic_btn_ok
                ) { dialog, _ ->
                        dialog.dismiss()
                        submit()
                    }.setNeutralButton(R.string.contact_dialog_btn_wait) { dialog, _ ->
                        dialog.dismiss()
                        waitingOnGPS = true
                        waitForGps()
                    }.setNegativeButton(
                        R.string.generic_btn_cancel
                    ) { dialog, _ -> dialog.dismiss() }.setCancelable(false)

                alertDialogBuilder.show()
            } else if (sendGPSCoordsSw.isChecked && !UtilLocation.isLocationEnabled(activity)) {
                // Location services are off, so nothing is sent; the member is asked to enable
                // location first.
                callGPSDialog()
            } else if (!sendGPSCoordsSw.isChecked) {
                submit()
            }
        }
    }

    /**
     * Logs the analytics event, then hands control to the host through the listener.
     */
    private fun cancelBtnClicked() {
        trackEvent("buttonClick", "cancel", 0L)
        submissionCanceledListener?.onSubmissionCanceled()
    }

    /**
     * Runs the whole send on Dispatchers.IO inside lifecycleScope, switching to Main for the start
     * indicator, any failure report and the final result.
     */
    private fun submit() {
        trackEvent("buttonClick", "submit", 0L)

        lifecycleScope.launch(Dispatchers.IO) {
            // Used to call outage reports or contact tracking and pass the result back to the main thread
            val submitResult = Ref.BooleanRef()

            // The start indicator appears on the main thread before any network work begins.
            withContext(Dispatchers.Main) {
                showSubmitStart(this@SendContactConfirmationFragment)
            }

            try {
                val injector = SmartHubToothpick.getInjector()
                var messageString = comments.text.toString()
                val tempFilePath = imagePath
                if (tempFilePath != null) {
                    // The image is uploaded only when a path is set; a non-empty returned location
                    // is appended after a space.
                    val imageFileLoc = injector.getInstance(ContactProvider::class.java).uploadImage(tempFilePath)
                    if (!UtilString.isNullOrEmpty(imageFileLoc)) {
                        messageString = messageString + " " + imageFileLoc
                    }
                }

                if (sendGPSCoordsSw.isChecked && locationReceived) {
                    // For comments "Power out" with a fix, the text becomes "Power out GPS: 41.5,
                    // -90.5", with the image location, if any, between them.
                    messageString += " " + getLatitudeAndLongitudeFromLocation()
                }

                // Any other type sends nothing, and submitResult stays false.
                if ("oms" == contactOption?.type) {
                    submitResult.element = submitOutageReport(messageString, injector)
                } else if ("contactTracking" == contactOption?.type) {
                    submitResult.element = submitContactTracking(messageString, injector)
                }
            } catch (e: Exception) {
                // Any exception, including one from the upload, goes to reportSubmitFailure with
                // the same ref. finishSubmit below still runs afterwards.
                withContext(Dispatchers.Main) {
                    reportSubmitFailure(submitResult, this@SendContactConfirmationFragment, e)
                }
            }

            withContext(Dispatchers.Main) {
                // Reached after both success and failure, with whatever value submitResult holds.
                finishSubmit(this@SendContactConfirmationFragment, submitResult)
            }
        }
    }

    /**
     * Puts the spinner choice in front of the text. "Tree down" with comments "lines sparking"
     * gives "Tree down: lines sparking"; empty comments send just "Tree down"; no selection sends
     * the comments unchanged.
     */
    private suspend fun submitOutageReport(commentsStr: String, injector: Injector): Boolean {
        var comments = commentsStr
        val selectedOutageDescription = outageDescriptionSpinner.selectedItem as String?

        //If there is a spinner option selected, prepend it before the comments.
        if (selectedOutageDescription.isNullOrEmpty()) {
            comments = commentsStr
        } else if (commentsStr.isNotEmpty()) {
            comments = "$selectedOutageDescription: $commentsStr"
        } else {
            comments = selectedOutageDescription
        }

        val provider = injector.getInstance(OutageProvider::class.java)

        // The account number falls back to 0 when it is missing; the service location id may be
        // null.
        val outageDescriptionSubmitted = provider.reportOutage(
            account?.summary?.id?.acctNbr ?: 0,
            callBackNumber,
            serviceLocation?.serviceLocationId?.serviceLocation,
            comments
        )

        // Only a successful report clears the in-memory outage cache and may register the callback
        // number.
        if (outageDescriptionSubmitted) {
            val cache = injector.getInstance(OutagesInMemCache::class.java)
            cache.clear()

            if(storeCallBackNumber && !callBackNumber.isNullOrEmpty()) {
                // The number is registered with the "user" value read from the injected
                // SharedPreferences.
                provider.registerCallBackNumber(callBackNumber, injector.getInstance(SharedPreferences::class.java).getString("user", ""))
            }
        }

        return outageDescriptionSubmitted;
    }

    /**
     * Writes the account's system of record onto the ContactOption's reason object before sending,
     * so that object keeps the change. Sends the comments, reason, tracking user and a one-element
     * account list.
     */
    private suspend fun submitContactTracking(comments: String?, injector: Injector): Boolean {
        val contactTrackingUser = contactOption?.contactTrackingUser
        val contactReason = contactOption?.reason
        contactReason?.setSystemOfRecord(account?.summary?.id?.systemID?.systemOfRecord)

        val provider = injector.getInstance(ContactProvider::class.java)

        return provider.add(
            comments, contactReason, contactTrackingUser, listOf(this.account)
        )
    }

    /**
     * Only "oms" options are checked. Selecting the prompt string shows the error, sets
     * errorVisible so the spinner listener can toggle the message, and blocks submission.
     */
    private fun validate(): Boolean {
        val selectOnePrompt = resources
            .getString(R.string.service_status_outage_description_select_one)
        if ("oms" == contactOption?.type) {
            val selectedItem = outageDescriptionSpinner.selectedItem
            if (selectOnePrompt == selectedItem) {
                descriptionErrorMessage.visibility = View.VISIBLE
                errorVisible = true
                return false
            }
        }
        return true
    }

    /**
     * "oms" gets the outage confirmation subtitle; every other type gets the generic success
     * title.
     */
    private fun getSuccessTitle(contactType: String): String {
        return getString(
            if ("oms" == contactType)
                R.string.service_status_subtitle_confirmation
            else R.string.contact_dialog_title_success)
    }

    /**
     * For "oms", the configured outage confirmation message is used with HTML tags removed and
     * trimmed. Other types use formReceivedMessage. Each falls back to a string resource when its
     * text is null or empty.
     */
    private fun getSuccessMessage(contactType: String): String {
        if ("oms" == contactType) {
            val outageConfMsg = getCoopConfiguration().settings?.outageConfirmationMessage

            //Strip out any HTML tags
            val confirmation = UtilString.removeHtmlTags(outageConfMsg)
            // thoroughTrim is applied only when removeHtmlTags returns non-null.
            val msg = confirmation?.let { UtilString.thoroughTrim(it) }
            return if (UtilString.isNullOrEmpty(msg)) {
                    getString(R.string.contact_dialog_msg_outage_report_success)
                } else {
                    msg.toString()
                }
        }
        val msg = getCoopConfiguration().settings?.formReceivedMessage
        return if (UtilString.isNullOrEmpty(msg)) getString(R.string.update_billing_save_success) else msg.toString()
    }

    /**
     * Handlers for a confirmation dialog's buttons. Yes opens the location setting prompt through
     * UtilLocation when attached; No and cancel turn the switch off so no coordinates are
     * collected.
     */
    fun confirmDialogYesClicked() {
        val activity = getActivity()
        if (activity != null) {
            UtilLocation.promptLocationSetting(activity)
        }
    }

    fun confirmDialogNoClicked() {
        sendGPSCoordsSw.isChecked = false
    }

    fun confirmDialogCanceled() {
        sendGPSCoordsSw.isChecked = false
    }

    /**
     * Replaces the loading view with a result dialog, tagged SUCCESS_DIALOG_TAG or
     * ERROR_DIALOG_TAG by outcome, and passes finishActivity along with it.
     */
    internal fun showSubmissionDialog(reportSucceeded: Boolean) {
        removeProgressView(LOADING_DIALOG_TAG)

        val dialogTag: String?
        val title: String?
        val message: String?
        val contactType = (if (contactOption?.type != null) contactOption?.type else "contactTracking")

        if (reportSucceeded) {
            dialogTag = SUCCESS_DIALOG_TAG
            title = this.getSuccessTitle(contactType!!)
            message = this.getSuccessMessage(contactType)
        } else {
            dialogTag = ERROR_DIALOG_TAG
            title = getString(R.string.contact_dialog_title_failure)
            val messageId: Int
            // The DNP failure text is used only for "oms" reports on accounts whose summary has
            // isDnp true; every other failure gets the general outage-failure text.
            messageId = if ("oms" == contactOption?.type) {
                if (account?.summary?.isDnp == true) {
                    R.string.contact_dialog_msg_outage_report_failure_dnp
                } else {
                    R.string.contact_dialog_msg_outage_report_failure
                }
            } else {
                R.string.contact_dialog_msg_outage_report_failure
            }
            message = getString(messageId)
        }

        showMessageView(title, message, finishActivity, dialogTag)
    }

    /**
     * A chooser offering take-photo or pick-photo. Unlike pickPhotoClicked, the pick branch here
     * has no analytics event and no writable-storage check.
     */
    private fun getPhotoToSend() {
        val takePhoto = getString(R.string.contact_text_take_photo)
        val pickPhoto = getString(R.string.contact_text_pick_photo)
        val imageOptions = ArrayList<String>()
        imageOptions.add(takePhoto)
        imageOptions.add(pickPhoto)

        val builder = AlertDialog.Builder(requireActivity())

        builder.setItems(imageOptions.toTypedArray<CharSequence>()) { _, index: Int ->
            val selection = imageOptions[index]
            if (takePhoto == selection) {
                startCameraActivity()
            } else if (pickPhoto == selection) {
                if (!UtilPermission.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 131)
                } else {
                    startPickPhotoActivity()
                }
            }
        }

        builder.show()
    }

    private fun startPickPhotoActivity() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("image/*")

        startActivityForResult(intent, PICK_PHOTO)
    }

    /**
     * Without a fix this shows a progress dialog, and onLocationReceived later removes it and
     * submits. With a fix already in hand it clears waitingOnGPS and submits at once.
     */
    private fun waitForGps() {
        if (!locationReceived) {
            val progress = ProgressDialogFragment.newInstance(
                null, getString(R.string.contact_dialog_waiting_for_gps), false
            )
            progress.show(parentFragmentManager, GPS_LOADING_DIALOG_TAG)
        } else {
            waitingOnGPS = false
            submit()
        }
    }

    /**
     * Shown on the activity's supportFragmentManager under "FRAG_ENABLE_LOCATION_TAG"; does
     * nothing while detached.
     */
    private fun callGPSDialog() {
        val activity = getActivity()
        if (activity != null) {
            val confirm = ConfirmationDialogFragment.newInstance(
                activity.getString(R.string.location_dialog_title_enable_location),
                activity.getString(R.string.location_dialog_msg_enable_location),
                false
            )
            confirm.show(activity.supportFragmentManager, "FRAG_ENABLE_LOCATION_TAG")
        }
    }

    /**
     * Returns an empty string when no fix has arrived; otherwise "GPS: latitude, longitude".
     */
    private suspend fun getLatitudeAndLongitudeFromLocation(): String {
        val location = currentLocation ?: return ""

        return "GPS: " + location.latitude + ", " + location.longitude
    }

    /**
     * Every fix replaces the stored one. Only while waitingOnGPS is set does the fix also close
     * the progress dialog and start submit.
     */
    override fun onLocationReceived(location: Location) {
        currentLocation = location
        locationReceived = true

        if (waitingOnGPS) {
            waitingOnGPS = false

            //Just in case a screen rotation happened while we were waiting for gps
            val fragment: Fragment? = parentFragmentManager.findFragmentByTag(GPS_LOADING_DIALOG_TAG)
            fragment?.let { parentFragmentManager.beginTransaction().remove(it).commit() }

            submit()
        }
    }

    /**
     * With no path this does nothing. The preview is bounded to IMAGE_PREVIEW_WIDTH by
     * IMAGE_PREVIEW_HEIGHT (200 each) with adjustViewBounds.
     */
    internal fun showImagePreviewIfExists() {
        if (this.imagePath != null) {
            imagePreview.adjustViewBounds = true
            imagePreview.maxHeight = IMAGE_PREVIEW_HEIGHT
            imagePreview.maxWidth = IMAGE_PREVIEW_WIDTH

            // A missing file or a failed decode returns early and leaves the previous preview in
            // place.
            if (!File(imagePath!!).exists()) {
                return
            }
            val options = BitmapFactory.Options()
            options.outHeight = IMAGE_PREVIEW_HEIGHT
            options.outWidth = IMAGE_PREVIEW_WIDTH
            options.inPreferredConfig = Bitmap.Config.RGB_565
            // inSampleSize 4 decodes a quarter of each dimension, so 4000x3000 becomes 1000x750;
            // RGB_565 uses two bytes per pixel.
            options.inSampleSize = 4

            val sourceBitmap = BitmapFactory.decodeFile(imagePath, options)

            if (sourceBitmap == null) {
                return
            }

            imagePreview.setImageBitmap(sourceBitmap)
            imagePreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
            imagePreview.visibility = View.VISIBLE

            // Tapping the preview offers to replace the photo, but only when external storage is
            // writable.
            imagePreview.setOnClickListener {
                trackEvent("buttonClick", "changePhoto", 0L)
                val isWritable = UtilFile.externalStorageWritable()

                if (isWritable) {
                    getPhotoToSend()
                } else {
                    showMessageView(
                        null,
                        getString(R.string.contact_toast_external_storage_unmounted), false
                    )
                }
            }
        }
    }

    /**
     * The capture result and the picked image are each processed on Dispatchers.IO inside
     * lifecycleScope, which stops when the fragment's lifecycle is destroyed.
     */
    private fun loadTakenPicture(bitmapData: Uri?) {
        lifecycleScope.launch(Dispatchers.IO) {
            processTakenPicture(bitmapData, this@SendContactConfirmationFragment)
        }
    }

    private fun loadBitmap(bitmapData: Uri?) {
        lifecycleScope.launch(Dispatchers.IO) {
            processBitmap(bitmapData, this@SendContactConfirmationFragment)
        }
    }

    /**
     * Decodes the content behind uri and re-encodes it as a JPEG at quality 50 into a new temp
     * file, returning that file's path. On IOException it returns the URI's path component
     * instead.
     */
    suspend fun getImagePathFromUri(uri: Uri): String? {
        return try {
            // use closes the file descriptor once decoding is done.
            val sourceBitmap = requireContext().contentResolver.openFileDescriptor(uri, "r").use {
                BitmapFactory.decodeFileDescriptor(it?.getFileDescriptor())
            }
            val file = File.createTempFile("tempimagefile_", ".jpg")
            val out = BufferedOutputStream(FileOutputStream(file))

            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
            out.flush()
            out.close()

            file.absolutePath
        } catch (ex: IOException) {
            uri.path
        }
    }

    /**
     * Dialog tags are public; the remaining constants are private request codes, preview bounds
     * and saved-state keys.
     */
    companion object {

        const val LOADING_DIALOG_TAG: String = "LOADING_DIALOG_TAG"
        const val ERROR_DIALOG_TAG: String = "ERROR_DIALOG_TAG"
        const val SUCCESS_DIALOG_TAG: String = "SUCCESS_DIALOG_TAG"

        private const val COMMENTS_MAX_LENGTH = 1000
        private const val GPS_LOADING_DIALOG_TAG = "GPS_LOADING_DIALOG_TAG"
        private const val PICK_PHOTO = 1
        private const val IMAGE_PREVIEW_HEIGHT = 200
        private const val IMAGE_PREVIEW_WIDTH = 200

        /**
         * Saved-state keys; each is written in onSaveInstanceState and read back in onCreateView.
         */
        private const val CONTACT_OPTION = "contactOption"
        private const val ACCOUNT = "account"
        private const val ACCOUNT_LIST = "accountList"
        private const val SERVICE_LOCATION = "serviceLocation"
        private const val CUSTOMER = "customer"
        private const val IMAGE_PATH = "imagePath"
        private const val PREVIOUS_IMAGE_PATH = "previousImagePath"
        private const val WAITING_ON_GPS = "waitingOnGps"
        private const val STORE_CALL_BACK_NUMBER = "storeCallBackNumber"
        private const val CALL_BACK_NUMBER = "callBackNumber"
        private const val FINISH_ACTIVITY = "finishActivity"
        private const val ERROR_VISIBLE = "errorVisible"
        private const val FIRST_LOAD = "firstLoad"

        /**
         * Sets no arguments, so handleIntent reads the host activity's intent.
         */
        fun newInstance(): SendContactConfirmationFragment {
            return SendContactConfirmationFragment()
        }

        /**
         * Stores each value under the same intent-style key that handleIntent reads, so arguments
         * and activity extras are handled alike.
         */
        fun newInstance(
            contactOption: ContactOption?,
            account: Account?,
            location: ServiceLocation?,
            storeCallBackNumber: Boolean,
            callBackNumber: String?,
            shouldFinishActivity: Boolean
        ): SendContactConfirmationFragment {
            val fragment = SendContactConfirmationFragment()
            val bundle = Bundle()
            bundle.putParcelable("coop.nisc.android.core.ContactOption", contactOption)
            bundle.putParcelable("coop.nisc.android.core.Account", account)
            bundle.putParcelable("coop.nisc.android.core.ServiceLocation", location)
            bundle.putBoolean("coop.nisc.android.core.storeCallBackNumber", storeCallBackNumber)
            bundle.putString("coop.nisc.android.core.callbackNumber", callBackNumber)
            bundle.putBoolean("coop.nisc.android.core.finishActivity", shouldFinishActivity)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
