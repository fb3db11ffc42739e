package coop.nisc.android.core.pojo.utility;

import coop.nisc.android.core.pojo.usage.BidgelySettings;

/** The features the co-op turns on for its members. */
public class CoopSettings {
    private boolean enterMeterReadingsEnabled;
    private boolean enterMeterReadingsUpdatePresentAllowed;
    private BidgelySettings mobileBidgelySettings;

    public boolean getEnterMeterReadingsEnabled() {
        return enterMeterReadingsEnabled;
    }

    public boolean getEnterMeterReadingsUpdatePresentAllowed() {
        return enterMeterReadingsUpdatePresentAllowed;
    }

    public BidgelySettings getMobileBidgelySettings() {
        return mobileBidgelySettings;
    }
}
