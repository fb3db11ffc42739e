package coop.nisc.android.core.pojo.servicelocation;

import java.io.Serializable;

/** The key of a service location on the server. */
public class ServiceLocationId implements Serializable {
    private final Long serviceLocation;

    public ServiceLocationId(Long serviceLocation) {
        this.serviceLocation = serviceLocation;
    }

    public Long getServiceLocation() {
        return serviceLocation;
    }
}
