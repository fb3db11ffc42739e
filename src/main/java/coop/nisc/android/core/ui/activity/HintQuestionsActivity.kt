/*
 * Loads the co-op's security fields and the member's saved hint answers together, builds one
 * labeled input per field, and saves all answers as a map from field to text. The answers map
 * links the two steps: it is filled while the rows are built and read when Save is tapped.
 */
package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import coop.nisc.android.core.R
import coop.nisc.android.core.server.provider.RegistrationProvider
import coop.nisc.android.core.server.provider.SettingsProvider

/**
 * The signed-in member's hint questions: the co-op's security questions (its security fields), each with the
 * member's answer, which the server keeps and answers again when the screen opens.
 */
class HintQuestionsActivity : BaseActivity() {
    /**
     * Insertion order matches the rows on screen, so the first blank answer found is the top-most
     * one.
     */
    private val answers = LinkedHashMap<String, EditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_label_hint_questions)
        setContentView(R.layout.activity_hint_questions)
        val provider = injector.getInstance(SettingsProvider::class.java)
        // Both values are fetched in one block and handed on as a pair, which is destructured into
        // fields and saved.
        call({ injector.getInstance(RegistrationProvider::class.java).securityFields to provider.hintAnswers }) { (fields, saved) ->
            val container = findViewById<LinearLayout>(R.id.hint_questions)
            for (field in fields) {
                val row = layoutInflater.inflate(R.layout.list_item_labeled_field, container, false)
                // Two known fields get localized labels; any other field is shown by its own name.
                row.findViewById<TextView>(R.id.field_label).text = when (field) {
                    "accountNumber" -> getString(R.string.registration_hint_account_number)
                    "name" -> getString(R.string.registration_hint_name)
                    else -> field
                }
                answers[field] = row.findViewById<EditText>(R.id.field_value).apply { setText(saved[field]) }
                container.addView(row)
            }
        }
        findViewById<View>(R.id.save_button).setOnClickListener {
            val missing = answers.values.firstOrNull { it.text.isBlank() }
            if (missing != null) {
                // Only the first blank answer is marked, and nothing is sent while any answer is
                // blank.
                missing.error = getString(R.string.recovery_error_required)
            } else {
                call({ provider.saveHintAnswers(answers.mapValues { it.value.text.toString() }) }) {
                    showMessageDialog(getString(R.string.generic_dialog_title_success), getString(R.string.hint_questions_saved), true, "hintAnswersSaved")
                }
            }
        }
    }
}
