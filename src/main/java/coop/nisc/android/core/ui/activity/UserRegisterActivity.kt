package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.UserRegisterFragment
import coop.nisc.android.core.util.FragmentTags

/**
 * Registers an account: a new user's from the sign-in screen, or another account of the signed-in
 * user (extras "coop.nisc.android.core.isAuthenticated" and "isLoggedIn"). Finishes with RESULT_OK
 * once registered.
 */
class UserRegisterActivity : BaseSinglePaneWithToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = intent.getBooleanExtra("isLoggedIn", false)
        fragmentTag = FragmentTags.USER_REGISTER_FRAGMENT
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("coop.nisc.android.core.Title") ?: getString(R.string.registration_title)
    }

    override fun onCreatePane(): Fragment = UserRegisterFragment()
}
