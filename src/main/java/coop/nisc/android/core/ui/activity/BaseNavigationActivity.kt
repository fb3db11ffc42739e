/*
 * Base for activities whose content is a navigation graph. Subclasses supply the NavHostFragment,
 * and this class installs it as the primary navigation fragment and exposes its NavController.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import coop.nisc.android.core.R

abstract class BaseNavigationActivity : BaseActivity() {

	protected lateinit var navController: NavController
		private set
	private lateinit var hostFragment: NavHostFragment

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.base_navigation_activity)

		if (savedInstanceState == null) {
			hostFragment = onCreateNavHostFragment()
			supportFragmentManager
				.beginTransaction()
				.replace(R.id.nav_host, hostFragment)
				.setPrimaryNavigationFragment(hostFragment)
				.commit()
		} else {
			// After recreation the fragment manager restores the host, so it is looked up rather
			// than created again.
			hostFragment = supportFragmentManager.primaryNavigationFragment as NavHostFragment
		}
	}

	override fun onPostCreate(savedInstanceState: Bundle?) {
		super.onPostCreate(savedInstanceState)
		// navController is set only here, so subclasses must not read it during onCreate.
		navController = hostFragment.navController
	}

	abstract fun onCreateNavHostFragment(): NavHostFragment
}
