package coop.nisc.android.core.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.squareup.otto.Subscribe
import coop.nisc.android.core.R
import coop.nisc.android.core.event.usage.PrefetchCompletedEvent
import coop.nisc.android.core.log.impl.Logger
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.pojo.meter.Meter
import coop.nisc.android.core.pojo.reading.Industry
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.pojo.utility.UsageFetchManager
import coop.nisc.android.core.server.provider.DefaultDatabaseIntervalReadingProvider
import coop.nisc.android.core.server.provider.OldDefaultDatabaseIntervalReadingProvider
import coop.nisc.android.core.ui.fragment.ServiceLocationSelectionFragment
import coop.nisc.android.core.ui.fragment.ServiceLocationSelectionFragment.AccountListContext
import coop.nisc.android.core.util.UtilAnalytics
import coop.nisc.android.core.util.UtilCollection
import java.util.Arrays
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SelectAccountForUsageActivity : BaseSinglePaneActivity(R.string.account_title_default_account_selection),
    AccountListContext {

    @Inject
    lateinit var usageFetchManager: UsageFetchManager

    @Inject
    lateinit var intervalReadingProvider: DefaultDatabaseIntervalReadingProvider

    @Inject
    lateinit var oldIntervalReadingProvider: OldDefaultDatabaseIntervalReadingProvider

    private var waitingOnFetch = false
    private var serviceLocation: ServiceLocation? = null
    private var selectedAccount: Account? = null

    /**
     * Bundle keys used to keep the pending-fetch state across recreation.
     */
    private val WAITING_ON_FETCH = "waitingOnFetch"
    private val SERVICE_LOCATION = "serviceLocation"
    private val SELECTED_ACCOUNT = "selectedAccount"

    override fun onCreatePane(): Fragment =
        ServiceLocationSelectionFragment.createInstance(false,
            false,
            coopSettings,
            true)

    override fun serviceLocationSelected(
        selectedAccount: Account,
        serviceLocation: ServiceLocation,
        onlyAccount: Boolean,
    ) {
        // If the usage fetch was stopped due to threshold & the user selected an un-fetched service location,
        // we need set a waiting flag, save the selected account, and start a fetch for that location.
        // When we run startUsageFetchForLocation() with the location and show a loading screen, when the
        // fetch completes we will continue to the appropriate page via the load prefetch completed event handler.
        if (usageFetchManager.stoppedDueToThreshold
            && !usageFetchManager.hasLocationAlreadyBeenFetched(serviceLocation)
        ) {
            // The pending state is stored before the fetch starts, so a completion event delivered
            // right after the start still finds the selection.
            waitingOnFetch = true
            selectedAccount.also { this.selectedAccount = it }
            serviceLocation.also { this.serviceLocation = it }

            usageFetchManager.resetUsageFetch()
            usageFetchManager.startUsageFetchForLocation(false, serviceLocation)
            showLoading()

        } else {
            getMetersAndLaunchUsage(serviceLocation, selectedAccount)
        }
    }

    @Subscribe
    fun fetchCompleted(@Suppress("UNUSED_PARAMETER") event: PrefetchCompletedEvent) {
        if (waitingOnFetch) {
            // Acts only while a fetch is pending and both saved values survived, including after
            // recreation. The values are passed before the fields are cleared, so the launch still
            // gets them.
            selectedAccount?.let {
                serviceLocation?.let {
                    getMetersAndLaunchUsage(serviceLocation!!, selectedAccount!!)
                    // Cleared so a later PrefetchCompletedEvent does not launch usage a second
                    // time for the same selection.
                    waitingOnFetch = false
                    selectedAccount = null
                    serviceLocation = null
                }
            }
        }
    }

    private fun getMetersAndLaunchUsage(serviceLocation: ServiceLocation, selectedAccount: Account) {
        // Meters are read on the IO dispatcher. Navigation and dialogs in launchUsage must run on
        // the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val meters = getMetersFromReadings(serviceLocation)

            withContext(Dispatchers.Main) {
                launchUsage(meters, selectedAccount, serviceLocation)
            }
        }
    }

    override fun accountListDialogCanceled() = finish()

    private fun launchUsage(meters: ArrayList<Meter>, selectedAccount: Account, serviceLocation: ServiceLocation) {
        // An empty list, including when the location has no meter mapping, shows a message instead
        // of navigating.
        if (!UtilCollection.isNullOrEmpty(meters)) {
            // Routing, for example: Bidgely with multi-meter on and 2 meters goes to meter select,
            // and with 1 meter to options. Without Bidgely, multi-meter on gives meter select for
            // more than 1 meter, else usage home. Multi-meter off always goes to the old usage
            // screen.
            val intent = if (isBidgelySupported(meters)) {
                if (coopConfiguration.settings.multiMeterUsageEnabled && meters.size > 1) {
                    Intent(this, UsageMeterSelectActivity::class.java)
                } else {
                    Intent(this, SelectOptionForUsageActivity::class.java)
                }
            } else {
                if (coopConfiguration.settings.multiMeterUsageEnabled) {
                    if (meters.size > 1) {
                        Intent(this, UsageMeterSelectActivity::class.java)
                    } else {
                        Intent(this, UsageHomeActivity::class.java)
                    }
                } else {
                    Intent(this, OldUtilityUsageActivity::class.java)
                }
            }

            // If the target activity is already in the task, the activities above it are cleared
            // rather than another copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("coop.nisc.android.core.Account", selectedAccount as android.os.Parcelable)
            intent.putExtra("coop.nisc.android.core.ServiceLocation", serviceLocation as android.os.Parcelable)
            intent.putExtra("coop.nisc.android.core.meters", meters)
            startActivity(intent)
        } else {
            showMessage(null, getString(R.string.usage_dialog_msg_no_meters), false)
        }
    }

    /**
     * Electric only is the fallback when settings or their service list are null.
     */
    override fun getServiceTypeToDisplay() =
        coopSettings?.servicesToDisplayForUsage ?: Arrays.asList(Account.SERVICE_TYPE_ELECTRIC)

    override fun getPageId(): String = UtilAnalytics.buildPageView(
        HomeGadgets.USAGE_ANALYSIS_GADGET.name,
        "LocationSelect"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores a pending selection after recreation, so fetchCompleted can still continue to
        // usage once the fetch ends.
        savedInstanceState?.let {
            waitingOnFetch = it.getBoolean(WAITING_ON_FETCH)
            serviceLocation = it.getParcelable(SERVICE_LOCATION)
            selectedAccount = it.getParcelable(SELECTED_ACCOUNT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(WAITING_ON_FETCH, waitingOnFetch)
        outState.putParcelable(SERVICE_LOCATION, serviceLocation)
        outState.putParcelable(SELECTED_ACCOUNT, selectedAccount)
    }

    override fun onResume() {
        super.onResume()
        if (!usageFetchManager.isUsageFetchComplete()) {
            // The usage fetch is not complete
            if (!usageFetchManager.hasUsageFetchStarted()) {
                // Something is wrong with our code if we started the service, but it thought it never started.
                // e.g. We are inadvertently stopping it, or it's crashing, or not being run at all.
                Logger.w(
                    javaClass,
                    "The Usage gadget was opened, but the UsageFetchService was never started. Attempting to start the service now."
                )
                // The fetch is started and this screen closes instead of waiting. The next visit
                // sees the fetch as started and shows loading.
                usageFetchManager.startUsageFetch(false)

                // Go back to the home screen so that this code does not keep executing.
                finish()
            } else {
                // If the service has started and not yet finished, show a loading dialog
                showLoading()
            }
        } else {
            // Hide any loading modals left over
            removeLoading()
        }
    }

    /**
     * True only when Bidgely settings exist, allow usage options, and at least one meter is gas or
     * electric. A list of only other industries gives false.
     */
    private fun isBidgelySupported(meters: ArrayList<Meter>): Boolean {
        // If the list contains a gas or electric meter, we can use Bidgely
        var containsUsableMeter = false
        for (meter in meters) {
            if (meter.industry == Industry.GAS ||
                meter.industry == Industry.ELECTRIC
            ) {
                containsUsableMeter = true
                break
            }
        }
        val bidgelySettings = coopConfiguration.settings.mobileBidgelySettings
        return if (bidgelySettings?.shouldShowUsageOptions() == true && containsUsableMeter) {
            true
        } else {
            false
        }
    }

    /**
     * Gets the [Meter] objects associated with the specified [ServiceLocation].
     *
     * @param serviceLocation is the [ServiceLocation] to retrieve [Meter] of interest.
     * @return an [ArrayList] of [Meter] objects for the specified [ServiceLocation].
     */
    private suspend fun getMetersFromReadings(serviceLocation: ServiceLocation): ArrayList<Meter> {
        val meterNumbersToExternalMeterBaseIds = serviceLocation.meterNumbersToExternalMeterBaseIds
        // Only the map values, the external meter base ids, are passed. The meter numbers in the
        // keys are not used.
        if (!UtilCollection.isNullOrEmpty(meterNumbersToExternalMeterBaseIds)) {
            return if (coopSettings.multiMeterUsageEnabled) {
                intervalReadingProvider.getMetersForServiceLocation(
                    ArrayList(meterNumbersToExternalMeterBaseIds.values),
                    null
                )
            } else {
                // The older provider also needs the service location id.
                oldIntervalReadingProvider.getMetersForServiceLocation(
                    ArrayList(meterNumbersToExternalMeterBaseIds.values),
                    serviceLocation.serviceLocationId.serviceLocation,
                    null
                )
            }
        }
        return ArrayList()
    }
}
