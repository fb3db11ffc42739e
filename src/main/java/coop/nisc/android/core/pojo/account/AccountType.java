package coop.nisc.android.core.pojo.account;

/** What a billable entry is: a utility (receivable) account or a miscellaneous-receivable one. */
public enum AccountType {
    ACCOUNTS_RECEIVABLE, MISCELLANEOUS_RECEIVABLE
}
