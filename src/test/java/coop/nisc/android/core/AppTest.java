/*
 * Base class for Robolectric app tests. Before each test, it starts a server that serves the JSON
 * in stubs/data.json and stores that server's URL under the directory key in the "global"
 * preferences. After each test, it stops the server. The helpers fetch objects from the injector,
 * poll the main looper for a condition, select a service provider by id, and log in.
 */
package coop.nisc.android.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonParser;

import coop.nisc.android.core.application.NiscMobileApplication;
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick;
import coop.nisc.android.core.model.LoginModel;
import coop.nisc.android.core.pojo.two_factor_auth.AuthenticationRequest;
import coop.nisc.android.core.pojo.utility.ServiceProvider;
import coop.nisc.android.core.server.provider.CoopConfigurationProvider;
import coop.nisc.android.core.server.response.LoginResponse;
import coop.nisc.android.stub.StandInServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the stand-in server on a free port and points the app's directory setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MEMBER = "member@example.com";
    protected static final String PASSWORD = "Secret123";
    protected final Context context = RuntimeEnvironment.getApplication();
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        NiscMobileApplication.setShouldLogout(false); // a session ended by an earlier test does not leak into this one
        server = new StandInServer(JsonParser.parseString(Files.readString(Paths.get("stubs/data.json"))).getAsJsonObject());
        // Port 0 asks for any free port, and the returned value is the bound port that goes into
        // the URL below.
        int port = server.start(0);
        context.getSharedPreferences("global", 0).edit()
                .putString(CoopConfigurationProvider.DIRECTORY_URL, "http://localhost:" + port + "/").apply();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static <T> T inject(Class<T> type) {
        return SmartHubToothpick.getInjector().getInstance(type);
    }

    /** Runs the main looper until the condition holds (background work reports through it). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30 seconds; if the condition never holds, the test fails instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs every task queued on the main looper, so results that background work
            // posts there are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep gives background threads time to progress between passes; with 20 ms
            // sleeps there are at most 1500 passes in the 30 seconds.
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /**
     * If no provider has the id, the current provider is left unchanged; if several share it, the
     * last one is selected.
     */
    protected static void chooseProvider(String id) throws Exception {
        for (ServiceProvider provider : inject(CoopConfigurationProvider.class).getServiceProviders()) {
            if (provider.getId().equals(id)) {
                inject(ServiceProviderContext.class).setCurrent(provider);
            }
        }
    }

    protected static LoginResponse signIn(String user, String password) throws Exception {
        // Every sign-in goes through provider "coop1", so the data file's provider list must
        // contain that id.
        chooseProvider("coop1");
        return inject(LoginModel.class).login(new AuthenticationRequest(user, password, null), null);
    }
}
