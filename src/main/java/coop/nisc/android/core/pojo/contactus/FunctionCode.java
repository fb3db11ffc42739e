package coop.nisc.android.core.pojo.contactus;

/** The kind of service order a form asks for. */
public enum FunctionCode {
    MISCELLANEOUS,
    DISCONNECT,
    RECONNECT_SAME
}
