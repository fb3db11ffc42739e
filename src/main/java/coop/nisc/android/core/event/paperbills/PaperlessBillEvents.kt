package coop.nisc.android.core.event.paperbills

import coop.nisc.android.core.pojo.account.Account

/** The member confirmed a printed-bill choice for one account. */
class UpdatePaperlessBillsEvent(val account: Account, val isPrintedBillOn: Boolean)

/** The member confirmed a printed-bill choice for all their accounts. */
class UpdateAllAccountsPaperlessBillsEvent(val isPrintedBillOn: Boolean)

/** The member left the printed-bill choice unchanged. */
class PaperlessBillsDoNotChangeEvent
