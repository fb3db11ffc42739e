/*
 * Logs a member in through the account provider and, on success, keeps the encrypted password, its
 * salt and the user fields in the provider preferences. login first checks its input. It then
 * either decrypts a stored password, when UtilAuth.shouldLogIn allows a saved session and no
 * biometric username is given, or records the typed user and encrypts the new password, before
 * calling basicAuthLogin. The response status picks the branch: success reloads configuration,
 * profile and optional OAuth-backed setups, change-password statuses only store credentials, and
 * other statuses become a DataProviderException. A static map shared by every instance counts
 * failed attempts per username against a configured lockout limit.
 */
package coop.nisc.android.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import coop.nisc.android.core.ServiceProviderContext;
import coop.nisc.android.core.application.NiscMobileApplication;
import coop.nisc.android.core.concurrent.NoOpSubscriber;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.model.modelcontroller.NetMeterModelController;
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.pojo.usage.BidgelyEligibleAccountInfo;
import coop.nisc.android.core.pojo.userprofile.UserProfileManager;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.CoopConfiguration;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.server.provider.AccountProvider;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.server.response.LoginResponse;
import coop.nisc.android.core.server.response.LoginResponseStatuses;
import coop.nisc.android.core.server.response.OAuthLoginResponse;
import coop.nisc.android.core.server.service.OauthRefreshJobService;
import coop.nisc.android.core.smarthubwifi.model.SubscriberRetrievalModel;
import coop.nisc.android.core.smarthubwifi.pojo.AccessToken;
import coop.nisc.android.core.smarthubwifi.pojo.MemberLoginPayload;
import coop.nisc.android.core.smarthubwifi.server.provider.WIFISetupProvider;
import coop.nisc.android.core.util.UtilAuth;
import coop.nisc.android.core.util.UtilCrypto;
import coop.nisc.android.core.util.UtilString;

import java.util.HashMap;
import java.util.Set;

import javax.inject.Inject;

/**
 * The login model logs the member in and stores the encrypted credentials
 * and related tokens in the provider preferences.
 */
public class LoginModel {
    /**
     * Message for the IllegalArgumentException thrown when the username or the password is null or
     * empty.
     */
    static final String LOGIN_ILLEGAL_ARGUMENT_EXCEPTION_TEXT = "Cannot login without a username and password";
	private final Context context;
	private final PreferenceManager preferenceManager;
	private final ConfigurationManager configurationManager;
	private final AccountProvider accountProvider;
	private final UserProfileManager userProfileManager;
	private final ServiceProviderContext serviceProviderContext;
	private final NetMeterModelController netMeterModelController;
	private final WIFISetupProvider wifiSetupProvider;

	/**
	 * Static, so counts live as long as the process and are shared by every LoginModel; keys are
	 * the lowercased usernames that login passes in, and storeCredentials resets an entry to 0.
	 */
	private static final HashMap<String, Integer> FAILED_LOGIN_ATTEMPTS = new HashMap<>();

	/**
	 * @param context
	 *            the context
	 */
	@Inject
	LoginModel(Context context, PreferenceManager preferenceManager, ConfigurationManager configurationManager,
			AccountProvider accountProvider, UserProfileManager userProfileManager,
			ServiceProviderContext serviceProviderContext, NetMeterModelController netMeterModelController,
			WIFISetupProvider wifiSetupProvider) {
		// Holds the application context rather than the caller's, so the model does not keep the
		// caller's context alive.
		this.context = context.getApplicationContext();
		this.preferenceManager = preferenceManager;
		this.configurationManager = configurationManager;
		this.accountProvider = accountProvider;
		this.userProfileManager = userProfileManager;
		this.serviceProviderContext = serviceProviderContext;
		this.netMeterModelController = netMeterModelController;
		this.wifiSetupProvider = wifiSetupProvider;
	}

