/*
 * Account rows whose detail text tells their round-up state. An enrolled account shows its own
 * round-up message. Any other account shows whether UtilAccount finds it eligible, given the
 * eligible class codes and the round-up settings. No row has a check box.
 */
package coop.nisc.android.core.ui.adapter;

import android.content.Context;
import android.view.View;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.MessageType;
import coop.nisc.android.core.pojo.bill.ClassCode;
import coop.nisc.android.core.pojo.bill.RoundUpSettings;
import coop.nisc.android.core.pojo.utility.CoopSettings;
import coop.nisc.android.core.util.UtilAccount;

import java.util.ArrayList;

/** Accounts with their round-up state: the enrolment's note, or whether the account may enrol. */
public class AccountRoundUpAdapter extends AccountAdapter {
    private final ArrayList<ClassCode> eligibleAccounts;
    private final ArrayList<Account> enrolledAccounts;
    private final RoundUpSettings roundUpSettings;

    public AccountRoundUpAdapter(Context context, CoopSettings settings, ArrayList<ClassCode> eligibleAccounts, ArrayList<Account> enrolledAccounts,
                                 RoundUpSettings roundUpSettings) {
        super(context, settings);
        this.eligibleAccounts = eligibleAccounts;
        this.enrolledAccounts = enrolledAccounts;
        this.roundUpSettings = roundUpSettings;
    }

    @Override
    protected void bindRow(Object item, View row) {
        Account account = (Account) item;
        String detail;
        // List.contains uses Account's equals, so enrolment is decided by that comparison.
        if (enrolledAccounts.contains(account)) {
            // Map.get gives null when the account has no ROUND_UP message, and the detail line is
            // then empty.
            detail = account.getSummary().getAccountMessageMap().get(MessageType.ROUND_UP);
        } else {
            // The eligibility test receives the class-code list and the settings unchanged.
            detail = context.getString(UtilAccount.isEligibleForRoundUp(account, eligibleAccounts, roundUpSettings)
                    ? R.string.round_up_row_eligible : R.string.round_up_row_not_eligible);
        }
        // A null checkable leaves the check box hidden.
        bindAccount(row, account, detail, null, false);
    }
}
