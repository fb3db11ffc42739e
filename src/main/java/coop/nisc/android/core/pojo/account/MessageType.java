package coop.nisc.android.core.pojo.account;

/** The kind of a note shown with an account. */
public enum MessageType {
    ROUND_UP
}
