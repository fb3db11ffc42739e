package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.account.Account;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UtilAccount {
    private UtilAccount() {
    }

    /** One account per account number (the first one listed), in list order. */
    public static Collection<Account> getUniqueAccounts(List<Account> accounts) {
        Map<Long, Account> unique = new LinkedHashMap<>();
        for (Account account : accounts) {
            Long number = account.getSummary().getId().getAcctNbr();
            if (!unique.containsKey(number)) {
                unique.put(number, account);
            }
        }
        return unique.values();
    }

    /** An account is active while its agreement status is 0. */
    public static boolean isAccountActive(Account account) {
        return account.getSummary().getAgreementStatus() == 0;
    }

    public static ArrayList<Account> getActiveAccounts(List<Account> accounts) {
        ArrayList<Account> active = new ArrayList<>();
        for (Account account : accounts) {
            if (isAccountActive(account)) {
                active.add(account);
            }
        }
        return active;
    }

    public static boolean allAccountsAreInactive(List<Account> accounts) {
        return getActiveAccounts(accounts).isEmpty();
    }

    /** True when no account is active and none still carries a balance. */
    public static boolean allAccountsAreInactiveWithNoBalance(List<Account> accounts) {
        for (Account account : accounts) {
            BigDecimal balance = account.getSummary().getAccountBalance();
            if (isAccountActive(account) || (balance != null && balance.signum() != 0)) {
                return false;
            }
        }
        return true;
    }
}
