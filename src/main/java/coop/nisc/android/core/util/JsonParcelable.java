/*
 * A Parcelable base that writes the object to its parcel as one JSON string through a shared Gson
 * and rebuilds it from that string. Each subclass gets its Creator from creator(), which needs the
 * concrete class so Gson knows what type to build.
 */
package coop.nisc.android.core.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** A Parcelable written to its parcel as its JSON; subclasses declare CREATOR = creator(TheirClass.class). */
public abstract class JsonParcelable implements Parcelable {
    private static final Gson GSON = new Gson();

    public static <T> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                return GSON.fromJson(in.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Reflection builds an array of the real element type, which a generic T[] cannot
                // create directly.
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GSON.toJson(this));
    }
}
