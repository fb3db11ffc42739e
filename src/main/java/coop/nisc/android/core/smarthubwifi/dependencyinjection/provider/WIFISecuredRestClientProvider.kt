/*
 * Builds a WIFIRestClient whose HTTP client sends the stored WiFi token as a bearer Authorization
 * header. Before building, get() reads when the token was last refreshed and, if UtilAuth judges
 * it expired, renews it through either the non-member refresh-token path or the member path, which
 * first renews the OAuth token. Tokens and the refresh time are kept in providerPreferences, and
 * the refresh calls run inside get() before the client is made.
 */
package coop.nisc.android.core.smarthubwifi.dependencyinjection.provider

import android.app.Application

import com.google.gson.Gson

import coop.nisc.android.core.ServiceProviderContext
import coop.nisc.android.core.pojo.utility.ConfigurationManager
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.server.provider.AccountProvider
import coop.nisc.android.core.smarthubwifi.pojo.MemberLoginPayload
import coop.nisc.android.core.smarthubwifi.pojo.NonMemberRefreshPayload
import coop.nisc.android.core.smarthubwifi.server.WIFIRestClient
import coop.nisc.android.core.smarthubwifi.server.provider.WIFISetupProvider
import coop.nisc.android.core.util.UtilAuth

import javax.inject.Inject
import javax.inject.Provider

import okhttp3.OkHttpClient

class WIFISecuredRestClientProvider @Inject constructor(
    val app: Application,
    val preferenceManager: PreferenceManager,
    val serviceProviderContext: ServiceProviderContext,
    val httpClient: OkHttpClient,
    val gson: Gson,
    val accountProvider: AccountProvider,
    val wifiSetupProvider: WIFISetupProvider,
    val configurationManager: ConfigurationManager
) : Provider<WIFIRestClient> {

    override fun get(): WIFIRestClient {
        // A missing key reads as 0, the value used when no refresh time has been recorded.
        val lastRefreshTime = preferenceManager.providerPreferences.getLong("wifiTokenLatestRefreshTime", 0)
        if (UtilAuth.ussTokenExpired(System.currentTimeMillis(), lastRefreshTime)) {
            // The coop's configuration, not the stored tokens, decides which refresh path runs.
            val isNonMember = configurationManager.coopDetail.isNonMember
            if (isNonMember) {
                refreshNonMemberToken()
            } else {
                refreshMemberToken()
            }
        }
        // Read after any refresh so the new token goes into the header; it is captured once, so
        // this client keeps sending that value even if the stored token changes later.
        val wifiToken = preferenceManager.providerPreferences.getString("wifiToken", "")
        // header() replaces any Authorization header already on the request rather than adding a
        // second one.
        return WIFIRestClient(app, httpClient.newBuilder().addNetworkInterceptor {chain->
            chain.proceed(
                chain.request().newBuilder()
                    .header("Authorization", "Bearer $wifiToken")
                    .build())
        }.build(), gson, serviceProviderContext, preferenceManager)
    }

    /**
     * The OAuth token is refreshed first because memberLogin needs the new authorization token.
     * The raw expiration goes under the key OauthRefreshJobService also fills with it.
     */
    private fun refreshMemberToken() {
        val oAuthTokenFromStore = preferenceManager.providerPreferences.getString("oauthToken", "")
        val oAuthRefreshTokenResponse = accountProvider.oAuthRefreshToken(oAuthTokenFromStore)
        preferenceManager.providerPreferences.edit().putString("oauthToken", oAuthRefreshTokenResponse.authorizationToken).apply()
        preferenceManager.providerPreferences.edit().putLong("oauthTokenExpiration", oAuthRefreshTokenResponse.expiration).apply()
        val memberLoginPayload = MemberLoginPayload(oAuthRefreshTokenResponse.authorizationToken)
        // The payload carries the freshly refreshed OAuth token, not the one read from the store.
        val ussTokenResponse = wifiSetupProvider.memberLogin(memberLoginPayload)
        // A null login response stores an empty token and records no refresh time, so the next
        // get() tries again.
        preferenceManager.providerPreferences.edit().putString("wifiToken", ussTokenResponse?.accessToken ?: "").apply()
        if (ussTokenResponse?.accessToken != null) {
            preferenceManager.providerPreferences.edit().putLong("wifiTokenLatestRefreshTime", System.currentTimeMillis()).apply()
        }

    }

    /**
     * Each refresh swaps in the refresh token from the response, so the next call uses the newest
     * one.
     */
    private fun refreshNonMemberToken(){
        val refreshToken = preferenceManager.providerPreferences.getString("wifiRefreshToken", "")
        // A missing stored refresh token is sent as an empty string.
        val nonMemberRefreshTokenPayload = NonMemberRefreshPayload(refreshToken ?: "")
        val ussTokenResponse = wifiSetupProvider.nonMemberRefreshToken(nonMemberRefreshTokenPayload)
        preferenceManager.providerPreferences.edit().putString("wifiToken", ussTokenResponse.accessToken).apply()
        preferenceManager.providerPreferences.edit().putString("wifiRefreshToken", ussTokenResponse.refreshToken).apply()
        // Unlike the member path, the refresh time is recorded whatever access token came back.
        preferenceManager.providerPreferences.edit().putLong("wifiTokenLatestRefreshTime", System.currentTimeMillis()).apply()
    }

}