	/**
	 * Login to an online or offline environment
	 *
     * @param authenticationRequest The authentication request including username, password and two factor code details
	 *
     * @param biometricUsername the username to use with biometric login
     * @return Login Response
	 * @throws Exception
	 *             If login failed
	 */
	public LoginResponse login(AuthenticationRequest authenticationRequest, String biometricUsername) throws Exception {

	    String username = authenticationRequest.getUsername();
	    String password = authenticationRequest.getPassword();
        // Both values are checked before lowercasing, so a null username never reaches
        // toLowerCase.
        if(UtilString.isNullOrEmpty(username)
                || UtilString.isNullOrEmpty(password)) {
            throw new IllegalArgumentException(LoginModel.LOGIN_ILLEGAL_ARGUMENT_EXCEPTION_TEXT);
        }
	    username = username.toLowerCase();

		final SharedPreferences p = this.preferenceManager.getProviderPreferences();
        /* If a biometric username is in use, set the email field to that instead of the username */
        String email;
        // When a biometric username is given, it rather than the typed username is stored as
        // "email" and used for the user profile.
        if(!UtilString.isNullOrEmpty(biometricUsername)) {
            email = biometricUsername.toLowerCase();
        } else {
            email = username;
        }
        // Stays null on the stored-credentials path, so storeCredentials then leaves the saved
        // password and salt unchanged.
        String encrypted = null;

        // Salt saved by an earlier successful login, or null when none was stored.
        String salt = p.getString("passwordSalt", null);

		// The stored-credentials path needs shouldLogIn to be true and no biometric username; any
		// biometric login takes the else branch and re-encrypts the supplied password.
		if (UtilAuth.shouldLogIn(this.preferenceManager, this.serviceProviderContext, this.context) && UtilString.isNullOrEmpty(biometricUsername)) {
			if (salt != null) {
				// After a canceled biometric login the request keeps the password the caller
				// supplied instead of the stored one.
				if (!this.preferenceManager.getGlobalPreferences().getBoolean("biometricLoginCanceled", false)){
					// The key comes from the stored "user" and the current domain, so decryption
					// only works under the same user and domain that encrypted it.
					authenticationRequest.setPassword(UtilCrypto.secureDecrypt(p.getString("password", null), this.getKeyPassword(), salt));
				}
			} else {
				// A stored password without a salt cannot be decrypted
				p.edit().remove("password").apply();
				throw new DataProviderException("INVALID_ENCRYPTION", 59);
			}
		} else {
			// "user" is written before encrypting because getKeyPassword reads it, keeping the
			// encryption key equal to the one later used for decryption.
			p.edit().putString("email", email).apply();
			p.edit().putString("user", username).apply();
			if (salt == null) {
				// A new salt is made only when none exists; an existing one is reused.
				salt = UtilCrypto.getSalt();
			}
			// Encrypt the password so it can be stored after the login
			encrypted = UtilCrypto.secureEncrypt(authenticationRequest.getPassword(), this.getKeyPassword(), salt);

		}

		LoginResponse response = accountProvider.basicAuthLogin(authenticationRequest);
		final String status = response.getStatus();
		// Only SUCCESS is compared case-insensitively; the other statuses must match exactly.
		if ("SUCCESS".equalsIgnoreCase(status)) {
            /* If we previously logged out globally, it is not anymore */
            SharedPreferences gp = this.preferenceManager.getGlobalPreferences();
            gp.edit().putBoolean("globallyLoggedOut", false).apply();
            gp.edit().putBoolean("biometricLoginCanceled", false).apply();

            // Runs only after a successful status, so a failed login never overwrites the stored
            // password or resets the fail count.
            storeCredentials(username, salt, encrypted);

            NiscMobileApplication.shouldRefreshConfig = true;
            // Configuration is cleared before it is rebuilt, then permissions, the profile for the
            // chosen email and the coop detail are loaded in that order.
            this.configurationManager.clearCoopConfiguration();
            this.configurationManager.initCoopConfiguration(true);
            this.configurationManager.initUserPermissions();
            this.userProfileManager.initUserProfile(email);
            this.configurationManager.initCoopDetail();
            this.configurationManager.clearContactTrackingOptions();
            final CoopConfiguration coopConfiguration = this.configurationManager.getCoopConfiguration();
            // False when any level of the settings chain is null, so a missing configuration
            // disables the integration instead of throwing.
            boolean bidgelyEnabled = coopConfiguration != null && coopConfiguration.getSettings() != null &&
                    coopConfiguration.getSettings().getMobileBidgelySettings() != null &&
                    coopConfiguration.getSettings().getMobileBidgelySettings().getBidgelyIntegrationEnabled();
            // Any failure in the OAuth login or either setup is swallowed here: devices are marked
            // not manageable, the eligible-account info is blanked, and the login still returns
            // its response.
            try {
                // The OAuth login runs only when at least one of the two features is enabled,
                // using the request's password, which on the stored path is the decrypted one.
                if (this.configurationManager.getCoopDetail().getSmarthubWifiEnabled() || bidgelyEnabled) {
                    OAuthLoginResponse oAuthLoginResponse = accountProvider.oAuthLogin(authenticationRequest.getUsername(), authenticationRequest.getPassword());
                    p.edit().putString(WIFI_LOGIN_RESPONSE_TOKEN, oAuthLoginResponse.getAuthorizationToken()).apply();
                    p.edit().putLong(WIFI_LOGIN_RESPONSE_EXPIRATION, oAuthLoginResponse.getExpiration()).apply();

                    // The refresh job is scheduled after the token and its expiration are stored.
                    OauthRefreshJobService.Companion.scheduleJob(context.getApplicationContext());
                    if (this.configurationManager.getCoopDetail().getSmarthubWifiEnabled()) {
                        setupWifi(p, oAuthLoginResponse);
                    }
                    if (bidgelyEnabled) {
                        // Passes the request's username in its original case, not the lowercased
                        // one.
                        setupBidgely(p, authenticationRequest.getUsername(), oAuthLoginResponse);
                    }
                }
            } catch (Exception e) {
                p.edit().putBoolean(WIFI_MANAGEABLE_DEVICES, false).apply();
                p.edit().putString("bidgelyEligibleAccountInfo", "").apply();
            }
            // Starts the net meter load with a subscriber that ignores the result, so login does
            // not wait for it.
            fetchNetMeters(username);
		} else if("TWO_FACTOR_INVALID".equals(status)) {
			// Returned without storing credentials or throwing, leaving the caller to ask for the
			// code again.
			return response;
		} else if (LoginResponseStatuses.CHANGE_PASSWORD_RESPONSES.contains(status)) {
			// Change-password statuses keep the credentials and reset the fail count but skip the
			// configuration reload.
			storeCredentials(username, salt, encrypted);
		} else if ("OFFLINE".equals(status)) {
			// OFFLINE becomes an exception carrying the server's message with code 58.
			throw new DataProviderException(response.getMessage(), 58);
		} else if ("OLD_CREDENTIALS".equals(status)) {
			// Old credentials are passed through without an error
		} else {
			// Every remaining status is mapped by getException, which may also count the failure.
			throw this.getException(status, username);
		}
		return response;
	}


