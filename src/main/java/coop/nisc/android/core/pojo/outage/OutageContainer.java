package coop.nisc.android.core.pojo.outage;

import java.util.ArrayList;

/** The accounts' outages, split into current and restored ones. */
public class OutageContainer {
    private ArrayList<PowerOutage> currentOutages = new ArrayList<>();
    private ArrayList<PowerOutage> pastOutages = new ArrayList<>();

    public ArrayList<PowerOutage> getCurrentOutages() {
        return currentOutages;
    }

    public ArrayList<PowerOutage> getPastOutages() {
        return pastOutages;
    }
}
