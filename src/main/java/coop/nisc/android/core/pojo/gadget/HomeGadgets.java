package coop.nisc.android.core.pojo.gadget;

/** The areas of the app, as named in analytics page views. */
public enum HomeGadgets {
    DOCUMENTS;

    public String getName() {
        return name();
    }
}
