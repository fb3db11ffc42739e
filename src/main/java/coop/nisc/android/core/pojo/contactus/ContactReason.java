package coop.nisc.android.core.pojo.contactus;

import coop.nisc.android.core.pojo.industry.SystemOfRecord;

/** Why the member made contact, as the co-op's contact tracking files it. */
public class ContactReason {
    private String code;
    private String description;
    private SystemOfRecord systemOfRecord;

    public String getCode() {
        return code;
    }

    public SystemOfRecord getSystemOfRecord() {
        return systemOfRecord;
    }

    public void setSystemOfRecord(SystemOfRecord systemOfRecord) {
        this.systemOfRecord = systemOfRecord;
    }
}
