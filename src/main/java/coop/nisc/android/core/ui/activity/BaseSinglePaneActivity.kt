package coop.nisc.android.core.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R

/**
 * Represents an activity that appears as a single pane fragment.
 */
abstract class BaseSinglePaneActivity protected constructor(private val titleResourceId: Int = 0) : BaseActivity() {

	var fragmentTag: String? = null
		protected set

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_singlepane_empty)

		// On recreation the fragment manager restores the pane itself; setting it up again would
		// stack a second copy.
		if (savedInstanceState == null) {
			setupFragment()
		}

		// 0 means no title resource, leaving subclasses to set their own title.
		if(titleResourceId != 0) {
			setTitle(titleResourceId)
		}
	}

	/**
	 * Implement this with the fragment creation for this pane. The returned fragment will be added to the
	 * activity under [fragmentTag], or [FRAGMENT_TAG] if none is set.
	 *
	 * @return The fragment for this pane.
	 */
	protected abstract fun onCreatePane(): Fragment

	protected fun setupFragment() {
		val fragment = onCreatePane()

		//Get the arguments from the activities intent and add them to the fragment
		// which overrides anything that was already in the arguments
		val fragmentFromIntentArguments = fragment.arguments ?: Bundle()
		// Intent extras overwrite any same-named arguments that onCreatePane already set.
		fragmentFromIntentArguments.putAll(intentToFragmentArguments(intent))
		fragment.arguments = fragmentFromIntentArguments

		// A null or empty tag falls back to FRAGMENT_TAG.
		if (fragmentTag.isNullOrEmpty()) {
			replaceFragment(
				containerViewId = R.id.root_container,
				fragment = fragment,
				tag = FRAGMENT_TAG,
				animate = false
			)
		} else {
			replaceFragment(
				containerViewId = R.id.root_container,
				fragment = fragment,
				tag = fragmentTag!!,
				animate = false
			)
		}

	}

	companion object {
		@JvmStatic
		val FRAGMENT_TAG = "fragment"
	}
}
