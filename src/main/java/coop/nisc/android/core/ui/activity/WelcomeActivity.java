/*
 * onCreate wires three buttons, starts loading the provider directory, and may sign in at once
 * with stored credentials. The directory task fills the shared providers list, which signIn and
 * openForProvider both index by the list's checked position, and it checks the current provider if
 * that provider is listed. signIn chooses a provider, makes it current, reads the credentials and
 * an optional code, and logs in on a background task. Its result either shows the code field,
 * opens a password change, or passes the response to activityHelper. Errors are turned into
 * messages by result code.
 */
package coop.nisc.android.core.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import coop.nisc.android.core.R;
import coop.nisc.android.core.concurrent.NiscAsyncTask;
import coop.nisc.android.core.model.LoginModel;
import coop.nisc.android.core.pojo.registration.RegistrationSubmission;
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.pojo.utility.ConfigurationManager;
import coop.nisc.android.core.pojo.utility.ServiceProvider;
import coop.nisc.android.core.server.provider.CoopConfigurationProvider;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.server.response.LoginResponse;
import coop.nisc.android.core.server.response.LoginResponseStatuses;
import coop.nisc.android.core.util.UtilAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the member picks a service provider from the directory and signs in. Started
 * from the launcher, or by a provider switch (EXTRA_STORED_SIGN_IN), with credentials stored for
 * the current provider, the member is signed in with them at once; other starts (a sign-out, adding
 * a provider) wait for the member.
 */
public class WelcomeActivity extends BaseActivity {
    /** Set by a switch to another stored provider: its stored sign-in is used, as at the launcher start. */
    public static final String EXTRA_STORED_SIGN_IN = "coop.nisc.android.core.storedSignIn";

