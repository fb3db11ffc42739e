package coop.nisc.android.core.pojo.usage;

/** The co-op's energy-insight (widget) settings. */
public class BidgelySettings {
    private boolean bidgelyIntegrationEnabled;
    private boolean showEnergyBreakdown;

    public boolean getBidgelyIntegrationEnabled() {
        return bidgelyIntegrationEnabled;
    }

    /** Whether the home screen shows the energy breakdown card. */
    public boolean getShowEnergyBreakdown() {
        return showEnergyBreakdown;
    }
}
