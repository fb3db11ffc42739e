package coop.nisc.android.core.ui.activity

import android.os.Bundle
import coop.nisc.android.core.R

/** The signed-in member's hint questions. */
class HintQuestionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_hint_questions)
    }
}
