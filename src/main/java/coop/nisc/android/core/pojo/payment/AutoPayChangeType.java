package coop.nisc.android.core.pojo.payment;

/** The auto-pay change just made on an account. */
public enum AutoPayChangeType {
    ADD,
    REMOVE
}
