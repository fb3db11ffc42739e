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
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.pojo.utility.ServiceProvider;
import coop.nisc.android.core.server.provider.CoopConfigurationProvider;
import coop.nisc.android.core.server.response.DataProviderException;
import coop.nisc.android.core.server.response.LoginResponse;
import coop.nisc.android.core.util.UtilAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: the member picks a service provider from the directory and signs in. With
 * credentials stored for the current provider, the member is signed in with them at once.
 */
public class WelcomeActivity extends BaseActivity {
    private final List<ServiceProvider> providers = new ArrayList<>();
    private ListView providerList;
    private EditText username;
    private EditText password;
    private EditText twoFactorCode;
    private TextView status;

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
        findViewById(R.id.sign_in).setOnClickListener(v -> signIn(false));
        findViewById(R.id.forgot).setOnClickListener(v -> openForProvider(AccountRecoveryActivity.class));
        findViewById(R.id.register).setOnClickListener(v -> openForProvider(UserRegisterActivity.class));
        loadDirectory();
        if (UtilAuth.shouldLogIn(preferenceManager, serviceProviderContext, this)) {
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
                return injector.getInstance(CoopConfigurationProvider.class).getServiceProviders();
            }

            @Override
            protected void handleError(Context appContext, Exception e) {
                status.setText(e.getMessage());
            }

            @Override
            protected void doAfterOnUiThread(Context appContext, List<ServiceProvider> result) {
                providers.clear();
                providers.addAll(result);
                providerList.setAdapter(new ArrayAdapter<>(WelcomeActivity.this, android.R.layout.simple_list_item_single_choice, providers));
                int current = providers.indexOf(serviceProviderContext.getCurrent());
                if (current >= 0) {
                    providerList.setItemChecked(current, true);
                }
            }
        }.execute();
    }

    private void signIn(final boolean storedCredentials) {
        int checked = providerList.getCheckedItemPosition();
        final ServiceProvider provider = storedCredentials ? serviceProviderContext.getCurrent()
                : checked >= 0 && checked < providers.size() ? providers.get(checked) : null;
        if (provider == null) {
            status.setText(R.string.choose_provider);
            return;
        }
        serviceProviderContext.setCurrent(provider);
        final String user = storedCredentials ? preferenceManager.getProviderPreferences().getString("user", null) : username.getText().toString();
        final String secret = storedCredentials ? preferenceManager.getProviderPreferences().getString("password", null) : password.getText().toString();
        final String code = twoFactorCode.getVisibility() == View.VISIBLE ? twoFactorCode.getText().toString() : null;
        new NiscAsyncTask<Void, Void, LoginResponse>(this) {
            @Override
            protected void doBeforeOnUiThread(Context appContext) {
                status.setText(R.string.signing_in);
            }

            @Override
            protected LoginResponse doCheckedInBackgroundThread(Context appContext, Void... args) throws Exception {
                return injector.getInstance(LoginModel.class).login(new AuthenticationRequest(user, secret, code), null);
            }

            @Override
            protected void handleError(Context appContext, Exception e) {
                if (storedCredentials && e instanceof DataProviderException) {
                    // the stored password no longer signs in: the member types one
                    preferenceManager.getProviderPreferences().edit().remove("password").apply();
                }
                status.setText(messageFor(e));
            }

            @Override
            protected void doAfterOnUiThread(Context appContext, LoginResponse response) {
                if ("TWO_FACTOR_INVALID".equals(response.getStatus())) {
                    twoFactorCode.setVisibility(View.VISIBLE);
                    status.setText(response.getMessage());
                    return;
                }
                activityHelper.login(response);
                status.setText(getString(R.string.signed_in_as, user.toLowerCase(), provider.getName()));
            }
        }.execute();
    }

    private String messageFor(Exception e) {
        if (e instanceof DataProviderException) {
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
        if (checked < 0 || checked >= providers.size()) {
            status.setText(R.string.choose_provider);
            return;
        }
        serviceProviderContext.setCurrent(providers.get(checked));
        startActivity(new Intent(this, screen));
    }
}
