// The views of layout fragment_add_two_factor_sms, looked up by id on the layout's root.
package kotlinx.android.synthetic.main.fragment_add_two_factor_sms.view

import android.view.View
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.widget.CustomButton
import coop.nisc.android.core.ui.widget.FloatingEditText

val View.phone: FloatingEditText get() = findViewById(R.id.phone)
val View.text_continue_button: CustomButton get() = findViewById(R.id.text_continue_button)
val View.text_cancel_button: CustomButton get() = findViewById(R.id.text_cancel_button)
