/*
 * One unit, KWH, whose getShortLabel gives its short label, kWh.
 */
package coop.nisc.android.core.pojo.reading;

/** Units of metered use. */
public enum UnitsOfMeasure {
    KWH("kWh");

    private final String shortLabel;

    UnitsOfMeasure(String shortLabel) {
        this.shortLabel = shortLabel;
    }

    public String getShortLabel() {
        return shortLabel;
    }
}
