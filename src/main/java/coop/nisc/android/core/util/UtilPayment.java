/*
 * Helpers for the payment screens. They give the status and display text of saved payment methods,
 * merge scheduled payments by group, and carry an account-to-amount map through a Bundle.
 * bundlePayments and unbundlePayments form a pair: both use the same keys and rely on the two
 * lists staying index-aligned. Amounts travel as BigDecimal strings, so their scale survives, for
 * example "10.50" comes back as 10.50.
 */
package coop.nisc.android.core.util;

import android.os.Bundle;

import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.CreditCardType;
import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.payment.ScheduledPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UtilPayment {
    /**
     * Keys shared by bundlePayments and unbundlePayments; changing one side alone breaks the round
     * trip.
     */
    private static final String ACCOUNTS = "accounts";
    private static final String AMOUNTS = "amounts";

    private UtilPayment() {
    }

    /** A payment method is cancelled once its cancel date has come. */
    public static boolean isCanceled(NiscEAcct method) {
        // A cancel date equal to the current millisecond already counts as cancelled; no cancel
        // date means active.
        return method.getCancelDate() != null && method.getCancelDate() <= System.currentTimeMillis();
    }

    /** All but the last four characters become '*'. */
    public static String maskNumber(String number) {
        if (number == null) {
            return null;
        }
        // "123456789" gives "*****6789"; a number of four characters or fewer is returned with no
        // stars.
        int shown = Math.min(4, number.length());
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < number.length() - shown; i++) {
            masked.append('*');
        }
        return masked.append(number.substring(number.length() - shown)).toString();
    }

    /** "*1234" for a masked number. */
    public static String getShortenedMaskedNumber(String maskedNumber) {
        if (maskedNumber == null || maskedNumber.length() <= 4) {
            return maskedNumber;
        }
        // "*****6789" gives "*6789"; values of four characters or fewer are returned unchanged.
        return "*" + maskedNumber.substring(maskedNumber.length() - 4);
    }

    /** The card brand for cards, "Bank account" for bank drafts. */
    public static String getDisplayForPaymentMethod(NiscEAcct method) {
        if (method.isCardSw() && method.getAccount() != null && method.getAccount().getCreditCardType() != null) {
            // valueOf throws IllegalArgumentException when the stored type names no CreditCardType
            // constant.
            CreditCardType type = CreditCardType.valueOf(method.getAccount().getCreditCardType());
            // Other brands show their constant name with only the first letter upper-case.
            return type == CreditCardType.AMX ? "American Express" : type.name().charAt(0) + type.name().substring(1).toLowerCase();
        }
        return method.isCardSw() ? "Card" : "Bank account";
    }

    /** One entry per payment group (amounts summed), single payments as they are. Null stays null. */
    public static List<ScheduledPayment> consolidate(List<ScheduledPayment> payments) {
        if (payments == null) {
            return null;
        }
        // Insertion order is kept, so each group sits where its first payment appeared.
        Map<Object, ScheduledPayment> byGroup = new LinkedHashMap<>();
        for (ScheduledPayment payment : payments) {
            // A payment without a group id is keyed by itself, so it stays separate unless
            // ScheduledPayment's equals matches another payment.
            Object key = payment.getGroupId() != null ? payment.getGroupId() : payment;
            ScheduledPayment seen = byGroup.get(key);
            // Payments of 10.00 and 5.25 in one group yield a single entry, built from the first
            // payment by withAmount, holding 15.25.
            byGroup.put(key, seen == null ? payment : seen.withAmount(seen.getAmount().add(payment.getAmount())));
        }
        return new ArrayList<>(byGroup.values());
    }

    /** The payments as two parallel lists, since a Bundle cannot hold the map. Null stays null. */
    public static Bundle bundlePayments(Map<Account, BigDecimal> payments) {
        if (payments == null) {
            return null;
        }
        ArrayList<Account> accounts = new ArrayList<>();
        ArrayList<String> amounts = new ArrayList<>();
        for (Map.Entry<Account, BigDecimal> entry : payments.entrySet()) {
            accounts.add(entry.getKey());
            // A null amount is kept as a null string so the two lists stay aligned by index.
            amounts.add(entry.getValue() == null ? null : entry.getValue().toString());
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ACCOUNTS, accounts);
        bundle.putStringArrayList(AMOUNTS, amounts);
        return bundle;
    }

    public static Map<Account, BigDecimal> unbundlePayments(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // Without Account's class loader, the parcelled accounts could not be read back from the
        // Bundle.
        bundle.setClassLoader(Account.class.getClassLoader());
        List<Account> accounts = bundle.getParcelableArrayList(ACCOUNTS);
        List<String> amounts = bundle.getStringArrayList(AMOUNTS);
        Map<Account, BigDecimal> payments = new HashMap<>();
        // A missing accounts list gives an empty map. The result is a HashMap, so the original
        // entry order is not kept.
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            payments.put(accounts.get(i), amounts.get(i) == null ? null : new BigDecimal(amounts.get(i)));
        }
        return payments;
    }
}
