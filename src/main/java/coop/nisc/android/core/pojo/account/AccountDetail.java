package coop.nisc.android.core.pojo.account;

import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocationAddress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The customer behind an account and the account's service locations. */
public class AccountDetail implements Serializable {
    private String custName;
    private String firstName;
    private String lastName;
    private List<ServiceLocation> servLocs = new ArrayList<>();
    private ServiceLocationAddress billingAddress;

    public String getCustName() {
        return custName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<ServiceLocation> getServLocs() {
        return servLocs != null ? servLocs : new ArrayList<>();
    }

    /** Where the account's bills go, or null when none was given. */
    public ServiceLocationAddress getBillingAddress() {
        return billingAddress;
    }
}
