// Stand-in for the game's backend (the user server, the GS report server and the FAQ pages): one
// small in-process server on the loopback port that the settings asset names. It reads each
// request as the app writes it, keeps what it is told in memory, and computes every reply.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    static final String SETTINGS = "src/main/assets/UltraGameSDK.bin";
    static final String TABLES = "stubs/karmagame-sdk/karmagame-sdk.txt";

    private static Backend running = null;

    final Map<String, String> table = new HashMap<String, String>();
    final Properties settings = new Properties();
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();

    /** The account system's users by user id, its sessions by access token, and refresh tokens. */
    final Map<String, Member> members = new LinkedHashMap<String, Member>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, String> refreshTokens = new HashMap<String, String>();
    /** The last code mailed to each address. */
    public final Map<String, String> mailedCodes = new HashMap<String, String>();
    /** How long an access token of the account system lasts, in seconds. */
    public long tokenLifetimeSeconds = 7200;
    /** SLG visitor tokens by device. */
    final Map<String, String> slgTokens = new HashMap<String, String>();

    static class Member {
        final String userId;
        String email = "";
        String passwordHash = "";
        String username = "";
        String device = "";
        boolean minor = false;

        Member(String userId) {
            this.userId = userId;
        }
    }

    static class Session {
        final Member member;
        final long expires;

        Session(Member member, long expires) {
            this.member = member;
            this.expires = expires;
        }
    }

    /** Short codes: code -> {user id, cp info, expiry in ms}. */
    final Map<String, String[]> shortCodes = new HashMap<String, String[]>();
    /** How long a short code lasts. */
    public long shortCodeLifetimeMillis = 10 * 60 * 1000L;
    /** The app's products on sale: product id -> goodsType ("1" a subscription, "0" in-app). */
    public final Map<String, String> products = new LinkedHashMap<String, String>();
    /** Order numbers issued, and the paid orders by order number (the decrypted order JSON). */
    final List<String> issuedOrders = new ArrayList<String>();
    public final Map<String, JSONObject> paidOrders = new LinkedHashMap<String, JSONObject>();
    /** Pre-registration rewards reported, by purchase token. */
    public final Map<String, JSONObject> preRegistrations = new LinkedHashMap<String, JSONObject>();
    /** The FAQ pages by page name (allSections, a section id, a single FAQ id), and the pages served. */
    public final Map<String, String> faqPages = new LinkedHashMap<String, String>();
    public final List<String> faqServed = Collections.synchronizedList(new ArrayList<String>());
    /** Accounts by user id, and which user each issued token belongs to. */
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, String> tokens = new HashMap<String, String>();
    /** The remote switches that login replies carry (AndMax, AndFaq, AndNewPush, ...). */
    final Map<String, String> switches = new LinkedHashMap<String, String>();
    /** Every report received by the GS server, as the event JSON. */
    final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** While set, the GS server answers every report with an error and records nothing. */
    public volatile boolean gsUnavailable = false;
    /** Invite codes by owner's user id, and the code each user redeemed. */
    final Map<String, String> inviteCodes = new LinkedHashMap<String, String>();
    public final Map<String, String> invitedBy = new LinkedHashMap<String, String>();
    /** The Facebook friend lists synced, by the game's user id (the sync request's JSON). */
    public final Map<String, JSONObject> friendSyncs = new LinkedHashMap<String, JSONObject>();

    static class Account {
        final String userId;
        final String device;
        final Map<String, String[]> binds = new LinkedHashMap<String, String[]>();

        Account(String userId, String device) {
            this.userId = userId;
            this.device = device;
        }
    }

    /** Starts the server once per process, on the port of the settings' UserUrl. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            running = new Backend();
        }
        return running;
    }

    public static synchronized Backend get() {
        return running;
    }

    private Backend() throws IOException {
        try (InputStream in = new FileInputStream(SETTINGS)) {
            settings.load(in);
        }
        for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(TABLES), StandardCharsets.UTF_8)) {
            int tab = line.indexOf('\t');
            if (!line.startsWith("#") && tab > 0) {
                table.put(line.substring(0, tab), line.substring(tab + 1));
            }
        }
        switches.put("AndMax", "true");
        faqPages.put("allSections", "All questions");
        faqPages.put("announcement", "Announcements");
        faqPages.put("payfail", "My payment did not arrive");
        products.put("gem_100", "0");
        products.put("gem_500", "0");
        products.put("vip_month", "1");
        int port = URI.create(settings.getProperty("UserUrl")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- the app's tables and keys ----

    /** The name the app's string table gives slot n. */
    String s(int n) {
        String value = table.get("s" + n);
        return value != null ? value : "s" + n;
    }

    String path(int n) {
        String value = table.get("i" + n);
        return value != null ? value : "i" + n;
    }

    // ---- requests ----

    static class Request {
        String method;
        String path;
        Map<String, String> query = new HashMap<String, String>();
        Map<String, String> form = new HashMap<String, String>();
        String body;
        JSONObject json;
        JSONObject device;
        String auth;
        String deviceId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            Request request = read(exchange);
            reply = route(request);
            if (reply == null) {
                status = 404;
                reply = "{}";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = "{}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Request read(HttpExchange exchange) throws Exception {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath().substring(1);
        request.query = parseForm(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(buffer);
        request.body = buffer.toString(StandardCharsets.UTF_8.name());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            request.form = parseForm(request.body);
        } else if (request.body.startsWith("{")) {
            request.json = new JSONObject(request.body);
        }
        String base = exchange.getRequestHeaders().getFirst("X-PT-BASE");
        if (base != null && !base.isEmpty()) {
            try (InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(base)))) {
                request.device = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        request.auth = exchange.getRequestHeaders().getFirst("Authorization");
        request.deviceId = exchange.getRequestHeaders().getFirst("X-PT-DEVICE");
        return request;
    }

    static Map<String, String> parseForm(String raw) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        if (raw == null) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    // ---- the request and response envelopes (RSA + AES-GCM), with the stand-in key pair ----

    private static byte[] rsa(int mode, byte[] data, java.security.Key key, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
        return cipher.doFinal(data);
    }

    /** The JSON inside an encrypted request: form field data -> RSA -> {key, cipher} -> AES. */
    JSONObject openEnvelope(Request request) throws Exception {
        java.security.Key key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(table.get("cdp"))));
        byte[] sealed = Base64.getMimeDecoder().decode(request.form.get(s(157)));
        JSONObject envelope = new JSONObject(new String(rsa(Cipher.DECRYPT_MODE, sealed, key, 128), StandardCharsets.UTF_8));
        byte[] aesKey = Base64.getMimeDecoder().decode(envelope.getString(s(273)));
        byte[] inner = aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(envelope.getString(s(274))), aesKey);
        return new JSONObject(new JSONObject(new String(inner, StandardCharsets.UTF_8)).getString(s(272)));
    }

    /** An encrypted reply: AES-GCM under a fresh key, the {mp, mk} pair sealed with RSA. */
    String sealEnvelope(JSONObject plain) throws Exception {
        byte[] aesKey = new byte[32];
        random.nextBytes(aesKey);
        JSONObject envelope = new JSONObject();
        envelope.put("mk", Base64.getEncoder().encodeToString(aesKey));
        envelope.put("mp", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE,
                plain.toString().getBytes(StandardCharsets.UTF_8), aesKey)));
        java.security.Key key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(table.get("cep"))));
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE,
                envelope.toString().getBytes(StandardCharsets.UTF_8), key, 117));
    }

    String digest(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance(s(166)).digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The user body every user-server reply has: result code, message, data. */
    String result(int code, String message, Object data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put(s(213), code);
        reply.put(s(214), message);
        if (data != null) {
            reply.put(s(157), data);
        }
        return reply.toString();
    }

    // ---- routes ----

    private String route(Request r) throws Exception {
        synchronized (this) {
            if (r.path.startsWith("faq/")) {
                return faqPage(r.path.substring(4), r.query.get("lang"));
            }
            if (r.path.startsWith("gs/")) {
                return gs(r, r.path.substring(3));
            }
            if (r.path.startsWith("nft-portal/sdk/api/v1/")) {
                return accountSystem(r, r.path.substring(22));
            }
            if (r.path.equals("bd-portal/sdk/api/v1/visitor/login")) {
                return slgVisitorLogin(r.deviceId);
            }
            if (r.path.equals(path(11))) {
                return guestLogin(openEnvelope(r));
            }
            if (r.path.equals(path(10))) {
                return tokenLogin(openEnvelope(r));
            }
            if (r.path.equals(path(12))) {
                return bind(openEnvelope(r));
            }
            if (r.path.equals(path(13))) {
                return switchAccount(openEnvelope(r));
            }
            if (r.path.equals(path(18))) {
                return unbind(openEnvelope(r));
            }
            if (r.path.equals(path(6))) {
                return orderNumber();
            }
            if (r.path.equals(path(14))) {
                return uploadOrders(r.form);
            }
            if (r.path.equals("sdk/android/v1/registry/report.json")) {
                return preRegistration(r.json);
            }
            if (r.path.equals(path(19))) {
                return productList();
            }
            if (r.path.startsWith("channel/") && r.path.endsWith("/checkLogin.json")) {
                return checkLogin(r.form);
            }
            if (r.path.equals("api/v1/short/code/create.json")) {
                return createShortCode(r.form);
            }
            if (r.path.equals("api/v1/short/code/verify.json")) {
                return verifyShortCode(r.form);
            }
            if (r.path.equals("api/v1/invite/getInviteCode.json")) {
                return inviteCode(r.form);
            }
            if (r.path.equals("api/v1/invite/reportInviteInfo.json")) {
                return reportInvite(r.form);
            }
            if (r.path.equals("api/v1/third/getMyFriends")) {
                return myFriends(r.query);
            }
            if (r.path.equals("api/v1/third/sync.json")) {
                return syncFriends(r.json);
            }
            return null;
        }
    }

    // ---- GS reports ----

    private String gs(Request r, String path) throws Exception {
        JSONObject reply = new JSONObject();
        if (gsUnavailable) {
            return reply.put(s(152), "unavailable").put(s(247), "server busy").put(s(74), 503).put(s(214), "server busy").toString();
        }
        if (path.equals(path(1))) {
            String expected = digest(String.format(s(148), r.form.get(s(149)), r.form.get(s(109)), table.get("grp")));
            boolean signed = expected.equals(r.form.get(s(150)));
            if (signed) {
                record(new JSONArray(r.form.get(s(149))));
            }
            reply.put(s(152), signed ? s(153) : "sign error");
            reply.put(s(247), signed ? "" : "sign error");
            return reply.toString();
        }
        if (path.equals("data/reports/app.json")) {
            String jsonArray = r.form.get("jsonArray");
            String expected = digest(String.format("%s-%s-%s", settings.getProperty("GSKey"), r.form.get("timestamp"), jsonArray));
            boolean signed = expected.equals(r.form.get(s(150)));
            if (signed) {
                record(new JSONArray(jsonArray));
            }
            reply.put(s(74), signed ? 200 : 401);
            reply.put(s(214), signed ? "" : "sign error");
            return reply.toString();
        }
        return null;
    }

    private void record(JSONArray events) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            reports.add(events.getJSONObject(i));
            System.out.println("Backend: GS report " + events.getJSONObject(i).optString("eventId")
                    + " of account " + events.getJSONObject(i).optString("accountId"));
        }
    }

    /** Sets a remote switch for the next login replies. */
    public synchronized void setSwitch(String key, String value) {
        switches.put(key, value);
    }

    /** The GS events received so far. */
    public List<JSONObject> reports() {
        synchronized (reports) {
            return new ArrayList<JSONObject>(reports);
        }
    }

    // ---- device login, token login, the login check ----

    private String issueToken(Account account) {
        String token = newToken();
        tokens.put(token, account.userId);
        return token;
    }

    /** The login reply: the token JSON, the account's binds, and the remote switches. */
    private String loginReply(Account account, String token) throws Exception {
        JSONObject tokenJson = new JSONObject();
        tokenJson.put(s(102), token);
        tokenJson.put(s(21), account.userId);
        String timestamp = String.valueOf(System.currentTimeMillis());
        tokenJson.put("timestamp", timestamp);
        tokenJson.put("sign", digest(account.userId + token + timestamp + settings.getProperty("UserKey")));
        JSONArray binds = new JSONArray();
        for (Map.Entry<String, String[]> bind : account.binds.entrySet()) {
            binds.put(new JSONObject().put(s(56), bind.getKey()).put(s(60), bind.getValue()[0]).put(s(61), bind.getValue()[1]));
        }
        JSONObject data = new JSONObject();
        data.put(s(19), tokenJson.toString());
        data.put(s(219), binds.toString());
        data.put(s(20), new JSONObject().put("ptUserId", "pt" + account.userId).toString());
        JSONArray remote = new JSONArray();
        for (Map.Entry<String, String> entry : switches.entrySet()) {
            remote.put(new JSONObject().put("key", entry.getKey()).put("value", entry.getValue()));
        }
        data.put("abtestInfo", remote.toString());
        return result(200, "", sealEnvelope(data));
    }

    private Account accountOfDevice(String device) {
        for (Account account : accounts.values()) {
            if (account.device.equals(device)) {
                return account;
            }
        }
        Account account = new Account(String.valueOf(100000 + accounts.size() + 1), device);
        accounts.put(account.userId, account);
        return account;
    }

    private String guestLogin(JSONObject body) throws Exception {
        String device = body.optString(s(45), "");
        if (device.isEmpty()) {
            return result(400, "no device id", null);
        }
        Account account = accountOfDevice(device);
        return loginReply(account, issueToken(account));
    }

    private String tokenLogin(JSONObject body) throws Exception {
        String userId = tokens.get(body.optString(s(19), ""));
        if (userId == null) {
            return result(401, "token not issued", null);
        }
        return loginReply(accounts.get(userId), body.getString(s(19)));
    }

    private String checkLogin(Map<String, String> form) throws Exception {
        JSONObject reply = new JSONObject();
        String userId = tokens.get(form.get(s(102)));
        String claimed = form.get(s(21));
        boolean issued = userId != null && (form.get(s(36)) + userId).equals(claimed);
        reply.put("respCode", issued ? "200" : "401");
        if (issued) {
            reply.put(s(21), claimed);
        }
        return reply.toString();
    }

    // ---- short codes ----

    /** The short-code requests are signed over app, channel, device, token and time. */
    private boolean signedShortCode(Map<String, String> form) throws Exception {
        String content = String.format("%s-%s-%s-%s-%s-%s", form.get(s(31)), form.get(s(36)), form.get(s(45)),
                form.get("token"), form.get("timestamp"), settings.getProperty("UserKey"));
        return digest(content).equals(form.get("sign"));
    }

    private String createShortCode(Map<String, String> form) throws Exception {
        if (!signedShortCode(form)) {
            return result(403, "sign error", null);
        }
        String userId = tokens.get(form.get("token"));
        if (userId == null) {
            return result(401, "token not issued", null);
        }
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            }
            code = sb.toString();
        } while (shortCodes.containsKey(code));
        long expire = System.currentTimeMillis() + shortCodeLifetimeMillis;
        shortCodes.put(code, new String[]{userId, form.get("cpInfo"), String.valueOf(expire)});
        return result(200, "", new JSONObject().put("code", code).put("expire", String.valueOf(expire / 1000)));
    }

    private String verifyShortCode(Map<String, String> form) throws Exception {
        if (!signedShortCode(form)) {
            return result(403, "sign error", null);
        }
        if (tokens.get(form.get("token")) == null) {
            return result(401, "token not issued", null);
        }
        String[] code = shortCodes.get(form.get("code"));
        if (code == null) {
            return result(404, "short code not found", null);
        }
        if (Long.parseLong(code[2]) < System.currentTimeMillis()) {
            shortCodes.remove(form.get("code"));
            return result(410, "short code expired", null);
        }
        shortCodes.remove(form.get("code"));
        return result(200, "", new JSONObject().put("token", issueToken(accounts.get(code[0]))).put("cpInfo", code[1]));
    }

    // ---- invite codes ----

    /** The account's own invite code, issued on its first ask. */
    public synchronized String inviteCodeOf(String userId) {
        String code = inviteCodes.get(userId);
        if (code == null) {
            code = newToken().substring(0, 8).toUpperCase();
            inviteCodes.put(userId, code);
        }
        return code;
    }

    private String inviteCode(Map<String, String> form) throws Exception {
        String userId = tokens.get(form.get(s(102)));
        if (userId == null) {
            return result(401, "token not issued", null);
        }
        String code = inviteCodeOf(userId);
        return result(200, "", new JSONObject().put("inviteCode", code).put("inviteUrl", "karmagame://invite?invitecode=" + code).toString());
    }

    private String reportInvite(Map<String, String> form) throws Exception {
        String userId = tokens.get(form.get(s(102)));
        if (userId == null) {
            return result(401, "token not issued", null);
        }
        return redeemInvite(userId, form.get(s(213)));
    }

    /** Redeems someone else's code once: 638 a code never issued, 639 one's own, 640 a second one. */
    private String redeemInvite(String userId, String code) throws Exception {
        String owner = null;
        for (Map.Entry<String, String> issued : inviteCodes.entrySet()) {
            if (issued.getValue().equals(code)) {
                owner = issued.getKey();
            }
        }
        if (owner == null) {
            return result(638, "invite code not issued", null);
        }
        if (owner.equals(userId)) {
            return result(639, "own invite code", null);
        }
        if (invitedBy.containsKey(userId)) {
            return result(640, "already invited", null);
        }
        invitedBy.put(userId, code);
        return result(200, "", null);
    }

    // ---- the account system (nft-portal): visitor, email, minor, token, info, CP token, UI ----

    /** The app sends a password as the hash of it and this salt, and the portal keeps that hash. */
    static final String PASSWORD_SALT = "YOUR_PASSWORD_SALT";

    private Member newMember() {
        Member member = new Member("v" + (700000 + members.size() + 1));
        members.put(member.userId, member);
        return member;
    }

    /** The portal's QR-code links by the member each logs in; a link logs in once. */
    final Map<String, Member> qrCodes = new HashMap<String, Member>();

    /** A member with this user name, and the QR-code link the portal shows to log it in. */
    public synchronized String issueQrCode(String username) {
        Member member = newMember();
        member.username = username;
        String link = "karmagame://qrcode?code=" + newToken();
        qrCodes.put(link, member);
        return link;
    }

    /** A minor's account, as a parent makes it on the portal. */
    public synchronized void addMinorAccount(String username, String password) {
        Member member = newMember();
        member.username = username;
        member.passwordHash = password;
        member.minor = true;
    }

    private Member memberByEmail(String email) {
        for (Member member : members.values()) {
            if (member.email.equalsIgnoreCase(email)) {
                return member;
            }
        }
        return null;
    }

    /** The member of a live access token ("Bearer" head and token), or null. */
    private Member sessionMember(String auth) {
        Session session = auth == null ? null : sessions.get(auth.replaceFirst("^Bearer ", ""));
        return session == null || session.expires < System.currentTimeMillis() ? null : session.member;
    }

    /** A new access token, refresh token and CP token for the member: the login reply's data. */
    private String session(Member member) throws Exception {
        String token = newToken();
        String refresh = newToken();
        String cpToken = newToken();
        sessions.put(token, new Session(member, System.currentTimeMillis() + tokenLifetimeSeconds * 1000));
        refreshTokens.put(refresh, member.userId);
        JSONObject data = new JSONObject().put("token", token).put("tokenHead", "Bearer ").put("refreshToken", refresh)
                .put("expiresIn", String.valueOf(tokenLifetimeSeconds)).put("cpToken", cpToken)
                .put("userId", member.userId).put("username", member.username);
        return result(200, "", data.toString());
    }

    private String accountSystem(Request r, String path) throws Exception {
        JSONObject body = r.json == null ? new JSONObject() : r.json;
        if (path.equals("visitor/login")) {
            for (Member member : members.values()) {
                if (member.device.equals(r.deviceId) && member.email.isEmpty() && !member.minor) {
                    return session(member);
                }
            }
            Member visitor = newMember();
            visitor.device = r.deviceId;
            visitor.username = "Visitor" + visitor.userId;
            return session(visitor);
        }
        if (path.equals("email/code")) {
            String code = String.format("%06d", random.nextInt(1000000));
            mailedCodes.put(body.getString("email").toLowerCase(), code);
            return result(200, "", "");
        }
        if (path.equals("email/registry")) {
            if (memberByEmail(body.getString("email")) != null) {
                return result(1001, "email already registered", null);
            }
            Member member = newMember();
            member.email = body.getString("email");
            member.username = member.email.substring(0, member.email.indexOf('@') < 0 ? member.email.length() : member.email.indexOf('@'));
            member.passwordHash = digest(body.getString("code") + PASSWORD_SALT);
            return session(member);
        }
        if (path.equals("email/login") || path.equals("email/loginWithPwd")) {
            Member member = memberByEmail(body.getString("email"));
            if (member == null) {
                return result(1004, "account not found", null);
            }
            boolean byCode = path.equals("email/login");
            String expected = byCode ? mailedCodes.get(member.email.toLowerCase()) : member.passwordHash;
            if (expected == null || !expected.equals(body.getString("code"))) {
                return result(byCode ? 1002 : 1003, byCode ? "wrong code" : "wrong password", null);
            }
            if (byCode) {
                mailedCodes.remove(member.email.toLowerCase());
            }
            return session(member);
        }
        if (path.equals("minor/user/login")) {
            for (Member member : members.values()) {
                if (member.minor && member.username.equals(body.getString("username"))) {
                    return member.passwordHash.equals(body.getString("password")) ? session(member) : result(1003, "wrong password", null);
                }
            }
            return result(1004, "account not found", null);
        }
        if (path.equals("qrcode/login")) {
            Member member = qrCodes.remove(body.optString("code"));
            return member == null ? result(1005, "QR code not issued", null) : session(member);
        }
        if (path.equals("refresh/token")) {
            String userId = refreshTokens.remove(body.optString("freshToken"));
            return userId == null ? result(401, "refresh token not issued", null) : session(members.get(userId));
        }
        Member member = sessionMember(r.auth);
        if (member == null) {
            return result(401, "token not issued or expired", null);
        }
        if (path.equals("info")) {
            return result(200, "", new JSONObject().put("userId", member.userId).put("email", member.email)
                    .put("username", member.username).put("minor", member.minor).toString());
        }
        if (path.equals("info/update/username")) {
            member.username = body.getString("username");
            return result(200, "", member.username);
        }
        if (path.equals("cp/token")) {
            return result(200, "", newToken());
        }
        if (path.equals("gen/ui")) {
            return result(200, "", settings.getProperty("UserUrl") + "nft-portal/ui/" + member.userId);
        }
        if (path.equals("email/bind")) {
            String code = mailedCodes.get(body.getString("email").toLowerCase());
            if (code == null || !code.equals(body.getString("code"))) {
                return result(1002, "wrong code", null);
            }
            if (memberByEmail(body.getString("email")) != null) {
                return result(1001, "email already registered", null);
            }
            member.email = body.getString("email");
            mailedCodes.remove(member.email.toLowerCase());
            return result(200, "", member.userId);
        }
        if (path.equals("invite/code")) {
            String code = inviteCodeOf(member.userId);
            return result(200, "", new JSONObject().put("inviteCode", code).put("inviteUrl", "karmagame://invite?invitecode=" + code).toString());
        }
        if (path.equals("invite/report")) {
            return redeemInvite(member.userId, body.optString("code"));
        }
        return null;
    }

    /** The SLG visitor login: one token a device, and its sign over token and device. */
    private String slgVisitorLogin(String device) throws Exception {
        String token = slgTokens.get(device);
        if (token == null) {
            token = newToken();
            slgTokens.put(device, token);
        }
        return result(200, "", new JSONObject().put("token", token).put("sign", digest(token + device + settings.getProperty("UserKey"))).toString());
    }

    // ---- Facebook friends ----

    /** Both friend calls are signed over time, cp id, app id, channel id and the FB friend key. */
    private boolean signedFriends(String time, String cpId, String appId, String channelId, String sign) throws Exception {
        return digest(String.format("%s_%s_%s_%s_%s", time, cpId, appId, channelId, settings.getProperty("FBFriendKey"))).equals(sign);
    }

    private String friendsReply(int code, String message, Object data) throws Exception {
        return new JSONObject().put(s(213), code).put("msg", message).put("data", data).toString();
    }

    private String syncFriends(JSONObject body) throws Exception {
        if (!signedFriends(body.optString(s(109)), body.optString(s(41)), body.optString(s(31)), body.optString(s(36)), body.optString(s(150)))) {
            return friendsReply(403, "sign error", "");
        }
        friendSyncs.put(body.getString(s(21)), body);
        return friendsReply(200, "", "");
    }

    /** The user's synced friends; those with an account bound to their Facebook id play (status 0). */
    private String myFriends(Map<String, String> query) throws Exception {
        if (!signedFriends(query.get(s(109)), query.get(s(41)), query.get(s(31)), query.get(s(36)), query.get(s(150)))) {
            return friendsReply(403, "sign error", "");
        }
        JSONObject sync = friendSyncs.get(query.get(s(21)));
        JSONArray friends = sync == null ? new JSONArray() : sync.getJSONArray("friends");
        JSONArray list = new JSONArray();
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = friends.getJSONObject(i);
            Account player = boundTo(s(131), friend.getString("id"));
            list.put(new JSONObject().put("thirdUserId", friend.getString("id")).put("thirdName", friend.optString("name"))
                    .put("thirdPicture", friend.optString("picture")).put("platformUserId", player == null ? "" : player.userId)
                    .put("name", player == null ? "" : player.binds.get(s(131))[1]).put("picture", "")
                    .put("status", player == null ? "1" : "0"));
        }
        return friendsReply(200, "", list);
    }

    // ---- third-party accounts: bind, switch, unbind ----

    private Account boundTo(String type, String thirdId) {
        for (Account account : accounts.values()) {
            String[] bind = account.binds.get(type);
            if (bind != null && bind[0].equals(thirdId)) {
                return account;
            }
        }
        return null;
    }

    /** An account that already has this third-party id bound (what another device made). */
    public synchronized String addAccount(String device, String type, String thirdId, String name) {
        Account account = new Account(String.valueOf(100000 + accounts.size() + 1), device);
        account.binds.put(type, new String[]{thirdId, name});
        accounts.put(account.userId, account);
        return account.userId;
    }

    private String bind(JSONObject body) throws Exception {
        String userId = tokens.get(body.optString(s(102)));
        if (userId == null) {
            return result(401, "token not issued", null);
        }
        String type = body.optString(s(56));
        String thirdId = body.optString(s(60));
        Account owner = boundTo(type, thirdId);
        if (owner != null && !owner.userId.equals(userId)) {
            return result(635, "bound to another account", null);
        }
        Account account = accounts.get(userId);
        if (account.binds.containsKey(type) && owner == null) {
            return result(1088, "this account has one bound already", null);
        }
        account.binds.put(type, new String[]{thirdId, body.optString(s(61))});
        return result(200, "", null);
    }

    private String switchAccount(JSONObject body) throws Exception {
        Account account = boundTo(body.optString(s(56)), body.optString(s(60)));
        if (account == null) {
            return result(404, "not bound to any account", null);
        }
        return loginReply(account, issueToken(account));
    }

    private String unbind(JSONObject body) throws Exception {
        String userId = tokens.get(body.optString(s(102)));
        if (userId == null) {
            return result(401, "token not issued", null);
        }
        Account account = accounts.get(userId);
        String type = body.optString(s(56));
        String[] bind = account.binds.get(type);
        if (bind == null || !bind[0].equals(body.optString(s(60)))) {
            return result(637, "not bound", null);
        }
        account.binds.remove(type);
        return result(200, "", null);
    }

    // ---- pay ----

    private String productList() throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> product : products.entrySet()) {
            list.put(new JSONObject().put(s(294), product.getKey()).put("goodsType", product.getValue()));
        }
        return new JSONObject().put(s(157), list).toString();
    }

    private String orderNumber() throws Exception {
        String transId = "KO" + System.currentTimeMillis() + issuedOrders.size();
        issuedOrders.add(transId);
        return new JSONObject().put(s(62), transId).toString();
    }

    /** Each order comes signed with the order key and encrypted with the public half. */
    private String uploadOrders(Map<String, String> form) throws Exception {
        JSONArray orders = new JSONArray(form.get(s(44)));
        java.security.Key privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(table.get("cdp"))));
        java.security.PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(table.get("cep"))));
        JSONObject reply = new JSONObject();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject upload = orders.getJSONObject(i);
            byte[] sealed = Base64.getUrlDecoder().decode(upload.getString(s(46)));
            JSONObject order = new JSONObject(new String(rsa(Cipher.DECRYPT_MODE, sealed, privateKey, 128), StandardCharsets.UTF_8));
            String signText = String.format(s(207), order.optString(s(62)), order.optString(s(35)), order.optString(s(47)),
                    order.optString(s(41)), order.optString(s(31)), order.optString(s(32)), order.optString(s(42)),
                    order.optString(s(21)), order.optString(s(49)), order.optString(s(14)), order.optString(s(43)),
                    order.optString(s(51)));
            java.security.Signature verifier = java.security.Signature.getInstance("SHA1WithRSA");
            verifier.initVerify(publicKey);
            verifier.update(signText.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getUrlDecoder().decode(upload.getString(s(57))))) {
                return reply.put(s(54), 403).put(s(214), "sign error").toString();
            }
            if (!issuedOrders.contains(order.optString(s(62)))) {
                return reply.put(s(54), 404).put(s(214), "order not issued").toString();
            }
            boolean first = paidOrders.isEmpty();
            paidOrders.put(order.getString(s(62)), order);
            reply.put("isFirstCharge", first);
        }
        return reply.put(s(54), 200).put(s(214), "").toString();
    }

    /** Signed over each key and value in key order, then the FB friend key. */
    private String preRegistration(JSONObject body) throws Exception {
        List<String> keys = new ArrayList<String>(body.keySet());
        Collections.sort(keys);
        StringBuilder signed = new StringBuilder();
        for (String key : keys) {
            if (!key.equals("sign")) {
                signed.append(key).append(body.get(key));
            }
        }
        signed.append(settings.getProperty("FBFriendKey"));
        JSONObject reply = new JSONObject();
        if (!digest(signed.toString()).equals(body.optString("sign"))) {
            return reply.put(s(74), 403).put(s(214), "sign error").toString();
        }
        preRegistrations.put(body.optString("purchaseToken"), body);
        return reply.put(s(74), 200).put(s(214), "").toString();
    }

    // ---- FAQ pages ----

    /** appId/allSections.html, appId/section/oneSection.html, appId/faqId.html; others 404. */
    private String faqPage(String path, String lang) {
        String[] parts = path.split("/");
        String page = null;
        if (parts.length == 2 && parts[0].equals(settings.getProperty("AppId")) && parts[1].endsWith(".html")) {
            page = parts[1].substring(0, parts[1].length() - 5);
        } else if (parts.length == 3 && parts[0].equals(settings.getProperty("AppId")) && parts[2].equals("oneSection.html")) {
            page = parts[1];
        }
        String title = page == null ? null : faqPages.get(page);
        faqServed.add(path + "?lang=" + lang);
        if (title == null) {
            return "<html><head><title>404 Not Found</title></head><body>404 Not Found</body></html>";
        }
        return "<html><head><title>" + title + "</title></head><body lang=\"" + lang + "\"><h1>" + title + "</h1></body></html>";
    }
}
