package coop.nisc.android.core.pojo.roundUp;

/** Whether an account's round-up enrolment is in force. */
public enum RoundUpStatus {
    ACTIVE,
    INACTIVE
}
