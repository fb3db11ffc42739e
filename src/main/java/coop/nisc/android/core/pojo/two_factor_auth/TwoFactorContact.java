package coop.nisc.android.core.pojo.two_factor_auth;

/** Where two-factor codes go: an e-mail address, a phone number or an authenticator key. */
public class TwoFactorContact {
    private final String contact;
    private final TwoFactorMethod method;

    public TwoFactorContact(String contact, TwoFactorMethod method) {
        this.contact = contact;
        this.method = method;
    }

    public String getContact() {
        return contact;
    }

    public TwoFactorMethod getMethod() {
        return method;
    }
}
