package coop.nisc.android.core.pojo.gadget;

/** The app's areas, as named in page views. */
public enum HomeGadgets {
    WELCOME_GADGET,
    DOCUMENTS,
    SETTINGS_GADGET;

    public String getName() {
        return name();
    }
}
