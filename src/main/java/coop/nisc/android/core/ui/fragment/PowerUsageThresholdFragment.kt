package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.messenger.notification.PowerUsageNotification
import coop.nisc.android.core.ui.activity.EditSettingsActivity
import coop.nisc.android.core.ui.widget.CustomEditText
import coop.nisc.android.core.util.UtilAccount
import coop.nisc.android.core.util.UtilString
import java.io.Serializable

// Fragment used for selecting power usage thresholds
class PowerUsageThresholdFragment : BaseFragment(), TextWatcher  {
	
	// Selected accounts
	private val selectedAccounts: MutableList<Account> = mutableListOf()
	
	// List of selected meter numbers to associate with threshold values
	private val selectedMeters: MutableList<String> = mutableListOf()
	
	// Map to hold threshold types as keys and the entered threshold values as values
	private val usageThresholds = hashMapOf<String, String>()
	
	// Bundle to temporarily store selected info in to be passed on to EditSettingsActivity
	private lateinit var notificationInfo: Bundle
	
	// Cancel button
	private lateinit var cancelButton: Button
	
	// Continue button
	private lateinit var continueButton: Button
	
	// Selected account detail box
	private lateinit var accountDetailContainer: View
	
	// Label for which selected meter numbers are being dealt with
	private lateinit var thresholdsHeader: TextView
	
	// Account holder name from the selected account
	private lateinit var customerName: TextView
	
	// Account number label from the selected account
	private lateinit var accountNameNumber: TextView
	
	// Address of the selected account
	private lateinit var address: TextView
	
	// Hourly high threshold input
	private lateinit var hourlyHigh: CustomEditText
	
	// Hourly low threshold input
	private lateinit var hourlyLow: CustomEditText
	
	// Container view for hourly high Edit Text, to enable easier click-access
	private lateinit var hourlyHighContainer: View
	
	// Container view for hourly low Edit Text, to enable easier click-access
	private lateinit var hourlyLowContainer: View
	
	// Daily high threshold input
	private lateinit var dailyHigh: CustomEditText
	
	// Daily low threshold input
	private lateinit var dailyLow: CustomEditText
	
	// Container view for daily high Edit Text, to enable easier click-access
	private lateinit var dailyHighContainer: View
	
	// Container view for daily low Edit Text, to enable easier click-access
	private lateinit var dailyLowContainer: View
	
