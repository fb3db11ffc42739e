package coop.nisc.android.core.pojo.servicelocation

import java.io.Serializable

/** A service location's postal address. */
data class ServiceLocationAddress(
    val streetAddress: String?,
    val address2: String?,
    val address3: String?,
    val city: String?,
    val state: String?,
    val zip: String?
) : Serializable
