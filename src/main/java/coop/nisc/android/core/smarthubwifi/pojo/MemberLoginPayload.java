package coop.nisc.android.core.smarthubwifi.pojo;

/** Signs a member in to the Wi-Fi service with the co-op's OAuth token. */
public class MemberLoginPayload {
    private final String authorizationToken;

    public MemberLoginPayload(String authorizationToken) {
        this.authorizationToken = authorizationToken;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }
}
