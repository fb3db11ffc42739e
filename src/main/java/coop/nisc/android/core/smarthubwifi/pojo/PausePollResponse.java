package coop.nisc.android.core.smarthubwifi.pojo;

/** The Wi-Fi service's answer once a pause or unpause of a connected device is applied. */
public class PausePollResponse {
    private String cpeId;
    private String macAddr;
    private boolean paused;

    public boolean getPaused() {
        return paused;
    }
}
