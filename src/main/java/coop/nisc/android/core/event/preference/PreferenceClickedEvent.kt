package coop.nisc.android.core.event.preference

/** A settings row was tapped whose action belongs to the host (sign out, identity). */
class PreferenceClickedEvent(val preferenceKey: String)
