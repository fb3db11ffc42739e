/*
 * Gson fills this from the detail JSON that ConfigurationManager keeps, so the field names double
 * as the JSON keys.
 */
package coop.nisc.android.core.pojo.utility;

import com.google.gson.annotations.SerializedName;

/** Facts about the co-op itself: its name, member kind, Wi-Fi service and registration rules. */
public class CoopDetail {
    private String coopName;
    private boolean smarthubWifiEnabled;
    /**
     * The JSON key is isNonMember while the field is nonMember, and getIsNonMember returns it.
     */
    @SerializedName("isNonMember")
    private boolean nonMember;
    private RegistrationParameters registrationParameters;

    public String getCoopName() {
        return coopName;
    }

    /**
     * Returns the same coopName as getCoopName.
     */
    public String getName() {
        return coopName;
    }

    public boolean getSmarthubWifiEnabled() {
        return smarthubWifiEnabled;
    }

    public boolean getIsNonMember() {
        return nonMember;
    }

    public RegistrationParameters getRegistrationParameters() {
        return registrationParameters;
    }
}
