package coop.nisc.android.core.pojo.account;

import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The customer behind an account and the account's service locations. */
public class AccountDetail implements Serializable {
    private String custName;
    private String firstName;
    private String lastName;
    private List<ServiceLocation> servLocs = new ArrayList<>();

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
}
