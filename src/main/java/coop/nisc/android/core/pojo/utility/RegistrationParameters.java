package coop.nisc.android.core.pojo.utility;

/** The co-op's sign-in and registration rules. */
public class RegistrationParameters {
    private Integer failedLoginLockoutLimit;

    /** Failed sign-ins that lock a user out; null or 0 turns lockout off. */
    public Integer getFailedLoginLockoutLimit() {
        return failedLoginLockoutLimit;
    }
}
