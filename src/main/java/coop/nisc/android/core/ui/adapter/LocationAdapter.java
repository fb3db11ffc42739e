/*
 * Shows service locations in titled groups, with each entry pairing a location with its account.
 * getItemOrNull separates entries from String headers for the view type and the enabled state.
 * getView reuses convertView and builds a detail line by joining optional parts: the service, the
 * account tag with an inactive note, and extension dates. The detail view is hidden when no part
 * applies.
 */
package coop.nisc.android.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.payment.PaymentExtension;
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation;
import coop.nisc.android.core.pojo.servicelocation.ServiceStatus;
import coop.nisc.android.core.pojo.utility.CoopSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Service locations in titled groups: a header row per group, then one row per location with its
 * address and, as asked, the service, the account tag and any payment extension of the account.
 */
public class LocationAdapter extends GroupedAdapter {
    private final Context context;
    private final List<PaymentExtension> paymentExtensions;
    private final boolean showPaymentExtensions;
    private final boolean hideTags;
    private final boolean showServiceDescription;

    public LocationAdapter(Context context, CoopSettings settings, List<PaymentExtension> paymentExtensions,
                           boolean showPaymentExtensions, boolean hideTags, boolean showServiceDescription) {
        this.context = context;
        // A null list becomes empty, so the extension loop needs no null test.
        this.paymentExtensions = paymentExtensions != null ? paymentExtensions : new ArrayList<>();
        this.showPaymentExtensions = showPaymentExtensions;
        this.hideTags = hideTags;
        this.showServiceDescription = showServiceDescription;
    }

    /** The location at the position, or null for a group header. */
    public Object getItemOrNull(int position) {
        // getItem gives null past the end, so such positions also read as headers here.
        Object item = getItem(position);
        return item instanceof ServiceLocationAndAccount ? item : null;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemOrNull(position) == null ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemOrNull(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (!(item instanceof ServiceLocationAndAccount)) {
            // ListView recycles views by view type, so a header position receives a header view to
            // reuse.
            TextView header = convertView != null ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(R.layout.location_header, parent, false);
            header.setText((String) item);
            return header;
        }
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.location_item, parent, false);
        ServiceLocationAndAccount sla = (ServiceLocationAndAccount) item;
        ((TextView) row.findViewById(R.id.location_address)).setText(sla.srvLoc.getAddress() == null ? null : sla.srvLoc.getAddress().getStreetAddress());
        StringBuilder details = new StringBuilder();
        // The service part is added only when asked for and present.
        if (showServiceDescription && sla.srvLoc.getService() != null) {
            details.append(context.getString(R.string.location_service, sla.srvLoc.getService()));
        }
        // With tags shown, the account number is added, then an inactive note for any status other
        // than ACTIVE, including a null status.
        if (!hideTags) {
            append(details, context.getString(R.string.location_account_tag, String.valueOf(sla.account.getSummary().getId().getAcctNbr())));
            if (sla.srvLoc.getServiceStatus() != ServiceStatus.ACTIVE) {
                append(details, context.getString(R.string.location_inactive));
            }
        }
        if (showPaymentExtensions) {
            // Every extension with the account's number adds its own date, not only the first.
            for (PaymentExtension extension : paymentExtensions) {
                if (String.valueOf(sla.account.getSummary().getId().getAcctNbr()).equals(extension.getAccountNumber())) {
                    append(details, context.getString(R.string.location_payment_extension, extension.getExtensionDate()));
                }
            }
        }
        TextView detailView = row.findViewById(R.id.location_details);
        detailView.setText(details);
        // With no parts, the detail view is hidden rather than left blank.
        detailView.setVisibility(details.length() == 0 ? View.GONE : View.VISIBLE);
        return row;
    }

    private static void append(StringBuilder text, String part) {
        // The separator goes only between parts: "A" then "B" gives "A · B".
        text.append(text.length() == 0 ? "" : " · ").append(part);
    }

    /** One row of the chooser: a service location and the account it belongs to. */
    public static class ServiceLocationAndAccount {
        /**
         * The account whose number feeds the tag and the extension match.
         */
        public final Account account;
        public final ServiceLocation srvLoc;

        public ServiceLocationAndAccount(Account account, ServiceLocation srvLoc) {
            this.account = account;
            this.srvLoc = srvLoc;
        }
    }
}
