package coop.nisc.android.core.pojo.utility;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** The co-op's configuration JSON as the server serves it; parcelled as that JSON. */
public class CoopConfiguration implements Parcelable {
    private CoopSettings settings;
    private List<String> availableSystems = new ArrayList<>();

    public List<String> getAvailableSystems() {
        return availableSystems;
    }

    public CoopSettings getSettings() {
        return settings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
}
