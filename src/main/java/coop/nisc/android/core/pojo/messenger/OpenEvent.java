package coop.nisc.android.core.pojo.messenger;

/** Events the co-op can notify a member's registered contacts of. */
public enum OpenEvent {
    POWER_OUTAGE_RESTORED,
    POWER_RESTORED
}
