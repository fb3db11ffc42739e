/*
 * Lists meter summaries next to their accounts and reports the tapped one to the host activity.
 * createInstance puts both lists in the arguments. onCreateView pairs summaries with the first
 * account of the same number and fills three parallel lists: matched summaries, their accounts and
 * row texts. The click listener indexes these lists by row position.
 */
package coop.nisc.android.core.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.reading.ConsumerReadMeterSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The meters whose readings the member may enter, each with its account and last reading. A tap
 * hands the meter and its account to the host's MeterSelectionListener.
 */
public class MeterSelectionFragment extends BaseFragment {
    public static final String TAG = "MeterSelectionFragment";
    private static final String ACCOUNTS = "accounts";
    private static final String SUMMARIES = "summaries";

    public interface MeterSelectionListener {
        void meterSummarySelected(ConsumerReadMeterSummary summary, Account account);
    }

    public static MeterSelectionFragment createInstance(List<Account> accounts, List<ConsumerReadMeterSummary> summaries) {
        MeterSelectionFragment fragment = new MeterSelectionFragment();
        Bundle arguments = new Bundle();
        // Both lists are copied into new ArrayLists because the Bundle takes only ArrayList, and
        // their elements must be Parcelable.
        arguments.putParcelableArrayList(ACCOUNTS, new ArrayList<>(accounts));
        arguments.putParcelableArrayList(SUMMARIES, new ArrayList<>(summaries));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meter_selection, container, false);
        List<Account> accounts = requireArguments().getParcelableArrayList(ACCOUNTS);
        List<ConsumerReadMeterSummary> summaries = requireArguments().getParcelableArrayList(SUMMARIES);

        // Only meters of the member's accounts are listed.
        List<ConsumerReadMeterSummary> meters = new ArrayList<>();
        List<Account> meterAccounts = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // Rows follow the order of summaries. A summary with no matching account is dropped. The
        // break keeps a summary from being listed twice when two accounts share its number.
        // Objects.equals also pairs a null account number with a null one.
        for (ConsumerReadMeterSummary summary : summaries) {
            for (Account account : accounts) {
                if (Objects.equals(summary.getAcctNbr(), account.getSummary().getId().getAcctNbr())) {
                    meters.add(summary);
                    meterAccounts.add(account);
                    rows.add(getString(R.string.meter_reading_meter_row, summary.getMeterNbr(), summary.getAcctNbr(),
                            account.getSummary().getPrimaryServiceLocation(), summary.getLastReading()));
                    break;
                }
            }
        }
        ListView list = view.findViewById(R.id.meter_list);
        // The empty view shows when no summary matched any account.
        list.setEmptyView(view.findViewById(R.id.meter_list_empty));
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, row, position, id) ->
                ((MeterSelectionListener) requireActivity()).meterSummarySelected(meters.get(position), meterAccounts.get(position)));
        return view;
    }
}
