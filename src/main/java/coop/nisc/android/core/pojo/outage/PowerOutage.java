package coop.nisc.android.core.pojo.outage;

import java.util.Set;

/** An outage the server knows of on one account; no meter numbers means the whole account. */
public class PowerOutage {
    private String outageId;
    private String account;
    private Set<String> meterNumbers;
    private String status;
    private String description;

    public String getOutageId() {
        return outageId;
    }

    public String getAccount() {
        return account;
    }

    public Set<String> getMeterNumbers() {
        return meterNumbers;
    }

    public String getStatus() {
        return status;
    }

    /** What the report said. */
    public String getDescription() {
        return description;
    }
}
