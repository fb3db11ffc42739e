package coop.nisc.android.core.pojo.account

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * One of the member's accounts as the server describes it: its summary (numbers, service,
 * balances) and its detail (customer name and service locations). Two accounts are equal when
 * their ids and services are.
 */
open class Account(
    val summary: AccountSummary = AccountSummary(),
    val detail: AccountDetail = AccountDetail()
) : Parcelable, Serializable {

    override fun equals(other: Any?): Boolean =
        other is Account && summary.id == other.summary.id && summary.service == other.summary.service

    override fun hashCode(): Int = 31 * summary.id.hashCode() + (summary.service?.hashCode() ?: 0)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(summary)
        dest.writeSerializable(detail)
    }

    companion object {
        val SERVICE_TYPE_ELECTRIC = "E"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Account> {
            override fun createFromParcel(source: Parcel): Account =
                Account(source.readSerializable() as AccountSummary, source.readSerializable() as AccountDetail)

            override fun newArray(size: Int): Array<Account?> = arrayOfNulls(size)
        }
    }
}
