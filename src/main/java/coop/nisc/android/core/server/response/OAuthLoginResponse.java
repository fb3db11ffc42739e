package coop.nisc.android.core.server.response;

/** An OAuth token for the Wi-Fi and usage-insight services, with its expiry in epoch seconds. */
public class OAuthLoginResponse {
    private String authorizationToken;
    private long expiration;

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public long getExpiration() {
        return expiration;
    }
}
