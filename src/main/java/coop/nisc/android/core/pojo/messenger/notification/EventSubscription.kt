package coop.nisc.android.core.pojo.messenger.notification

import coop.nisc.android.core.pojo.messenger.MessengerTransport
import java.io.Serializable

/** A subscription of one contact to a notification, with the notification's parameters. */
data class EventSubscription(
    val eventName: String,
    val transport: MessengerTransport?,
    val parameters: Map<String, List<String>>?,
) : Serializable
