package coop.nisc.android.core.event.payment

import coop.nisc.android.core.pojo.account.Account

/** A tap on an account in the reconnect list. */
class ReconnectEvent(val account: Account)
