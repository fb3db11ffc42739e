package coop.nisc.android.core.pojo.two_factor_auth;

/** How a two-factor code reaches the member. */
public enum TwoFactorMethod {
    EMAIL, TEXT, TOTP
}
