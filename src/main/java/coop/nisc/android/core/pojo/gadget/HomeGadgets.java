package coop.nisc.android.core.pojo.gadget;

/** The app's areas, as named in page views. */
public enum HomeGadgets {
    HOME_GADGET,
    WELCOME_GADGET,
    DOCUMENTS,
    BILLING_GADGET,
    SETTINGS_GADGET,
    CONTACT_US_GADGET,
    USAGE_ANALYSIS_GADGET;

    public String getName() {
        return name();
    }
}
