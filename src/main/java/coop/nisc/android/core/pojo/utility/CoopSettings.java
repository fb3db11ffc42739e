package coop.nisc.android.core.pojo.utility;

import coop.nisc.android.core.pojo.usage.BidgelySettings;

/** The features the co-op turns on for its members. */
public class CoopSettings {
    private boolean enterMeterReadingsEnabled;
    private BidgelySettings mobileBidgelySettings;
    private String autoPayContactTrackingReasonCd;

    public boolean getEnterMeterReadingsEnabled() {
        return enterMeterReadingsEnabled;
    }

    public BidgelySettings getMobileBidgelySettings() {
        return mobileBidgelySettings;
    }

    public String getAutoPayContactTrackingReasonCd() {
        return autoPayContactTrackingReasonCd;
    }
}
