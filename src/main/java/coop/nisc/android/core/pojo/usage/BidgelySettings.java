package coop.nisc.android.core.pojo.usage;

import java.util.Map;

/** The co-op's energy-insight (widget) settings. */
public class BidgelySettings {
    private boolean bidgelyIntegrationEnabled;
    private boolean showEnergyBreakdown;

    private boolean showBillAnalysis, showBuildHomeProfile, showEnergyDetail, showProjectedBill,
            showSimilarHomeComparison, showTipsToSaveEnergy, showTopTips;

    /** Whether the usage-option menu is offered: integration on and at least one insight option shown. */
    public boolean shouldShowUsageOptions() {
        return bidgelyIntegrationEnabled && (showBillAnalysis || showBuildHomeProfile || showEnergyDetail || showProjectedBill
                || showSimilarHomeComparison || showTipsToSaveEnergy || showTopTips);
    }

    public boolean getShowBillAnalysis() { return showBillAnalysis; }
    public boolean getShowBuildHomeProfile() { return showBuildHomeProfile; }
    public boolean getShowEnergyDetail() { return showEnergyDetail; }
    public boolean getShowProjectedBill() { return showProjectedBill; }
    public boolean getShowSimilarHomeComparison() { return showSimilarHomeComparison; }
    public boolean getShowTipsToSaveEnergy() { return showTipsToSaveEnergy; }
    public boolean getShowTopTips() { return showTopTips; }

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
