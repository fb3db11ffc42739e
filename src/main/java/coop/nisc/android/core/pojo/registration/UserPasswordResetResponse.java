package coop.nisc.android.core.pojo.registration;

import coop.nisc.android.core.pojo.userprofile.UserProfile;
import coop.nisc.android.core.util.JsonParcelable;

/**
 * The server's answer to a password change: result code 0 with the user and a new session, or the
 * code and message of the failure (48: the password breaks the rules), and whether the member must
 * give the two-factor code first.
 */
public class UserPasswordResetResponse extends JsonParcelable {
    public static final Creator<UserPasswordResetResponse> CREATOR = creator(UserPasswordResetResponse.class);
    private int resultCode;
    private String message;
    private boolean requiresTwoFactor;
    private String token;
    private UserProfile userDetails;

    public int getResultCode() {
        return resultCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean getRequiresTwoFactor() {
        return requiresTwoFactor;
    }

    public String getToken() {
        return token;
    }

    public UserProfile getUserDetails() {
        return userDetails;
    }
}
