/*
 * invokeModel sends one account's printed-bill flag, with its system of record, to the settings
 * provider and returns Unit once the call returns. Parameters holds the account number, the flag
 * and the system of record. It writes them to a Parcel, rebuilds them from one, and compares and
 * hashes all three.
 */
package coop.nisc.android.core.model.modelcontroller;

import android.os.Parcel;

import coop.nisc.android.core.concurrent.task.BaseModelController;
import coop.nisc.android.core.pojo.industry.SystemOfRecord;
import coop.nisc.android.core.server.provider.SettingsProvider;
import coop.nisc.android.core.util.UtilObject;

import javax.inject.Inject;

import kotlin.Unit;

/** Sends one account's printed-bill choice. */
public class SetPrintedBillOnModelController extends BaseModelController<SetPrintedBillOnModelController.Parameters, Unit> {
    private final SettingsProvider provider;

    @Inject
    public SetPrintedBillOnModelController(SettingsProvider provider) {
        this.provider = provider;
    }

    @Override
    protected Unit invokeModel(Parameters parameters) throws Exception {
        provider.setPrintedBillOn(parameters.acctNbr, parameters.isPrintedBillOn, parameters.systemOfRecord);
        return Unit.INSTANCE;
    }

    public static class Parameters extends BaseModelController.Parameters {
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                // Reads in write order: long, then int, then serializable. The int is true only
                // when it is 1, matching the 1 or 0 written for the flag. For Parameters(42,
                // false, s) the parcel holds 42, 0 and s, and reads back 42, false and the
                // deserialized system of record.
                return new Parameters(in.readLong(), in.readInt() == 1, (SystemOfRecord) in.readSerializable());
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
        final long acctNbr;
        final boolean isPrintedBillOn;
        final SystemOfRecord systemOfRecord;

        public Parameters(long acctNbr, boolean isPrintedBillOn, SystemOfRecord systemOfRecord) {
            this.acctNbr = acctNbr;
            this.isPrintedBillOn = isPrintedBillOn;
            this.systemOfRecord = systemOfRecord;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(acctNbr);
            dest.writeInt(isPrintedBillOn ? 1 : 0);
            dest.writeSerializable(systemOfRecord);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean doEquals(Object o) {
            // Two Parameters are equal only when the account number, the flag and the system of
            // record all match.
            return o instanceof Parameters && acctNbr == ((Parameters) o).acctNbr
                    && isPrintedBillOn == ((Parameters) o).isPrintedBillOn && systemOfRecord == ((Parameters) o).systemOfRecord;
        }

        @Override
        public int doHashCode() {
            return UtilObject.hash(acctNbr, isPrintedBillOn, systemOfRecord);
        }
    }
}
