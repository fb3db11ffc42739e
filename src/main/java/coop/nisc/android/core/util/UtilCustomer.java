/*
 * Counts the invoices across customers and picks out the customers who still owe on an invoice.
 */
package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;

import java.util.ArrayList;
import java.util.List;

public final class UtilCustomer {
    private UtilCustomer() {
    }

    public static int countInvoices(List<Customer> customers) {
        int count = 0;
        if (customers != null) {
            for (Customer customer : customers) {
                // Every invoice counts here, whatever its balance; a null list gives 0.
                count += customer.getInvoices().size();
            }
        }
        return count;
    }

    /** The customers with at least one invoice that still has a balance due. */
    public static ArrayList<Customer> getCustomersWithActiveInvoices(ArrayList<Customer> customers) {
        ArrayList<Customer> active = new ArrayList<>();
        for (Customer customer : customers == null ? new ArrayList<Customer>() : customers) {
            // Each customer is wrapped in a one-element list so the shared invoice lookup can be
            // asked about that customer alone. A null input list gives an empty result.
            if (!UtilAccount.getInvoices(java.util.Collections.singletonList(customer), true).isEmpty()) {
                active.add(customer);
            }
        }
        return active;
    }
}
