/*
 * Holds the co-op configuration that ConfigurationManager keeps as JSON. Gson fills its private
 * fields by reflection, since the class has no setters. Its parcel form is that same JSON, so
 * writeToParcel and CREATOR must stay a matching pair of one string each.
 */
package coop.nisc.android.core.pojo.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The co-op's configuration JSON as the server serves it; parcelled as that JSON. */
public class CoopConfiguration implements Parcelable {
    private CoopSettings settings;
    private String name;
    private String companyId;
    private String gatewayCompanyId;
    /**
     * These initializers give an empty list and map only when the JSON leaves the key out, because
     * Gson builds the object through the no-argument constructor. An explicit null in the JSON
     * still ends up as null.
     */
    private List<String> availableSystems = new ArrayList<>();
    /** Version of each co-op server component, e.g. "CONSUMER" -> "9.5.0". */
    private Map<String, String> versions = new HashMap<>();

    public List<String> getAvailableSystems() {
        return availableSystems;
    }

    public Map<String, String> getVersions() {
        return versions;
    }

    public CoopSettings getSettings() {
        return settings;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes one JSON string holding the whole object, nested settings included.
        // createFromParcel reads exactly that one string back, so a change here must be mirrored
        // there.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<CoopConfiguration> CREATOR = new Creator<CoopConfiguration>() {
        @Override
        public CoopConfiguration createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), CoopConfiguration.class);
        }

        @Override
        public CoopConfiguration[] newArray(int size) {
            return new CoopConfiguration[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getCompanyId() {
        return companyId;
    }

    /** The company id at the payment gateway, when it differs from companyId. */
    public String getGatewayCompanyId() {
        return gatewayCompanyId;
    }
}
