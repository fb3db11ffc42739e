package coop.nisc.android.core.server.response;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/** Groups of the sign-in statuses the server answers with. */
public final class LoginResponseStatuses {
    /** The user must choose a new password before going on. */
    public static final Collection<String> CHANGE_PASSWORD_RESPONSES =
            Collections.unmodifiableList(Arrays.asList("CHANGE_PASSWORD", "PASSWORD_EXPIRED"));
    /** Failures that count towards the co-op's lockout limit. */
    public static final Collection<String> LOCKABLE_RESPONSES =
            Collections.unmodifiableList(Arrays.asList("INVALID_PASSWORD", "NO_ACCESS"));

    private LoginResponseStatuses() {
    }
}
