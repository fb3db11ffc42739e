/*
 * Holds a service location's id, address, service, meters and a map from meter number to external
 * base id, parcelled through JsonParcelable and also Serializable. The collections start empty and
 * the status starts ACTIVE, so when nothing sets them the location reports as active with no
 * meters.
 */
package coop.nisc.android.core.pojo.servicelocation;

import coop.nisc.android.core.pojo.meter.Meter;
import coop.nisc.android.core.util.JsonParcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A place where an account takes service. */
public class ServiceLocation extends JsonParcelable implements Serializable {
    public static final Creator<ServiceLocation> CREATOR = creator(ServiceLocation.class);

    private long id;
    private ServiceLocationAddress address;
    private Map<String, String> meterNumbersToExternalMeterBaseIds = new HashMap<>();
    private String service;
    private List<Meter> meters = new ArrayList<>();
    private ServiceStatus serviceStatus = ServiceStatus.ACTIVE;

    public long getId() {
        return id;
    }

    /**
     * Wraps the primitive id in a new key object on each call; an unset id gives a key of 0 rather
     * than null.
     */
    public ServiceLocationId getServiceLocationId() {
        return new ServiceLocationId(id);
    }

    public Map<String, String> getMeterNumbersToExternalMeterBaseIds() {
        return meterNumbersToExternalMeterBaseIds;
    }

    public ServiceLocationAddress getAddress() {
        return address;
    }

    public String getService() {
        return service;
    }

    public ServiceStatus getServiceStatus() {
        return serviceStatus;
    }

    public List<Meter> getMeters() {
        return meters;
    }
}
