package coop.nisc.android.core.pojo.account

/** An account the member can tick in a list. */
class SelectableAccount(account: Account, var isSelected: Boolean = false) : Account(account.summary, account.detail)
