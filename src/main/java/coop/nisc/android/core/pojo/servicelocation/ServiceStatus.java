package coop.nisc.android.core.pojo.servicelocation;

/** Whether service is running at a location. */
public enum ServiceStatus {
    ACTIVE, INACTIVE
}
