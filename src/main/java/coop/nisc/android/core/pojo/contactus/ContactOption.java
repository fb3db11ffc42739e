/*
 * Describes one configured contact option. It holds the title and type, the e-mail fields, a phone
 * number and a URL, flags for what the form allows, and the form settings, contact reason and
 * tracking user it links to. Parcel support comes from the JsonParcelable base class, whose
 * creator factory builds CREATOR from the class. The getters only read fields, and toString gives
 * the title.
 */
package coop.nisc.android.core.pojo.contactus;

import coop.nisc.android.core.util.JsonParcelable;

/** One way to contact the co-op, as the co-op configures it: its type says how ("oms", "simpleEmail", ...). */
public class ContactOption extends JsonParcelable {
    /**
     * Built from ContactOption.class by the base class factory; a subclass needs its own CREATOR
     * built the same way.
     */
    public static final Creator<ContactOption> CREATOR = creator(ContactOption.class);

    private String title;
    private String type;
    private String emailToAddress;
    private String emailSubject;
    private String emailHeader;
    private String emailFooter;
    private String phoneNumber;
    private String url;
    /**
     * Defaults to true, so an option shows on the contact page unless set otherwise; the other
     * flags default to false.
     */
    private boolean showOnContactUs = true;
    private boolean requiresServiceLocation;
    private boolean enableComments;
    private boolean enableGps;
    private boolean enableAttachment;
    private ContactUsFormSettings contactUsFormSettings;
    private ContactReason reason;
    private ContactTrackingUser contactTrackingUser;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getEmailToAddress() {
        return emailToAddress;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public String getEmailHeader() {
        return emailHeader;
    }

    public String getEmailFooter() {
        return emailFooter;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The boolean getters here drop the get/is prefix and read the field directly.
     */
    public boolean showOnContactUs() {
        return showOnContactUs;
    }

    public boolean requiresServiceLocation() {
        return requiresServiceLocation;
    }

    public boolean enableComments() {
        return enableComments;
    }

    public boolean enableGps() {
        return enableGps;
    }

    public boolean enableAttachment() {
        return enableAttachment;
    }

    public ContactUsFormSettings getContactUsFormSettings() {
        return contactUsFormSettings;
    }

    public ContactReason getReason() {
        return reason;
    }

    public ContactTrackingUser getContactTrackingUser() {
        return contactTrackingUser;
    }

    /** The title: the options list shows each option by it. */
    @Override
    public String toString() {
        // May return null when no title is set.
        return title;
    }
}
