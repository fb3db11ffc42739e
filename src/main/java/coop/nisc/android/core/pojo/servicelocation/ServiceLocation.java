package coop.nisc.android.core.pojo.servicelocation;

import java.io.Serializable;

/** A place where an account takes service. */
public class ServiceLocation implements Serializable {
    private long id;
    private String address;
    private String service;
    private ServiceStatus serviceStatus = ServiceStatus.ACTIVE;

    public long getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getService() {
        return service;
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }
}
