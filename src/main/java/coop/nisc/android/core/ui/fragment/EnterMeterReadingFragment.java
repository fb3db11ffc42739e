/*
 * Builds the reading screen from its arguments, checks the typed reading, asks the member to
 * confirm it, and sends it on a background task. createInstance packs the account, the meter
 * summary and the update flag into the arguments that onCreateView reads back. The submit button
 * leads to confirmReading, which opens a confirmation dialog. confirmDialogYesClicked checks the
 * field again before SubmitReadingTask hands the reading to ReadMeterProvider. The validation,
 * dialog and task code all use the summary and the input field, so onCreateView must run first.
 */
package coop.nisc.android.core.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.concurrent.NiscAsyncTask;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.reading.ConsumerReadMeterSummary;
import coop.nisc.android.core.server.provider.ReadMeterProvider;

/**
 * Takes the member's reading of one meter. A reading must be a whole number no lower than the
 * meter's last reading; after the member confirms it, it goes to the server, which checks and stores
 * it. A meter that already has a reading this period can be read again only when the co-op allows
 * present readings to be updated.
 */
public class EnterMeterReadingFragment extends BaseFragment {
    private static final String ACCOUNT = "account";
    private static final String SUMMARY = "summary";
    private static final String ALLOW_PRESENT_UPDATES = "allowPresentUpdates";
    /**
     * These tags go with the confirmation dialog and with the result message respectively.
     */
    private static final String CONFIRM_TAG = "confirmMeterReading";
    private static final String RESULT_TAG = "meterReadingResult";

    private ConsumerReadMeterSummary summary;
    private EditText readingInput;

    public static EnterMeterReadingFragment createInstance(Account account, ConsumerReadMeterSummary summary, boolean allowPresentUpdates) {
        EnterMeterReadingFragment fragment = new EnterMeterReadingFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ACCOUNT, account);
        arguments.putParcelable(SUMMARY, summary);
        arguments.putBoolean(ALLOW_PRESENT_UPDATES, allowPresentUpdates);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.enter_meter_reading, container, false);
        Account account = requireArguments().getParcelable(ACCOUNT);
        summary = requireArguments().getParcelable(SUMMARY);
        boolean allowPresentUpdates = requireArguments().getBoolean(ALLOW_PRESENT_UPDATES);

        ((TextView) view.findViewById(R.id.meter_number)).setText(getString(R.string.meter_reading_meter, summary.getMeterNbr()));
        ((TextView) view.findViewById(R.id.meter_account)).setText(getString(R.string.meter_reading_account,
                summary.getAcctNbr(), account.getSummary().getPrimaryServiceLocation()));
        ((TextView) view.findViewById(R.id.last_reading)).setText(getString(R.string.meter_reading_last, summary.getLastReading()));
        readingInput = view.findViewById(R.id.reading_input);
        Button submit = view.findViewById(R.id.submit_reading);
        submit.setOnClickListener(v -> confirmReading());

        // A present reading means this period already has one. With updates allowed, the field
        // stays editable and the button reads as an update. Otherwise the field and the button are
        // both disabled, so no reading can be sent from this screen.
        if (summary.getPresentReading() != null) {
            TextView present = view.findViewById(R.id.present_reading);
            present.setVisibility(View.VISIBLE);
            if (allowPresentUpdates) {
                present.setText(getString(R.string.meter_reading_present_update, summary.getPresentReading()));
                submit.setText(R.string.meter_reading_update);
            } else {
                present.setText(getString(R.string.meter_reading_present_locked, summary.getPresentReading()));
                readingInput.setEnabled(false);
                submit.setEnabled(false);
            }
        }
        return view;
    }

    /** The entered reading, or null after marking the field with the reason it is refused. */
    private Long validReading() {
        Long reading;
        try {
            // Surrounding spaces are trimmed away. An empty field, a decimal such as 12.5, or a
            // value beyond the long range throws NumberFormatException and is refused.
            reading = Long.parseLong(readingInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            readingInput.setError(getString(R.string.meter_reading_invalid));
            return null;
        }
        // A reading equal to the last one passes: with a last reading of 1200, 1199 is refused and
        // 1200 or more is accepted. With no last reading, only the number format is checked.
        if (summary.getLastReading() != null && reading < summary.getLastReading()) {
            readingInput.setError(getString(R.string.meter_reading_too_low, summary.getLastReading()));
            return null;
        }
        return reading;
    }

    private void confirmReading() {
        Long reading = validReading();
        if (reading != null) {
            // The message shows the parsed value, so spaces and leading zeros the member typed do
            // not appear in it.
            showConfirmationDialog(getString(R.string.meter_reading_confirm_title),
                    getString(R.string.meter_reading_confirm, reading, summary.getMeterNbr()), true, CONFIRM_TAG);
        }
    }

    public void confirmDialogYesClicked() {
        // The field is parsed and checked again rather than reusing the value from confirmReading,
        // so what is sent is what the field holds now. A refused value sets the field's error and
        // nothing is sent.
        Long reading = validReading();
        if (reading != null) {
            new SubmitReadingTask(requireContext(), reading).execute();
        }
    }

    /** The member chose not to send the reading: it stays in the field to be corrected. */
    public void confirmDialogNoClicked() {
        readingInput.requestFocus();
    }

    public void confirmDialogCanceled() {
        // Cancelling the dialog is handled the same way as answering no.
        confirmDialogNoClicked();
    }

    private final class SubmitReadingTask extends NiscAsyncTask<Void, Void, ConsumerReadMeterSummary> {
        /**
         * Captured at construction, so the task sends the value that was checked, not a later edit
         * of the field.
         */
        private final long reading;

        SubmitReadingTask(Context context, long reading) {
            super(context);
            this.reading = reading;
        }

        @Override
        protected void doBeforeOnUiThread(Context appContext) {
            showLoadingView();
        }

        @Override
        protected ConsumerReadMeterSummary doCheckedInBackgroundThread(Context appContext, Void... args) throws Exception {
            // Runs on the background thread. The provider returns the stored summary, and its
            // present reading is what the success message reports.
            return inject(ReadMeterProvider.class).submitReading(summary, reading);
        }

        @Override
        protected void handleError(Context appContext, Exception e) {
            // The loading view shown in doBeforeOnUiThread is removed on failure just as on
            // success, before the message appears. The message text is the exception's own
            // message.
            removeLoadingView();
            showMessageView(appContext.getString(R.string.generic_dialog_title_error), e.getMessage(), false, RESULT_TAG);
        }

        @Override
        protected void doAfterOnUiThread(Context appContext, ConsumerReadMeterSummary stored) {
            removeLoadingView();
            // The confirmation quotes the stored summary's present reading and meter number, not
            // the typed value.
            showMessageView(appContext.getString(R.string.meter_reading_sent_title),
                    appContext.getString(R.string.meter_reading_sent, stored.getPresentReading(), stored.getMeterNbr()), true, RESULT_TAG);
        }
    }
}
