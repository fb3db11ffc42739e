package coop.nisc.android.core.smarthubwifi.pojo;

/** The Wi-Fi service's access token, and for non-members the refresh token that renews it. */
public class AccessToken {
    private String accessToken;
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
