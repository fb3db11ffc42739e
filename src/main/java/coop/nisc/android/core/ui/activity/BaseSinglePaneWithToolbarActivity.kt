package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.view.MenuItem

/** A single-pane screen whose action bar has an Up button that leaves it. */
abstract class BaseSinglePaneWithToolbarActivity(titleResourceId: Int = 0) : BaseSinglePaneActivity(titleResourceId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
