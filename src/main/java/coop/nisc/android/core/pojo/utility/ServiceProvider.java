/*
 * Describes one co-op from the directory by id, display name and server domain. It travels between
 * components as a parcel of those three strings in a fixed order. Its identity for equality and
 * hashing rests on id and domain alone.
 */
package coop.nisc.android.core.pojo.utility;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** A service provider (co-op) from the directory, with the domain its server answers at. */
public class ServiceProvider implements Parcelable {
    public static final Creator<ServiceProvider> CREATOR = new Creator<ServiceProvider>() {
        @Override
        public ServiceProvider createFromParcel(Parcel in) {
            // The reads must follow the write order in writeToParcel: id, then name, then domain.
            return new ServiceProvider(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ServiceProvider[] newArray(int size) {
            return new ServiceProvider[size];
        }
    };
    private final String id;
    private final String name;
    private final String domain;
    /**
     * This is set only when Gson builds the object from JSON. The parcel does not carry it, so a
     * provider rebuilt by CREATOR always reports false.
     */
    private boolean negril;

    public ServiceProvider(String id, String name, String domain) {
        this.id = id;
        this.name = name;
        this.domain = domain;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isNegril() {
        return negril;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // The name is ignored, so two entries with the same id and domain but different names are
        // equal. They collapse into one key in a map such as the one getAllProviderPreferences
        // builds.
        return o instanceof ServiceProvider && Objects.equals(id, ((ServiceProvider) o).id)
                && Objects.equals(domain, ((ServiceProvider) o).domain);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, domain);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the reads in createFromParcel.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(domain);
    }
}
