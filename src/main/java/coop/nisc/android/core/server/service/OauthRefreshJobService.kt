package coop.nisc.android.core.server.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.util.Log

import com.google.gson.Gson

import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.server.provider.AccountProvider
import coop.nisc.android.core.util.UtilAuth

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class OauthRefreshJobService : JobService() {

    companion object {
        private val TAG: String = OauthRefreshJobService::class.java.name
        private var jobScheduler: JobScheduler? = null
        val DEFAULT_REFRESH_TIME: Long = 6000
        var refreshRate = DEFAULT_REFRESH_TIME
        lateinit var accountProvider: AccountProvider
        lateinit var preferenceManager: PreferenceManager

        /**
         * Returns at once; the network call runs on the IO dispatcher, and the result says whether
         * it succeeded. Any failure cancels job 9, stopping refreshes until scheduleJob runs again.
         */
        fun refreshToken(): Deferred<Boolean> {
            return GlobalScope.async(Dispatchers.IO) {
                try{
                    val lastOauthToken = preferenceManager.providerPreferences.getString("oauthToken", "")
                    val oAuthRefreshTokenResponse = accountProvider.oAuthRefreshToken(lastOauthToken)
                    val gson = Gson()
                    refreshRate = UtilAuth.getRefreshRate(oAuthRefreshTokenResponse.expiration)
                    preferenceManager.providerPreferences.edit().putString("oauthToken", oAuthRefreshTokenResponse.authorizationToken).apply()
                    preferenceManager.providerPreferences.edit().putLong("oauthTokenExpiration", oAuthRefreshTokenResponse.expiration).apply()
                    preferenceManager.providerPreferences.edit().putString("oauthLoginResponseJson", gson.toJson(oAuthRefreshTokenResponse)).apply()
                    true
                } catch (e: Exception) {
                    Log.e("OauthRefreshJobService", "Oauth token refresh failed")
                    cancelJob()
                    false
                }
            }

        }

        /**
         * Sets the lateinit providers; calling refreshToken before this throws
         * UninitializedPropertyAccessException.
         */
        fun scheduleJob(applicationContext: Context) {
            jobScheduler = applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            val injector = SmartHubToothpick.getInjector()
            accountProvider = injector.getInstance(AccountProvider::class.java)
            preferenceManager = injector.getInstance(PreferenceManager::class.java)

            // The stored value is the token's expiry in epoch seconds; refreshRate is the delay in ms
            // until then, as refreshToken computes it: 600 s ahead gives 600,000 ms and the job
            // fires after 300,000 ms.
            refreshRate = UtilAuth.getRefreshRate(preferenceManager.providerPreferences.getLong("oauthTokenExpiration", DEFAULT_REFRESH_TIME))
            createJob(applicationContext, refreshRate)
        }

        private fun createJob(context: Context, delay:Long) {
            val componentName = ComponentName(context, OauthRefreshJobService::class.java)
            // Id 9 is also what cancelJob cancels. Minimum latency and deadline are both delay/2,
            // so the job runs at half the given delay.
            val jobInfo = JobInfo.Builder(9, componentName)
                .setBackoffCriteria(0, 0)
                .setMinimumLatency(delay/2)
                .setOverrideDeadline(delay/2)
                .build()
            // Counts every pending job of this app, not only id 9; scheduling is skipped once two
            // or more are pending.
            val pendingJobCount = jobScheduler?.allPendingJobs?.size ?: 0
            when {
                pendingJobCount <=1 -> jobScheduler?.schedule(jobInfo)
                else -> Log.e(TAG, "job already pending")
            }
        }

        fun cancelJob() {
            jobScheduler?.cancel(9)
        }

    }

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        // The job is done once the refresh is; only then does refreshRate hold the new token's
        // delay, so the next job is made after it, and only when the refresh succeeded.
        GlobalScope.launch(Dispatchers.IO) {
            val refreshed = refreshToken().await()
            jobFinished(jobParameters, false)
            if (refreshed) createJob(applicationContext, refreshRate)
        }
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        return false
    }

}
