package coop.nisc.android.core.pojo.utility;

/** The co-op's configuration JSON as the server serves it. */
public class CoopConfiguration {
    private CoopSettings settings;

    public CoopSettings getSettings() {
        return settings;
    }
}
