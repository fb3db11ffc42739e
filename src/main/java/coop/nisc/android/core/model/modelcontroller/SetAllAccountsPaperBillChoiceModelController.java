/*
 * invokeModel passes the user name and the printed-bill flag from Parameters to the settings
 * provider. It returns Unit because the call has no result to hand back. Parameters is parcelable
 * so it can be rebuilt after being written, and its equality and hash use both fields.
 */
package coop.nisc.android.core.model.modelcontroller;

import android.os.Parcel;

import coop.nisc.android.core.concurrent.task.BaseModelController;
import coop.nisc.android.core.server.provider.SettingsProvider;
import coop.nisc.android.core.util.UtilObject;

import javax.inject.Inject;

import kotlin.Unit;

/** Sends one printed-bill choice for all of a user's accounts. */
public class SetAllAccountsPaperBillChoiceModelController extends BaseModelController<SetAllAccountsPaperBillChoiceModelController.Parameters, Unit> {
    private final SettingsProvider provider;

    @Inject
    public SetAllAccountsPaperBillChoiceModelController(SettingsProvider provider) {
        this.provider = provider;
    }

    @Override
    protected Unit invokeModel(Parameters parameters) throws Exception {
        // A failing provider call throws out of invokeModel, so Unit is returned only after the
        // provider call returns normally.
        provider.setAllAccountsPrintedBillOn(parameters.userName, parameters.isPrintedBillOn);
        return Unit.INSTANCE;
    }

    public static class Parameters extends BaseModelController.Parameters {
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                // Reads in the order writeToParcel writes: the string, then the flag as an int,
                // where only 1 becomes true. Parameters("x", true) writes 1 and reads back true.
                return new Parameters(in.readString(), in.readInt() == 1);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
        final String userName;
        final boolean isPrintedBillOn;

        public Parameters(String userName, boolean isPrintedBillOn) {
            this.userName = userName;
            this.isPrintedBillOn = isPrintedBillOn;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(userName);
            dest.writeInt(isPrintedBillOn ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean doEquals(Object o) {
            return o instanceof Parameters && UtilObject.equals(userName, ((Parameters) o).userName)
                    && isPrintedBillOn == ((Parameters) o).isPrintedBillOn;
        }

        @Override
        public int doHashCode() {
            return UtilObject.hash(userName, isPrintedBillOn);
        }
    }
}
