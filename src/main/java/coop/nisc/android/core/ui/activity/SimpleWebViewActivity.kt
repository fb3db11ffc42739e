package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.webkit.WebView

/** Shows the page at extra "coop.nisc.android.core.SimpleWebViewUri" under the title in "...SimpleWebViewTitle". */
class SimpleWebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("coop.nisc.android.core.SimpleWebViewTitle")
        setContentView(WebView(this).apply { loadUrl(intent.getStringExtra("coop.nisc.android.core.SimpleWebViewUri") ?: "about:blank") })
    }
}
