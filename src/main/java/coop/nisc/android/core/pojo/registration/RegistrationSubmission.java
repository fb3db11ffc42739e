package coop.nisc.android.core.pojo.registration;

import coop.nisc.android.core.util.JsonParcelable;

/**
 * What a member sends to identify an account when registering or recovering it. A password reset
 * also carries the reset the server opened for it.
 */
public class RegistrationSubmission extends JsonParcelable {
    public static final Creator<RegistrationSubmission> CREATOR = creator(RegistrationSubmission.class);
    private final String accountNumber;
    private final String name;
    private final String email;
    private String resetToken;

    public RegistrationSubmission(String accountNumber, String name, String email) {
        this.accountNumber = accountNumber;
        this.name = name;
        this.email = email;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getResetToken() {
        return resetToken;
    }

    public void setResetToken(String resetToken) {
        this.resetToken = resetToken;
    }
}
