package coop.nisc.android.core.pojo.contactus;

/** What submitting a contact form creates on the server. */
public enum FormAction {
    CREATE_CONTACT_TRACKING,
    CREATE_SERVICE_ORDER
}
