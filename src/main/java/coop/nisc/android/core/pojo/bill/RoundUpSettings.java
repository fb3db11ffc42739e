/*
 * Holds the round-up program name, the provider priority entries and a flag for the contribution
 * history table. It is parcelled by writing the whole object as one Serializable. CREATOR reads it
 * back with readSerializable and a cast, so every field it holds must itself be serializable, as
 * ProviderPriorityEntry is.
 */
package coop.nisc.android.core.pojo.bill;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/** The co-op's round-up program: its name, which provider wins for shared account numbers, and what the member may see. */
public class RoundUpSettings implements Parcelable, Serializable {
    private String programName;
    private List<ProviderPriorityEntry> providerToPriority;
    private boolean shouldDisplayContributionHistoryTable;

    public RoundUpSettings(String programName, List<ProviderPriorityEntry> providerToPriority, boolean shouldDisplayContributionHistoryTable) {
        this.programName = programName;
        this.providerToPriority = providerToPriority;
        this.shouldDisplayContributionHistoryTable = shouldDisplayContributionHistoryTable;
    }

    public String getProgramName() {
        return programName;
    }

    public List<ProviderPriorityEntry> getProviderToPriority() {
        return providerToPriority;
    }

    public boolean getShouldDisplayContributionHistoryTable() {
        return shouldDisplayContributionHistoryTable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing this as a single Serializable means a field change alters the parcelled form
        // with no Parcel code to update.
        dest.writeSerializable(this);
    }

    public static final Creator<RoundUpSettings> CREATOR = new Creator<RoundUpSettings>() {
        @Override
        public RoundUpSettings createFromParcel(Parcel in) {
            // Returns a new deserialized object, not the one that was written.
            return (RoundUpSettings) in.readSerializable();
        }

        @Override
        public RoundUpSettings[] newArray(int size) {
            return new RoundUpSettings[size];
        }
    };
}
