/*
 * Builds a WebView in code and returns it as the page. The widget HTML is fetched on the IO
 * dispatcher inside a coroutine tied to the fragment's lifecycle, then loaded into that view on
 * the main thread. A provider error becomes a message dialog instead. The widget type is kept in a
 * field so the info menu item can later build its header text from it.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import coop.nisc.android.core.R
import coop.nisc.android.core.extensions.encodeNumberSignsForWebview
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.reading.Industry
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.pojo.usage.BidgelySettings
import coop.nisc.android.core.pojo.usage.bidgely.BidgelyWidgetType
import coop.nisc.android.core.server.provider.UsageProvider
import coop.nisc.android.core.server.response.DataProviderException
import coop.nisc.android.core.ui.activity.BidgelyAboutActivity
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The energy-insight widget page: the widget of the type and industry (ordinals in the arguments) for the account
 * and service location, as the insight service renders it. The info item opens the widget's explanation.
 */
class BidgelyWidgetFragment : BaseFragment() {

    @Inject
    lateinit var usageProvider: UsageProvider

    private var type: BidgelyWidgetType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        // A missing argument reads as -1, and getOrNull turns -1 or any ordinal past the end of
        // the enum into null. For example, with no type argument, type stays null and is passed to
        // the provider as null.
        type = BidgelyWidgetType.values().getOrNull(args.getInt("coop.nisc.android.core.BidgelyWidgetType", -1))
        val industry = Industry.values().getOrNull(args.getInt("industries", -1))
        val account: Account? = args.getParcelable("coop.nisc.android.core.Account")
        val location: ServiceLocation? = args.getParcelable("coop.nisc.android.core.ServiceLocation")
        val webView = WebView(inflater.context).apply { id = R.id.web_view }
        lifecycleScope.launch {
            try {
                val html = withContext(Dispatchers.IO) {
                    // The account number and service location id are null whenever the argument or
                    // any link in the chain is missing.
                    usageProvider.getInsightWidget(type, industry, account?.summary?.id?.acctNbr,
                        location?.serviceLocationId?.serviceLocation)
                }
                webView.loadData(html.encodeNumberSignsForWebview(), "text/html", "UTF-8")
            } catch (e: DataProviderException) {
                showMessageView(null, e.message, false)
            }
        }
        return webView
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.info_item) return super.onOptionsItemSelected(item)
        // Falls back to a default BidgelySettings when the configuration, its settings or the
        // Bidgely settings are null.
        val settings = coopConfiguration?.settings?.mobileBidgelySettings ?: BidgelySettings()
        startActivity(Intent(activity, BidgelyAboutActivity::class.java)
            .putExtra("coop.nisc.android.core.BidgelyWidgetText", type?.getHeaderText(settings)))
        return true
    }
}