    private static final String WIFI_MANAGEABLE_DEVICES = "wifiManageableDevices";
    private static final String WIFI_SETUP_TOKEN = "wifiToken";
    private static final String WIFI_TOKEN_LATEST_REFRESH_TIME = "wifiTokenLatestRefreshTime";
    private static final String WIFI_FORCE_LIVE_UPDATE = "wifiForceLiveUpdate";
    private static final String WIFI_LOGIN_RESPONSE_TOKEN = "oauthToken";
    private static final String WIFI_LOGIN_RESPONSE_EXPIRATION = "oauthTokenExpiration";

    /**
     * Sets the force-live-update flag, exchanges the OAuth token for a setup token, stores it with
     * the current time, then loads subscribers; any failure marks devices as not manageable.
     */
    private void setupWifi(SharedPreferences p, OAuthLoginResponse oAuthLoginResponse) {
        try {
            preferenceManager.getProviderPreferences().edit().putBoolean(WIFI_FORCE_LIVE_UPDATE, true).apply();
            MemberLoginPayload payload = new MemberLoginPayload(oAuthLoginResponse.getAuthorizationToken());
            AccessToken accessToken = wifiSetupProvider.memberLogin(payload);
            String wifiToken = "";
            // A missing token or token value is stored as an empty string rather than null.
            if (accessToken != null && accessToken.getAccessToken() != null) {
                wifiToken = accessToken.getAccessToken();
            }
            preferenceManager.getProviderPreferences().edit().putString(WIFI_SETUP_TOKEN, wifiToken).apply();
            preferenceManager.getProviderPreferences().edit().putLong(WIFI_TOKEN_LATEST_REFRESH_TIME,System.currentTimeMillis()).apply();
            // The subscriber model is taken from the injector at call time rather than from the
            // constructor.
            SubscriberRetrievalModel subscriberRetrievalModel = SmartHubToothpick.getInjector().getInstance(SubscriberRetrievalModel.class);
            subscriberRetrievalModel.initSubscribers();
        } catch (Exception e) {
            p.edit().putBoolean(WIFI_MANAGEABLE_DEVICES, false).apply();
        }
    }

    /**
     * Stores the OAuth response and the eligible-account set as JSON; if fetching or serializing
     * fails, the account info is saved as an empty string.
     */
    private void setupBidgely(SharedPreferences p, String username, OAuthLoginResponse oAuthLoginResponse) {
        try {
            Set<BidgelyEligibleAccountInfo> infoSet = accountProvider.bidgelyEligibleAccountInfo(username);
            Gson gson = new Gson();
            p.edit().putString("oauthLoginResponseJson", gson.toJson(oAuthLoginResponse)).apply();
            p.edit().putString("bidgelyEligibleAccountInfo", gson.toJson(infoSet)).apply();
        } catch (Exception e) {
            p.edit().putString("bidgelyEligibleAccountInfo", "").apply();
        }
    }

