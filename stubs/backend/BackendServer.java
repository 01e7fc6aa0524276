/*
 * Answers the SDK's HTTP calls from in-memory maps. start reads the catalogue JSON once per
 * process and binds an HttpServer at the base URL's host and port. handle merges the query and
 * form parameters, with form values replacing query values of the same name, and checks the MD5 of
 * raw path, timestamp and client secret against sign. It then hands /iceauthz/oauth/ paths to
 * oauth, which issues Token pairs kept in accessTokens and refreshTokens, and every other path to
 * route, whose result is wrapped in a code "0" envelope. A Refusal carries the status and body of
 * any rejection, and a JSON or runtime error becomes HTTP 400.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's backend, which can't be had: a loopback HTTP server that keeps accounts,
 * users, tokens, archives, scores, mails and goods in memory and reads its catalogue (game, mall,
 * mails, gift codes, sign-in configs, bulletins, current ranking term) from backend-data.json.
 * Replies are the {code,msg,obj} envelope, or a bare OAuth body / HTTP 400 on /iceauthz/oauth/;
 * a stale access token gets HTTP 401 and a bad signature HTTP 403.
 */
public final class BackendServer {

    private static final long EXPIRES_IN = 7200;
    private static BackendServer running;

    private final JSONObject data;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, JSONObject> archives = new HashMap<>();
    private final Map<String, Map<String, Double>> scores = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> ranges = new HashMap<>();
    private final Map<String, JSONArray> mails = new HashMap<>();
    private final Map<String, Map<String, Integer>> goods = new HashMap<>();
    private final Set<String> redeemed = new HashSet<>();

    private static final class Token {
        final String subject;
        final String access = UUID.randomUUID().toString();
        final String refresh = UUID.randomUUID().toString();
        final long expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;

        Token(String subject) {
            this.subject = subject;
        }
    }

    private static final class Refusal extends Exception {
        final int status;
        final JSONObject body;

