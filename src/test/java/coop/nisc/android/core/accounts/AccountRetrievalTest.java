/*
 * Drives account retrieval through the injected AccountRetrievalModelController after a sign-in,
 * and checks the emitted result, the cached meter summaries in the Room database and the
 * preference it sets. A second retrieval with the server stopped must give the same accounts, so
 * the first run has to fill a cache that later runs read. Losing the network with nothing
 * retrieved yet must end in an error, and the controller's Parameters must come back equal after a
 * Parcel round trip. The retrieve helper holds the common subscribe, wait and unwrap steps.
 */
package coop.nisc.android.core.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Parcel;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.dependencyinjection.provider.NiscMobileRoomDatabaseProvider;
import coop.nisc.android.core.pojo.account.Account;
import coop.nisc.android.core.pojo.account.AccountRetrievalResult;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.response.DataProviderException;

import io.reactivex.subscribers.TestSubscriber;

import java.util.Collections;

import org.junit.Test;

public class AccountRetrievalTest extends AppTest {

    /**
     * Subscribes with the given forceRefresh and the other three arguments fixed, waits for the
     * stream to end, fails on any error and returns the first emitted value. A stream that
     * completes with no value makes values().get(0) throw IndexOutOfBoundsException.
     */
    private AccountRetrievalResult retrieve(boolean forceRefresh) throws Exception {
        TestSubscriber<AccountRetrievalResult> subscriber = inject(AccountRetrievalModelController.class)
                .getFlowable(new AccountRetrievalModelController.Parameters(forceRefresh, false, true, null)).test();
        // test() does not block, so reading values() before termination could find the list still
        // empty.
        waitUntil(() -> subscriber.isTerminated());
        subscriber.assertNoErrors();
        return subscriber.values().get(0);
    }

    @Test
    public void fetchesCachesAndBindsAutoPay() throws Exception {
        signIn(MEMBER, PASSWORD);
        AccountRetrievalResult result = retrieve(false);
        assertEquals(300, result.getResultCode());
        assertEquals(2, result.getAccounts().size());
        Account electric = result.getAccounts().get(0);
        assertEquals("E", electric.getSummary().getRecurringPaymentMethod().getTypeServiceGrp());
        // The electric account's bank-draft timestamp is -1, and the cached copy below must keep
        // that same value.
        assertEquals(-1L, electric.getSummary().getBankDraftTimestamp());
        assertNull(result.getAccounts().get(1).getSummary().getRecurringPaymentMethod());
        assertTrue(inject(PreferenceManager.class).getProviderPreferences().getBoolean("userHasMultipleAccounts", false));
        // the meters to read are cached under their member
        try (Cursor c = inject(NiscMobileRoomDatabaseProvider.class).get().query("SELECT userId, json FROM consumer_read_meter_summary", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(MEMBER, c.getString(0));
            assertTrue(c.getString(1).contains(MEMBER));
        }

        // the cache answers without the server, with the kept bank-draft date
        server.stop();
        AccountRetrievalResult cached = retrieve(false);
        assertEquals(result.getAccounts(), cached.getAccounts());
        assertEquals(-1L, cached.getAccounts().get(0).getSummary().getBankDraftTimestamp());
    }

    @Test
    public void offlineWithNothingCachedFails() throws Exception {
        signIn(MEMBER, PASSWORD);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the ConnectivityManager shadow,
        // and no retrieval has run yet to fill the cache.
        shadowOf(manager).setActiveNetworkInfo(null);
        TestSubscriber<AccountRetrievalResult> subscriber = inject(AccountRetrievalModelController.class)
                .getFlowable(new AccountRetrievalModelController.Parameters(true, false, false, null)).test();
        waitUntil(() -> subscriber.isTerminated());
        // The predicate casts the error, so an error of any other type fails with
        // ClassCastException instead of passing.
        subscriber.assertError(e -> ((DataProviderException) e).getResultCode() == 400);
    }

    @Test
    public void parametersSurviveAParcel() {
        AccountRetrievalModelController.Parameters parameters =
                new AccountRetrievalModelController.Parameters(true, false, true, Collections.singletonList("E"));
        Parcel parcel = Parcel.obtain();
        parameters.writeToParcel(parcel, 0);
        // The write leaves the position at the end of the data; rewinding to 0 lets CREATOR read
        // the fields back from the start.
        parcel.setDataPosition(0);
        assertEquals(parameters, AccountRetrievalModelController.Parameters.CREATOR.createFromParcel(parcel));
    }
}
