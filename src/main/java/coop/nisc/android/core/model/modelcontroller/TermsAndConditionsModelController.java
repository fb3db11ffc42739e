/*
 * invokeModel fetches the terms of the requested type from the contact provider. It then asks
 * UtilTermsAndConditions, using the preferences and the user profile, whether the member has
 * accepted them. It stores that answer on the fetched settings before returning them. Parameters
 * carries only the terms type, written to a Parcel by enum name and rebuilt with valueOf.
 */
package coop.nisc.android.core.model.modelcontroller;

import android.os.Parcel;

import coop.nisc.android.core.concurrent.task.BaseModelController;
import coop.nisc.android.core.pojo.terms.TermsAndConditionsSettings;
import coop.nisc.android.core.pojo.terms.TermsAndConditionsTypes;
import coop.nisc.android.core.pojo.userprofile.UserProfileManager;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.ContactProvider;
import coop.nisc.android.core.util.UtilTermsAndConditions;

import javax.inject.Inject;

/** Fetches the co-op's terms of one kind and marks whether the member has accepted that version. */
public class TermsAndConditionsModelController extends BaseModelController<TermsAndConditionsModelController.Parameters, TermsAndConditionsSettings> {
    private final ContactProvider provider;
    private final PreferenceManager preferenceManager;
    private final UserProfileManager userProfileManager;

    @Inject
    public TermsAndConditionsModelController(ContactProvider provider, PreferenceManager preferenceManager,
                                             UserProfileManager userProfileManager) {
        this.provider = provider;
        this.preferenceManager = preferenceManager;
        this.userProfileManager = userProfileManager;
    }

    @Override
    protected TermsAndConditionsSettings invokeModel(Parameters parameters) throws Exception {
        TermsAndConditionsSettings settings = provider.getTermsAndConditions(parameters.type);
        // The accepted flag is set on the same object the provider returned, so the result holds
        // both the server's terms and the local acceptance answer.
        settings.setAccepted(UtilTermsAndConditions.isAccepted(settings, preferenceManager, userProfileManager));
        return settings;
    }

    public static class Parameters extends BaseModelController.Parameters {
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel source) {
                // valueOf needs the exact constant name that writeToParcel wrote; an unknown name
                // throws IllegalArgumentException.
                return new Parameters(TermsAndConditionsTypes.valueOf(source.readString()));
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };
        final TermsAndConditionsTypes type;

        public Parameters(TermsAndConditionsTypes type) {
            this.type = type;
        }

        @Override
        public boolean doEquals(Object o) {
            return o instanceof Parameters && ((Parameters) o).type == type;
        }

        @Override
        public int doHashCode() {
            // type must not be null, because this method and writeToParcel both call methods on
            // it. Equality compares the enum constant itself.
            return type.hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type.name());
        }
    }
}
