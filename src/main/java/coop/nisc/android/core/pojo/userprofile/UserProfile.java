package coop.nisc.android.core.pojo.userprofile;

/** The signed-in user as the server describes them. */
public class UserProfile {
    private String username;
    private String firstName;
    private String lastName;
    private String email;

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
}
