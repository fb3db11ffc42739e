package coop.nisc.android.core.pojo.reading;

/** A meter whose readings the member may enter, with its last reading. */
public class ConsumerReadMeterSummary {
    private Long acctNbr;
    private String meterNbr;
    private Long lastReading;
    private String userId;

    public Long getAcctNbr() {
        return acctNbr;
    }

    public String getMeterNbr() {
        return meterNbr;
    }

    public Long getLastReading() {
        return lastReading;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
