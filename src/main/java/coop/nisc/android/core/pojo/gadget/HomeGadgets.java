package coop.nisc.android.core.pojo.gadget;

/** The areas of the app, named in analytics page ids. */
public enum HomeGadgets {
    BILLING_GADGET;

    public String getName() {
        return name();
    }
}
