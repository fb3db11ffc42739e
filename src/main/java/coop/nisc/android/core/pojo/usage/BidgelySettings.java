package coop.nisc.android.core.pojo.usage;

/** The co-op's energy-insight (widget) settings. */
public class BidgelySettings {
    private boolean bidgelyIntegrationEnabled;

    public boolean getBidgelyIntegrationEnabled() {
        return bidgelyIntegrationEnabled;
    }
}
