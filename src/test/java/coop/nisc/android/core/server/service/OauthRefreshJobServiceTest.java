package coop.nisc.android.core.server.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OauthRefreshJobServiceTest extends AppTest {

    private JobInfo pendingJob() {
        return ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(9);
    }

    @Test
    public void refreshesTheTokenAtHalfItsLifetime() throws Exception {
        signIn(MEMBER, PASSWORD);
        // the token lives an hour: the refresh is due after half of it
        assertEquals(1800, pendingJob().getMinLatencyMillis() / 1000, 5);
        SharedPreferences p = inject(PreferenceManager.class).getProviderPreferences();
        String first = p.getString("oauthToken", null);

        OauthRefreshJobService.Companion.refreshToken();
        // the response JSON is written last
        waitUntil(() -> !first.equals(p.getString("oauthToken", first))
                && p.getString("oauthLoginResponseJson", "").contains(p.getString("oauthToken", first)));
        long expiration = p.getLong("oauthTokenExpiration", 0);
        assertEquals(System.currentTimeMillis() / 1000 + 3600, expiration, 10);
        assertEquals(3600 * 1000, OauthRefreshJobService.Companion.getRefreshRate(), 10000);

        // a refused refresh stops the job
        server.stop();
        OauthRefreshJobService.Companion.refreshToken();
        waitUntil(() -> pendingJob() == null);
        assertNotEquals(first, p.getString("oauthToken", null));
    }

    @Test
    public void aJobRunIsDoneOnlyWhenTheRefreshIsAndPlansTheNextFromTheNewToken() throws Exception {
        signIn(MEMBER, PASSWORD);
        SharedPreferences p = inject(PreferenceManager.class).getProviderPreferences();
        String first = p.getString("oauthToken", null);
        // the app started again with ten minutes left on the stored token
        p.edit().putLong("oauthTokenExpiration", System.currentTimeMillis() / 1000 + 600).commit();
        OauthRefreshJobService.Companion.scheduleJob(context);
        assertEquals(300, pendingJob().getMinLatencyMillis() / 1000, 5);

        OauthRefreshJobService service = Robolectric.buildService(OauthRefreshJobService.class).create().get();
        assertTrue(service.onStartJob(JobParameters.CREATOR.createFromParcel(Parcel.obtain()))); // the refresh goes on after onStartJob returns
        waitUntil(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertNotEquals(first, p.getString("oauthToken", first));
        // the next job is made just after this one finishes, so that it does not stop it
        waitUntil(() -> pendingJob().getMinLatencyMillis() > 600 * 1000);
        assertEquals(1800, pendingJob().getMinLatencyMillis() / 1000, 5); // half the new token's hour
    }
}
