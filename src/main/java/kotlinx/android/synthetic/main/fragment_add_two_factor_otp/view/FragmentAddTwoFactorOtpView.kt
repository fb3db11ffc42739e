// The views of layout fragment_add_two_factor_otp, looked up by id on the layout's root.
package kotlinx.android.synthetic.main.fragment_add_two_factor_otp.view

import android.view.View
import android.widget.TextView
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.widget.CustomButton
import coop.nisc.android.core.ui.widget.FloatingEditText

/**
 * Each getter calls findViewById on the receiver every time it is read. It searches that view's
 * subtree afresh, so it works on any view containing these ids, not only on the root.
 */
val View.one_time_pass_key: TextView get() = findViewById(R.id.one_time_pass_key)
/**
 * The declared type must match the view's class in the layout, or the cast fails when the getter
 * is read.
 */
val View.one_time_pass_verification: FloatingEditText get() = findViewById(R.id.one_time_pass_verification)
val View.otp_save_button: CustomButton get() = findViewById(R.id.otp_save_button)
val View.otp_cancel_button: CustomButton get() = findViewById(R.id.otp_cancel_button)
val View.google_auth: TextView get() = findViewById(R.id.google_auth)
val View.free_auth: TextView get() = findViewById(R.id.free_auth)
