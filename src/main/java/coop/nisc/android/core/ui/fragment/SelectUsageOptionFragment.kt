/*
 * Builds a menu of usage options for one account and service location and launches the screen the
 * user picks. The account, location and meters come from the fragment arguments, and the
 * eligibility records come from a JSON string in provider preferences. Those records are narrowed
 * to the industries that actually have a meter here. That narrowed set decides everything else.
 * When it is empty, the usage overview opens at once and the host activity finishes. When it holds
 * exactly one industry, a widget option opens the widget screen directly. When it holds several, a
 * widget option goes to a service picker first. Coop configuration flags decide which widget
 * options become visible.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.meter.Meter
import coop.nisc.android.core.pojo.reading.Industry
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.pojo.usage.BidgelyEligibleAccountInfo
import coop.nisc.android.core.pojo.usage.BidgelySettings
import coop.nisc.android.core.pojo.usage.bidgely.BidgelyWidgetType
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.ui.activity.BidgelyWidgetActivity
import coop.nisc.android.core.ui.activity.OldUtilityUsageActivity
import coop.nisc.android.core.ui.activity.SelectServiceForUsageActivity
import coop.nisc.android.core.ui.activity.UsageHomeActivity
import coop.nisc.android.core.util.UtilBidgely

import javax.inject.Inject

class SelectUsageOptionFragment : BaseFragment() {

    private lateinit var root: View
    private lateinit var account: Account
    private lateinit var serviceLocation: ServiceLocation
    /**
     * Starts empty so the field is usable before onCreateView replaces it with the parsed
     * preference value.
     */
    private var bidgelyEligibleAccountInfos: HashSet<BidgelyEligibleAccountInfo> = HashSet()
    private lateinit var meters: ArrayList<Meter>
    /**
     * Computed once in onCreateView and read by every widget click, so a change to meters or
     * eligibility after creation is not reflected until the view is rebuilt.
     */
    private var industriesEligibleForBidgelyAtLocation: HashSet<Industry> = HashSet()
    /**
     * Stays null when the configuration has no mobile widget settings, in which case no option's
     * visibility is touched.
     */
    private var bidgelySettings: BidgelySettings? = null
    private lateinit var usageOverview: TextView
    private lateinit var billAnalysisDivider: View
    private lateinit var billAnalysis: TextView
    private lateinit var buildYourHomeProfileDivider: View
    private lateinit var buildYourHomeProfile: TextView
    private lateinit var energyDetailDivider: View
    private lateinit var energyDetail: TextView
    private lateinit var projectedBillDivider: View
    private lateinit var projectedBill: TextView
    private lateinit var homeComparisonDivider: View
    private lateinit var homeComparison: TextView
    private lateinit var tipsToSaveDivider: View
    private lateinit var tipsToSave: TextView
    private lateinit var topTipsDivider: View
    private lateinit var topTips: TextView

    /**
     * Must be injected before onCreateView runs, since it reads provider preferences there.
     */
    @Inject
    lateinit var preferenceManager: PreferenceManager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The inflated view is not attached here because the fragment manager adds the returned
        // root to the container itself.
        root = inflater.inflate(R.layout.usage_options, container, false)

        usageOverview = root.findViewById(R.id.usage_overview)
        billAnalysisDivider = root.findViewById(R.id.bill_analysis_divider)
        billAnalysis = root.findViewById(R.id.bill_analysis)
        buildYourHomeProfileDivider = root.findViewById(R.id.build_your_profile_divider)
        buildYourHomeProfile = root.findViewById(R.id.build_your_profile)
        energyDetailDivider = root.findViewById(R.id.energy_detail_divider)
        energyDetail = root.findViewById(R.id.energy_detail)
        projectedBillDivider = root.findViewById(R.id.projected_bill_divider)
        projectedBill = root.findViewById(R.id.projected_bill)
        homeComparisonDivider = root.findViewById(R.id.home_comparison_divider)
        homeComparison = root.findViewById(R.id.home_comparison)
        tipsToSaveDivider = root.findViewById(R.id.tips_to_save_divider)
        tipsToSave = root.findViewById(R.id.tips_to_save)
        topTipsDivider = root.findViewById(R.id.top_tips_divider)
        topTips = root.findViewById(R.id.top_tips)

        // Missing arguments fall back to default-constructed objects, so the account-number and
        // location lookups below read whatever those defaults hold.
        account = arguments?.getParcelable("coop.nisc.android.core.Account") ?: Account()
        serviceLocation = arguments?.getParcelable("coop.nisc.android.core.ServiceLocation") ?: ServiceLocation()
        meters = arguments?.getParcelableArrayList("coop.nisc.android.core.meters") ?: arrayListOf()

        // An absent preference becomes an empty string so Gson always receives a non-null input.
        val eligibleAccountsJson =
            preferenceManager.providerPreferences.getString("bidgelyEligibleAccountInfo", "") ?: ""
        // The anonymous TypeToken captures the generic set type so Gson builds typed records. A
        // null result, such as from empty input, is replaced by an empty set.
        bidgelyEligibleAccountInfos =
            Gson().fromJson(eligibleAccountsJson, object : TypeToken<HashSet<BidgelyEligibleAccountInfo>>() {}.type) ?: HashSet()

        industriesEligibleForBidgelyAtLocation = getIndustriesEligibleForBidgely()

        // For example, if the only meter here is for an industry absent from the eligibility
        // records, the set is empty and the overview opens at once. The remaining setup below
        // still runs.
        if (industriesEligibleForBidgelyAtLocation.isEmpty()) {
            startUsageOverview(true)
        }

        // Each safe call yields null if the configuration or its settings are missing, which skips
        // the whole visibility block.
        bidgelySettings = getCoopConfiguration()?.settings?.mobileBidgelySettings

        // Determine visibility
        bidgelySettings?.let {
            // Each configuration flag is paired with its option and the divider above it, so both
            // are shown together.
            setOptionVisibility(
                it.showBillAnalysis,
                billAnalysis,
                billAnalysisDivider,
            )
            setOptionVisibility(
                it.showBuildHomeProfile,
                buildYourHomeProfile,
                buildYourHomeProfileDivider,
            )
            setOptionVisibility(
                it.showEnergyDetail,
                energyDetail,
                energyDetailDivider,
            )
            setOptionVisibility(
                it.showProjectedBill,
                projectedBill,
                projectedBillDivider,
            )
            setOptionVisibility(
                it.showSimilarHomeComparison,
                homeComparison,
                homeComparisonDivider,
            )
            setOptionVisibility(
                it.showTipsToSaveEnergy,
                tipsToSave,
                tipsToSaveDivider,
            )
            setOptionVisibility(
                it.showTopTips,
                topTips,
                topTipsDivider,
            )
        }

        // Listeners are attached only after every view field has been assigned above, because each
        // handler reads those fields.
        bindUsageOptions()

        return root
    }

    /**
     * Collecting into a set collapses duplicates. Two electric meters and one water meter give a
     * set of two industries.
     */
    private fun getIndustriesAtLocation(): HashSet<Industry> {
        return meters.mapTo(HashSet()) { it.industry }
    }

    /**
     * Intersects the industries eligible for this account number and location with the industries
     * that have a meter. For example, eligible {electric, gas} with meters {electric} gives
     * {electric}.
     */
    private fun getIndustriesEligibleForBidgely(): HashSet<Industry> {
        val industries = HashSet<Industry>()
        val bidgelyIndustries =
            UtilBidgely.getEligibleIndustriesForAccountAndServiceLocation(
                account.summary.id.acctNbr,
                serviceLocation.serviceLocationId.serviceLocation,
                bidgelyEligibleAccountInfos,
            )
        val industriesAtLocation = getIndustriesAtLocation()
        bidgelyIndustries.filterTo(industries) {
            industriesAtLocation.contains(it)
        }

        return industries
    }

        /**
         * The overview entry goes to the usage overview screen. Each of the seven widget entries
         * passes its own widget type to the shared launcher.
         */
        private fun bindUsageOptions() {
            usageOverview.setOnClickListener {
                startUsageOverview()
        }
        billAnalysis.setOnClickListener {
            startBidgelyActivity(BidgelyWidgetType.BILL_ANALYSIS)
        }
        buildYourHomeProfile.setOnClickListener {
            startBidgelyActivity(BidgelyWidgetType.BUILD_YOUR_HOME_PROFILE)
        }
        energyDetail.setOnClickListener {
            startBidgelyActivity(BidgelyWidgetType.ENERGY_DETAIL)
        }
        projectedBill.setOnClickListener {
            startBidgelyActivity(BidgelyWidgetType.PROJECTED_BILL)
        }
        homeComparison.setOnClickListener {
            startBidgelyActivity(BidgelyWidgetType.SIMILAR_HOME_COMPARISON)
        }
        tipsToSave.setOnClickListener {
            startBidgelyActivity(BidgelyWidgetType.TIPS_TO_SAVE_ENERGY)
        }
        topTips.setOnClickListener {
            startBidgelyActivity(BidgelyWidgetType.TOP_TIPS)
        }
    }

    private fun startBidgelyActivity(widgetType: BidgelyWidgetType) {
        // Exactly one industry means there is nothing to choose, so the widget screen opens
        // directly. Any other size, including empty, goes through the service picker.
        if (industriesEligibleForBidgelyAtLocation.size == 1) {
            Intent(activity, BidgelyWidgetActivity::class.java).run {
                putExtra("coop.nisc.android.core.Account", account as android.os.Parcelable)
                putExtra("coop.nisc.android.core.ServiceLocation", serviceLocation as android.os.Parcelable)
                // This branch sends the widget type and the industry as ordinals, while the picker
                // branch sends the enum and a list. Each receiving activity reads the form it is
                // given.
                putExtra("coop.nisc.android.core.BidgelyWidgetType", widgetType.ordinal)
                // first() cannot throw here because the size check guarantees one element.
                putExtra("industries", industriesEligibleForBidgelyAtLocation.first().ordinal)
                startActivity(this)
            }
        } else {
            with(
                Intent(
                    activity,
                    SelectServiceForUsageActivity::class.java,
                ),
            ) {
                putExtra(
                    "coop.nisc.android.core.Account",
                    account as android.os.Parcelable,
                )
                putExtra(
                    "coop.nisc.android.core.ServiceLocation",
                    serviceLocation as android.os.Parcelable,
                )
                // Every eligible industry is passed as a list so the picker can offer a choice
                // among them.
                putExtra("industries", ArrayList(industriesEligibleForBidgelyAtLocation))
                putExtra("coop.nisc.android.core.BidgelyWidgetType", widgetType)
                // If the picker is already in the task, the activities above it are cleared and
                // that instance receives the intent, rather than a new copy being stacked.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(this)
            }
        }
    }

    /**
     * Only the call from onCreateView passes true. The click handler keeps the host activity on
     * the back stack.
     */
    private fun startUsageOverview(shouldFinish: Boolean = false) {

        // The multi-meter configuration flag selects the newer usage home screen over the older
        // one. The account, location and meter extras are the same for both.
        with(
            if (getCoopConfiguration().settings.multiMeterUsageEnabled) Intent(
                activity, UsageHomeActivity::class.java
            ) else Intent(activity, OldUtilityUsageActivity::class.java)
        ) {
            putExtra("coop.nisc.android.core.Account", account as android.os.Parcelable)
            putExtra(
                "coop.nisc.android.core.ServiceLocation",
                serviceLocation as android.os.Parcelable,
            )
            putExtra("coop.nisc.android.core.meters", meters)

            // finish() only schedules the host's teardown, so the startActivity call after it
            // still launches the overview.
            if (shouldFinish) {
                activity?.finish()
            }

            startActivity(this)
        }

    }

    /**
     * This method only ever makes views visible. A false flag leaves the option and divider at
     * whatever visibility they already have, as set by the layout.
     */
    private fun setOptionVisibility(
        showUsageOption: Boolean,
        option: View,
        optionDivider: View,
    ) {
        if (showUsageOption) {
            option.visibility = View.VISIBLE
            optionDivider.visibility = View.VISIBLE
        }
    }
}
