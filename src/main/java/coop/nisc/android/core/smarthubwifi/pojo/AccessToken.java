package coop.nisc.android.core.smarthubwifi.pojo;

/** The Wi-Fi service's access token. */
public class AccessToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
