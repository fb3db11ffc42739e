/*
 * Lets the user pick one industry for a service location and then routes them on. The caller
 * builds the fragment with create, which packs an account, a service location, an industry list
 * and an optional widget type into its arguments. onCreateView binds the views and attaches the
 * click listeners, and onActivityCreated reads the arguments and adds one radio button per
 * industry. The listeners read the argument fields only when clicked, so onActivityCreated must
 * have run by then. A non-null widget type sends save to BidgelyWidgetActivity and cancel to
 * SelectOptionForUsageActivity; otherwise save stores the choice and both buttons open
 * HomeActivity.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.reading.Industry
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.pojo.usage.bidgely.BidgelyWidgetType
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.preference.SelectedAccountUsagePreferences
import coop.nisc.android.core.ui.activity.BidgelyWidgetActivity
import coop.nisc.android.core.ui.activity.HomeActivity
import coop.nisc.android.core.ui.activity.SelectOptionForUsageActivity
import coop.nisc.android.core.ui.widget.CustomRadioButton
import java.io.Serializable
import javax.inject.Inject

/**
 * Select service for home screen usage widget fragment.
 */
class SelectServiceForUsageFragment : BaseFragment() {
    
    /**
     * Injected; the shown code uses it only in the save path taken when widgetType is null.
     */
    @Inject
    lateinit var preferenceManager: PreferenceManager
    
    private lateinit var selectedAccount: Account
    private lateinit var serviceLocation: ServiceLocation
    private lateinit var industries: ArrayList<Industry>
    /**
     * Null selects the HomeActivity branch in both click handlers; non-null selects the
     * widget-activity branches.
     */
    private var widgetType: BidgelyWidgetType? = null
    
    private lateinit var industryRadioGroup: RadioGroup
    private lateinit var cancelButton: Button
    private lateinit var saveButton: Button
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_select_service_for_home_screen_usage, null).also {
        industryRadioGroup = it.findViewById(R.id.industry_group)
        cancelButton = it.findViewById(R.id.cancel_button)
        saveButton = it.findViewById(R.id.save_button)
        // Listeners are attached before the arguments are read, which works only because they
        // touch those lateinit fields when clicked.
        setListeners()
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        
        arguments?.also { args ->
            selectedAccount = args.getParcelable("coop.nisc.android.core.Account")!!
            serviceLocation = args.getParcelable("coop.nisc.android.core.ServiceLocation")!!
            // The cast is to a non-null type, so a missing entry throws here.
            industries = args.getSerializable("industries") as ArrayList<Industry>
            if (industries.size > 1) {
                // The sort is in place, so the radio buttons appear alphabetically by label.
                industries.sortBy { it.label }
            }
            widgetType = args.getSerializable("coop.nisc.android.core.BidgelyWidgetType") as BidgelyWidgetType?
            
            val displayMetrics: DisplayMetrics? = activity?.resources?.displayMetrics
            // Converts 10 dp to pixels, so a display density of 2.0 gives 20 px; toInt drops any
            // fraction.
            val tenDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, displayMetrics).toInt()
            
            for (industry in industries) {
                // If the fragment has no context at this point, no buttons are added.
                context?.let {
                    val radioButton = CustomRadioButton(it, null)
                    radioButton.text = industry.label
                    // Using the industry id as the view id lets save turn the checked id back into
                    // an Industry.
                    radioButton.id = industry.id
                    radioButton.setPadding(0, tenDp, 0, tenDp)
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    industryRadioGroup.addView(radioButton)
                }
            }
        }
    }
    
    private fun setListeners() {
        cancelButton.setOnClickListener {
            activity?.also {
                val intent: Intent
                if (null != widgetType) {
                    intent = Intent(it, SelectOptionForUsageActivity::class.java).apply {
                        putExtra("coop.nisc.android.core.Account", selectedAccount as android.os.Parcelable)
                        putExtra("coop.nisc.android.core.ServiceLocation", serviceLocation as android.os.Parcelable)
                        putExtra("coop.nisc.android.core.meters", serviceLocation.meters as Serializable)
                    }
                } else {
                    intent = Intent(it, HomeActivity::class.java)
                }
                
                startActivity(intent)
            }
        }
        
        saveButton.setOnClickListener {
            // RadioGroup reports -1 when no button is checked.
            if (-1 != industryRadioGroup.checkedRadioButtonId) {
                activity?.also {
                    val industry = Industry.getIndustryById(industryRadioGroup.checkedRadioButtonId)
                    
                    val intent: Intent
                    if (null != widgetType) {
                        intent = Intent(it, BidgelyWidgetActivity::class.java).apply {
                            putExtra("coop.nisc.android.core.Account", selectedAccount as android.os.Parcelable)
                            putExtra("coop.nisc.android.core.ServiceLocation", serviceLocation as android.os.Parcelable)
                            // The ordinal is sent instead of the object; -1 is the fallback for a
                            // null type, though this branch runs only when the type is non-null.
                            putExtra("coop.nisc.android.core.BidgelyWidgetType", widgetType?.ordinal ?: -1)
                            // The "industries" key here carries a single ordinal, or -1 if the
                            // lookup by id returned null.
                            putExtra("industries", industry?.ordinal ?: -1)
                        }
                    } else {
                        // The account number and industry are stored as strings; the !! throws if
                        // the account summary has no account number.
                        SelectedAccountUsagePreferences.saveAccount(
                            it, preferenceManager,
                            selectedAccount.summary.id.acctNbr!!.toString(),
                            serviceLocation.serviceLocationId.serviceLocation, industry.toString()
                        )
                        intent = Intent(it, HomeActivity::class.java)
                    }
                    startActivity(intent)
                }
            } else {
                // Shown instead of navigating when nothing is selected.
                showMessageView(null, getString(R.string.home_usage_select_service), false)
            }
        }
    }
    
    companion object {
        
        /**
         * The bundle keys must match the ones onActivityCreated reads, or those reads throw.
         */
        fun create(
            selectedAccount: Account,
            serviceLocation: ServiceLocation,
            industries: ArrayList<Industry>,
            widgetType: BidgelyWidgetType?
        ): SelectServiceForUsageFragment {
            return SelectServiceForUsageFragment().apply {
                arguments = Bundle(4).apply {
                    putParcelable("coop.nisc.android.core.Account", selectedAccount)
                    putParcelable("coop.nisc.android.core.ServiceLocation", serviceLocation)
                    putSerializable("industries", industries)
                    putSerializable("coop.nisc.android.core.BidgelyWidgetType", widgetType)
                }
            }
        }
    }
    
}
