package coop.nisc.android.core.pojo.messenger.notification

import java.io.Serializable

/** A notification that takes parameters (such as power-usage thresholds). */
data class ComplexNotificationDefinition(val id: String, val name: String?) : Serializable
