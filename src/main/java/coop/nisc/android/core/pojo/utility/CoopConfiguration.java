package coop.nisc.android.core.pojo.utility;

/** The co-op's configuration JSON as the server serves it. */
public class CoopConfiguration {
    private CoopSettings settings;
    private String name;

    public CoopSettings getSettings() {
        return settings;
    }

    public String getName() {
        return name;
    }
}
