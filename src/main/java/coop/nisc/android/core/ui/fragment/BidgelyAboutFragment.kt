/*
 * Shows the Bidgely widget's about page by loading HTML text from the hosting activity's intent
 * into a web view. The layout's title and explanation views are hidden. The page reports an
 * analytics ID under the billing gadget.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import coop.nisc.android.core.R
import coop.nisc.android.core.extensions.encodeNumberSignsForWebview
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.util.UtilAnalytics

class BidgelyAboutFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_about_page, container, false)

        val titleView = root.findViewById<TextView>(R.id.title)
        titleView.visibility = View.GONE

        val description = root.findViewById<TextView>(R.id.explanation)
        description.visibility = View.GONE

        val webView = root.findViewById<WebView>(R.id.web_view)

        // If the intent has no such extra, nothing is loaded and the web view stays blank.
        val widgetText = activity?.intent?.getStringExtra("coop.nisc.android.core.BidgelyWidgetText")
        widgetText?.let {
            webView.loadData(it.encodeNumberSignsForWebview(), "text/html", "UTF-8")
        }

        return root
    }

    /**
     * The page ID combines the billing gadget's enum name with a fixed page label.
     */
    override fun getPageId(): String? {
        return UtilAnalytics.buildPageView(HomeGadgets.BILLING_GADGET.name, "bidgelyWidgetAbout")
    }
}
