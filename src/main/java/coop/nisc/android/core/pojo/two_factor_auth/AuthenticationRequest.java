package coop.nisc.android.core.pojo.two_factor_auth;

/** A sign-in request: username, password and, when the server asks for one, the two-factor code. */
public class AuthenticationRequest {
    private String username;
    private String password;
    private String twoFactorCode;

    public AuthenticationRequest(String username, String password, String twoFactorCode) {
        this.username = username;
        this.password = password;
        this.twoFactorCode = twoFactorCode;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTwoFactorCode() {
        return twoFactorCode;
    }
}
