/*
 * Holds an account, service, location, order type, function code and validity flag, and parcels
 * them all as one six-slot string array. writeToParcel fills the array in a fixed order, and
 * CREATOR reads each slot back by index into a new object.
 */
package coop.nisc.android.core.pojo.contactus

import android.os.Parcel
import android.os.Parcelable

/** Whether the server allows a service order of one type and function at one account location. */
class ServiceOrderTypeVerifier() : Parcelable {
    var account: String? = null
    var service: String? = null
    var serviceLocation: String? = null
    var type: String? = null
    var functionCode: FunctionCode? = null
    var valid: Boolean = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Slot order is account, service, location, type, function-code name, then valid as "true"
        // or "false"; a null function code leaves slot 4 null.
        dest.writeStringArray(arrayOf(account, service, serviceLocation, type, functionCode?.name, valid.toString()))
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ServiceOrderTypeVerifier> {
            override fun createFromParcel(source: Parcel) = ServiceOrderTypeVerifier().apply {
                // The !! throws if the parcel held no array at this position.
                val f = source.createStringArray()!!
                account = f[0]; service = f[1]; serviceLocation = f[2]; type = f[3]
                // valueOf throws for a name not in FunctionCode; toBoolean turns "true" into true
                // and anything else, null included, into false.
                functionCode = f[4]?.let { FunctionCode.valueOf(it) }; valid = f[5].toBoolean()
            }

            override fun newArray(size: Int) = arrayOfNulls<ServiceOrderTypeVerifier>(size)
        }
    }
}
