package coop.nisc.android.core.pojo.messenger

import coop.nisc.android.core.pojo.messenger.notification.ComplexNotificationDefinition
import coop.nisc.android.core.pojo.messenger.notification.EventSubscription
import java.io.Serializable

/** The member's contacts, the co-op's notifications with parameters (by id) and the member's subscriptions to them. */
data class MessengerData(
    val subscriberId: String?,
    val contacts: List<MessengerTransport>?,
    val complexNotifications: Map<String, ComplexNotificationDefinition>?,
    val complexEventSubscriptions: List<EventSubscription>?,
) : Serializable
