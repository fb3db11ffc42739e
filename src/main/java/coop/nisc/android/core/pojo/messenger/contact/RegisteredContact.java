package coop.nisc.android.core.pojo.messenger.contact;

import coop.nisc.android.core.pojo.messenger.OpenEvent;
import coop.nisc.android.core.util.JsonParcelable;

/** A phone or e-mail address the member has registered to be told of one event. */
public class RegisteredContact extends JsonParcelable {
    public static final Creator<RegisteredContact> CREATOR = creator(RegisteredContact.class);

    private String destination;
    private String contactType;
    private OpenEvent openEvent;

    public String getDestination() {
        return destination;
    }

    public String getContactType() {
        return contactType;
    }

    public OpenEvent getOpenEvent() {
        return openEvent;
    }
}
