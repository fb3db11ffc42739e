package coop.nisc.android.core.pojo.usage;

import java.util.Map;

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

    /** The co-op's explanation (HTML) of each energy-insight widget, by widget type name. */
    private Map<String, String> widgetHeaders;

    public Map<String, String> getWidgetHeaders() {
        return widgetHeaders;
    }
}
