package coop.nisc.android.core.pojo.contactus;

/** The co-op staff member a contact-tracking entry is filed under. */
public class ContactTrackingUser {
    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }
}
