package coop.nisc.android.core.ui.activity

import android.os.Bundle

/** The signed-in member's password change, titled by extra "coop.nisc.android.core.Title". */
class ChangePasswordWhileLoggedInActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("coop.nisc.android.core.Title")
    }
}
