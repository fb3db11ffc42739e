package coop.nisc.android.core.pojo.userprofile;

/** The signed-in user as the server describes them. */
public class UserProfile {
    private String username;
    private String firstName;
    private String lastName;
    private String email;
    private String authSource;

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    /** Where the user's sign-in is checked (ACTIVE_DIRECTORY for a directory user), or null. */
    public String getAuthSource() {
        return authSource;
    }
}
