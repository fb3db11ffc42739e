/*
 * BaseModelController runs invokeModel with a Parameters value. Here invokeModel asks the account
 * provider for net meters, writes the yes-or-no answer to the provider preferences and returns
 * that same value. Parameters carries only a username and can be written to a Parcel and rebuilt
 * from one.
 */
package coop.nisc.android.core.model.modelcontroller;

import android.os.Parcel;

import coop.nisc.android.core.concurrent.task.BaseModelController;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.util.UtilObject;

import javax.inject.Inject;

/**
 * Finds out whether the signed-in user has net-metered accounts and keeps the answer in the
 * provider preference "userHasNetMeter".
 */
public class NetMeterModelController extends BaseModelController<NetMeterModelController.Parameters, Boolean> {
    private final AccountProvider accountProvider;
    private final PreferenceManager preferenceManager;

    @Inject
    public NetMeterModelController(AccountProvider accountProvider, PreferenceManager preferenceManager) {
        this.accountProvider = accountProvider;
        this.preferenceManager = preferenceManager;
    }

    @Override
    protected Boolean invokeModel(Parameters parameters) throws Exception {
        // Any non-empty list means true, so one net meter is enough. If the provider throws, the
        // exception leaves before the preference is written, and the stored value stays as it was.
        boolean hasNetMeter = !accountProvider.getNetMeters().isEmpty();
        preferenceManager.getProviderPreferences().edit().putBoolean("userHasNetMeter", hasNetMeter).apply();
        return hasNetMeter;
    }

    public static class Parameters extends BaseModelController.Parameters {
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel source) {
                // Reads back the single string that writeToParcel writes.
                return new Parameters(source.readString());
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
        /**
         * Equality, hash and the parcel all use this one field, so two Parameters with the same
         * username are equal.
         */
        final String username;

        public Parameters(String username) {
            this.username = username;
        }

        @Override
        public boolean doEquals(Object o) {
            return o instanceof Parameters && UtilObject.equals(username, ((Parameters) o).username);
        }

        @Override
        public int doHashCode() {
            return UtilObject.hash(username);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(username);
        }
    }
}
