package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.account.Account;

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
}
