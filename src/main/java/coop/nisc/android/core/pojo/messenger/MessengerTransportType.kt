package coop.nisc.android.core.pojo.messenger

/** The ways a notification reaches the member. */
enum class MessengerTransportType { EMAIL, SMS, IVR }
