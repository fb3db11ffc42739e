/*
 * Copies the account number, name and email out of a RegistrationSubmission at construction and
 * adds the password; the submission's reset token is not carried over. It is parcelled through
 * JsonParcelable.
 */
package coop.nisc.android.core.pojo.registration;

import coop.nisc.android.core.util.JsonParcelable;

/** A registration as sent to the server: the account's details and the new user's password. */
public class Registration extends JsonParcelable {
    public static final Creator<Registration> CREATOR = creator(Registration.class);
    private final String accountNumber;
    private final String name;
    private final String email;
    private final String password;

    public Registration(RegistrationSubmission submission, String password) {
        this.accountNumber = submission.getAccountNumber();
        this.name = submission.getName();
        this.email = submission.getEmail();
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
