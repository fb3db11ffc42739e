package coop.nisc.android.core.util;

import coop.nisc.android.core.pojo.miscellaneousreceivable.Customer;

import java.util.List;

public final class UtilCustomer {
    private UtilCustomer() {
    }

    public static int countInvoices(List<Customer> customers) {
        int count = 0;
        if (customers != null) {
            for (Customer customer : customers) {
                count += customer.getInvoices().size();
            }
        }
        return count;
    }
}