        Refusal(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private BackendServer(JSONObject data) {
        this.data = data;
    }

    /**
     * Starts the server at baseUrl's host and port, once per process.
     */
    public static synchronized void start(String baseUrl) throws IOException, JSONException {
        if (running != null) {
            return;
        }
        URI uri = URI.create(baseUrl);
        running = new BackendServer(new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/backend/backend-data.json")), StandardCharsets.UTF_8)));
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", running::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject body;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(read(exchange.getRequestBody())));
            checkSign(exchange.getRequestURI().getRawPath(), params);
            String path = exchange.getRequestURI().getPath();
            body = path.startsWith("/iceauthz/oauth/") ? oauth(path, params) : ok(route(path, params));
        } catch (Refusal refusal) {
            status = refusal.status;
            body = refusal.body;
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = refusal("400", "bad request: " + e).body;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JSONObject oauth(String path, Map<String, String> params) throws Refusal, JSONException {
        String clientId = params.containsKey("client_id") ? params.get("client_id") : params.get("game_id");
        if (!data.getString("game_id").equals(clientId)
                || !data.getString("client_secret").equals(params.get("client_secret"))) {
            throw oauthError("invalid_client");
        }
        Token token;
        JSONObject user = null;
        switch (path + " " + params.get("grant_type")) {
            case "/iceauthz/oauth/login/auth client_credentials":
                token = issue("annoy:" + params.get("user_id"));
                break;
            case "/iceauthz/oauth/login/token password":
                JSONObject account = null;
                for (JSONObject a : accounts.values()) {
                    if (a.getString("username").equals(params.get("username"))) {
                        account = a;
                    }
                }
                if (account == null || !account.getString("password").equals(params.get("password"))) {
                    throw oauthError("invalid_grant");
                }
                user = users.get(account.getString("userId"));
                token = issue(user.getString("userId"));
                break;
            case "/iceauthz/oauth/refresh/token refresh_token":
                Token old = refreshTokens.remove(params.get("refresh_token"));
                if (old == null) {
                    throw oauthError("invalid_grant");
                }
                accessTokens.remove(old.access);
                token = issue(old.subject);
                break;
            default:
                throw oauthError("unsupported_grant_type");
        }
        return new JSONObject().put("access_token", token.access).put("refresh_token", token.refresh)
                .put("expires_in", EXPIRES_IN).putOpt("user", user);
    }

    private Object route(String path, Map<String, String> params) throws Refusal, JSONException {
        String[] parts = path.substring(1).split("/");
        String userId = params.containsKey("user_id") ? params.get("user_id") : params.get("uid");
        switch (path.replaceAll("^(/api/(account/register/annoy|mall|goods/user|goods/prop)/).+$", "$1{}")
                .replaceAll("^/api/game/[^/]+/user/[^/]+$", "/api/game/{}/user/{}")) {
            case "/api/time":
                return new JSONObject().put("time", System.currentTimeMillis());
            case "/api/account/register/annoy/{}":
                return register(parts[4]);
            case "/api/user/modify":
                Token token = accessTokens.get(params.get("access_token"));
                if (token == null || token.expiresAt < System.currentTimeMillis()) {
                    throw new Refusal(401, refusal("401", "access token is stale").body);
                }
                JSONObject user = user(userId);
                return user.put("nickname", params.getOrDefault("nickname", user.getString("nickname")))
                        .put("avatorUrl", params.getOrDefault("avator_url", user.getString("avatorUrl")));
            case "/api/game/{}/user/{}":
                game(parts[2]);
                return new JSONObject(user(parts[4]).toString()).put("game_id", parts[2]);
            case "/api/archive/create":
                archives.put(userId, new JSONObject().put("data_packet", params.get("data_packet"))
                        .put("abstract", params.get("abstract")));
                return new JSONObject().put("user_id", userId).put("abstract", params.get("abstract"));
            case "/api/archive/query":
                JSONObject archive = archives.containsKey(userId) ? archives.get(userId)
                        : new JSONObject().put("data_packet", "").put("abstract", "");
                return new JSONObject().put("user_id", userId).put("abstract", archive.getString("abstract"))
                        .put("data_packet", "true".equals(params.get("is_abstract")) ? "" : archive.getString("data_packet"));
            case "/api/mall/{}":
                return new JSONObject().put("goods", game(parts[2]).getJSONArray("mall"));
            case "/api/goods/user/{}":
                JSONArray owned = new JSONArray();
                for (Map.Entry<String, Integer> entry : goods(parts[3]).entrySet()) {
                    owned.put(new JSONObject().put("prop_id", entry.getKey()).put("count", entry.getValue()));
                }
                return new JSONObject().put("user_id", parts[3]).put("goods", owned);
            case "/api/goods/prop/{}":
                JSONArray mall = data.getJSONArray("mall");
                for (int i = 0; i < mall.length(); i++) {
                    if (mall.getJSONObject(i).getString("prop_id").equals(parts[3])) {
                        return mall.getJSONObject(i);
                    }
                }
                throw refusal("104002", "unknown prop " + parts[3]);
            case "/api/mail/query":
                return new JSONObject().put("rewards", mails(userId));
            case "/api/mail/check":
                int unclaimed = 0;
                for (int i = 0; i < mails(userId).length(); i++) {
                    unclaimed += mails(userId).getJSONObject(i).getBoolean("gained") ? 0 : 1;
                }
                return new JSONObject().put("has_new", unclaimed > 0).put("count", unclaimed);
            case "/api/mail/gain":
                for (int i = 0; i < mails(userId).length(); i++) {
                    JSONObject mail = mails(userId).getJSONObject(i);
                    if (mail.getString("id").equals(params.get("reward_id"))) {
                        if (mail.getBoolean("gained")) {
                            throw refusal("106002", "reward already gained");
                        }
                        grant(userId, mail.getJSONArray("goods"));
                        return mail.put("gained", true);
                    }
                }
                throw refusal("106001", "unknown reward " + params.get("reward_id"));
            case "/api/gift/exchange":
                String code = params.get("gift_code");
                JSONObject codes = data.getJSONObject("gift_codes");
                if (!codes.has(code)) {
                    throw refusal("107001", "unknown gift code " + code);
                }
                if (!redeemed.add(userId + " " + code)) {
                    throw refusal("107002", "gift code already used");
                }
                grant(userId, codes.getJSONArray(code));
                return new JSONObject().put("gift_code", code).put("goods", codes.getJSONArray(code));
            case "/api/signin/config":
                return new JSONObject().put("configs", data.getJSONArray("sign_in"));
            case "/api/bulletin":
                return new JSONObject().put("bulletins", data.getJSONArray("bulletins"))
                        .put("disable_cache", Boolean.parseBoolean(params.get("disable_cache")));
            case "/api/rank/submit":
                scores.computeIfAbsent(params.get("gtid"), k -> new HashMap<>())
                        .merge(userId, Double.parseDouble(params.get("score")), Math::max);
                return myRank(userId, params.get("gtid"), "false");
            case "/api/rank/user":
                return myRank(userId, params.get("gtid"), params.get("type"));
            case "/api/rank/list":
                List<JSONObject> ranked = ranking(params.get("gtid"), params.get("type"));
                JSONArray list = new JSONArray();
                int from = Math.max(1, Integer.parseInt(params.get("from")));
                for (int rank = from; rank <= Math.min(Integer.parseInt(params.get("to")), ranked.size()); rank++) {
                    list.put(ranked.get(rank - 1));
                }
                return new JSONObject().put("gtid", params.get("gtid")).put("list", list);
            case "/api/rank/records":
                if (!data.getString("term").equals(params.get("term"))) {
                    throw refusal("105104", "no ranking data in term " + params.get("term"));
                }
                List<JSONObject> records = new ArrayList<>();
                for (String gtid : scores.keySet()) {
                    records.addAll(ranking(gtid, "false"));
                }
                records.sort(Comparator.comparingDouble((JSONObject r) -> r.optDouble("score"))
                        .reversed());
                if ("true".equals(params.get("is_revert"))) {
                    Collections.reverse(records);
                }
                return new JSONObject().put("term", Integer.parseInt(params.get("term"))).put("records",
                        new JSONArray(records.subList(0, Math.min(Integer.parseInt(params.get("count")), records.size()))));
            case "/api/rank/range":
                Map<String, JSONObject> stage = ranges.computeIfAbsent(params.get("index"), k -> new HashMap<>());
                int length = Integer.parseInt(params.get("length"));
                JSONObject best = stage.get(userId);
                stage.put(userId, new JSONObject().put("uid", userId).put("name", params.get("name"))
                        .put("icon", params.get("icon"))
                        .put("length", best == null ? length : Math.max(length, best.getInt("length"))));
                List<JSONObject> stageRecords = new ArrayList<>(stage.values());
                stageRecords.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("length")).reversed());
                return new JSONObject().put("index", Integer.parseInt(params.get("index")))
                        .put("rank", stageRecords.indexOf(stage.get(userId)) + 1).put("records", new JSONArray(stageRecords));
            default:
                throw new Refusal(404, refusal("404", "no such path " + path).body);
        }
    }

    /**
     * One account per device; the same device is given the same credentials again, and its
     * password is derived from the device, so a later run issues the same one.
     */
    private JSONObject register(String deviceId) throws JSONException {
        if (!accounts.containsKey(deviceId)) {
            String userId = String.valueOf(10001 + users.size());
            users.put(userId, new JSONObject().put("userId", userId).put("nickname", "Player" + userId)
                    .put("avatorUrl", ""));
            String password = UUID.nameUUIDFromBytes((deviceId + data.getString("client_secret"))
                    .getBytes(StandardCharsets.UTF_8)).toString().substring(0, 8);
            accounts.put(deviceId, new JSONObject().put("userId", userId).put("username", "tourist" + userId)
                    .put("password", password));
            System.out.println("backend: device " + deviceId + " registered as tourist" + userId + " / " + password);
        }
        JSONObject account = accounts.get(deviceId);
        return new JSONObject().put("username", account.getString("username"))
                .put("password", account.getString("password"));
    }

    private Token issue(String subject) {
        Token token = new Token(subject);
        accessTokens.put(token.access, token);
        refreshTokens.put(token.refresh, token);
        return token;
    }

    private JSONObject user(String userId) throws Refusal {
        if (!users.containsKey(userId)) {
            throw refusal("101003", "unknown user " + userId);
        }
        return users.get(userId);
    }

    private JSONObject game(String gameId) throws Refusal, JSONException {
        if (!data.getString("game_id").equals(gameId)) {
            throw refusal("104001", "unknown game " + gameId);
        }
        return data;
    }

    private JSONArray mails(String userId) throws JSONException {
        if (!mails.containsKey(userId)) {
            JSONArray own = new JSONArray(data.getJSONArray("mails").toString());
            for (int i = 0; i < own.length(); i++) {
                own.getJSONObject(i).put("gained", false);
            }
            mails.put(userId, own);
        }
        return mails.get(userId);
    }

    private Map<String, Integer> goods(String userId) {
        return goods.computeIfAbsent(userId, k -> new HashMap<>());
    }

    private void grant(String userId, JSONArray granted) throws JSONException {
        for (int i = 0; i < granted.length(); i++) {
            goods(userId).merge(granted.getJSONObject(i).getString("prop_id"),
                    granted.getJSONObject(i).getInt("count"), Integer::sum);
        }
    }

    /**
     * Highest score first, lowest first when type is "true".
     */
    private List<JSONObject> ranking(String gtid, String type) throws JSONException {
        List<Map.Entry<String, Double>> entries = new ArrayList<>(scores.getOrDefault(gtid, new HashMap<>()).entrySet());
        entries.sort(Map.Entry.comparingByValue());
        if (!"true".equals(type)) {
            Collections.reverse(entries);
        }
        List<JSONObject> ranked = new ArrayList<>();
        for (Map.Entry<String, Double> entry : entries) {
            JSONObject user = users.getOrDefault(entry.getKey(), new JSONObject());
            ranked.add(new JSONObject().put("rank", ranked.size() + 1).put("gtid", gtid)
                    .put("user_id", entry.getKey()).put("nickname", user.optString("nickname"))
                    .put("avatorUrl", user.optString("avatorUrl")).put("score", entry.getValue()));
        }
        return ranked;
    }

    private JSONObject myRank(String userId, String gtid, String type) throws JSONException {
        for (JSONObject entry : ranking(gtid, type)) {
            if (entry.getString("user_id").equals(userId)) {
                return entry;
            }
        }
        return new JSONObject().put("rank", 0).put("gtid", gtid).put("user_id", userId).put("score", 0);
    }

    private void checkSign(String rawPath, Map<String, String> params) throws Refusal, JSONException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((rawPath + params.get("timestamp")
                    + data.getString("client_secret")).getBytes(StandardCharsets.UTF_8));
            if (!String.format("%032x", new BigInteger(1, digest)).equals(params.get("sign"))) {
                throw new Refusal(403, refusal("403", "bad signature").body);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Refusal refusal(String code, String msg) {
        try {
            return new Refusal(200, new JSONObject().put("code", code).put("msg", msg));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Refusal oauthError(String error) throws JSONException {
        return new Refusal(400, new JSONObject().put("error", error));
    }

    private static JSONObject ok(Object obj) throws JSONException {
        return new JSONObject().put("code", "0").put("msg", "").put("obj", obj);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
