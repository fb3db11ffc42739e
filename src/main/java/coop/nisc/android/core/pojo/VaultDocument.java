/*
 * Holds one document's id, type, description, date, file name and MIME type, with getters only,
 * and moves them across a Parcel. writeToParcel and CREATOR must keep the same field order,
 * because the parcel holds values without names.
 */
package coop.nisc.android.core.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/** A document in the vault: the co-op's own documents, or one account's (bills, notices). */
public class VaultDocument implements Parcelable {
    private String id;
    private String docType;
    private String description;
    private Date date;
    private String fileName;
    private String mimeType;

    public String getId() {
        return id;
    }

    public String getDocType() {
        return docType;
    }

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(docType);
        dest.writeString(description);
        // The date goes out as a boxed Long of epoch milliseconds through writeValue, so a null
        // date is written as null and survives the trip.
        dest.writeValue(date == null ? null : date.getTime());
        dest.writeString(fileName);
        dest.writeString(mimeType);
    }

    public static final Creator<VaultDocument> CREATOR = new Creator<VaultDocument>() {
        @Override
        public VaultDocument createFromParcel(Parcel in) {
            VaultDocument document = new VaultDocument();
            document.id = in.readString();
            document.docType = in.readString();
            document.description = in.readString();
            Long time = (Long) in.readValue(Long.class.getClassLoader());
            // A null read back gives a null date; otherwise the milliseconds become a new Date, so
            // a date of 1000 ms comes back as new Date(1000).
            document.date = time == null ? null : new Date(time);
            document.fileName = in.readString();
            document.mimeType = in.readString();
            return document;
        }

        @Override
        public VaultDocument[] newArray(int size) {
            return new VaultDocument[size];
        }
    };
}
