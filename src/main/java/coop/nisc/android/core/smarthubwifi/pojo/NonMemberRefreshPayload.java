package coop.nisc.android.core.smarthubwifi.pojo;

/** Asks the Wi-Fi service for a new token pair with a non-member's refresh token. */
public class NonMemberRefreshPayload {
    private final String refreshToken;

    public NonMemberRefreshPayload(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
