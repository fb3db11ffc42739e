package coop.nisc.android.core.pojo.messenger

import java.io.Serializable

/** One of the member's contacts (an e-mail address or phone number) and how it is reached. */
data class MessengerTransport(val type: MessengerTransportType, val address: String) : Serializable
