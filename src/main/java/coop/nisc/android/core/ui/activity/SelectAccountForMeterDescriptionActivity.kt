/*
 * On first creation only, puts a location chooser in root_container. When a location is picked, it
 * fetches the saved descriptions, hides the chooser and builds one editable row per meter of that
 * location. Each row is paired with its external meter base id, so the save button sends every
 * row's text keyed by id for the chosen account. Both server steps go through the base class's
 * call, and the block after each call receives its result.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.server.provider.SettingsProvider
import coop.nisc.android.core.ui.fragment.ServiceLocationSelectionFragment

/**
 * Chooses a service location ([ServiceLocationSelectionFragment]), then names its meters. The server keeps the
 * descriptions by external meter base id, and the usage screens show them in place of the id.
 */
class SelectAccountForMeterDescriptionActivity : BaseActivity(), ServiceLocationSelectionFragment.AccountListContext {
    /**
     * Looked up from the injector on each access rather than kept in a field.
     */
    private val provider: SettingsProvider get() = injector.getInstance(SettingsProvider::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_meter_descriptions)
        setContentView(R.layout.activity_meter_descriptions)
        // After recreation the fragment manager has already restored the chooser, so a second one
        // is not added.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.root_container,
                ServiceLocationSelectionFragment.createInstance(false, false, coopSettings, false), BaseSinglePaneActivity.FRAGMENT_TAG).commit()
        }
    }

    override fun serviceLocationSelected(account: Account, serviceLocation: ServiceLocation, autoSelected: Boolean) =
        call({ provider.meterDescriptions }) { descriptions ->
            findViewById<View>(R.id.root_container).visibility = View.GONE
            findViewById<View>(R.id.meter_description_form).visibility = View.VISIBLE
            val container = findViewById<LinearLayout>(R.id.meter_descriptions)
            // Cleared first because picking another location rebuilds the rows in the same
            // container.
            container.removeAllViews()
            // Each map entry becomes one row labelled with the meter number. A meter with no saved
            // description gets null text, which shows as empty.
            val fields = serviceLocation.meterNumbersToExternalMeterBaseIds.map { (number, id) ->
                val row = layoutInflater.inflate(R.layout.list_item_labeled_field, container, false)
                row.findViewById<TextView>(R.id.field_label).text = getString(R.string.meter_descriptions_meter, number)
                container.addView(row)
                // This id-to-field pairing is what the save button reads.
                id to row.findViewById<EditText>(R.id.field_value).apply { setText(descriptions[id]) }
            }
            findViewById<View>(R.id.save_button).setOnClickListener {
                // Every row is sent, unchanged or blank ones included, so a cleared field goes out
                // as an empty string.
                call({ provider.saveMeterDescriptions(account.summary.id.acctNbr, fields.associate { (id, field) -> id to field.text.toString() }) }) {
                    showMessageDialog(getString(R.string.generic_dialog_title_success), getString(R.string.meter_descriptions_saved), true, "meterDescriptionsSaved")
                }
            }
        }

    override fun accountListDialogCanceled() = finish()

    /** Every service's locations. */
    override fun getServiceTypeToDisplay(): List<String>? = null
}
