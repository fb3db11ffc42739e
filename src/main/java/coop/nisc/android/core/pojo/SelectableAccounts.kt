package coop.nisc.android.core.pojo

import coop.nisc.android.core.pojo.account.SelectableAccount

/** True when no account in the list is ticked. */
fun hasNoneSelected(accounts: List<SelectableAccount>): Boolean = accounts.none { it.isSelected }
