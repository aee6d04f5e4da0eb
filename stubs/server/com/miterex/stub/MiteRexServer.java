/*
 * Stand-in for the MiteRex server, the game platform's server (accounts and sign-in, app config,
 * mailbox, promotions, payments and tracking), which can't be had here. It is a plain HTTP server
 * on the loopback address that answers the SDK's requests (form field do=type.method) with the
 * envelope that MiteRexRes parses, from a data file and from what it is sent, kept in memory.
 * Its billing answers unpaid: the card and phone-bill gates refuse every charge (see charge).
 *
 * Start: java -cp <test class path> com.miterex.stub.MiteRexServer [port] [data file]
 */
package com.miterex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each POST is answered inside a lock on the server object, so the maps, lists, sets, counter and
 * random generator below are only ever touched by one request at a time. A GET for a path ending
 * in .png gets a generated image, and any other GET gets a small HTML page. Nothing is written to
 * disk, so all accounts and sessions are lost when the process ends.
 */
public class MiteRexServer {
    /**
     * A relative path, so readDefaultData resolves it against the working directory of the
     * process.
     */
    public static final String DEFAULT_DATA = "stubs/server/miterex-server-data.json";
    public static final int DEFAULT_PORT = 18080;
    /**
     * Failure codes that answer puts in returnCode in place of 1, the success code that ok writes.
     * A few other codes, such as -2004 and -1201, appear inline in the handlers.
     */
    static final int WRONG_PASSWORD = -1001;
    static final int TOKEN_INVALID = -1504;
    static final int NOT_FOUND = -1404;
    static final int CODE_INVALID = -3101;
    static final int NO_SPIN_LEFT = -3102;
    static final int CLOSED = -3103;
    static final int NOT_TRACKED = -4001;

    private final HttpServer http;
    private final JSONObject data;
    /**
     * This is a copy-on-write list because handle adds to it outside the synchronized block, from
     * several pool threads. getRequests also hands it to callers who may iterate it while requests
     * keep arriving.
     */
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    /**
     * Accounts are keyed by userId ("mx100001" and up) in accountsById, by login token in
     * sessions, by guest token in guests, and by the identity strings built in answer in
     * identities. These are plain HashMaps, so they rely on the lock taken in handle.
     */
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Account> identities = new HashMap<>();
    /**
     * Holds the whole form of each log.record request that is not a lookup, in arrival order.
     * trackRecord scans it from the end, so the latest matching record wins.
     */
    private final List<Map<String, String>> trackRecords = new ArrayList<>();
    /**
     * Keys have the form "cardType/serial" and are shared by all accounts, so one card can be used
     * once on the whole server.
     */
    private final Set<String> usedCards = new HashSet<>();
    private final Random random = new Random();
    /**
     * Ids are taken with a post-increment, so the first account is mx100001 and the next is
     * mx100002.
     */
    private int nextId = 100001;

    /** One account and what it did, as the server keeps it. */
    static class Account {
        final String userId;
        String password;
        String guestToken;
        final JSONObject info = new JSONObject();
        /**
         * The number of wrong passwords in a row. waitUntil is the epoch millisecond before which
         * checkPassword refuses every attempt.
         */
        int failures;
        long waitUntil;
        int wallet;
        /**
         * Each key has the form "categoryId/messageId", matching the way message.read and the
         * mailbox methods build it.
         */
        final Set<String> readMessages = new HashSet<>();
        final Set<String> claimed = new HashSet<>();
        final Set<String> usedCodes = new HashSet<>();
        /**
         * The spins used are counted per promotion id. When an id has no entry, the count comes
         * from the data file, as spinsLeft reads it.
         */
        final Map<String, Integer> spinsLeft = new HashMap<>();
        /**
         * All three histories keep the newest entry at index 0, because entries are inserted at
         * the front.
         */
        final List<JSONObject> walletHistory = new ArrayList<>();
        final List<JSONObject> gameHistory = new ArrayList<>();
        final List<JSONObject> promotionHistory = new ArrayList<>();

        Account(String userId) {
            this.userId = userId;
            // Writing userId into info means every userInfo answer carries it.
            put(info, "userId", userId);
        }
    }

    public MiteRexServer(int port, String dataJson) throws IOException {
        // The server binds to the loopback address only. A backlog of 0 lets the system choose its
        // default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The port is read back from the bound address, so a requested port of 0 gives the port
        // that was actually chosen.
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            data = new JSONObject(dataJson.replace("$BASE", base));
        } catch (JSONException exp) {
            // A parse error is wrapped in an IOException so callers only need to handle one
            // exception type.
            throw new IOException("The data file is not valid JSON: " + exp.getMessage());
        }
        // All paths reach handle. The POST branch there never looks at the path, so any request
        // path gets the API answer.
        http.createContext("/", this::handle);
        // Each request runs on a pool thread, and the synchronized block in handle makes the
        // answers run one after another.
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a stand-in with the default data file on the port (0 for any free one). */
    public static MiteRexServer start(int port) throws IOException {
        return start(port, readDefaultData());
    }