    /**
     * Password and salt are written in one edit and only together, so the stored salt always
     * belongs to the stored ciphertext.
     */
    private void storeCredentials(String username, String salt, String encrypted) {
        SharedPreferences p = this.preferenceManager.getProviderPreferences();
        if (encrypted != null) {
            p.edit().putString("password", encrypted).putString("passwordSalt", salt).apply();
        }
        p.edit().putString("last_used_email", username).apply();
        LoginModel.FAILED_LOGIN_ATTEMPTS.put(username, 0);
    }


	/**
	 * Gets the key password.
	 *
	 * @return the key password
	 */
	private String getKeyPassword() {
		return UtilAuth.generateKeyPassword(this.preferenceManager.getProviderPreferences().getString("user", null),
				this.serviceProviderContext.getCurrentDomain());
	}

	/**
	 * On error response.
	 *
	 * @param responseString
	 *            the response string
	 * @param email
	 *            the email
	 * @return the exception
	 */
	private DataProviderException getException(String responseString, String email) {
		// Maps a failed status to an exception code; unknown statuses fall to a generic message
		// with code 999.
		DataProviderException dataProviderException;
		if ("NO_ACCESS".equalsIgnoreCase(responseString)) {
			dataProviderException = new DataProviderException(responseString, 39);
		} else if ("NETWORK_PROBLEM".equalsIgnoreCase(responseString)) {
			dataProviderException = new DataProviderException(responseString, 38);
		} else if ("INVALID_PASSWORD".equalsIgnoreCase(responseString)) {
			dataProviderException = new DataProviderException(responseString, 404);
		} else if ("LOCKED_OUT".equalsIgnoreCase(responseString)) {
			// A server LOCKED_OUT is reported as NO_ACCESS, and responseString is rewritten so the
			// lockable check below tests NO_ACCESS.
			dataProviderException =  new DataProviderException("NO_ACCESS", 39);
            responseString = "NO_ACCESS";
		} else if ("DISABLED".equalsIgnoreCase(responseString)) {
			dataProviderException =  new DataProviderException(responseString, 41);
		}
		else {
			dataProviderException = new DataProviderException("An Error has occurred while logging in, please try again later!", 999);
		}

		// Only statuses in LOCKABLE_RESPONSES count; e.g. with a limit of 3, the third counted
		// failure makes the count 3, which is at least 3, so LOCKED_OUT with code 40 is returned.
		if (LoginResponseStatuses.LOCKABLE_RESPONSES.contains(responseString)) {
			incrementFailCount(email);
			if (isLockedOut(email, this.configurationManager)) {
				dataProviderException = new DataProviderException("LOCKED_OUT", 40);
			}
		}
		return dataProviderException;
	}

	/**
	 * Increments the fail count
	 *
	 * @param email
	 *            the email
	 */
	private static void incrementFailCount(String email) {
		final Integer count = LoginModel.FAILED_LOGIN_ATTEMPTS.get(email);
		// The first failure stores 1; later ones add 1 to the existing count.
		LoginModel.FAILED_LOGIN_ATTEMPTS.put(email, count != null ? count + 1 : 1);
	}

	/**
	 * Checks if is locked out
	 *
	 * @param email
	 *            the email
	 * @return true, if is locked out
	 */
	private static boolean isLockedOut(String email, ConfigurationManager configurationManager) {
		final Integer failCount = LoginModel.FAILED_LOGIN_ATTEMPTS.get(email);

		final Integer lockoutLimit = LoginModel.getLockoutLimit(configurationManager);
		// A limit of 0 or less turns lockout off whatever the count.
		return lockoutLimit > 0 && failCount >= lockoutLimit;
	}

	/**
	 * Gets the failed login lockout limit
	 *
	 * @return the lockout limit
	 */
	private static int getLockoutLimit(ConfigurationManager configurationManager) {
		// Falls back to 0 when the manager, coop detail, registration parameters or the limit
		// itself is null.
		Integer toReturn = 0;
		if (configurationManager != null && configurationManager.getCoopDetail() != null
				&& configurationManager.getCoopDetail().getRegistrationParameters() != null) {
			toReturn = configurationManager.getCoopDetail().getRegistrationParameters()
					.getFailedLoginLockoutLimit();
		}

		return toReturn != null ? toReturn : 0;
	}

    private void fetchNetMeters(String username) {
        NetMeterModelController.Parameters args = new NetMeterModelController.Parameters(username);
        netMeterModelController.getFlowable(args)
                .subscribeWith(new NoOpSubscriber<>());
    }
}
