package coop.nisc.android.core.pojo.meter;

import coop.nisc.android.core.pojo.reading.Industry;
import coop.nisc.android.core.util.JsonParcelable;

import java.io.Serializable;

/** A meter at a service location whose interval readings the server holds. */
public class Meter extends JsonParcelable implements Serializable {
    public static final Creator<Meter> CREATOR = creator(Meter.class);

    private String externalMeterBaseId;
    private Industry industry;

    public String getExternalMeterBaseId() {
        return externalMeterBaseId;
    }

    public Industry getIndustry() {
        return industry;
    }
}
