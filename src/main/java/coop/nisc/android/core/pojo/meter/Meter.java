package coop.nisc.android.core.pojo.meter;

import coop.nisc.android.core.pojo.reading.Industry;
import coop.nisc.android.core.util.JsonParcelable;

import java.io.Serializable;

/** A meter at a service location whose interval readings the server holds. */
public class Meter extends JsonParcelable implements Serializable {
    public static final Creator<Meter> CREATOR = creator(Meter.class);

    private String externalMeterBaseId;
    private Industry industry;
    private String description;

    public String getExternalMeterBaseId() {
        return externalMeterBaseId;
    }

    public Industry getIndustry() {
        return industry;
    }

    /** The name the member gave the meter, or null. */
    public String getDescription() {
        return description;
    }
}
