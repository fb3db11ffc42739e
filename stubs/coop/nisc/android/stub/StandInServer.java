// Stands in for the utility co-op's server (and the connected-home Wi-Fi service) for the app under test.
// All state lives in memory: it is loaded from a JSON data file (see stubs/data.json) and changed only by
// the calls it receives, so every answer is computed from that data and from earlier calls.
// Run from the command line (single-file program):
//   java -cp <gson.jar> stubs/coop/nisc/android/stub/StandInServer.java 8089 stubs/data.json
// or in-process from tests: new StandInServer(data).start(0).
package coop.nisc.android.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

public class StandInServer {

    /** A route: turns one call into a JSON answer (HTTP 200), or throws HttpError. */
    interface Handler { JsonElement handle(Call c); }

    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        HttpError(int status, String message) { super(message); this.status = status; }
    }

    record OAuthToken(String username, long expiration) { }

    /** One provider's live state: its data plus the tokens handed out so far. */
    static final class Provider {
        final String id;
        final JsonObject data;
        final Map<String, String> sessions = new HashMap<>();       // session token -> username
        final Map<String, OAuthToken> oauthTokens = new HashMap<>(); // OAuth token -> user, expiry
        final Map<String, String> wifiTokens = new HashMap<>();     // Wi-Fi access token -> username
        Provider(JsonObject data) { this.data = data; this.id = str(data, "id"); }
    }

    /** One request as seen by a handler. */
    static final class Call {
        final HttpExchange ex;
        final Provider p;
        final String body;
        Call(HttpExchange ex, Provider p, String body) { this.ex = ex; this.p = p; this.body = body; }

        JsonElement json() { return body.isBlank() ? JsonNull.INSTANCE : JsonParser.parseString(body); }
        JsonObject object() {
            if (json() instanceof JsonObject o) return o;
            throw new HttpError(400, "expected a JSON object");
        }
        JsonArray array() {
            if (json() instanceof JsonArray a) return a;
            throw new HttpError(400, "expected a JSON array");
        }
        String query(String name) {
            String q = ex.getRequestURI().getRawQuery();
            if (q == null) return null;
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                if (k.equals(name)) return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
            return null;
        }
        String bearer() {
            String h = ex.getRequestHeaders().getFirst("Authorization");
            if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
            return h.substring(7).trim();
        }
        /** The signed-in user of this call's session, or 401. */
        JsonObject user() {
            String token = bearer();
            JsonObject u = token == null ? null : findUser(p, p.sessions.get(token));
            if (u == null) throw new HttpError(401, "not signed in");
            return u;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Map<String, String> MESSAGES = Map.of(
            "SUCCESS", "Signed in.",
            "NO_ACCESS", "No account was found for that username.",
            "DISABLED", "This account has been disabled. Please contact your cooperative.",
            "INVALID_PASSWORD", "The password is not correct.",
            "TWO_FACTOR_REQUIRED", "Enter the verification code we sent you.",
            "TWO_FACTOR_INVALID", "The verification code is not correct.",
            "CHANGE_PASSWORD", "You must change your password.");

    private final Map<String, Provider> providers = new LinkedHashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public StandInServer(JsonObject data) {
        for (JsonElement e : arr(data, "providers")) {
            Provider p = new Provider(e.getAsJsonObject().deepCopy());
            providers.put(p.id, p);
        }
        registerRoutes();
    }

    /**
     * The one place where routes are registered. A path starting with "/" is absolute (e.g. "/providers");
     * any other path is relative to a provider: "/p/{id}/" + path.
     */
    private void registerRoutes() {
        route("GET", "/providers", this::providerList);
        route("GET", "configuration", c -> obj(c.p.data, "configuration"));
        route("GET", "coopDetail", c -> obj(c.p.data, "coopDetail"));
        route("POST", "login", this::login);
        route("POST", "oauth/login", this::oauthLogin);
        route("POST", "oauth/refresh", this::oauthRefresh);
        route("GET", "permissions", c -> arr(c.user(), "permissions"));
        route("GET", "userProfile", c -> userDetails(c.user()));
        route("GET", "accounts", this::accounts);
        route("POST", "recurringPaymentMethods", this::recurringPaymentMethods);
        route("POST", "readMeters", c -> entriesOf(c.p, "readMeters", requestedAccounts(c)));
        route("GET", "netMeters", c -> entriesOf(c.p, "netMeters", accountsOf(c.user())));
        route("GET", "bidgelyEligible", c -> entriesOf(c.p, "bidgelyEligible", accountsOf(c.user())));
        route("GET", "notifications", c -> entriesOf(c.p, "notifications", accountsOf(c.user())));
        route("GET", "alerts", c -> entriesOf(c.p, "alerts", accountsOf(c.user())));
        route("POST", "wifi/memberLogin", this::wifiMemberLogin);
        route("GET", "wifi/subscribers", this::wifiSubscribers);
        // connected-home Wi-Fi: non-member token refresh, pausing devices, bedtime schedules
        route("POST", "wifi/nonMemberRefresh", this::wifiNonMemberRefresh);
        route("GET", "wifi/devices", c -> { wifiUser(c); return arr(obj(c.p.data, "wifi"), "devices"); });
        route("POST", "wifi/devices/pause", this::wifiPause);
        route("POST", "wifi/bedtimes", this::wifiBedtime);
        route("GET", "wifi/poll", this::wifiPoll);
        route("GET", "wifi/bedtimes", c -> { wifiUser(c); return arr(obj(c.p.data, "wifi"), "bedtimes"); });
        // account recovery, registration and the password change while signed out
        route("GET", "securityFields", c -> arr(c.p.data, "securityFields"));
        route("POST", "recovery/password", this::recoverPassword);
        route("POST", "recovery/email", this::recoverEmail);
        route("POST", "password/change", this::changePassword);
        route("POST", "registration", this::register);
        // document vault and meter reading
        route("GET", "docVault/company", c -> documents(c, null));
        route("GET", "docVault/account", c -> documents(c, ownedAccount(c, c.query("custNbr"), c.query("acctNbr"))));
        route("GET", "docVault/document", this::document);
        route("POST", "readMeters/reading", this::meterReading);
        // service locations, trouble tickets and issue tracking
        route("GET", "paymentExtensions", c -> entriesOf(c.p, "paymentExtensions", accountsOf(c.user())));
        route("GET", "usage", this::usage);
        route("POST", "troubleTickets", c -> storeTicket(c, "troubleTickets", "acctNbr"));
        route("POST", "tmsTickets", c -> storeTicket(c, "tmsTickets", "account"));
        route("GET", "tmsTickets", this::tmsTickets);
        // bills and payments
        route("POST", "paymentMethods", c -> entriesOf(c.p, "paymentMethods", requestedAccounts(c)));
        route("POST", "recurringPaymentMethods/update", this::updateRecurringMethod);
        route("POST", "scheduledPayments", this::scheduledPayments);
        route("POST", "scheduledPayments/cancel", this::cancelScheduledPayment);
        route("POST", "scheduledPayments/add", this::addScheduledPayments);
        route("GET", "miscCustomers", c -> ownedBy(c, "miscCustomers"));
        route("POST", "payments", this::payments);
        route("POST", "prepaidHistory", c -> entriesOf(c.p, "prepaidHistory", requestedAccounts(c)));
        // settings: printed bills, registered accounts, two-factor contacts
        route("POST", "paperless/account", this::paperlessAccount);
        route("POST", "paperless/all", this::paperlessAll);
        route("POST", "accounts/unsubscribe", this::unsubscribe);
        route("POST", "accounts/unsubscribeAll", c -> unsubscribeWhere(c.user(), c.p, str(c.object(), "systemOfRecord")));
        route("POST", "twoFactor/contacts", c -> addTwoFactorContact(c.user(), c.object()));
        route("POST", "twoFactor/totp", this::newTotpKey);
        route("POST", "twoFactor/totp/verify", this::verifyTotp);
        // contact us, outages and service requests
        route("POST", "serviceRequests", c -> entriesOf(c.p, "serviceRequests", accountsIn(c, c.object().getAsJsonArray("accounts"))));
        route("POST", "outages", c -> outages(c, null));
        route("POST", "outages/current", c -> outages(c, true));
        route("GET", "outages/comments", this::dispatchComments);
        route("POST", "outages/report", this::reportOutage);
        route("POST", "outages/callBackNumber", c -> { c.user().addProperty("callBackNumber", str(c.object(), "callBackNumber")); return json("stored", true); });
        route("GET", "contactOptions", c -> { c.user(); return arr(c.p.data, "contactOptions"); });
        route("POST", "serviceOrders/verify", this::verifyServiceOrders);
        route("POST", "serviceOrders", this::placeServiceOrder);
        route("GET", "terms", this::terms);
        route("POST", "registeredContacts", this::registeredContacts);
        route("POST", "contacts", this::addContact);
        route("POST", "contacts/images", c -> json("location", "images/" + store(c, "images", c.object()) + "-" + str(c.object(), "name")));
        // home: contact-us options of the member's accounts; push tokens
        route("POST", "contactUsOptions", this::contactUsOptions);
        route("POST", "pushToken", c -> { c.user().addProperty("pushToken", str(c.object(), "token")); return json("registered", true); });
        // usage: energy-insight widgets
        route("GET", "insightWidget", this::insightWidget);
        // usage alerts: notification contacts and power-usage subscriptions
        route("GET", "messenger", c -> messenger(c.p, c.user()));
        route("POST", "messenger/powerUsage", this::savePowerUsage);
        route("POST", "messenger/subscriptions", this::addSubscriptions);
        route("POST", "messenger/subscriptions/delete", this::deleteSubscription);
        // auto-pay copy and cancel, payment extensions, round-up
        route("POST", "recurringPaymentMethods/copy", this::copyAutoPay);
        route("GET", "roundUps", this::roundUps);
        route("GET", "roundUps/eligible", this::roundUpEligible);
        route("GET", "paymentExtensions/eligible", this::extensionEligible);
        route("POST", "paymentExtensions/create", this::createExtension);
        // usage: meters of a service location
        route("GET", "usage/meters", this::usageMeters);
        // settings: hint answers, password and e-mail changes, notification contacts, meter descriptions, billing addresses
        route("GET", "hintAnswers", c -> obj(c.user(), "hintAnswers"));
        route("POST", "hintAnswers", this::saveHintAnswers);
        route("POST", "password/update", this::updatePassword);
        route("POST", "email/change", this::changeEmail);
        route("POST", "messenger/contacts", c -> changeMessengerContact(c, true));
        route("POST", "messenger/contacts/delete", c -> changeMessengerContact(c, false));
        route("GET", "meterDescriptions", c -> entriesOf(c.p, "meterDescriptions", accountsOf(c.user())));
        route("POST", "meterDescriptions", this::saveMeterDescriptions);
        route("POST", "accounts/billingAddress", this::saveBillingAddress);
    }

    private void route(String method, String path, Handler handler) { routes.put(method + " " + path, handler); }

    // ---- handlers ----

    private JsonElement providerList(Call c) {
        String host = c.ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "localhost:" + server.getAddress().getPort();
        JsonArray out = new JsonArray();
        for (Provider p : providers.values())
            out.add(json("id", p.id, "name", str(p.data, "name"), "domain", "http://" + host + "/p/" + p.id + "/"));
        return out;
    }

    private JsonElement login(Call c) {
        JsonObject req = c.object();
        JsonObject u = findUser(c.p, str(req, "username"));
        String code = u == null ? null : str(u, "twoFactorCode");
        String given = str(req, "twoFactorCode");
        String status;
        String token = null;
        if (u == null) status = "NO_ACCESS";
        else if (bool(u, "disabled")) status = "DISABLED";
        else if (!Objects.equals(str(u, "password"), str(req, "password"))) status = "INVALID_PASSWORD";
        else if (code != null && (given == null || given.isBlank())) status = "TWO_FACTOR_REQUIRED";
        else if (code != null && !code.equals(given.trim())) status = "TWO_FACTOR_INVALID";
        else {
            status = bool(u, "mustChangePassword") ? "CHANGE_PASSWORD" : "SUCCESS";
            token = UUID.randomUUID().toString();
            c.p.sessions.put(token, str(u, "username"));
            // a user who must change the password gets the token as a password reset too (see changePassword)
            if (status.equals("CHANGE_PASSWORD")) passwordResets.put(c.p.id + "/" + token, str(u, "username"));
        }
        // a missing code is answered like a wrong one, with the message that asks for it
        return json("status", status.startsWith("TWO_FACTOR") ? "TWO_FACTOR_INVALID" : status, "message", MESSAGES.get(status), "token", token,
                "userDetails", token == null ? null : userDetails(u));
    }

    private JsonElement oauthLogin(Call c) {
        JsonObject req = c.object();
        JsonObject u = findUser(c.p, str(req, "username"));
        if (u == null || bool(u, "disabled") || !Objects.equals(str(u, "password"), str(req, "password")))
            throw new HttpError(401, "invalid credentials");
        return newOAuthToken(c.p, str(u, "username"));
    }

    private JsonElement oauthRefresh(Call c) {
        String token = str(c.object(), "token");
        OAuthToken old = validOAuth(c.p, token);
        if (old == null) throw new HttpError(401, "unknown or expired token");
        c.p.oauthTokens.remove(token);
        return newOAuthToken(c.p, old.username());
    }

    private JsonElement accounts(Call c) {
        JsonObject u = c.user();
        String email = c.query("email");
        if (email == null || !email.equalsIgnoreCase(str(u, "username")))
            throw new HttpError(403, "accounts of another user");
        Set<Long> mine = accountsOf(u);
        JsonArray out = new JsonArray();
        for (JsonElement a : arr(c.p.data, "accounts")) {
            JsonObject id = obj(obj(a.getAsJsonObject(), "summary"), "id");
            if (id.has("acctNbr") && mine.contains(id.get("acctNbr").getAsLong())) out.add(withMeters(c.p, a.getAsJsonObject()));
        }
        return out;
    }

    private JsonElement recurringPaymentMethods(Call c) {
        JsonObject out = new JsonObject();
        for (long acct : requestedAccounts(c))
            out.add(String.valueOf(acct), entriesOf(c.p, "recurringPaymentMethods", Set.of(acct)));
        return out;
    }

    private JsonElement wifiMemberLogin(Call c) {
        OAuthToken t = validOAuth(c.p, str(c.object(), "authorizationToken"));
        if (t == null) throw new HttpError(401, "unknown or expired authorization token");
        String access = UUID.randomUUID().toString();
        c.p.wifiTokens.put(access, t.username());
        return json("accessToken", access);
    }

    private JsonElement wifiSubscribers(Call c) {
        String token = c.bearer();
        if (token == null || !c.p.wifiTokens.containsKey(token)) throw new HttpError(401, "not signed in to Wi-Fi");
        return arr(obj(c.p.data, "wifi"), "subscribers");
    }

    // ---- helpers ----

    private static JsonObject findUser(Provider p, String username) {
        if (username == null) return null;
        for (JsonElement e : arr(p.data, "users"))
            if (username.trim().equalsIgnoreCase(str(e.getAsJsonObject(), "username"))) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject userDetails(JsonObject u) {
        return json("username", str(u, "username"), "firstName", str(u, "firstName"), "lastName", str(u, "lastName"),
                "email", u.has("email") ? str(u, "email") : str(u, "username"), "authSource", str(u, "authSource"));
    }

    private static Set<Long> accountsOf(JsonObject user) {
        Set<Long> out = new LinkedHashSet<>();
        for (JsonElement e : arr(user, "accounts")) out.add(e.getAsLong());
        return out;
    }

    /** The account numbers in the JSON array body that belong to the session's user, in request order. */
    private static Set<Long> requestedAccounts(Call c) {
        Set<Long> mine = accountsOf(c.user());
        Set<Long> out = new LinkedHashSet<>();
        for (JsonElement e : c.array()) if (mine.contains(e.getAsLong())) out.add(e.getAsLong());
        return out;
    }

    /** Entries of the provider's list {@code key} whose acctNbr is in {@code accts}. */
    private static JsonArray entriesOf(Provider p, String key, Set<Long> accts) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(p.data, key)) {
            JsonElement n = e.getAsJsonObject().get("acctNbr");
            if (n != null && !n.isJsonNull() && accts.contains(n.getAsLong())) out.add(e);
        }
        return out;
    }

    private static JsonObject newOAuthToken(Provider p, String username) {
        String token = UUID.randomUUID().toString();
        long expiration = System.currentTimeMillis() / 1000 + 3600;
        p.oauthTokens.put(token, new OAuthToken(username, expiration));
        return json("authorizationToken", token, "expiration", expiration);
    }

    private static OAuthToken validOAuth(Provider p, String token) {
        OAuthToken t = token == null ? null : p.oauthTokens.get(token);
        if (t == null) return null;
        if (t.expiration() <= System.currentTimeMillis() / 1000) { p.oauthTokens.remove(token); return null; }
        return t;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean bool(JsonObject o, String key) { return "true".equals(str(o, key)); }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A JSON object from key, value pairs (values: String, Number, Boolean, JsonElement or null). */
    static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        return o;
    }

    // ---- document vault and meter reading ----

    /** The account number when the signed-in user holds that account under that customer number, else 403. */
    private static long ownedAccount(Call c, String custNbr, String acctNbr) {
        Set<Long> mine = accountsOf(c.user());
        for (JsonElement a : arr(c.p.data, "accounts")) {
            JsonObject id = obj(obj(a.getAsJsonObject(), "summary"), "id");
            if (Objects.equals(str(id, "acctNbr"), acctNbr) && Objects.equals(str(id, "custNbr"), custNbr)
                    && mine.contains(id.get("acctNbr").getAsLong())) return id.get("acctNbr").getAsLong();
        }
        throw new HttpError(403, "not your account");
    }

    /** The account's documents, or the co-op's own when acct is null, without their content. */
    private static JsonArray documents(Call c, Long acct) {
        c.user();
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(c.p.data, "documents")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            JsonElement n = d.remove("acctNbr");
            d.remove("content");
            if (acct == null ? n == null : n != null && n.getAsLong() == acct) out.add(d);
        }
        return out;
    }

    private JsonElement document(Call c) {
        Set<Long> mine = accountsOf(c.user());
        for (JsonElement e : arr(c.p.data, "documents")) {
            JsonObject d = e.getAsJsonObject();
            if (!Objects.equals(str(d, "id"), c.query("id"))) continue;
            if (d.has("acctNbr") && !mine.contains(d.get("acctNbr").getAsLong())) throw new HttpError(403, "not your document");
            return json("content", str(d, "content"));
        }
        throw new HttpError(404, "no such document");
    }

    /** Stores a reading as the meter's present one: not below its last reading, and replacing one only where the co-op allows. */
    private JsonElement meterReading(Call c) {
        JsonObject req = c.object();
        long acct = req.get("acctNbr").getAsLong();
        long reading = req.get("reading").getAsLong();
        if (!accountsOf(c.user()).contains(acct)) throw new HttpError(403, "not your account");
        for (JsonElement e : entriesOf(c.p, "readMeters", Set.of(acct))) {
            JsonObject m = e.getAsJsonObject();
            if (!Objects.equals(str(m, "meterNbr"), str(req, "meterNbr"))) continue;
            long last = m.get("lastReading").getAsLong();
            if (reading < last) throw new HttpError(400, "The reading cannot be lower than the last reading (" + last + ").");
            if (str(m, "presentReading") != null && !bool(obj(obj(c.p.data, "configuration"), "settings"), "enterMeterReadingsUpdatePresentAllowed"))
                throw new HttpError(409, "A reading was already entered for this meter this period.");
            m.addProperty("presentReading", reading);
            return m;
        }
        throw new HttpError(404, "no such meter");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String out; // serialised while holding the lock, so no one changes the data meanwhile
        try (ex) {
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (this) {
                    Provider p = null;
                    String key = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
                    if (key.startsWith("/p/")) {
                        String rest = key.substring(3);
                        int slash = rest.indexOf('/');
                        String id = slash < 0 ? rest : rest.substring(0, slash);
                        p = providers.get(id);
                        if (p == null) throw new HttpError(404, "unknown provider: " + id);
                        key = slash < 0 ? "" : rest.substring(slash + 1);
                    }
                    Handler h = routes.get(method + " " + key);
                    if (h == null) throw new HttpError(404, "no route for " + method + " " + path);
                    out = GSON.toJson(Objects.requireNonNullElse(h.handle(new Call(ex, p, body)), JsonNull.INSTANCE));
                }
            } catch (HttpError e) {
                status = e.status;
                out = GSON.toJson(json("error", e.getMessage()));
            } catch (RuntimeException e) { // malformed JSON or a value of the wrong type
                status = 400;
                out = GSON.toJson(json("error", "bad request: " + e));
            }
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
        } catch (IOException e) {
            status = -1;
        } finally {
            System.out.println(method + " " + path + " " + status);
        }
    }

    public int start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    // ---- connected-home Wi-Fi: device changes are applied after WIFI_POLLS_PENDING polls ----

    static final int WIFI_POLLS_PENDING = 2;
    record WifiChange(Runnable apply, JsonObject answer, int[] pollsLeft) { }
    private final Map<String, WifiChange> wifiChanges = new HashMap<>(); // request id -> change

    private static String wifiUser(Call c) {
        String user = c.bearer() == null ? null : c.p.wifiTokens.get(c.bearer());
        if (user == null) throw new HttpError(401, "not signed in to Wi-Fi");
        return user;
    }

    private JsonElement wifiNonMemberRefresh(Call c) {
        JsonObject tokens = obj(c.p.data, "wifi").getAsJsonObject("refreshTokens"); // refresh token -> user
        String old = str(c.object(), "refreshToken");
        if (tokens == null || old == null || !tokens.has(old)) throw new HttpError(401, "unknown refresh token");
        String user = tokens.remove(old).getAsString(), access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.addProperty(refresh, user);
        c.p.wifiTokens.put(access, user);
        return json("accessToken", access, "refreshToken", refresh);
    }

    private JsonObject wifiDevice(Call c, String cpeId, String mac) {
        for (JsonElement e : arr(obj(c.p.data, "wifi"), "devices"))
            if (Objects.equals(cpeId, str(e.getAsJsonObject(), "cpeId")) && Objects.equals(mac, str(e.getAsJsonObject(), "macAddr")))
                return e.getAsJsonObject();
        throw new HttpError(404, "no device " + mac + " on " + cpeId);
    }

    private JsonElement wifiChange(Runnable apply, JsonObject answer) {
        String id = UUID.randomUUID().toString();
        wifiChanges.put(id, new WifiChange(apply, answer, new int[] {WIFI_POLLS_PENDING}));
        return json("requestId", id);
    }

    private JsonElement wifiPause(Call c) {
        wifiUser(c);
        JsonObject req = c.object();
        JsonObject device = wifiDevice(c, str(req, "cpeId"), str(req, "macAddr"));
        boolean pause = bool(req, "pause");
        return wifiChange(() -> device.addProperty("paused", pause),
                json("cpeId", str(req, "cpeId"), "macAddr", str(req, "macAddr"), "paused", pause));
    }

    private JsonElement wifiBedtime(Call c) {
        wifiUser(c);
        JsonObject req = c.object(), bedtime = obj(req, "bedtime");
        String cpeId = str(req, "cpeId");
        wifiDevice(c, cpeId, str(bedtime, "macAddr"));
        bedtime.addProperty("cpeId", cpeId);
        bedtime.remove("id"); // the app's own row id
        JsonArray schedules = obj(c.p.data, "wifi").getAsJsonArray("bedtimes");
        return wifiChange(() -> {
            for (int i = schedules.size() - 1; i >= 0; i--)
                if (Objects.equals(str(schedules.get(i).getAsJsonObject(), "macAddr"), str(bedtime, "macAddr"))
                        && Objects.equals(str(schedules.get(i).getAsJsonObject(), "cpeId"), cpeId)) schedules.remove(i);
            schedules.add(bedtime);
        }, bedtime);
    }

    private JsonElement wifiPoll(Call c) {
        wifiUser(c);
        WifiChange change = wifiChanges.get(c.query("requestId"));
        if (change == null) throw new HttpError(404, "unknown request");
        if (change.pollsLeft()[0]-- > 0) return json("status", "PENDING");
        wifiChanges.remove(c.query("requestId"));
        change.apply().run();
        JsonObject out = change.answer().deepCopy();
        out.addProperty("status", "COMPLETE");
        return out;
    }

    // ---- service locations, trouble tickets and issue tracking ----

    /** The usage readings of one of the user's service locations. */
    private JsonElement usage(Call c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : entriesOf(c.p, "usage", accountsOf(c.user())))
            if (String.valueOf(c.query("serviceLocation")).equals(str(e.getAsJsonObject(), "serviceLocation"))) out.add(e);
        return out;
    }

    /** Stores a ticket for one of the user's accounts under the next ticket number, and answers that number. */
    private JsonElement storeTicket(Call c, String list, String accountKey) {
        JsonObject ticket = c.object();
        String acct = str(ticket, accountKey);
        if (acct == null || !accountsOf(c.user()).contains(Long.parseLong(acct))) throw new HttpError(403, "not your account");
        long number = 5000 + arr(c.p.data, "troubleTickets").size() + arr(c.p.data, "tmsTickets").size() + 1;
        ticket.addProperty("ticketNumber", number);
        if (list.equals("tmsTickets")) {
            ticket.addProperty("status", "Pending");
            ticket.addProperty("reportDate", java.time.LocalDate.now().toString());
            for (JsonElement a : arr(c.p.data, "accounts"))
                for (JsonElement l : arr(obj(a.getAsJsonObject(), "detail"), "servLocs"))
                    if (Objects.equals(str(l.getAsJsonObject(), "id"), str(ticket, "serviceLocation")))
                        ticket.addProperty("serviceAddress", str(obj(l.getAsJsonObject(), "address"), "streetAddress"));
        }
        if (!c.p.data.has(list)) c.p.data.add(list, new JsonArray());
        c.p.data.getAsJsonArray(list).add(ticket);
        return json("ticketNumber", number);
    }

    /** The user's TMS tickets: resolved ones are past, all others pending. */
    private JsonElement tmsTickets(Call c) {
        Set<Long> mine = accountsOf(c.user());
        JsonArray pend = new JsonArray(), past = new JsonArray();
        for (JsonElement e : arr(c.p.data, "tmsTickets")) {
            String acct = str(e.getAsJsonObject(), "account");
            if (acct != null && mine.contains(Long.parseLong(acct)))
                ("Resolved".equals(str(e.getAsJsonObject(), "status")) ? past : pend).add(e);
        }
        return json("pendList", pend, "pastList", past);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StandInServer <port> <data.json>");
            System.exit(2);
        }
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(args[1]))).getAsJsonObject();
        int port = new StandInServer(data).start(Integer.parseInt(args[0]));
        System.out.println("stand-in server listening on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    // ---- account recovery, registration and the password change while signed out ----

    private final Map<String, String> passwordResets = new HashMap<>(); // provider id + "/" + reset token -> username

    /** The account with the request's number and, when the co-op's securityFields list "name", its name; else 404. */
    private static JsonObject identifiedAccount(Provider p, JsonObject req) {
        boolean nameAsked = arr(p.data, "securityFields").contains(new JsonPrimitive("name"));
        for (JsonElement e : arr(p.data, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (String.valueOf(acctNbr(a)).equals(str(req, "accountNumber"))
                    && (!nameAsked || String.valueOf(str(req, "name")).trim().equalsIgnoreCase(str(obj(a, "detail"), "custName"))))
                return a;
        }
        throw new HttpError(404, "No account matches these details.");
    }

    private static long acctNbr(JsonObject account) { return obj(obj(account, "summary"), "id").get("acctNbr").getAsLong(); }

    /** What the password lacks under the co-op's rules (passwordMinLength characters, a letter and a digit), or null. */
    private static String passwordRuleBroken(Provider p, String password) {
        JsonElement min = obj(obj(p.data, "coopDetail"), "registrationParameters").get("passwordMinLength");
        int length = min == null ? 8 : min.getAsInt();
        boolean ok = password != null && password.length() >= length && password.matches(".*[A-Za-z].*") && password.matches(".*\\d.*");
        return ok ? null : "A password needs at least " + length + " characters, with a letter and a digit.";
    }

    private JsonElement recoverPassword(Call c) {
        JsonObject req = c.object();
        long acct = acctNbr(identifiedAccount(c.p, req));
        JsonObject u = findUser(c.p, str(req, "email"));
        if (u == null || !accountsOf(u).contains(acct)) throw new HttpError(404, "No registered user matches these details.");
        String token = UUID.randomUUID().toString();
        passwordResets.put(c.p.id + "/" + token, str(u, "username"));
        return json("resetToken", token);
    }

    private JsonElement recoverEmail(Call c) {
        long acct = acctNbr(identifiedAccount(c.p, c.object()));
        JsonArray emails = new JsonArray();
        for (JsonElement e : arr(c.p.data, "users"))
            if (accountsOf(e.getAsJsonObject()).contains(acct)) emails.add(str(e.getAsJsonObject(), "username"));
        if (emails.isEmpty()) throw new HttpError(404, "No one has registered this account yet.");
        return json("emails", emails);
    }

    /** Result code 0 with a new session, 403 for an unknown reset, 401 when the two-factor code is missing or wrong, 48 for a weak password. */
    private JsonElement changePassword(Call c) {
        JsonObject req = c.object();
        String key = c.p.id + "/" + str(req, "resetToken");
        JsonObject u = findUser(c.p, passwordResets.get(key));
        if (u == null || !str(u, "username").equalsIgnoreCase(str(req, "email")))
            return json("resultCode", 403, "message", "This password reset is not valid.");
        String code = str(u, "twoFactorCode");
        String given = str(req, "twoFactorCode");
        if (code != null && (given == null || !code.equals(given.trim())))
            return json("resultCode", 401, "requiresTwoFactor", true,
                    "message", MESSAGES.get(given == null || given.isBlank() ? "TWO_FACTOR_REQUIRED" : "TWO_FACTOR_INVALID"));
        String broken = passwordRuleBroken(c.p, str(req, "password"));
        if (broken != null) return json("resultCode", 48, "message", broken);
        u.addProperty("password", str(req, "password"));
        u.addProperty("mustChangePassword", false);
        passwordResets.remove(key);
        String token = UUID.randomUUID().toString();
        c.p.sessions.put(token, str(u, "username"));
        return json("resultCode", 0, "token", token, "userDetails", userDetails(u));
    }

    /** Adds the account to the signed-in user, or creates a user for it (with the co-op's "registration" defaults). */
    private JsonElement register(Call c) {
        JsonObject req = c.object();
        JsonObject account = identifiedAccount(c.p, req);
        if (c.bearer() != null) {
            JsonObject u = c.user();
            if (accountsOf(u).contains(acctNbr(account))) throw new HttpError(409, "This account is already registered to you.");
            u.getAsJsonArray("accounts").add(acctNbr(account));
            return json("status", "SUCCESS", "message", "Account registered.");
        }
        String email = str(req, "email");
        if (email == null || !email.contains("@")) throw new HttpError(400, "Enter a valid e-mail address.");
        if (findUser(c.p, email) != null) throw new HttpError(409, "This e-mail is already registered.");
        String broken = passwordRuleBroken(c.p, str(req, "password"));
        if (broken != null) throw new HttpError(400, broken);
        JsonObject defaults = obj(c.p.data, "registration");
        String code = str(defaults, "twoFactorCode");
        JsonArray accounts = new JsonArray();
        accounts.add(acctNbr(account));
        c.p.data.getAsJsonArray("users").add(json("username", email.trim().toLowerCase(Locale.ROOT), "password", str(req, "password"),
                "firstName", str(obj(account, "detail"), "firstName"), "lastName", str(obj(account, "detail"), "lastName"),
                "twoFactorCode", code, "disabled", false, "mustChangePassword", false,
                "permissions", arr(defaults, "permissions"), "accounts", accounts));
        return code == null ? json("status", "SUCCESS", "message", "Account registered.")
                : json("status", "TWO_FACTOR_REQUIRED", "message", MESSAGES.get("TWO_FACTOR_REQUIRED"));
    }

    // ---- bills and payments ----

    private long nextId = 1000;

    /** The provider's stored list {@code key}, created when missing. */
    static JsonArray list(JsonObject o, String key) {
        if (!(o.get(key) instanceof JsonArray)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private Set<Long> customersOf(Call c) {
        Set<Long> accts = accountsOf(c.user()), out = new HashSet<>();
        for (JsonElement a : arr(c.p.data, "accounts")) {
            JsonObject id = obj(obj(a.getAsJsonObject(), "summary"), "id");
            if (accts.contains(id.get("acctNbr").getAsLong())) out.add(id.get("custNbr").getAsLong());
        }
        return out;
    }

    /** Makes the method its account's recurring one, in place of the earlier one for the same services. */
    private JsonElement updateRecurringMethod(Call c) {
        JsonObject m = c.object();
        long acct = Long.parseLong(str(m, "accountNbr"));
        if (!accountsOf(c.user()).contains(acct)) throw new HttpError(403, "not your account");
        m.addProperty("acctNbr", acct);
        m.addProperty("custNbr", Long.parseLong(str(m, "customerNbr")));
        if (str(m, "gatewayRecordId") == null) m.addProperty("gatewayRecordId", "GW-" + nextId++);
        JsonArray methods = list(c.p.data, "recurringPaymentMethods");
        for (Iterator<JsonElement> it = methods.iterator(); it.hasNext(); ) {
            JsonObject old = it.next().getAsJsonObject();
            if (old.get("acctNbr").getAsLong() == acct && Objects.equals(str(old, "typeServiceGrp"), str(m, "typeServiceGrp"))) it.remove();
        }
        methods.add(m);
        return new JsonPrimitive(true);
    }

    private JsonElement scheduledPayments(Call c) {
        Set<Long> custs = customersOf(c), asked = new HashSet<>();
        for (JsonElement e : c.array()) asked.add(e.getAsJsonObject().get("custNbr").getAsLong());
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(c.p.data, "scheduledPayments")) {
            long cust = e.getAsJsonObject().get("custNbr").getAsLong();
            if (custs.contains(cust) && asked.contains(cust)) out.add(e);
        }
        return out;
    }

    /** Removes the payment's whole group (or the payment alone when it has none); false when nothing matched. */
    private JsonElement cancelScheduledPayment(Call c) {
        JsonObject req = c.object();
        String key = req.has("groupId") && !req.get("groupId").isJsonNull() ? "groupId" : "id";
        Set<Long> custs = customersOf(c);
        boolean removed = false;
        for (Iterator<JsonElement> it = list(c.p.data, "scheduledPayments").iterator(); it.hasNext(); ) {
            JsonObject sp = it.next().getAsJsonObject();
            if (custs.contains(sp.get("custNbr").getAsLong()) && Objects.equals(str(sp, key), str(req, key))) {
                it.remove();
                removed = true;
            }
        }
        return new JsonPrimitive(removed);
    }

    private JsonElement addScheduledPayments(Call c) {
        JsonArray payments = arr(c.object(), "payments");
        Set<Long> accts = accountsOf(c.user());
        for (JsonElement e : payments) {
            JsonObject sp = e.getAsJsonObject();
            if (!accts.contains(sp.get("acctNbr").getAsLong())) throw new HttpError(403, "not your account");
            if (sp.get("paymentDate").getAsLong() <= System.currentTimeMillis()) throw new HttpError(400, "a scheduled payment needs a future date");
        }
        long group = nextId++;
        for (JsonElement e : payments) {
            JsonObject sp = e.getAsJsonObject().deepCopy();
            sp.addProperty("id", nextId++);
            sp.addProperty("groupId", group);
            list(c.p.data, "scheduledPayments").add(sp);
        }
        return new JsonPrimitive(true);
    }

    /** Entries of the provider's list {@code key} whose "username" is the session's user. */
    private static JsonArray ownedBy(Call c, String key) {
        String user = str(c.user(), "username");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(c.p.data, key)) if (user.equalsIgnoreCase(str(e.getAsJsonObject(), "username"))) out.add(e);
        return out;
    }

    private JsonObject summaryOf(Provider p, long acct) {
        for (JsonElement a : arr(p.data, "accounts")) {
            JsonObject summary = obj(a.getAsJsonObject(), "summary");
            if (obj(summary, "id").get("acctNbr").getAsLong() == acct) return summary;
        }
        throw new HttpError(404, "no account " + acct);
    }

    /**
     * Applies each amount to its account (balance and amount due) or invoice, reconnects the accounts named
     * whose reconnect fee is paid, stores the method for the accounts paid when asked to, and records the payment.
     */
    private JsonElement payments(Call c) {
        JsonObject req = c.object();
        Set<Long> mine = accountsOf(c.user());
        JsonArray items = arr(req, "payments");
        Map<JsonObject, JsonObject> targets = new LinkedHashMap<>(); // item -> account summary or invoice
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("amount").getAsBigDecimal().signum() <= 0) throw new HttpError(400, "A payment amount must be more than zero.");
            if (item.has("acctNbr") && !item.get("acctNbr").isJsonNull()) {
                long acct = item.get("acctNbr").getAsLong();
                if (!mine.contains(acct)) throw new HttpError(403, "not your account");
                targets.put(item, summaryOf(c.p, acct));
            } else {
                JsonObject invoice = null;
                for (JsonElement cust : ownedBy(c, "miscCustomers"))
                    if (Objects.equals(str(cust.getAsJsonObject(), "id"), str(item, "customerId")))
                        for (JsonElement inv : arr(cust.getAsJsonObject(), "invoices"))
                            if (Objects.equals(str(inv.getAsJsonObject(), "invoiceNbr"), str(item, "invoiceNbr"))) invoice = inv.getAsJsonObject();
                if (invoice == null) throw new HttpError(404, "no such invoice");
                targets.put(item, invoice);
            }
        }
        if (targets.isEmpty()) throw new HttpError(400, "nothing to pay");
        List<JsonObject> reconnected = new ArrayList<>();
        for (JsonElement e : arr(req, "reconnects")) {
            JsonObject r = e.getAsJsonObject();
            if (!mine.contains(r.get("acctNbr").getAsLong())) throw new HttpError(403, "not your account");
            JsonObject summary = summaryOf(c.p, r.get("acctNbr").getAsLong());
            java.math.BigDecimal fee = summary.has("reconnectFee") ? summary.get("reconnectFee").getAsBigDecimal() : java.math.BigDecimal.ZERO;
            if (!r.has("fee") || r.get("fee").getAsBigDecimal().compareTo(fee) < 0) throw new HttpError(400, "The reconnect fee must be paid.");
            reconnected.add(summary);
        }
        for (Map.Entry<JsonObject, JsonObject> t : targets.entrySet()) {
            java.math.BigDecimal amount = t.getKey().get("amount").getAsBigDecimal();
            JsonObject target = t.getValue();
            if (target.has("balanceDue")) {
                target.addProperty("balanceDue", target.get("balanceDue").getAsBigDecimal().subtract(amount).max(java.math.BigDecimal.ZERO));
                continue;
            }
            target.addProperty("accountBalance", target.get("accountBalance").getAsBigDecimal().subtract(amount));
            target.addProperty("totalAmtDue", target.get("totalAmtDue").getAsBigDecimal().subtract(amount).max(java.math.BigDecimal.ZERO));
            if (bool(req, "storeAcctInfo")) storeMethod(c.p, obj(req, "paymentMethod"), target);
        }
        for (JsonObject summary : reconnected) summary.addProperty("dnp", false);
        String confirmation = "P" + nextId++;
        list(c.p.data, "paymentsMade").add(json("confirmationNumber", confirmation, "username", str(c.user(), "username"), "payments", items,
                "reconnects", arr(req, "reconnects")));
        return json("confirmationNumber", confirmation);
    }

    /**
     * Keeps the method for the account with its own record id, unless one with the same masked number is kept
     * already. Of a new method's full number only the masked one is kept.
     */
    private void storeMethod(Provider p, JsonObject method, JsonObject summary) {
        String actual = str(obj(method, "account"), "actualNbr");
        if (actual != null) {
            obj(method, "account").addProperty("maskedNbr", actual.replaceAll(".(?=.{4})", "*"));
            obj(method, "account").remove("actualNbr");
        }
        long acct = obj(summary, "id").get("acctNbr").getAsLong();
        String masked = str(obj(method, "account"), "maskedNbr");
        for (JsonElement e : entriesOf(p, "paymentMethods", Set.of(acct)))
            if (Objects.equals(masked, str(obj(e.getAsJsonObject(), "account"), "maskedNbr"))) return;
        JsonObject stored = method.deepCopy();
        stored.addProperty("acctNbr", acct);
        stored.addProperty("custNbr", obj(summary, "id").get("custNbr").getAsLong());
        stored.addProperty("gatewayRecordId", "GW-" + nextId++);
        list(p.data, "paymentMethods").add(stored);
    }

    // ---- settings: printed bills, registered accounts, two-factor contacts ----

    /** The summary of each of the provider's account entries whose number is in accts. */
    private static List<JsonObject> summaries(Provider p, Set<Long> accts) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement a : arr(p.data, "accounts")) {
            JsonObject summary = obj(a.getAsJsonObject(), "summary");
            if (accts.contains(obj(summary, "id").get("acctNbr").getAsLong())) out.add(summary);
        }
        return out;
    }

    private static String systemOf(JsonObject summary) { return str(obj(obj(summary, "id"), "systemID"), "systemOfRecord"); }

    private JsonElement paperlessAccount(Call c) {
        JsonObject req = c.object();
        long acct = req.get("acctNbr").getAsLong();
        if (!accountsOf(c.user()).contains(acct)) throw new HttpError(403, "not your account");
        for (JsonObject summary : summaries(c.p, Set.of(acct))) {
            if (!Objects.equals(systemOf(summary), str(req, "systemOfRecord"))) throw new HttpError(400, "wrong system of record");
            summary.addProperty("printedBillOn", bool(req, "printedBillOn"));
        }
        return json("acctNbr", acct, "printedBillOn", bool(req, "printedBillOn"));
    }

    private JsonElement paperlessAll(Call c) {
        JsonObject u = c.user(), req = c.object();
        if (!str(u, "username").equalsIgnoreCase(str(req, "userName"))) throw new HttpError(403, "accounts of another user");
        for (JsonObject summary : summaries(c.p, accountsOf(u))) summary.addProperty("printedBillOn", bool(req, "printedBillOn"));
        return json("printedBillOn", bool(req, "printedBillOn"));
    }

    /** Takes the requested accounts off the user's login; answers with the numbers left. */
    private JsonElement unsubscribe(Call c) {
        Set<Long> gone = requestedAccounts(c);
        JsonArray left = new JsonArray();
        for (long acct : accountsOf(c.user())) if (!gone.contains(acct)) left.add(acct);
        c.user().add("accounts", left);
        return left;
    }

    /** Takes every account of the system of record off the user's login. */
    private static JsonElement unsubscribeWhere(JsonObject u, Provider p, String systemOfRecord) {
        JsonArray left = new JsonArray();
        for (long acct : accountsOf(u))
            if (summaries(p, Set.of(acct)).stream().noneMatch(s -> Objects.equals(systemOf(s), systemOfRecord))) left.add(acct);
        u.add("accounts", left);
        return left;
    }

    private static JsonElement addTwoFactorContact(JsonObject u, JsonObject contact) {
        String value = str(contact, "contact");
        if (value == null || value.isBlank() || str(contact, "method") == null) throw new HttpError(400, "A contact and its method are needed.");
        if (!u.has("twoFactorContacts")) u.add("twoFactorContacts", new JsonArray());
        u.getAsJsonArray("twoFactorContacts").add(json("contact", value, "method", str(contact, "method")));
        return u.get("twoFactorContacts");
    }

    private JsonElement newTotpKey(Call c) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(alphabet.charAt(ThreadLocalRandom.current().nextInt(32)));
        c.user().addProperty("pendingTotpKey", key.toString());
        return json("key", key.toString());
    }

    /** Adds the authenticator app when the code matches the pending key now, or one 30-second step either side. */
    private JsonElement verifyTotp(Call c) {
        JsonObject u = c.user(), req = c.object();
        String key = str(u, "pendingTotpKey");
        long now = System.currentTimeMillis();
        boolean ok = key != null && key.equals(str(req, "contact"))
                && Set.of(totp(key, now - 30000), totp(key, now), totp(key, now + 30000)).contains(str(req, "code"));
        if (!ok) throw new HttpError(400, "The verification code is not correct.");
        u.remove("pendingTotpKey");
        return addTwoFactorContact(u, req);
    }

    /** The 6-digit time-based code (RFC 6238, HMAC-SHA1, 30-second steps) of a base-32 key. */
    public static String totp(String base32Key, long timeMillis) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int buffer = 0, bits = 0;
            for (char ch : base32Key.toCharArray()) {
                buffer = (buffer << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(ch);
                bits += 5;
                if (bits >= 8) { bytes.write(buffer >> (bits - 8)); bits -= 8; }
            }
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(bytes.toByteArray(), "HmacSHA1"));
            byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(timeMillis / 30000).array());
            int o = h[h.length - 1] & 0xf;
            int code = ((h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff)) % 1000000;
            return String.format("%06d", code);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- contact us, outages and service requests ----

    /** The numbers in the array that are the session user's accounts. */
    private static Set<Long> accountsIn(Call c, JsonArray numbers) {
        Set<Long> mine = accountsOf(c.user()), out = new LinkedHashSet<>();
        for (JsonElement e : numbers) if (mine.contains(e.getAsLong())) out.add(e.getAsLong());
        return out;
    }

    /** The outages on the requested accounts: only the unrestored ones when current is true, else both lists. */
    private JsonElement outages(Call c, Boolean current) {
        JsonArray now = new JsonArray(), past = new JsonArray();
        for (JsonElement e : entriesOf(c.p, "outages", requestedAccounts(c)))
            ("Restored".equals(str(e.getAsJsonObject(), "status")) ? past : now).add(e);
        return current != null ? now : json("currentOutages", now, "pastOutages", past);
    }

    private JsonElement dispatchComments(Call c) {
        for (JsonElement e : entriesOf(c.p, "outages", accountsOf(c.user())))
            if (Objects.equals(c.query("outageId"), str(e.getAsJsonObject(), "outageId"))) return arr(e.getAsJsonObject(), "comments");
        throw new HttpError(404, "no such outage");
    }

    /** Stores a contact-tracking entry when every account it names is the user's; otherwise refuses it (added false). */
    private JsonElement addContact(Call c) {
        JsonObject contact = c.object();
        Set<Long> mine = accountsIn(c, arr(contact, "accounts"));
        if (mine.isEmpty() || mine.size() != arr(contact, "accounts").size()) return json("added", false);
        return json("added", true, "contactId", store(c, "contacts", contact));
    }

    /** Adds the entry to the provider's list and answers its number there (from 1). */
    private static int store(Call c, String list, JsonObject entry) {
        if (!c.p.data.has(list)) c.p.data.add(list, new JsonArray());
        c.p.data.getAsJsonArray(list).add(entry);
        return c.p.data.getAsJsonArray(list).size();
    }

    /** One of the user's accounts by number, or 403. */
    private static JsonObject myAccount(Call c, long acct) {
        if (accountsOf(c.user()).contains(acct))
            for (JsonElement a : arr(c.p.data, "accounts"))
                if (obj(obj(a.getAsJsonObject(), "summary"), "id").get("acctNbr").getAsLong() == acct) return a.getAsJsonObject();
        throw new HttpError(403, "not your account");
    }

    /** Stores a current outage at the location (its meters), unless the account is disconnected for non-payment. */
    private JsonElement reportOutage(Call c) {
        JsonObject report = c.object();
        long acct = report.get("acctNbr").getAsLong();
        JsonObject account = myAccount(c, acct);
        if (bool(obj(account, "summary"), "dnp")) return json("reported", false);
        JsonArray meters = new JsonArray();
        for (JsonElement l : arr(obj(account, "detail"), "servLocs"))
            if (Objects.equals(str(l.getAsJsonObject(), "id"), str(report, "serviceLocation")))
                for (String m : obj(l.getAsJsonObject(), "meterNumbersToExternalMeterBaseIds").keySet()) meters.add(m);
        String id = "OUT-" + (100 + arr(c.p.data, "outages").size());
        store(c, "outages", json("outageId", id, "acctNbr", acct, "account", String.valueOf(acct), "meterNumbers", meters,
                "status", "Active", "description", str(report, "comments"), "comments", new JsonArray()));
        return json("reported", true, "outageId", id);
    }

    /** Each verifier is valid when the location is on one of the user's accounts and the co-op offers the order type there. */
    private JsonElement verifyServiceOrders(Call c) {
        Set<Long> mine = accountsOf(c.user());
        JsonArray all = c.array();
        for (JsonElement e : all) {
            JsonObject v = e.getAsJsonObject();
            boolean valid = false;
            if (mine.contains(Long.parseLong(str(v, "account"))))
                for (JsonElement t : arr(c.p.data, "serviceOrderTypes")) {
                    JsonObject type = t.getAsJsonObject();
                    valid |= Objects.equals(str(type, "type"), str(v, "type")) && Objects.equals(str(type, "functionCode"), str(v, "functionCode"))
                            && arr(type, "services").contains(v.get("service"));
                }
            v.addProperty("valid", valid);
        }
        return all;
    }

    /** Opens a service request on one of the user's accounts and answers its number. */
    private JsonElement placeServiceOrder(Call c) {
        JsonObject order = c.object();
        long acct = order.get("acctNbr").getAsLong();
        myAccount(c, acct);
        long number = 100 + arr(c.p.data, "serviceRequests").size();
        store(c, "serviceRequests", json("acctNbr", acct, "soNbr", number, "soTypeDesc", str(order, "soTypeCd"), "soStatCd", "Open",
                "serviceLocation", order.get("serviceLocation"), "comments", str(order, "comments")));
        return json("soNbr", number);
    }

    private JsonElement terms(Call c) {
        c.user();
        for (JsonElement t : arr(c.p.data, "terms"))
            if (Objects.equals(c.query("type"), str(t.getAsJsonObject(), "type"))) return t;
        throw new HttpError(404, "no such terms");
    }

    /** The user's contacts registered for any of the given events. */
    private JsonElement registeredContacts(Call c) {
        JsonObject req = c.object();
        JsonArray out = new JsonArray();
        for (JsonElement r : arr(c.p.data, "registeredContacts"))
            if (str(c.user(), "username").equals(str(r.getAsJsonObject(), "user")) && arr(req, "openEvents").contains(r.getAsJsonObject().get("openEvent")))
                out.add(r);
        return out;
    }

    // ---- home ----

    /** The co-op's contact-us options; outage reports only when one of the requested accounts has a service that can report one. */
    private JsonElement contactUsOptions(Call c) {
        Set<Long> accts = requestedAccounts(c);
        JsonArray services = arr(obj(obj(c.p.data, "configuration"), "settings"), "servicesToReportOutagesOnList");
        boolean outage = false;
        for (JsonElement a : arr(c.p.data, "accounts")) {
            JsonObject summary = obj(a.getAsJsonObject(), "summary");
            outage |= accts.contains(obj(summary, "id").get("acctNbr").getAsLong()) && services.contains(summary.get("service"));
        }
        JsonObject out = obj(c.p.data, "contactUsOptions").deepCopy();
        out.addProperty("reportOutage", outage);
        return out;
    }

    // ---- usage: energy-insight widgets (this stands in for the outside insight service) ----

    /** The widget page for one of the user's locations: its title, then each usage reading of the industry there and their total. */
    private JsonElement insightWidget(Call c) {
        long acct = Long.parseLong(c.query("acctNbr"));
        if (!accountsOf(c.user()).contains(acct)) throw new HttpError(403, "not your account");
        StringBuilder html = new StringBuilder("<h3>" + c.query("type") + " - " + c.query("industry") + "</h3>");
        double total = 0;
        for (JsonElement e : entriesOf(c.p, "usage", Set.of(acct))) {
            JsonObject r = e.getAsJsonObject();
            if (!c.query("serviceLocation").equals(str(r, "serviceLocation")) || !c.query("industry").equalsIgnoreCase(str(r, "industry"))) continue;
            for (String unit : r.keySet())
                if (!List.of("acctNbr", "serviceLocation", "date", "meter", "industry").contains(unit)) {
                    html.append("<p>").append(str(r, "date")).append(": ").append(r.get(unit)).append(' ').append(unit).append("</p>");
                    total += r.get(unit).getAsDouble();
                }
        }
        return json("html", html.append("<p>Total: ").append(total).append("</p>").toString());
    }

    // ---- usage alerts: notification contacts and power-usage subscriptions ----

    private static JsonObject messenger(Provider p, JsonObject u) {
        return json("subscriberId", str(u, "username"), "contacts", arr(u, "messengerContacts"),
                "complexNotifications", obj(p.data, "complexNotifications"), "complexEventSubscriptions", arr(u, "eventSubscriptions"));
    }

    /** Replaces the user's subscriptions to the request's category with one per transport, carrying its parameters. */
    private JsonElement savePowerUsage(Call c) {
        JsonObject u = c.user(), req = c.object();
        if (!str(u, "username").equals(c.query("subscriberId"))) throw new HttpError(403, "not your subscriptions");
        String category = str(req, "categoryId");
        if (!obj(c.p.data, "complexNotifications").has(category)) throw new HttpError(400, "unknown notification");
        JsonArray kept = new JsonArray();
        for (JsonElement e : arr(u, "eventSubscriptions"))
            if (!category.equals(str(e.getAsJsonObject(), "eventName"))) kept.add(e);
        for (JsonElement t : arr(req, "transports"))
            kept.add(json("eventName", category, "transport", t, "parameters", obj(req, "notificationParameters")));
        u.add("eventSubscriptions", kept);
        return messenger(c.p, u);
    }

    /** Adds the request's subscriptions (each to a known notification) to the user's. */
    private JsonElement addSubscriptions(Call c) {
        JsonObject u = c.user();
        if (!str(u, "username").equals(c.query("subscriberId"))) throw new HttpError(403, "not your subscriptions");
        JsonArray subscriptions = arr(u, "eventSubscriptions");
        for (JsonElement e : c.array()) {
            if (!obj(c.p.data, "complexNotifications").has(str(e.getAsJsonObject(), "eventName"))) throw new HttpError(400, "unknown notification");
            subscriptions.add(e);
        }
        u.add("eventSubscriptions", subscriptions);
        return messenger(c.p, u);
    }

    /** Removes the user's first subscription equal to the request; 404 when there is none. */
    private JsonElement deleteSubscription(Call c) {
        JsonObject u = c.user();
        JsonArray subscriptions = arr(u, "eventSubscriptions");
        if (!subscriptions.remove(c.object())) throw new HttpError(404, "no such subscription");
        u.add("eventSubscriptions", subscriptions);
        return messenger(c.p, u);
    }

    // ---- auto-pay copy and cancel, payment extensions, round-up ----

    /** Puts the source method (by gateway record) on each target's account and service, or cancels theirs; answers how many changed. */
    private JsonElement copyAutoPay(Call c) {
        JsonObject req = c.object(), source = null;
        String src = str(req, "sourceGatewayRecordId");
        boolean cancel = req.get("cancel").getAsBoolean();
        JsonArray methods = list(c.p.data, "recurringPaymentMethods");
        for (JsonElement e : methods) if (src != null && src.equals(str(e.getAsJsonObject(), "gatewayRecordId"))) source = e.getAsJsonObject();
        if (!cancel && source == null) throw new HttpError(400, "unknown auto-pay method");
        Set<Long> mine = accountsOf(c.user());
        int changed = 0;
        for (JsonElement t : req.getAsJsonArray("targets")) {
            JsonObject m = t.getAsJsonObject();
            long acct = m.has("accountNbr") ? Long.parseLong(str(m, "accountNbr")) : m.get("acctNbr").getAsLong();
            if (!mine.contains(acct)) throw new HttpError(403, "not your account");
            String service = str(m, "typeServiceGrp");
            boolean removed = methods.asList().removeIf(e -> e.getAsJsonObject().get("acctNbr").getAsLong() == acct
                    && Objects.equals(str(e.getAsJsonObject(), "typeServiceGrp"), service));
            if (!cancel) {
                JsonObject copy = source.deepCopy();
                copy.addProperty("acctNbr", acct);
                copy.addProperty("custNbr", m.has("customerNbr") ? Long.parseLong(str(m, "customerNbr")) : m.get("custNbr").getAsLong());
                copy.addProperty("typeServiceGrp", service);
                methods.add(copy);
            }
            if (removed || !cancel) changed++;
        }
        return new JsonPrimitive(changed);
    }

    /** The round-up enrolments of the signed-in user's accounts. */
    private JsonElement roundUps(Call c) {
        JsonObject u = c.user();
        if (!str(u, "username").equalsIgnoreCase(c.query("userId"))) throw new HttpError(403, "round-ups of another user");
        return entriesOf(c.p, "roundUps", accountsOf(u));
    }

    /** The rate classes of the user's accounts that the co-op's round-up program accepts. */
    private JsonElement roundUpEligible(Call c) {
        JsonObject u = c.user();
        if (!str(u, "username").equalsIgnoreCase(c.query("email"))) throw new HttpError(403, "accounts of another user");
        JsonArray out = new JsonArray();
        for (JsonElement e : entriesOf(c.p, "accountClassCodes", accountsOf(u)))
            if (arr(c.p.data, "roundUpClassCodes").contains(e.getAsJsonObject().get("code"))) out.add(e);
        return out;
    }

    /** The user's accounts with a balance and no payment extension yet. */
    private JsonElement extensionEligible(Call c) {
        JsonObject u = c.user();
        if (!str(u, "username").equalsIgnoreCase(c.query("email"))) throw new HttpError(403, "accounts of another user");
        return eligibleFor(c);
    }

    private JsonArray eligibleFor(Call c) {
        JsonObject u = c.user();
        Set<Long> extended = new HashSet<>();
        for (JsonElement e : arr(c.p.data, "paymentExtensions")) extended.add(e.getAsJsonObject().get("acctNbr").getAsLong());
        JsonArray out = new JsonArray();
        for (long acct : accountsOf(u)) {
            JsonObject summary = summaryOf(c.p, acct);
            if (!extended.contains(acct) && summary.get("accountBalance").getAsBigDecimal().signum() > 0) out.add(String.valueOf(acct));
        }
        return out;
    }

    /** Splits the amount into two monthly installments for the account's service, due 30 and 60 days on. */
    private JsonElement createExtension(Call c) {
        JsonObject req = c.object();
        long acct = Long.parseLong(str(req, "accountNumber"));
        if (!eligibleFor(c).contains(new JsonPrimitive(String.valueOf(acct)))) throw new HttpError(400, "This account cannot have a payment extension.");
        java.math.BigDecimal half = new java.math.BigDecimal(str(req, "amount")).divide(java.math.BigDecimal.valueOf(2), 2, java.math.RoundingMode.HALF_UP);
        JsonArray installments = new JsonArray();
        long day = 86400000L, now = System.currentTimeMillis();
        for (int i = 1; i <= 2; i++) {
            JsonObject inst = json("typeService", str(summaryOf(c.p, acct), "service"), "dueDate", now / day * day + 30 * i * day);
            inst.addProperty("extensionAmount", half);
            inst.addProperty("billedAmount", 0);
            inst.addProperty("paidAmount", 0);
            inst.addProperty("amountDue", half);
            installments.add(inst);
        }
        JsonObject ext = json("acctNbr", acct, "accountNumber", String.valueOf(acct));
        ext.addProperty("extensionDate", java.time.LocalDate.now().plusDays(60).toString());
        ext.add("installments", installments);
        list(c.p.data, "paymentExtensions").add(ext);
        return ext;
    }

    // ---- usage: meters of a service location ----

    /** The distinct meters among the ids (comma-separated) that have readings for the user, at the location when one is given. */
    private JsonElement usageMeters(Call c) {
        return meters(c.p, accountsOf(c.user()), Arrays.asList(String.valueOf(c.query("ids")).split(",")), c.query("serviceLocation"));
    }

    /** A copy of the account whose service locations carry their meters, read as usageMeters reads them. */
    private static JsonObject withMeters(Provider p, JsonObject account) {
        JsonObject out = account.deepCopy();
        for (JsonElement l : arr(obj(out, "detail"), "servLocs"))
            l.getAsJsonObject().add("meters", meters(p, Set.of(acctNbr(out)), null, str(l.getAsJsonObject(), "id")));
        return out;
    }

    /** The distinct meters with readings on the accounts, among the ids (all when null), at the location when one is given. */
    private static JsonArray meters(Provider p, Set<Long> accts, List<String> ids, Object loc) {
        Map<String, JsonObject> meters = new LinkedHashMap<>();
        for (JsonElement e : entriesOf(p, "usage", accts)) {
            JsonObject r = e.getAsJsonObject();
            if ((ids == null || ids.contains(str(r, "meter"))) && (loc == null || loc.toString().equals(str(r, "serviceLocation"))))
                meters.computeIfAbsent(str(r, "meter"), m -> json("externalMeterBaseId", m, "industry", str(r, "industry"), "description", meterDescription(p, m)));
        }
        JsonArray out = new JsonArray();
        meters.values().forEach(out::add);
        return out;
    }

    // ---- settings: hint answers, password and e-mail changes, notification contacts, meter descriptions, billing addresses ----

    /** Keeps the user's answer to each of the co-op's security questions (its securityFields); each needs one. */
    private JsonElement saveHintAnswers(Call c) {
        JsonObject answers = c.object(), kept = new JsonObject();
        for (JsonElement f : arr(c.p.data, "securityFields")) {
            String answer = str(answers, f.getAsString());
            if (answer == null || answer.isBlank()) throw new HttpError(400, "Every question needs an answer.");
            kept.addProperty(f.getAsString(), answer.trim());
        }
        c.user().add("hintAnswers", kept);
        return kept;
    }

    /** Result code 0 once the current password is right and the new one keeps the co-op's rules (48 when not); 403 for a wrong current one. */
    private JsonElement updatePassword(Call c) {
        JsonObject u = c.user(), req = c.object();
        if (!Objects.equals(str(u, "password"), str(req, "currentPassword"))) return json("resultCode", 403, "message", MESSAGES.get("INVALID_PASSWORD"));
        String broken = passwordRuleBroken(c.p, str(req, "password"));
        if (broken != null) return json("resultCode", 48, "message", broken);
        u.addProperty("password", str(req, "password"));
        return json("resultCode", 0, "userDetails", userDetails(u));
    }

    /** Makes the address the user's sign-in name; their sessions and the entries kept under their name follow. 409 when another user has it. */
    private JsonElement changeEmail(Call c) {
        JsonObject u = c.user();
        String old = str(u, "username"), email = String.valueOf(str(c.object(), "email")).trim().toLowerCase(Locale.ROOT);
        if (!email.contains("@")) throw new HttpError(400, "Enter a valid e-mail address.");
        if (findUser(c.p, email) != null && findUser(c.p, email) != u) throw new HttpError(409, "This e-mail is already registered.");
        u.addProperty("username", email);
        c.p.sessions.replaceAll((token, user) -> user.equals(old) ? email : user);
        for (String list : List.of("miscCustomers", "registeredContacts", "paymentsMade"))
            for (JsonElement e : arr(c.p.data, list))
                for (String key : List.of("username", "user"))
                    if (old.equalsIgnoreCase(str(e.getAsJsonObject(), key))) e.getAsJsonObject().addProperty(key, email);
        return userDetails(u);
    }

    /** Adds the contact (an e-mail address or phone number) to the user's notification contacts, or removes it. */
    private JsonElement changeMessengerContact(Call c, boolean add) {
        JsonObject u = c.user(), contact = c.object();
        JsonArray contacts = arr(u, "messengerContacts");
        if (!add && !contacts.remove(contact)) throw new HttpError(404, "no such contact");
        if (add && (!List.of("EMAIL", "SMS", "IVR").contains(String.valueOf(str(contact, "type"))) || String.valueOf(str(contact, "address")).isBlank()))
            throw new HttpError(400, "A contact needs a type and an address.");
        if (add && !contacts.contains(contact)) contacts.add(contact);
        u.add("messengerContacts", contacts);
        return messenger(c.p, u);
    }

    /** Keeps each description of a meter on one of the user's accounts in place of its earlier one (a blank one removes it). */
    private JsonElement saveMeterDescriptions(Call c) {
        JsonArray kept = list(c.p.data, "meterDescriptions");
        for (JsonElement e : c.array()) {
            JsonObject d = e.getAsJsonObject();
            long acct = d.get("acctNbr").getAsLong();
            boolean onAccount = false;
            for (JsonElement l : arr(obj(myAccount(c, acct), "detail"), "servLocs"))
                onAccount |= obj(l.getAsJsonObject(), "meterNumbersToExternalMeterBaseIds").asMap().containsValue(d.get("meter"));
            if (!onAccount) throw new HttpError(404, "no such meter");
            kept.asList().removeIf(o -> Objects.equals(str(o.getAsJsonObject(), "meter"), str(d, "meter")));
            if (!String.valueOf(str(d, "description")).isBlank()) kept.add(json("acctNbr", acct, "meter", str(d, "meter"), "description", str(d, "description").trim()));
        }
        return entriesOf(c.p, "meterDescriptions", accountsOf(c.user()));
    }

    private static String meterDescription(Provider p, String meter) {
        for (JsonElement e : arr(p.data, "meterDescriptions"))
            if (Objects.equals(meter, str(e.getAsJsonObject(), "meter"))) return str(e.getAsJsonObject(), "description");
        return null;
    }

    /** Keeps the billing address (street, city, state and zip) on one of the user's accounts; answers the account. */
    private JsonElement saveBillingAddress(Call c) {
        JsonObject req = c.object(), address = obj(req, "billingAddress");
        JsonObject account = myAccount(c, req.get("acctNbr").getAsLong());
        for (String part : List.of("streetAddress", "city", "state", "zip"))
            if (str(address, part) == null || str(address, part).isBlank()) throw new HttpError(400, "A billing address needs a street, city, state and zip.");
        obj(account, "detail").add("billingAddress", address);
        return account;
    }
}
