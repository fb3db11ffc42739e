/*
 * Signs in through the AppTest helper and checks what a sign-in leaves behind: the credentials,
 * Wi-Fi and usage-insight preferences on success, the result codes of repeated failures, and the
 * stored-password path. failureCode turns an expected DataProviderException into its result code,
 * so a run of failures can be compared number by number.
 */
package coop.nisc.android.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import org.junit.Test;

public class LoginModelTest extends AppTest {

    /**
     * fail throws AssertionError when signIn succeeds, so the return 0 after it is never reached
     * and is there only because the method must return a value.
     */
    private static int failureCode(String user, String password) throws Exception {
        try {
            signIn(user, password);
        } catch (DataProviderException e) {
            return e.getResultCode();
        }
        fail("signed in");
        return 0;
    }

    @Test
    public void successStoresCredentialsAndSetsUpWifiAndInsights() throws Exception {
        // The typed address differs from MEMBER, yet MEMBER is what ends up under user and
        // last_used_email.
        assertEquals("SUCCESS", signIn("MEMBER@example.com", PASSWORD).getStatus());
        SharedPreferences p = inject(PreferenceManager.class).getProviderPreferences();
        assertEquals(MEMBER, p.getString("user", null));
        assertEquals(MEMBER, p.getString("last_used_email", null));
        assertTrue(p.getString("oauthToken", null) != null && p.getString("wifiToken", "").length() > 0);
        assertTrue(p.getBoolean("wifiManageableDevices", false));
        assertTrue(p.getString("bidgelyEligibleAccountInfo", "").contains("1001"));
        // userHasNetMeter is set after signIn returns, so the test polls for it rather than
        // reading it once.
        waitUntil(() -> p.getBoolean("userHasNetMeter", false));
        assertTrue(inject(PreferenceManager.class).getProviderPreferences().contains("coopDetailJson"));
    }

    @Test
    public void countsFailuresUpToTheLockoutLimit() throws Exception {
        signIn(MEMBER, PASSWORD); // a success resets the count
        inject(PreferenceManager.class).getGlobalPreferences().edit().putBoolean("globallyLoggedOut", true).apply();
        assertEquals(404, failureCode(MEMBER, "wrong"));
        assertEquals(404, failureCode(MEMBER, "wrong"));
        // The success on the first line starts the count again, so failures one and two give 404
        // and the third gives 40.
        assertEquals(40, failureCode(MEMBER, "wrong"));
        assertEquals(41, failureCode("disabled@example.com", PASSWORD));
        try {
            // An empty password is rejected with IllegalArgumentException before any result code
            // exists, which is why failureCode cannot be used for it.
            signIn(MEMBER, "");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(LoginModel.LOGIN_ILLEGAL_ARGUMENT_EXCEPTION_TEXT, e.getMessage());
        }
    }

    @Test
    public void storedCredentialPathUsesTheStoredPasswordAndNeedsItsSalt() throws Exception {
        signIn(MEMBER, PASSWORD);
        // the stored password signs in, whatever the request carries
        assertEquals("SUCCESS", signIn(MEMBER, "typed").getStatus());
        SharedPreferences p = inject(PreferenceManager.class).getProviderPreferences();
        // Without passwordSalt the stored password cannot be used: the sign-in fails with 59 and
        // the stored password is removed.
        p.edit().remove("passwordSalt").apply();
        assertEquals(59, failureCode(MEMBER, "typed"));
        assertNull(p.getString("password", null));
        // The default passed here is true, so the assertion passes only if false is actually
        // stored.
        assertFalse(inject(PreferenceManager.class).getGlobalPreferences().getBoolean("globallyLoggedOut", true));
    }
}
