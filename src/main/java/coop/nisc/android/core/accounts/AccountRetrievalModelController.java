/*
 * Runs the account load for the base controller by unpacking Parameters and passing them to
 * AccountRetrievalModel.getAccounts. The nested Parameters class carries three flags and a
 * service-type filter across a Parcel. It defines equality and hashing over all four fields.
 */
package coop.nisc.android.core.accounts;

import android.os.Parcel;
import android.os.Parcelable;

import coop.nisc.android.core.concurrent.task.BaseModelController;
import coop.nisc.android.core.pojo.account.AccountRetrievalResult;
import coop.nisc.android.core.util.EnhancedParcel;
import coop.nisc.android.core.util.UtilObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AccountRetrievalModelController extends BaseModelController<AccountRetrievalModelController.Parameters, AccountRetrievalResult> {
    private final AccountRetrievalModel model;

    @Inject
    public AccountRetrievalModelController(AccountRetrievalModel model) {
        this.model = model;
    }

    @Override
    protected AccountRetrievalResult invokeModel(Parameters parameters) throws Exception {
        // displayByServiceType is passed as isDrillDown, so showing accounts by service type skips
        // the unique-account reduction in the model.
        return this.model.getAccounts(parameters.forceRefresh, parameters.displayByServiceType, parameters.checkRecurringPayments, parameters.serviceTypeFilter);
    }

    public static class Parameters extends BaseModelController.Parameters {
        public static final Parcelable.Creator<AccountRetrievalModelController.Parameters> CREATOR = new Parcelable.Creator<AccountRetrievalModelController.Parameters>() {
            @Override
            public AccountRetrievalModelController.Parameters createFromParcel(Parcel source) {
                return new AccountRetrievalModelController.Parameters(source);
            }

            @Override
            public AccountRetrievalModelController.Parameters[] newArray(int size) {
                return new AccountRetrievalModelController.Parameters[size];
            }
        };
        final boolean checkRecurringPayments;
        final boolean displayByServiceType;
        final boolean forceRefresh;
        final List<String> serviceTypeFilter;

        public Parameters(boolean forceRefresh, boolean displayByServiceType, boolean checkRecurringPayments, List<String> serviceTypeFilter) {
            this.forceRefresh = forceRefresh;
            this.displayByServiceType = displayByServiceType;
            this.checkRecurringPayments = checkRecurringPayments;
            this.serviceTypeFilter = serviceTypeFilter;
        }

        /**
         * Reads the fields in the same order writeToParcel writes them; changing one order without
         * the other mixes up the flags.
         */
        Parameters(Parcel in) {
            EnhancedParcel enhancedParcel = new EnhancedParcel(in);
            this.forceRefresh = enhancedParcel.readBoolean();
            this.displayByServiceType = enhancedParcel.readBoolean();
            this.checkRecurringPayments = enhancedParcel.readBoolean();
            // The list must exist before readStringList, which fills a list it is given rather
            // than returning one.
            this.serviceTypeFilter = new ArrayList<>();
            in.readStringList(this.serviceTypeFilter);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            EnhancedParcel enhancedParcel = new EnhancedParcel(dest);
            enhancedParcel.writeBoolean(this.forceRefresh);
            enhancedParcel.writeBoolean(this.displayByServiceType);
            enhancedParcel.writeBoolean(this.checkRecurringPayments);
            // Written last through the raw Parcel, after the three EnhancedParcel booleans,
            // matching the read order in the Parcel constructor.
            dest.writeStringList(this.serviceTypeFilter);
        }

        @Override
        public boolean doEquals(Object o) {
            if (this == o) {
                return true;
            }
            // The classes must match exactly, so a subclass instance with the same fields is never
            // equal.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Parameters that = (Parameters) o;
            // All four fields must agree; the filter goes through UtilObject.equals rather than a
            // reference check.
            return this.forceRefresh == that.forceRefresh && this.displayByServiceType == that.displayByServiceType && this.checkRecurringPayments == that.checkRecurringPayments && UtilObject.equals(this.serviceTypeFilter, that.serviceTypeFilter);
        }

        @Override
        public int doHashCode() {
            // Hashes the same four fields that doEquals compares, so equal parameters give equal
            // hashes.
            return UtilObject.hash(this.forceRefresh, this.displayByServiceType, this.checkRecurringPayments, this.serviceTypeFilter);
        }
    }
}
