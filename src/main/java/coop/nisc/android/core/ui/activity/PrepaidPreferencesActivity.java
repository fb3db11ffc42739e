/*
 * Edits the prepaid settings. On create it fills the type radio buttons and four fields from
 * PrepaidPreferences. Save writes all five values back to the provider preferences, then closes
 * with RESULT_OK. The type is stored as one of two string resources, the day counts as ints, and
 * the money amounts as plain decimal strings.
 */
package coop.nisc.android.core.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RadioButton;

import coop.nisc.android.core.R;
import coop.nisc.android.core.preference.PrepaidPreferences;
import coop.nisc.android.core.util.UtilCurrency;

/** Edits the prepaid payment settings (PrepaidPreferences); Save keeps them and closes. */
public class PrepaidPreferencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_preferences);
        setTitle(R.string.bill_pay_title_prepaid_settings);
        final RadioButton days = findViewById(R.id.pref_type_days);
        final EditText dayAmount = findViewById(R.id.pref_day_amount);
        final EditText paymentAmount = findViewById(R.id.pref_payment_amount);
        final EditText maxDays = findViewById(R.id.pref_max_day_amount);
        final EditText maxCost = findViewById(R.id.pref_max_cost_amount);
        String daysType = getString(R.string.pref_key_prepaid_default_day_amount);
        // The days button is checked only when the stored type equals the days resource string.
        // Any other value checks the amount button.
        days.setChecked(PrepaidPreferences.getType(this, preferenceManager).equals(daysType));
        ((RadioButton) findViewById(R.id.pref_type_amount)).setChecked(!days.isChecked());
        dayAmount.setText(String.valueOf(PrepaidPreferences.getDayAmount(this, preferenceManager)));
        // Amounts are shown with toPlainString, so the field never shows exponent notation.
        paymentAmount.setText(PrepaidPreferences.getPaymentAmount(this, preferenceManager).toPlainString());
        maxDays.setText(String.valueOf(PrepaidPreferences.getMaxDayAmount(this, preferenceManager)));
        maxCost.setText(PrepaidPreferences.getMaxCostAmount(this, preferenceManager).toPlainString());

        findViewById(R.id.pref_save).setOnClickListener(v -> {
            SharedPreferences.Editor editor = preferenceManager.getProviderPreferences().edit()
                    .putString(PrepaidPreferences.TYPE, days.isChecked() ? daysType : getString(R.string.pref_key_prepaid_default_cost_amount))
                    .putInt(PrepaidPreferences.DAY_AMOUNT, number(dayAmount))
                    .putString(PrepaidPreferences.PAYMENT_AMOUNT, UtilCurrency.parseBigDecimalFromCurrency(paymentAmount.getText().toString()).toPlainString())
                    .putInt(PrepaidPreferences.MAX_DAY_AMOUNT, number(maxDays))
                    .putString(PrepaidPreferences.MAX_COST_AMOUNT, UtilCurrency.parseBigDecimalFromCurrency(maxCost.getText().toString()).toPlainString());
            // apply writes in the background, so the result returns without waiting for the disk.
            editor.apply();
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * The field is parsed as a currency amount, and intValue drops its fraction, so a parsed 7.9
     * is saved as 7.
     */
    private static int number(EditText field) {
        return UtilCurrency.parseBigDecimalFromCurrency(field.getText().toString()).intValue();
    }
}
