package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.utility.CoopSettings;

import java.util.ArrayList;
import java.util.Arrays;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UtilAccount {
    /** By account number, smallest first. */
    public static final Comparator<Account> ACCOUNT_NUMBER_ASC_COMPARATOR =
            Comparator.comparing((Account a) -> a.getSummary().getId().getAcctNbr(), Comparator.nullsLast(Comparator.naturalOrder()));
    /** By customer number, then account number. */
    public static final Comparator<Account> ACCOUNT_CUSTOMER_AND_ACCOUNT_NUMBER_COMPARATOR =
            Comparator.comparing((Account a) -> a.getSummary().getId().getCustNbr(), Comparator.nullsLast(Comparator.<Long>naturalOrder()))
                    .thenComparing(ACCOUNT_NUMBER_ASC_COMPARATOR);

    private UtilAccount() {
    }

    /** The account's services: its service field split on "|" (e.g. "E|W"). */
    public static List<String> getServices(Account account) {
        String service = account.getSummary().getService();
        return service == null ? Collections.<String>emptyList() : Arrays.asList(service.split("\\|"));
    }

    /** The account number as shown to the member: the provider group (when known), then the number. */
    public static String buildAccountNumber(Account account) {
        String provider = account.getSummary().getProviderDesc();
        Long number = account.getSummary().getId().getAcctNbr();
        return UtilString.isNullOrEmpty(provider) ? String.valueOf(number) : provider + " " + number;
    }

    /** The account's primary service: the first one its service field lists (empty when none). */
    public static List<String> getPrimaryService(Account account) {
        List<String> services = getServices(account);
        return services.isEmpty() ? services : services.subList(0, 1);
    }

    /**
     * An account can report an outage when one of its services is among the co-op's services to
     * report outages on (electric when the co-op names none).
     */
    public static boolean canAccountReportOutage(Account account, CoopSettings settings) {
        return canAccountReportOutage(account, settings != null ? settings.getServicesToReportOutagesOnList() : null);
    }

    public static boolean canAccountReportOutage(Account account, List<String> services) {
        if (services == null) {
            services = Collections.singletonList("E");
        }
        return !Collections.disjoint(getServices(account), services);
    }

    public static ArrayList<Account> getAccountsThatCanReportAnOutage(ArrayList<Account> accounts, CoopSettings settings) {
        ArrayList<Account> out = new ArrayList<>();
        for (Account account : accounts) {
            if (canAccountReportOutage(account, settings)) {
                out.add(account);
            }
        }
        return out;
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