    /**
     * Filled only by the directory task. Until it finishes the list is empty, so a typed sign-in
     * or a recovery tap only gets the choose-provider message.
     */
    private final List<ServiceProvider> providers = new ArrayList<>();
    private ListView providerList;
    private EditText username;
    private EditText password;
    private EditText twoFactorCode;
    private TextView status;
    /** The stored sign-in asked for a code: Sign in with no typed username sends it with the stored credentials. */
    private boolean storedSignInAskedForCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        setTitle(R.string.welcome_title);
        providerList = findViewById(R.id.provider_list);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        twoFactorCode = findViewById(R.id.two_factor_code);
        status = findViewById(R.id.status);
        // If a stored sign-in asked for a code and no username has been typed, the stored
        // credentials are sent again with the code; otherwise the typed ones are sent.
        findViewById(R.id.sign_in).setOnClickListener(v -> signIn(storedSignInAskedForCode && username.getText().length() == 0));
        findViewById(R.id.forgot).setOnClickListener(v -> openForProvider(AccountRecoveryActivity.class));
        findViewById(R.id.register).setOnClickListener(v -> openForProvider(UserRegisterActivity.class));
        loadDirectory();
        boolean storedStart = getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) || getIntent().getBooleanExtra(EXTRA_STORED_SIGN_IN, false);
        // This can run while the directory is still loading, because a stored sign-in uses the
        // current provider, not the list.
        if (storedStart && UtilAuth.shouldLogIn(preferenceManager, serviceProviderContext, this)) {
            signIn(true);
        }
    }

    private void loadDirectory() {
        new NiscAsyncTask<Void, Void, List<ServiceProvider>>(this) {
            @Override
            protected void doBeforeOnUiThread(Context appContext) {
            }

            @Override
            protected List<ServiceProvider> doCheckedInBackgroundThread(Context appContext, Void... args) throws Exception {
                // Runs on the background thread; a thrown exception is routed to handleError,
                // which shows its message.
                return injector.getInstance(CoopConfigurationProvider.class).getServiceProviders();
            }

            @Override
            protected void handleError(Context appContext, Exception e) {
                status.setText(e.getMessage());
            }

            @Override
            protected void doAfterOnUiThread(Context appContext, List<ServiceProvider> result) {
                // Cleared before refilling so a reload does not duplicate providers.
                providers.clear();
                providers.addAll(result);
                providerList.setAdapter(new ArrayAdapter<>(WelcomeActivity.this, android.R.layout.simple_list_item_single_choice, providers));
                // indexOf uses ServiceProvider's equals. It returns -1 when there is no current
                // provider or it is not in the directory, and then no row is checked.
                int current = providers.indexOf(serviceProviderContext.getCurrent());
                if (current >= 0) {
                    providerList.setItemChecked(current, true);
                }
            }
        }.execute();
    }

    private void signIn(final boolean storedCredentials) {
        int checked = providerList.getCheckedItemPosition();
        // Example: for a typed sign-in with row 2 checked and three providers loaded, this is
        // providers.get(2). With no row checked, getCheckedItemPosition gives -1 and this is null.
        final ServiceProvider provider = storedCredentials ? serviceProviderContext.getCurrent()
                : checked >= 0 && checked < providers.size() ? providers.get(checked) : null;
        if (provider == null) {
            status.setText(R.string.choose_provider);
            return;
        }
        serviceProviderContext.setCurrent(provider);
        // For a stored sign-in, the user and password come from the provider preferences, and each
        // is null when nothing is stored.
        final String user = storedCredentials ? preferenceManager.getProviderPreferences().getString("user", null) : username.getText().toString();
        final String secret = storedCredentials ? preferenceManager.getProviderPreferences().getString("password", null) : password.getText().toString();
        // Null until a TWO_FACTOR_INVALID reply has made the field visible; after that, the typed
        // code goes with every attempt.
        final String code = twoFactorCode.getVisibility() == View.VISIBLE ? twoFactorCode.getText().toString() : null;
        if (!storedCredentials) {
            // LoginModel sends the stored password while one is stored: a typed sign-in sends the typed one
            preferenceManager.getProviderPreferences().edit().remove("password").apply();
        }
        new NiscAsyncTask<Void, Void, LoginResponse>(this) {
            @Override
            protected void doBeforeOnUiThread(Context appContext) {
                status.setText(R.string.signing_in);
            }

            @Override
            protected LoginResponse doCheckedInBackgroundThread(Context appContext, Void... args) throws Exception {
                // the co-op's lockout limit is in its detail, which a device's first sign-in has not loaded yet
                ConfigurationManager configurationManager = injector.getInstance(ConfigurationManager.class);
                if (configurationManager.getCoopDetail() == null) {
                    configurationManager.initCoopDetail();
                }
                return injector.getInstance(LoginModel.class).login(new AuthenticationRequest(user, secret, code), null);
            }

            @Override
            protected void handleError(Context appContext, Exception e) {
                // Only a stored attempt that fails with a DataProviderException drops the stored
                // password. Other exception types keep it.
                if (storedCredentials && e instanceof DataProviderException) {
                    // the stored password no longer signs in: the member types one
                    preferenceManager.getProviderPreferences().edit().remove("password").apply();
                }
                status.setText(messageFor(e));
            }

            @Override
            protected void doAfterOnUiThread(Context appContext, LoginResponse response) {
                // The field appears, and the flag records whether this attempt used stored
                // credentials, so the next Sign in tap can repeat it with the code.
                if ("TWO_FACTOR_INVALID".equals(response.getStatus())) {
                    twoFactorCode.setVisibility(View.VISIBLE);
                    storedSignInAskedForCode = storedCredentials;
                    status.setText(response.getMessage());
                    return;
                }
                if (LoginResponseStatuses.CHANGE_PASSWORD_RESPONSES.contains(response.getStatus())) {
                    // the server opened a password change under the sign-in's token, as the recovery path's reset
                    status.setText(response.getMessage());
                    // The submission carries only the username, and the response token becomes its
                    // reset token.
                    RegistrationSubmission submission = new RegistrationSubmission(null, null, user);
                    submission.setResetToken(response.getToken());
                    startActivity(new Intent(WelcomeActivity.this, ChangePasswordWhileLoggedOutActivity.class)
                            .putExtra("coop.nisc.android.core.RegistrationSubmission", submission));
                    return;
                }
                // Any status other than the two handled above is passed to activityHelper.login.
                activityHelper.login(response);
                // Example: user "Member1" is shown as "member1" along with the provider's name.
                status.setText(getString(R.string.signed_in_as, user.toLowerCase(), provider.getName()));
            }
        }.execute();
    }

    private String messageFor(Exception e) {
        if (e instanceof DataProviderException) {
            // Result codes other than these four fall through to the exception's own message, and
            // so does every exception that is not a DataProviderException.
            switch (((DataProviderException) e).getResultCode()) {
                case 404:
                    return getString(R.string.login_invalid_password);
                case 39:
                    return getString(R.string.login_no_access);
                case 40:
                    return getString(R.string.login_locked_out);
                case 41:
                    return getString(R.string.login_disabled);
                default:
                    break;
            }
        }
        return e.getMessage();
    }

    /** Recovery and registration act on the provider chosen in the list. */
    private void openForProvider(Class<?> screen) {
        int checked = providerList.getCheckedItemPosition();
        // Same bounds check as signIn, so a tap before the directory loads, or with no row
        // checked, only shows the prompt.
        if (checked < 0 || checked >= providers.size()) {
            status.setText(R.string.choose_provider);
            return;
        }
        // The provider stays current even if the member backs out of the started screen.
        serviceProviderContext.setCurrent(providers.get(checked));
        startActivity(new Intent(this, screen));
    }
}