	/**
	 * Intent extras are read once here; a missing list or Bundle becomes empty, so later code
	 * never sees null.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		// Initialize list of selected accounts
		selectedAccounts.addAll(activity?.intent?.getParcelableArrayListExtra<Account>("coop.nisc.android.core.AccountList") ?: arrayListOf())
		
		// Initialize list of selected meters
		selectedMeters.addAll(activity?.intent?.getStringArrayListExtra("selectedMeters") ?: arrayListOf())
		
		// Initialize Bundle containing notification info passed in by the calling activity
		notificationInfo = activity?.intent?.getBundleExtra("notificationInfo") ?: Bundle()
	}
	
	@Suppress("DEPRECATION")
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		
		// Inflate XML layout
		val view = inflater.inflate(
			R.layout.activity_power_usage_select_threshold,
			container,
			false
		)
		
		// Bind views
		thresholdsHeader = view.findViewById(R.id.thresholds_header)
		accountDetailContainer = view.findViewById(R.id.account_detail_card)
		customerName = view.findViewById(R.id.customer_name_number)
		accountNameNumber = view.findViewById(R.id.account_name_number)
		address = view.findViewById(R.id.address)
		hourlyHigh = view.findViewById(R.id.hourly_high_value)
		hourlyLow = view.findViewById(R.id.hourly_low_value)
		dailyHigh = view.findViewById(R.id.daily_high_value)
		dailyLow = view.findViewById(R.id.daily_low_value)
		continueButton = view.findViewById(R.id.continue_btn)
		cancelButton = view.findViewById(R.id.cancel_button)
		hourlyHighContainer = view.findViewById(R.id.hourly_high_container)
		hourlyLowContainer = view.findViewById(R.id.hourly_low_container)
		dailyHighContainer = view.findViewById(R.id.daily_high_container)
		dailyLowContainer = view.findViewById(R.id.daily_low_container)
		
		// Return view
		return view
	}
	
	/**
	 * Relies on the lateinit views bound in onCreateView; reading them earlier would throw
	 * UninitializedPropertyAccessException.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		// Set text fields based on selected accounts
		if(selectedAccounts.size != 1 || selectedAccounts.isEmpty()) {
			accountDetailContainer.visibility = View.GONE
		} else {
			customerName.text = selectedAccounts[0].detail.custName
			accountNameNumber.text = getString(R.string.manage_notifications_account, selectedAccounts[0].summary.id.acctNbr.toString())
			address.text = UtilAccount.buildAddress(selectedAccounts[0])
		}
		
		// Show the meter number in the header only when exactly one meter is selected
		if(selectedMeters.size == 1 && selectedMeters.isNotEmpty()) {
			// With zero or several meters the header keeps its layout text.
			thresholdsHeader.text = getString(R.string.manage_notifications_power_usage_threshold_header_single_meter, selectedMeters[0])
		}
		
		// Add event listeners to the inputs
		hourlyHigh.addTextChangedListener(this)
		// Registering this fragment on each input keeps Continue in step with whichever field
		// changes.
		hourlyLow.addTextChangedListener(this)
		dailyHigh.addTextChangedListener(this)
		dailyLow.addTextChangedListener(this)
		
		// Set "Continue" button enabled status based on if at least one threshold is set
		continueButton.isEnabled = atLeastOneThresholdSet(hourlyHigh.text.toString(), hourlyLow.text.toString(),
			dailyHigh.text.toString(), dailyLow.text.toString())
		
		// Handle "Continue" button click
		continueButton.setOnClickListener {
			// Thresholds are read at click time, so all four keys are always sent, with an empty
			// string for any field left blank.
			setUsageThresholds()
			// Navigate to the settings edit page
			val intent = Intent(context, EditSettingsActivity::class.java)
			intent.putExtra("notificationInfo", notificationInfo)
			// These casts hold because mutableListOf and hashMapOf build ArrayList and HashMap,
			// which are Serializable. The meter and account extras reuse the keys read in
			// onCreate.
			intent.putExtra("selectedMeters", selectedMeters as Serializable)
			intent.putExtra("coop.nisc.android.core.AccountList", selectedAccounts as Serializable)
			intent.putExtra("powerUsageThresholds", usageThresholds as Serializable)
			// Started through the hosting activity, so the result for request code 135 arrives in
			// that activity's onActivityResult, not in this fragment.
			activity?.startActivityForResult(intent, 135)
		}
		
		// Close the screen without saving
		cancelButton = view.findViewById(R.id.cancel_button)
		cancelButton.setOnClickListener {
			// Finishing the hosting activity closes the screen without sending any entered
			// thresholds on.
			activity?.finish()
		}
		
		// Set up field click containers to pass the click on to the edit text views inside them
		hourlyHighContainer.setOnClickListener {
			hourlyHigh.requestFocus()
		}
		hourlyLowContainer.setOnClickListener {
			hourlyLow.requestFocus()
		}
		dailyHighContainer.setOnClickListener {
			dailyHigh.requestFocus()
		}
		dailyLowContainer.setOnClickListener {
			dailyLow.requestFocus()
		}
	}
	
	// Sets the four possible usage thresholds in a map-accessible variable
	private fun setUsageThresholds() {
		// Each click overwrites the earlier entries, so a repeated Continue sends the current
		// field contents.
		usageThresholds[PowerUsageNotification.HOURLY_HIGH] = hourlyHigh.text.toString()
		usageThresholds[PowerUsageNotification.HOURLY_LOW] = hourlyLow.text.toString()
		usageThresholds[PowerUsageNotification.DAILY_HIGH] = dailyHigh.text.toString()
		usageThresholds[PowerUsageNotification.DAILY_LOW] = dailyLow.text.toString()
	}
	
	/**
	 * Determines if at least one of the given threshold values is set
	 * @param thresholdValues threshold values to check
	 * @return true if any value is non-empty, false otherwise
	 */
	fun atLeastOneThresholdSet(vararg thresholdValues: String): Boolean {
		// With no arguments the loop is skipped and the result is false; the first filled value
		// returns true at once.
		for (thresholdValue in thresholdValues) {
			if(!UtilString.isNullOrEmpty(thresholdValue)) return true
		}
		return false
	}
	
	/**
	 * Callbacks for handling text field changes and enabling/disabling the "Continue" button
	 */
	override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
	
	override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
	
	/**
	 * One watcher serves all four inputs and s is not used, so every field is checked again after
	 * any edit.
	 */
	override fun afterTextChanged(s: Editable?) {
		
		// Set "Continue" button enabled status based on whether or not a value is set for at least one threshold
		continueButton.isEnabled = atLeastOneThresholdSet(hourlyHigh.text.toString(), hourlyLow.text.toString(),
			dailyHigh.text.toString(), dailyLow.text.toString())
	}
}
