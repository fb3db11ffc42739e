package coop.nisc.android.core.util;

import android.content.Context;

import coop.nisc.android.core.R;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.pojo.bill.ClassCode;
import coop.nisc.android.core.pojo.bill.RoundUpSettings;
import coop.nisc.android.core.pojo.payment.NiscEAcct;

import java.util.Arrays;
import coop.nisc.android.core.pojo.account.AccountSummary;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;
import coop.nisc.android.core.pojo.miscellaneousreceivable.Invoice;
import coop.nisc.android.core.ui.adapter.LocationAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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

    /** By account number, then service. */
    public static final Comparator<Account> ACCOUNT_NUMBER_AND_SERVICE_COMPARATOR = ACCOUNT_NUMBER_ASC_COMPARATOR
            .thenComparing((Account a) -> a.getSummary().getService(), Comparator.nullsLast(Comparator.<String>naturalOrder()));

    /** Locations by address, then by account number. */
    private static final Comparator<LocationAdapter.ServiceLocationAndAccount> SERVICE_LOCATION_AND_ACCOUNT_COMPARATOR =
            Comparator.comparing((LocationAdapter.ServiceLocationAndAccount s) -> s.srvLoc.getAddress() == null || s.srvLoc.getAddress().getStreetAddress() == null ? "" : s.srvLoc.getAddress().getStreetAddress())
                    .thenComparing(s -> s.account.getSummary().getId().getAcctNbr() == null ? 0L : s.account.getSummary().getId().getAcctNbr());

    private UtilAccount() {
    }

    public static Comparator<LocationAdapter.ServiceLocationAndAccount> getServiceLocationAndAccountComparator() {
        return SERVICE_LOCATION_AND_ACCOUNT_COMPARATOR;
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

    public static ArrayList<Account> removeAccountsWithSameAccountNumber(ArrayList<Account> accounts) {
        return new ArrayList<>(getUniqueAccounts(accounts));
    }

    /** An account is active while its agreement status is 0. */
    public static boolean isAccountActive(Account account) {
        return account.getSummary().getAgreementStatus() == 0;
    }

    /** The account is in a rate class the round-up program accepts. */
    public static boolean isEligibleForRoundUp(Account account, ArrayList<ClassCode> eligibleAccounts, RoundUpSettings settings) {
        for (ClassCode classCode : eligibleAccounts) {
            if (classCode.getAcctNbr() == account.getSummary().getId().getAcctNbr()) {
                return true;
            }
        }
        return false;
    }

    /** An inactive account that still has a balance to pay. */
    public static boolean inactiveWithBalance(Account account) {
        BigDecimal balance = account.getSummary().getAccountBalance();
        return !isAccountActive(account) && balance != null && balance.signum() > 0;
    }

    /** The method can become the account's auto-pay unless it already is (the same gateway record). */
    public static boolean canUsePaymentMethod(Account account, NiscEAcct paymentMethod) {
        NiscEAcct current = account.getSummary().getRecurringPaymentMethod();
        return current == null || current.getCancelDate() != null || paymentMethod.getGatewayRecordId() == null
                || !paymentMethod.getGatewayRecordId().equals(current.getGatewayRecordId());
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

    /** The accounts disconnected for non-payment. */
    public static ArrayList<Account> getDisconnectedAccounts(List<Account> accounts) {
        ArrayList<Account> disconnected = new ArrayList<>();
        for (Account account : accounts) {
            if (account.getSummary().isDnp()) {
                disconnected.add(account);
            }
        }
        return disconnected;
    }

    public static boolean hasDisconnectedAccount(List<Account> accounts) {
        return !getDisconnectedAccounts(accounts).isEmpty();
    }

    public static boolean isAccountPrepaid(Account account) {
        return account.getSummary().isPrepaid();
    }

    /** The invoices of the customers; with onlyWithBalance, those with something due. */
    public static List<Invoice> getInvoices(List<Customer> customers, boolean onlyWithBalance) {
        List<Invoice> invoices = new ArrayList<>();
        for (Customer customer : customers == null ? new ArrayList<Customer>() : customers) {
            for (Invoice invoice : customer.getInvoices()) {
                if (!onlyWithBalance || invoice.getBalanceDue().signum() > 0) {
                    invoices.add(invoice);
                }
            }
        }
        return invoices;
    }

    /** The miscellaneous-receivable account ids of the customers. */
    public static int getNumberOfAccounts(List<Customer> customers) {
        int count = 0;
        for (Customer customer : customers == null ? new ArrayList<Customer>() : customers) {
            count += customer.getAccountIds().size();
        }
        return count;
    }

    public static int countOfAccounts(List<Customer> customers, List<Account> accounts) {
        return getNumberOfAccounts(customers) + (accounts == null ? 0 : accounts.size());
    }

    /** The active accounts' amounts due (what a payment takes) plus the customers' invoice balances. */
    public static BigDecimal calculateTotalAmountDue(List<Account> accounts, List<Customer> customers) {
        BigDecimal total = BigDecimal.ZERO;
        for (Account account : getActiveAccounts(accounts == null ? new ArrayList<Account>() : accounts)) {
            total = total.add(account.getSummary().getTotalAmtDue());
        }
        for (Invoice invoice : getInvoices(customers, false)) {
            total = total.add(invoice.getBalanceDue());
        }
        return total;
    }

    /** The accounts' balances plus the customers' invoice balances. */
    public static BigDecimal calculateTotalBalance(List<Account> accounts, List<Customer> customers) {
        BigDecimal total = BigDecimal.ZERO;
        for (Account account : accounts == null ? new ArrayList<Account>() : accounts) {
            total = total.add(account.getSummary().getAccountBalance());
        }
        for (Invoice invoice : getInvoices(customers, false)) {
            total = total.add(invoice.getBalanceDue());
        }
        return total;
    }

    /** The co-op's fee once for each account paid; zero when the co-op charges none. */
    public static BigDecimal getConvenienceFee(List<Account> accounts, List<Customer> customers, BigDecimal coopFee) {
        if (coopFee == null) {
            return BigDecimal.ZERO;
        }
        return coopFee.multiply(BigDecimal.valueOf(countOfAccounts(customers, accounts)));
    }

    /** The earliest due date of an account or invoice with something due, or null. */
    public static Date calculateEarliestDueDate(List<Account> accounts, List<Customer> customers) {
        Date earliest = null;
        for (Account account : accounts == null ? new ArrayList<Account>() : accounts) {
            AccountSummary summary = account.getSummary();
            if (summary.getDueDate() != null && summary.getTotalAmtDue().signum() > 0
                    && (earliest == null || summary.getDueDate() < earliest.getTime())) {
                earliest = new Date(summary.getDueDate());
            }
        }
        for (Invoice invoice : getInvoices(customers, true)) {
            if (earliest == null || invoice.getDueOn().before(earliest)) {
                earliest = invoice.getDueOn();
            }
        }
        return earliest;
    }

    /** Something is due on an account or invoice whose due date has passed. */
    public static boolean hasCurrentAmountPastDue(List<Account> accounts, List<Customer> customers) {
        long now = System.currentTimeMillis();
        for (Account account : accounts == null ? new ArrayList<Account>() : accounts) {
            Long due = account.getSummary().getDueDate();
            if (due != null && due < now && account.getSummary().getTotalAmtDue().signum() > 0) {
                return true;
            }
        }
        for (Invoice invoice : getInvoices(customers, true)) {
            if (invoice.getDueOn().getTime() < now) {
                return true;
            }
        }
        return false;
    }

    /** An account carries an amount past due from earlier bills. */
    public static boolean hasPastDueAmount(List<Account> accounts, List<Customer> customers) {
        for (Account account : accounts == null ? new ArrayList<Account>() : accounts) {
            if (account.getSummary().getPastDueAmt().signum() > 0) {
                return true;
            }
        }
        return false;
    }

    public static String buildAddress(Account account) {
        String address = account.getSummary().getPrimaryServiceLocation();
        return address == null ? "" : address;
    }

    /** A note for the member about the account, or null. */
    public static String buildAccountMessage(Account account) {
        if (account.getSummary().isDnp()) {
            Context context = SmartHubToothpick.getInjector().getInstance(Context.class);
            return context.getString(R.string.account_text_disconnected_for_non_payment, buildAddress(account));
        }
        return null;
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

    /** The active accounts that have an amount due. */
    public static ArrayList<Account> getActiveAccountsWithBalance(ArrayList<Account> accounts, ArrayList<Customer> customers) {
        ArrayList<Account> owing = new ArrayList<>();
        for (Account account : getActiveAccounts(accounts)) {
            BigDecimal due = account.getSummary().getTotalAmtDue();
            if (due != null && due.signum() > 0) {
                owing.add(account);
            }
        }
        return owing;
    }

    public static ArrayList<Customer> getActiveCustomersWithBalance(ArrayList<Customer> customers) {
        return UtilCustomer.getCustomersWithActiveInvoices(customers);
    }

    public static List<AccountSummary> removeNullSummaries(List<AccountSummary> summaries) {
        List<AccountSummary> out = new ArrayList<>();
        for (AccountSummary summary : summaries) {
            if (summary != null) {
                out.add(summary);
            }
        }
        return out;
    }
}
