/*
 * Carries one retrieval's result code together with the accounts, the meter read summaries and the
 * recurring payment methods keyed by a Long. All of them are set once in the constructor and read
 * through getters. getSummaries walks the stored accounts and collects each one's summary, so its
 * result follows the order of the accounts list.
 */
package coop.nisc.android.core.pojo.account;

import coop.nisc.android.core.pojo.payment.NiscEAcct;
import coop.nisc.android.core.pojo.reading.ConsumerReadMeterSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The outcome of an account retrieval: 300 with the accounts, their meter summaries and auto-pay methods. */
public class AccountRetrievalResult {
    private final int resultCode;
    private final ArrayList<Account> accounts;
    private final List<ConsumerReadMeterSummary> readMeterSummaries;
    private final Map<Long, List<NiscEAcct>> recurringPaymentMethods;

    public AccountRetrievalResult(int resultCode, List<Account> accounts, List<ConsumerReadMeterSummary> readMeterSummaries,
                                  Map<Long, List<NiscEAcct>> recurringPaymentMethods) {
        this.resultCode = resultCode;
        // The accounts are copied into a new ArrayList, so getAccounts can return that type and
        // later changes to the caller's list don't show here; a null list stays null.
        this.accounts = accounts != null ? new ArrayList<>(accounts) : null;
        // The summaries and the map are kept as passed, so changes made through them by either
        // side are shared.
        this.readMeterSummaries = readMeterSummaries;
        this.recurringPaymentMethods = recurringPaymentMethods;
    }

    public int getResultCode() {
        return resultCode;
    }

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public List<ConsumerReadMeterSummary> getReadMeterSummaries() {
        return readMeterSummaries;
    }

    public Map<Long, List<NiscEAcct>> getRecurringPaymentMethods() {
        return recurringPaymentMethods;
    }

    /** The summaries of the accounts, in account order. */
    public List<AccountSummary> getSummaries() {
        List<AccountSummary> summaries = new ArrayList<>();
        // A null accounts list loops over an empty one, so the method returns an empty list rather
        // than failing.
        for (Account account : accounts == null ? new ArrayList<Account>() : accounts) {
            summaries.add(account.getSummary());
        }
        return summaries;
    }
}