    public static MiteRexServer start(int port, String dataJson) throws IOException {
        // The constructor only binds the port. Requests are not served until serve calls start.
        return new MiteRexServer(port, dataJson).serve();
    }

    public MiteRexServer serve() {
        http.start();
        return this;
    }

    public static String readDefaultData() throws IOException {
        return new String(Files.readAllBytes(Path.of(DEFAULT_DATA)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        // The first argument is the port and the second is a data file path. Either one can be
        // left out, and the default is used in its place.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String dataJson = args.length > 1 ? new String(Files.readAllBytes(Path.of(args[1])), StandardCharsets.UTF_8) : readDefaultData();
        MiteRexServer server = start(port, dataJson);
        System.out.println("MiteRex server stand-in at " + server.getUrl());
    }

    public String getUrl() {
        // The /api suffix is for the SDK's benefit only, since handle answers a POST the same way
        // on any path.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges that are still
        // open.
        http.stop(0);
    }

    /** The form fields of every request it was sent, oldest first. */
    public List<Map<String, String>> getRequests() {
        // This returns the live list rather than a copy. Iterating it sees a snapshot taken at
        // that moment.
        return requests;
    }

    /**
     * The billing provider of the card and phone-bill gates: whether it takes the amount from the
     * user. The stand-in answers unpaid.
     */
    protected boolean charge(String userId, String gate, int amount) {
        // A subclass that returns true makes chargeCard and chargePhoneBill credit coins. With
        // this body every card charge fails with -2008 and every phone-bill charge fails with
        // -2015.
        return false;
    }

    /**
     * Every response is sent with HTTP status 200. For a POST, errors are reported only through
     * returnCode in the JSON body.
     */
    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // The request is recorded before it is answered and outside the lock, so requests
                // that fail also appear in getRequests.
                requests.add(params);
                JSONObject answer;
                synchronized (this) {
                    answer = answer(params);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            } else if (exchange.getRequestURI().getPath().endsWith(".png")) {
                type = "image/png";
                // The hash of the path is the seed, so the same path always gives the same colour.
                body = image(exchange.getRequestURI().getPath().hashCode());
            } else {
                type = "text/html; charset=utf-8";
                body = ("<html><body><h1>" + exchange.getRequestURI().getPath() + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception exp) {
            // Any exception becomes an envelope with returnCode -1. This covers a missing form
            // field that is parsed as a number, malformed JSON in a field, a missing key in the
            // data file and an image error.
            body = fail(-1, "Stand-in error: " + exp).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // The body is complete before the headers go out, so its exact length can be sent.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Pairs without an '=' or with an empty key are skipped, and a later duplicate key overwrites
     * an earlier one. Only the first '=' splits a pair, so "k=a=b" gives k = "a=b". URLDecoder
     * also turns '+' into a space, so "b=x+y" gives "x y".
     */
    static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                params.put(URLDecoder.decode(pair.substring(0, index), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(index + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A solid rectangle in a colour of its own for each image path. */
    private static byte[] image(int seed) throws IOException {
        BufferedImage image = new BufferedImage(160, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // Only the low 8 bits of the seed choose the hue, so there are 256 possible colours and
        // different paths can share one. Saturation and brightness are fixed at 0.6 and 0.8.
        g.setColor(new Color(Color.HSBtoRGB((seed & 0xff) / 255f, 0.6f, 0.8f)));
        g.fillRect(0, 0, 160, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The checked JSONException is rethrown as unchecked, so json, ok, fail and other callers need
     * no throws clause.
     */
    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException exp) {
            throw new IllegalArgumentException(exp);
        }
    }

    /**
     * Arguments alternate between key and value, and each key must be a String. An odd count
     * throws ArrayIndexOutOfBoundsException. In org.json, putting a null value leaves the key out,
     * so an absent form field simply disappears from the answer.
     */
    static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    static JSONObject ok(String message, Object result) {
        return json("returnCode", 1, "returnMessage", message, "result", result);
    }

    static JSONObject fail(int code, String message) {
        return json("returnCode", code, "returnMessage", message);
    }

    static JSONObject fail(int code, String message, JSONObject result) {
        return json("returnCode", code, "returnMessage", message, "result", result);
    }

    private static String now() {
        // A new formatter is made on each call. It uses the server's default time zone and writes
        // no zone into the string.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * The appId must equal the one in the data file. Config, tracking, the sign-in actions and
     * package lookup need no session. Every other action needs a token that is held in sessions,
     * and an unknown or missing token gets TOKEN_INVALID together with the app config.
     */
    private JSONObject answer(Map<String, String> p) throws JSONException {
        if (!data.getString("appId").equals(p.get("appId"))) {
            return fail(-1, "Unknown app.");
        }
        // String.valueOf turns a missing "do" into "null", which avoids a NullPointerException in
        // the switch. That value falls to the default case and then to the session check.
        String action = String.valueOf(p.get("do"));
        switch (action) {
            case "app.config":
                return ok("OK", appConfig());
            case "log.record":
                return trackRecord(p);
            case "log.enterGame":
                return ok("OK", json("character", p.get("character"), "serverId", p.get("serverId")));
            case "login.guest":
                return loginGuest(p);
            case "login.miterex":
                return loginMyID(p);
            case "login.mychat":
                return loginByIdentity("mychat:" + p.get("type") + ":" + p.getOrDefault("ZIPCode", "") + p.get("userName"), p.get("password"), p);
            case "login.social":
                // The identity comes from the type and access token, and the password is null, so
                // loginByIdentity logs in without checking any password.
                return loginByIdentity("social:" + p.get("type") + ":" + p.get("accessToken"), null, p);
            case "payment.packageInfo":
                JSONObject pack = gamePackage(p);
                return pack == null ? fail(-2004, "This package is not sold.") : ok("OK", pack);
            default:
                // A missing token makes HashMap.get(null) return null, so the request is refused
                // as if its session had ended.
                Account account = sessions.get(p.get("token"));
                if (account == null) {
                    return fail(TOKEN_INVALID, "Your session has ended. Please log in again.", json("appInfo", appConfig()));
                }
                return answerForAccount(action, account, p);
        }
    }

    private JSONObject answerForAccount(String action, Account account, Map<String, String> p) throws JSONException {
        switch (action) {
            case "login.check":
                // The caller's own token is reused, so checking a session does not create a new
                // one.
                JSONObject check = loginResult(account, p.get("token"));
                put(check, "userName", account.userId);
                put(check, "appInfo", appConfig());
                // The phone numbers are sent as a JSON string, not as a nested object.
                put(check, "phoneBill", data.getJSONObject("phoneNumbers").toString());
                return ok("OK", check);
            case "login.logout":
                // Only this token is removed. Other sessions of the same account stay valid.
                sessions.remove(p.get("token"));
                return ok("Logged out.", new JSONObject());
            case "account.active":
                // optInt gives 0 when "active" is absent, so an account without the flag counts as
                // inactive.
                if (account.info.optInt("active") == 1) {
                    return fail(-1201, "This account is already active.");
                }
                // The new password is set without checking any old one. After a guest is
                // activated, loginMyID can log it in by its userId.
                account.password = p.get("password");
                put(account.info, "active", 1);
                return ok("Your account is active.", json("userInfo", account.info));
            case "account.update":
                // Only these six keys are copied. Keys that are absent from the request are left
                // as they are, and a key sent with an empty value overwrites the stored value with
                // "".
                for (String key : new String[]{"utmSource", "name", "email", "phone", "address", "dob"}) {
                    if (p.containsKey(key)) {
                        put(account.info, key, p.get(key));
                    }
                }
                return ok("Your information is saved.", json("userInfo", account.info));
            case "message.category":
                return mailCategories(account);
            case "message.getList":
                // A missing or non-numeric limit throws NumberFormatException, which handle
                // answers with returnCode -1.
                return ok("OK", json("messages", messagePage(account, p.get("categoryId"), p.get("order"), Integer.parseInt(p.get("limit")))));
            case "message.detail":
                JSONObject message = findMessage(p.get("categoryId"), p.get("messageId"));
                return message == null ? fail(NOT_FOUND, "This message was removed.")
                        : ok("OK", json("title", message.get("title"), "date", message.get("date"), "content", message.get("content")));
            case "message.read":
                // The "message" field is a JSON object that maps a category id to an array of
                // message ids. For example, {"news":["m1","m2"]} marks news/m1 and news/m2 as
                // read. The ids are not checked against the data file.
                JSONObject read = new JSONObject(p.get("message"));
                for (String category : iterable(read.keys())) {
                    JSONArray ids = read.getJSONArray(category);
                    for (int i = 0; i < ids.length(); i++) {
                        account.readMessages.add(category + "/" + ids.getString(i));
                    }
                }
                return ok("OK", json("status", 1));
            case "promotion.list":
                return ok("OK", promotions(account));
            case "promotion.condition":
                return promotionCondition(account, p);
            case "promotion.claim":
                return claim(account, promotion(p.get("promotionId")), p.get("promotionId"));
            case "promotion.referenceCode":
                return ok("OK", json("referenceCode", referenceCode(account)));
            case "promotion.historyTag":
                return promotionHistoryTags(account);
            case "promotion.history":
                List<JSONObject> entries = new ArrayList<>();
                for (JSONObject entry : account.promotionHistory) {
                    // The form's promotionId is compared with the id each entry stored, so a
                    // missing promotionId matches nothing. The entries are already newest first.
                    if (entry.getString("promotionId").equals(p.get("promotionId"))) {
                        entries.add(entry);
                    }
                }
                return page(entries, p);
            case "payment.walletCoin":
                return ok("OK", json("walletCoin", account.wallet));
            case "payment.chargeWallet":
                return chargeWallet(account, p);
            case "payment.chargeCard":
                return chargeCard(account, p);
            case "payment.chargePhoneBill":
                return chargePhoneBill(account, p);
            case "payment.history":
                // Any type other than "wallet", including a missing type, gives the game history.
                return page("wallet".equals(p.get("type")) ? account.walletHistory : account.gameHistory, p);
            default:
                return fail(-1, "Unknown request " + action + ".");
        }
    }

    /**
     * The Iterable wraps the single iterator, so it can be looped over only once. A second loop
     * would find the iterator already used up.
     */
    private static <T> Iterable<T> iterable(java.util.Iterator<T> iterator) {
        return () -> iterator;
    }

    private JSONObject appConfig() {
        // Gives null when the data file has no "app" object.
        return data.optJSONObject("app");
    }

    // ---- tracking

    private JSONObject trackRecord(Map<String, String> p) {
        // Any type other than "get", including a missing type, stores the record.
        if (!"get".equals(p.get("type"))) {
            trackRecords.add(p);
            return ok("OK", new JSONObject());
        }
        for (int i = trackRecords.size() - 1; i >= 0; i--) {
            // The latest record with the same action answers, and its "data" field is returned as
            // utmSource. For example, after action=install with data=abc, a get for action=install
            // returns "abc".
            if (trackRecords.get(i).get("action").equals(p.get("action"))) {
                return ok("OK", json("utmSource", trackRecords.get(i).get("data")));
            }
        }
        return fail(NOT_TRACKED, "Nothing is tracked for this action.");
    }

    // ---- accounts and sign-in

    private Account newAccount(boolean active) {
        Account account = new Account("mx" + nextId++);
        // Guest accounts start inactive (0), and accounts made for an identity start active (1).
        put(account.info, "active", active ? 1 : 0);
        accountsById.put(account.userId, account);
        return account;
    }

    private JSONObject loginGuest(Map<String, String> p) throws JSONException {
        // A missing or unknown guestToken creates a new guest with a new random token, which
        // loginResult returns. A known token logs in to the same guest again.
        Account account = guests.get(p.get("guestToken"));
        if (account == null) {
            account = newAccount(false);
            account.guestToken = UUID.randomUUID().toString();
            guests.put(account.guestToken, account);
        }
        return login(account);
    }

    private JSONObject loginMyID(Map<String, String> p) throws JSONException {
        // The userName must be a userId such as "mx100001". An unknown id gets the same message
        // and a waitTime of 0, just like a wrong password.
        Account account = accountsById.get(p.get("userName"));
        if (account == null) {
            return fail(WRONG_PASSWORD, "Wrong MyID or password.", json("waitTime", 0));
        }
        return checkPassword(account, p.get("password"));
    }

    /**
     * MyChat (email or phone) and social logins: the account of that identity, made on first use.
     */
    private JSONObject loginByIdentity(String identity, String password, Map<String, String> p) throws JSONException {
        Account account = identities.get(identity);
        if (account == null) {
            account = newAccount(true);
            // On first use the password sent becomes the account's password, so the first MyChat
            // login with any password succeeds in checkPassword.
            account.password = password;
            if ("email".equals(p.get("type"))) {
                put(account.info, "email", p.get("userName"));
            } else if ("phone".equals(p.get("type"))) {
                put(account.info, "phone", p.get("userName"));
            }
            identities.put(identity, account);
        }
        return password == null ? login(account) : checkPassword(account, password);
    }

    /**
     * From the third failure in a row the user waits 30 seconds more for each failure.
     */
    private JSONObject checkPassword(Account account, String password) throws JSONException {
        long now = System.currentTimeMillis();
        // While the wait lasts, even the right password is refused, and the failure count does not
        // grow.
        if (account.waitUntil > now) {
            // The remaining time is rounded up to whole seconds: 1 ms left gives 1, and 30000 ms
            // left gives 30.
            return fail(WRONG_PASSWORD, "Please wait before you try again.", json("waitTime", (account.waitUntil - now + 999) / 1000));
        }
        if (account.password == null || !account.password.equals(password)) {
            account.failures++;
            // The first and second failures give no wait, the third gives 30 seconds, the fourth
            // 60 and the fifth 90.
            int waitTime = account.failures >= 3 ? 30 * (account.failures - 2) : 0;
            account.waitUntil = now + waitTime * 1000L;
            return fail(WRONG_PASSWORD, "Wrong MyID or password.", json("waitTime", waitTime));
        }
        // A success resets the count. The old waitUntil is already in the past, so it needs no
        // reset.
        account.failures = 0;
        return login(account);
    }

    private JSONObject login(Account account) throws JSONException {
        // Each login adds a new token, and earlier tokens for the same account stay valid.
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return ok("Logged in.", loginResult(account, token));
    }

    private JSONObject loginResult(Account account, String token) throws JSONException {
        JSONObject result = json("token", token, "userInfo", account.info, "promotion", duePromotions(account));
        if (account.guestToken != null) {
            put(result, "guestToken", account.guestToken);
        }
        JSONObject need = data.optJSONObject("needUpdateInfo");
        if (need != null) {
            for (String field : need.getString("fields").split(",")) {
                // The hint is added when any field in the comma-separated list is empty or absent
                // in info. For example, with fields "email,phone" and no phone, the hint is added.
                // optString gives "" for an absent field.
                if (account.info.optString(field).isEmpty()) {
                    put(result, "needUpdateInfo", json("status", 1, "hint", need.get("hint"), "fields", need.get("fields")));
                }
            }
        }
        return result;
    }

    private JSONArray duePromotions(Account account) throws JSONException {
        JSONArray due = new JSONArray();
        JSONArray ids = data.getJSONArray("rewardPromotions");
        for (int i = 0; i < ids.length(); i++) {
            // The promotions listed under rewardPromotions are due until this account has claimed
            // them.
            if (!account.claimed.contains(ids.getString(i))) {
                due.put(promotion(ids.getString(i)));
            }
        }
        return due;
    }

    // ---- mailbox

    private JSONArray categories() throws JSONException {
        return data.getJSONObject("mailbox").getJSONArray("categories");
    }

    private JSONObject mailCategories(Account account) throws JSONException {
        JSONArray result = new JSONArray();
        int total = 0;
        JSONArray categories = categories();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            int unread = 0;
            JSONArray messages = category.getJSONArray("messages");
            for (int m = 0; m < messages.length(); m++) {
                // Unread counts are per account: a message counts as unread until its
                // "categoryId/messageId" key is in readMessages.
                if (!account.readMessages.contains(category.getString("id") + "/" + messages.getJSONObject(m).getString("id"))) {
                    unread++;
                }
            }
            total += unread;
            // Only the first category is marked active, and the flag is sent as the string "1" or
            // "0".
            result.put(json("id", category.get("id"), "name", category.get("name"), "active", i == 0 ? "1" : "0", "new", unread));
        }
        // An empty category list makes getJSONObject(0) throw, which handle answers with
        // returnCode -1.
        String first = categories.getJSONObject(0).getString("id");
        // The first page holds up to 40 messages of the first category, starting from the newest.
        return ok("OK", json("category", result, "messagePage", json("messages", messagePage(account, first, "", 40)), "new", total));
    }

    /**
     * The messages of a category, newest order first, after the given order when there is one.
     */
    private JSONArray messagePage(Account account, String categoryId, String order, int limit) throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        JSONArray categories = categories();
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(categoryId)) {
                JSONArray all = categories.getJSONObject(i).getJSONArray("messages");
                for (int m = 0; m < all.length(); m++) {
                    messages.add(all.getJSONObject(m));
                }
            }
        }
        // Messages are sorted by order, highest first, and a message without an order counts as 0.
        messages.sort((a, b) -> Long.compare(b.optLong("order"), a.optLong("order")));
        JSONArray page = new JSONArray();
        for (JSONObject message : messages) {
            // The order works as a cursor, so only messages below it are taken. For example, with
            // orders 5, 4, 3 and 2, an order of "4" and a limit of 2, the page holds 3 and 2. An
            // unknown categoryId gives an empty page.
            if ((order == null || order.isEmpty() || message.optLong("order") < Long.parseLong(order)) && page.length() < limit) {
                // Each message is copied through its text, so adding "read" does not change the
                // data file's object.
                JSONObject item = new JSONObject(message.toString());
                put(item, "read", account.readMessages.contains(categoryId + "/" + message.getString("id")) ? 1 : 0);
                page.put(item);
            }
        }
        return page;
    }

    private JSONObject findMessage(String categoryId, String messageId) throws JSONException {
        for (int i = 0; i < categories().length(); i++) {
            JSONObject category = categories().getJSONObject(i);
            JSONArray messages = category.getJSONArray("messages");
            // The category test sits in the loop condition, so the inner loop skips every category
            // except the requested one.
            for (int m = 0; m < messages.length() && category.getString("id").equals(categoryId); m++) {
                if (messages.getJSONObject(m).getString("id").equals(messageId)) {
                    return messages.getJSONObject(m);
                }
            }
        }
        return null;
    }

    // ---- promotions

    private JSONObject promotion(String id) throws JSONException {
        JSONArray promotions = data.getJSONArray("promotions");
        for (int i = 0; i < promotions.length(); i++) {
            if (promotions.getJSONObject(i).getString("id").equals(id)) {
                return promotions.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject condition(JSONObject promotion) throws JSONException {
        // Only the first element of a promotion's condition array is ever used.
        return promotion.getJSONArray("condition").getJSONObject(0);
    }

    /** The promotions, each lucky wheel with the spins this user has left. */
    private JSONArray promotions(Account account) throws JSONException {
        // The data is copied through its text, so writing per-user spin counts never changes the
        // data file's promotions.
        JSONArray promotions = new JSONArray(data.getJSONArray("promotions").toString());
        for (int i = 0; i < promotions.length(); i++) {
            JSONObject params = condition(promotions.getJSONObject(i)).getJSONObject("params");
            // A promotion counts as a lucky wheel only if its params hold luckyRoundCount. Other
            // promotions are passed on unchanged.
            if (params.has("luckyRoundCount")) {
                put(params, "luckyRoundCount", spinsLeft(account, promotions.getJSONObject(i)));
            }
        }
        return promotions;
    }

    private int spinsLeft(Account account, JSONObject promotion) throws JSONException {
        return account.spinsLeft.getOrDefault(promotion.getString("id"), condition(promotion).getJSONObject("params").getInt("luckyRoundCount"));
    }

    private void addHistory(Account account, JSONObject promotion, String gift) throws JSONException {
        account.promotionHistory.add(0, json("promotionId", promotion.get("id"), "promotionName", promotion.get("name"),
                "date", now(), "giftType", "item", "giftValue", gift));
    }

    private JSONObject reward(Account account, JSONObject promotion, String gift, String giftId) throws JSONException {
        addHistory(account, promotion, gift);
        // The gift code is made from the userId and the new history size. For example, the third
        // entry for mx100001 gives "GIFT-MX100001-3".
        return ok("OK", json("userStatus", 2, "promotionStatus", 1, "description", "You received " + gift + ".",
                "giftcode", ("GIFT-" + account.userId + "-" + account.promotionHistory.size()).toUpperCase(), "giftType", "item",
                "giftId", giftId));
    }

    private JSONObject claim(Account account, JSONObject promotion, String id) throws JSONException {
        if (promotion == null) {
            return fail(NOT_FOUND, "This promotion is over.");
        }
        if (condition(promotion).getInt("status") != 1) {
            return fail(CLOSED, "This promotion is closed.");
        }
        // Set.add returns false when the promotion was already claimed. A second claim gets
        // userStatus 1 and adds no history entry, so each account claims each promotion once.
        if (!account.claimed.add(id)) {
            return ok("OK", json("userStatus", 1, "promotionStatus", 1, "description", "You already received this gift."));
        }
        return reward(account, promotion, condition(promotion).getString("gift"), "");
    }

    private JSONObject promotionCondition(Account account, Map<String, String> p) throws JSONException {
        JSONObject promotion = promotion(p.get("promotionId"));
        // The conditionId must equal the id of the first condition.
        if (promotion == null || !condition(promotion).getString("id").equals(p.get("conditionId"))) {
            return fail(NOT_FOUND, "This promotion is over.");
        }
        JSONObject condition = condition(promotion);
        if (condition.getInt("status") != 1) {
            return fail(CLOSED, "This promotion is closed.");
        }
        JSONObject extra = new JSONObject(p.getOrDefault("extraData", "{}"));
        switch (condition.getString("handler")) {
            case "input_code":
                // The code is trimmed and upper-cased, so " refmx100002 " becomes "REFMX100002".
                String code = extra.optString("referenceCode").trim().toUpperCase();
                if (!validCode(account, condition, code)) {
                    return fail(CODE_INVALID, "This code is not valid.");
                }
                // Each code can be used once per account, but another account can still use the
                // same code.
                if (!account.usedCodes.add(code)) {
                    return ok("OK", json("userStatus", 1, "promotionStatus", 1, "description", "You already used this code."));
                }
                return reward(account, promotion, condition.getString("gift"), "");
            case "lucky_round":
                int left = spinsLeft(account, promotion);
                if (left <= 0) {
                    return fail(NO_SPIN_LEFT, "You have no spins left.");
                }
                // The count is lowered before the gift is drawn.
                account.spinsLeft.put(promotion.getString("id"), left - 1);
                JSONArray gifts = condition.getJSONObject("params").getJSONArray("listGift");
                // Each gift is equally likely. An empty listGift makes nextInt(0) throw, which
                // handle answers with returnCode -1.
                JSONObject gift = gifts.getJSONObject(random.nextInt(gifts.length()));
                JSONObject won = reward(account, promotion, gift.getString("name"), gift.getString("id"));
                // The answer carries the number of spins that remain after this one.
                put(won.getJSONObject("result"), "luckyRoundCount", left - 1);
                return won;
            default:
                // Any other handler acts as a plain claim of the promotion, once per account.
                return claim(account, promotion, promotion.getString("id"));
        }
    }

    /** A code of the data file, or another user's reference code. */
    private boolean validCode(Account account, JSONObject condition, String code) throws JSONException {
        JSONArray codes = condition.getJSONObject("params").optJSONArray("codes");
        for (int i = 0; codes != null && i < codes.length(); i++) {
            if (codes.getString(i).equalsIgnoreCase(code)) {
                return true;
            }
        }
        for (Account other : accountsById.values()) {
            // An account's own reference code is refused. The code of any other account, guests
            // included, is accepted.
            if (other != account && referenceCode(other).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String referenceCode(Account account) {
        // For example, mx100001 gives REFMX100001. The result has the same form as the normalised
        // input that promotionCondition compares it with.
        return ("REF" + account.userId).toUpperCase();
    }

    private JSONObject promotionHistoryTags(Account account) throws JSONException {
        Map<String, JSONObject> tags = new LinkedHashMap<>();
        for (JSONObject entry : account.promotionHistory) {
            // The history is newest first, so putIfAbsent keeps the newest entry and its date for
            // each promotion. The promotions are listed in the order they first appear.
            tags.putIfAbsent(entry.getString("promotionId"), json("promotionId", entry.get("promotionId"),
                    "promotionName", entry.get("promotionName"), "date", entry.get("date")));
        }
        // Every tag comes in a single answer, so nextPage is always 0.
        return ok("OK", json("data", new JSONArray(tags.values()), "nextPage", 0));
    }

    /** Entries page by page, newest first; nextPage is 0 after the last page. */
    private static JSONObject page(List<JSONObject> entries, Map<String, String> p) {
        // Pages start at 1, and lower values are raised to 1. With 45 entries and a limit of 20,
        // page 2 gives entries 20 to 39 and nextPage 3, while page 3 gives 40 to 44 and nextPage
        // 0. A page past the end gives empty data and nextPage 0.
        int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
        int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        int from = Math.min(entries.size(), (page - 1) * limit);
        int to = Math.min(entries.size(), from + limit);
        return ok("OK", json("data", new JSONArray(entries.subList(from, to)), "nextPage", to < entries.size() ? page + 1 : 0));
    }

    // ---- payments

    /** The package that a request names, or null. */
    private JSONObject gamePackage(Map<String, String> p) throws JSONException {
        // A missing packageName becomes the key "null" through String.valueOf, and that key is
        // unlikely to exist in the data file.
        return data.getJSONObject("packages").optJSONObject(String.valueOf(p.get("packageName")));
    }

    private JSONObject gateChild(String gate, String name) throws JSONException {
        // The child is looked up by name under app.paymentGate.<gate>.child, and the method gives
        // null when no child has that name.
        JSONArray children = appConfig().getJSONObject("paymentGate").getJSONObject(gate).getJSONArray("child");
        for (int i = 0; i < children.length(); i++) {
            if (children.getJSONObject(i).getString("name").equals(name)) {
                return children.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject transaction(Account account, String type, int coin, int total, String source, String paymentType) {
        // Coins and totals are written as strings, and the same value fills both coin and
        // sourceValue.
        return json("transactionId", UUID.randomUUID().toString(), "type", type, "coin", String.valueOf(coin),
                "totalCoin", String.valueOf(total), "date", now(), "source", source, "sourceName", source,
                "paymentType", paymentType, "result", "success", "userName", account.userId, "sourceValue", String.valueOf(coin));
    }

    private JSONObject chargeWallet(Account account, Map<String, String> p) throws JSONException {
        JSONObject pack = gamePackage(p);
        // A game_package charge needs a known package and costs its coin. Any other chargeType
        // costs the coin field of the request, and a missing field throws, which gives returnCode
        // -1.
        boolean forPackage = "game_package".equals(p.get("chargeType"));
        if (forPackage && pack == null) {
            return fail(-2004, "This package is not sold.");
        }
        int cost = forPackage ? pack.getInt("coin") : Integer.parseInt(p.get("coin"));
        if (cost <= 0) {
            return fail(-2013, "Please enter the number of coin.");
        }
        if (account.wallet < cost) {
            return fail(-2006, "You do not have enough coin in your wallet.", json("walletCoin", account.wallet));
        }
        account.wallet -= cost;
        // A payment from the wallet goes into the game, so both histories get an entry. The two
        // entries are separate objects with different transaction ids.
        account.walletHistory.add(0, transaction(account, "decrease", cost, account.wallet, "wallet", p.get("chargeType")));
        account.gameHistory.add(0, transaction(account, "decrease", cost, account.wallet, "wallet", p.get("chargeType")));
        return ok("You paid " + cost + " coin from your wallet.", json("walletCoin", account.wallet, "packageCoin", cost, "money", 0));
    }

    private JSONObject chargeCard(Account account, Map<String, String> p) throws JSONException {
        JSONObject card = gateChild("topUpCard", p.get("cardType"));
        if (card == null) {
            return fail(-2017, "This card is not taken.");
        }
        // The serial is only used as part of the key. A card is marked used only after a
        // successful charge, so a refused charge leaves the serial free to use again.
        String cardKey = p.get("cardType") + "/" + p.get("serial");
        if (usedCards.contains(cardKey)) {
            return fail(-2002, "This card was already used.");
        }
        // The amount charged is the gate's fixed "value", not a value taken from the request.
        if (!charge(account.userId, "topUpCard/" + card.getString("name"), card.getInt("value"))) {
            return fail(-2008, "The card could not be charged.");
        }
        usedCards.add(cardKey);
        return credit(account, card, card.getInt("value"), gamePackage(p), p);
    }

    private JSONObject chargePhoneBill(Account account, Map<String, String> p) throws JSONException {
        JSONObject operator = gateChild("phoneBill", p.get("phoneBill"));
        if (operator == null) {
            return fail(-2017, "This operator is not taken.");
        }
        JSONObject pack = gamePackage(p);
        // A known package's price takes precedence over the operator's default amount.
        int amount = pack != null ? pack.getInt("price") : operator.getInt("amount");
        if (!charge(account.userId, "phoneBill/" + operator.getString("name"), amount)) {
            return fail(-2015, "The operator did not take the payment.");
        }
        return credit(account, operator, amount, pack, p);
    }

    /**
     * Coins of a paid amount: into the wallet, or into the game, where a package gives its own coin.
     * The game history holds only payments into the game.
     */
    private JSONObject credit(Account account, JSONObject gate, int money, JSONObject pack, Map<String, String> p) throws JSONException {
        boolean toWallet = "wallet".equals(p.get("chargeType"));
        // A game_package charge with a known package gives that package's coin. Otherwise the
        // money is multiplied by the gate's rate and the int cast drops the fraction: money 7 at a
        // rate of 1.5 gives 10.
        int coin = "game_package".equals(p.get("chargeType")) && pack != null ? pack.getInt("coin")
                : (int) (money * gate.getDouble(toWallet ? "walletExchangeRate" : "gameExchangeRate"));
        // The wallet balance grows only when chargeType is "wallet".
        if (toWallet) {
            account.wallet += coin;
            account.walletHistory.add(0, transaction(account, "increase", coin, account.wallet, gate.getString("name"), "wallet"));
        } else {
            // A payment into the game is recorded as a decrease and leaves the wallet unchanged,
            // so totalCoin shows the current balance.
            account.gameHistory.add(0, transaction(account, "decrease", coin, account.wallet, gate.getString("name"), p.get("chargeType")));
        }
        // walletCoin and gameCoin report the coins added by this payment, while totalWalletCoin
        // reports the wallet balance.
        return ok("You paid " + money + " and got " + coin + " coin.", json("walletCoin", toWallet ? coin : 0,
                "gameCoin", toWallet ? 0 : coin, "money", money, "totalWalletCoin", account.wallet));
    }
}
