package coop.nisc.android.core.pojo.gadget;

/** The app's areas, as named in page views. */
public enum HomeGadgets {
    WELCOME_GADGET,
    DOCUMENTS,
    CONTACT_US_GADGET;

    public String getName() {
        return name();
    }
}
