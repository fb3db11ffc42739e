package coop.nisc.android.core.ui.activity

import android.os.Bundle
import coop.nisc.android.core.R

/** Picks the account whose billing address the member updates. */
class SelectAccountForUpdateBillingAddressActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_update_address)
    }
}
