/*
 * Reads the current provider's prepaid settings from its preferences, falling back to fixed
 * defaults when nothing is stored. Amounts are kept as strings and parsed into BigDecimal, while
 * day counts are kept as ints. Change listeners attach to the preferences of whichever provider is
 * current when they register.
 */
package coop.nisc.android.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import coop.nisc.android.core.R;

import java.math.BigDecimal;

/**
 * The member's prepaid payment settings, kept in the provider preferences: whether a payment is
 * a number of days or a fixed amount, those defaults, and the slider maximums.
 */
public final class PrepaidPreferences {
    /**
     * These are keys in the current provider's preferences; each getter below reads one of them.
     */
    public static final String TYPE = "prepaidType";
    public static final String DAY_AMOUNT = "prepaidDayAmount";
    public static final String PAYMENT_AMOUNT = "prepaidPaymentAmount";
    public static final String MAX_DAY_AMOUNT = "prepaidMaxDayAmount";
    public static final String MAX_COST_AMOUNT = "prepaidMaxCostAmount";

    private PrepaidPreferences() {
    }

    /** The days key (R.string.pref_key_prepaid_default_day_amount) or the amount key; days by default. */
    public static String getType(Context context, PreferenceManager preferenceManager) {
        // The default is the text of an app string resource, so the stored value is compared
        // against resource strings, not an enum.
        return preferenceManager.getProviderPreferences().getString(TYPE, context.getString(R.string.pref_key_prepaid_default_day_amount));
    }

    public static int getDayAmount(Context context, PreferenceManager preferenceManager) {
        // With nothing stored, a payment covers 7 days.
        return preferenceManager.getProviderPreferences().getInt(DAY_AMOUNT, 7);
    }

    public static BigDecimal getPaymentAmount(Context context, PreferenceManager preferenceManager) {
        // The string "20.00" becomes a BigDecimal with scale 2. A stored value that is not a
        // number makes the constructor throw NumberFormatException.
        return new BigDecimal(preferenceManager.getProviderPreferences().getString(PAYMENT_AMOUNT, "20.00"));
    }

    public static int getMaxDayAmount(Context context, PreferenceManager preferenceManager) {
        // With nothing stored, the day slider tops out at 30.
        return preferenceManager.getProviderPreferences().getInt(MAX_DAY_AMOUNT, 30);
    }

    public static BigDecimal getMaxCostAmount(Context context, PreferenceManager preferenceManager) {
        // With nothing stored, the amount slider tops out at 100.00, parsed the same way as the
        // payment amount.
        return new BigDecimal(preferenceManager.getProviderPreferences().getString(MAX_COST_AMOUNT, "100.00"));
    }

    public static void registerOnSharedPreferenceChangeListener(PreferenceManager preferenceManager,
                                                                SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The listener stays on the provider current at this call, so switching providers later
        // leaves it listening to the old preferences. SharedPreferences holds listeners weakly, so
        // the caller must keep a reference to it.
        preferenceManager.getProviderPreferences().registerOnSharedPreferenceChangeListener(listener);
    }
}
