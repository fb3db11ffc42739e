package coop.nisc.android.core.server.response;

import coop.nisc.android.core.pojo.userprofile.UserProfile;

/** The server's answer to a sign-in: a status (see LoginResponseStatuses), a message and the user. */
public class LoginResponse {
    private String status;
    private String message;
    private String token;
    private UserProfile userDetails;

    public LoginResponse(String status, UserProfile userDetails) {
        this.status = status;
        this.userDetails = userDetails;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /** The session the server opened, sent with later calls. */
    public String getToken() {
        return token;
    }

    public UserProfile getUserDetails() {
        return userDetails;
    }
}
