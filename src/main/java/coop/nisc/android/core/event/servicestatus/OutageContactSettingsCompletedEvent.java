/*
 * Carries the member's outage contact choices as one immutable bus event: the account, the service
 * location, the one-time callback flag and the callback number. The constructor sets all four
 * once, and the getters read them back.
 */
package coop.nisc.android.core.event.servicestatus;

import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;

/** The member finished the outage contact settings: the outage report goes on with these choices. */
public class OutageContactSettingsCompletedEvent {
    private final Account account;
    private final ServiceLocation location;
    private final boolean storeOneTimeCallback;
    private final String oneTimeCallBackNumber;

    /**
     * Values are stored as given, with no null checks and no check that the number agrees with the
     * flag.
     */
    public OutageContactSettingsCompletedEvent(Account account, ServiceLocation location, boolean storeOneTimeCallback,
                                               String oneTimeCallBackNumber) {
        this.account = account;
        this.location = location;
        this.storeOneTimeCallback = storeOneTimeCallback;
        this.oneTimeCallBackNumber = oneTimeCallBackNumber;
    }

    public Account getAccount() {
        return account;
    }

    public ServiceLocation getLocation() {
        return location;
    }

    public boolean getStoreOneTimeCallback() {
        return storeOneTimeCallback;
    }

    public String getOneTimeCallBackNumber() {
        return oneTimeCallBackNumber;
    }
}
