package coop.nisc.android.core.pojo.messenger.notification

import coop.nisc.android.core.pojo.messenger.MessengerTransport

/** Replaces the current subscriptions of a power-usage alert with one per transport, all with these parameters. */
data class PowerUsageSaveRequest(
    val currentSubscriptions: Set<EventSubscription>,
    val definition: ComplexNotificationDefinition,
    val categoryId: String,
    val transports: List<MessengerTransport>,
    val notificationParameters: Map<String, List<String>>,
    val metersToExternalMeterBaseIds: Map<String, String>,
)
