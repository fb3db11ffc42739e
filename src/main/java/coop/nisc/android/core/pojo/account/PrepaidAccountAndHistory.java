package coop.nisc.android.core.pojo.account;

import coop.nisc.android.core.pojo.prepaid.PrepaidHistory;

/** A prepaid account with its history (null when none was found). */
public class PrepaidAccountAndHistory {
    private final Account account;
    private final PrepaidHistory history;

    public PrepaidAccountAndHistory(Account account, PrepaidHistory history) {
        this.account = account;
        this.history = history;
    }

    public Account getAccount() {
        return account;
    }

    public PrepaidHistory getHistory() {
        return history;
    }
}
