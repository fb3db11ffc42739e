/*
 * Shows the acknowledgements text in one TextView built in code, with no layout file, under the
 * acknowledgements title.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.widget.TextView
import coop.nisc.android.core.R

/** The libraries the app is built with. */
class AcknowledgementsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_acknowledgements)
        setContentView(TextView(this).apply { setText(R.string.acknowledgements_text) })
    }
}
