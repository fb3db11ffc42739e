package coop.nisc.android.core.event.generic

/** A bus event that names the task it reports on. */
class GenericEvent(val task: String)
