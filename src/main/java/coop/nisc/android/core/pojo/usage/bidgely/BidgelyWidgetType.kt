package coop.nisc.android.core.pojo.usage.bidgely

import coop.nisc.android.core.pojo.usage.BidgelySettings

/** The energy-insight widgets; intents carry them as ordinals. */
enum class BidgelyWidgetType {
    BILL_ANALYSIS, BUILD_YOUR_HOME_PROFILE, ENERGY_DETAIL, PROJECTED_BILL, SIMILAR_HOME_COMPARISON, TIPS_TO_SAVE_ENERGY, TOP_TIPS;

    /** The co-op's explanation of this widget, or null when it gives none. */
    fun getHeaderText(settings: BidgelySettings): String? = settings.widgetHeaders?.get(name)
}
