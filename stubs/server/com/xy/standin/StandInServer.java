// Stand-in for the SDK's servers (sign-in, fusion-layer and praise servers): a plain in-memory HTTP server on 127.0.0.1.
package com.xy.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xy.common.xysdk.util.CryptoUtils;
import com.xy.common.xysdk.util.StringUtils;
import com.xy.mid_common.config.ApiService;
import com.xy.praise.CryptUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes a request by its path (the longest registered prefix) to a {@link Handler}, after decrypting its
 * {@code o}/{@code t} query with the path's {@link Decoder}. Later issues add paths with {@link #route}.
 * {@link #start()} sets the system property {@code xy.api.host} that points the HTTP library here.
 */
public class StandInServer {

    /** Turns a request's o/t into the query text. */
    public interface Decoder {
        String decode(String o, String t) throws Exception;
    }

    /** Answers the decrypted query with the reply body (JSON). */
    public interface Handler {
        String answer(String path, Map<String, String> query) throws Exception;
    }

    public static final Decoder XYSDK = StringUtils::AESdecrypt;
    public static final Decoder MID = (o, t) -> CryptoUtils.decrypt(o, ApiService.funsion_aesKey, t);
    public static final Decoder PRAISE = CryptUtil::decrypt;
    /** A plain query: the handler gets it as it arrived (URL-decoded). */
    public static final Decoder PLAIN = (o, t) -> null;

    private static final Gson GSON = new Gson();

    private final Map<String, Decoder> decoders = new ConcurrentHashMap<>();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private HttpServer http;

    /** The in-memory store: praise state per "uid/gameid" ({isSubmit, isGet, channelUrl}), submitted praise fields. */
    public final Map<String, Map<String, String>> praise = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> submits = new ConcurrentHashMap<>();
    /** Channel login tokens → user id. */
    public final Map<String, String> channelTokens = new ConcurrentHashMap<>();
    /** The start-up replies: sdkConfig (XY2Config) and sdkSettings (XY2Settings) fields. */
    public final Map<String, Object> sdkConfig = new ConcurrentHashMap<>();
    public final Map<String, Object> sdkSettings = new ConcurrentHashMap<>();
    /** Accounts: account → password (a test may seed one), account → user id, login token → user id. */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final Map<String, String> uids = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** SMS codes: phone → the code last sent to it (a test reads it as the phone's owner would). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The number one-click sign-in's token exchange gives: the one SIM of the sign-in stand-in (138****0000). */
    public final String oneClickMobile = "13812340000";
    /** Each device's (imei's) list of logged-in accounts: account → {account, loginTime, token, uid, type}. */
    public final Map<String, Map<String, Map<String, Object>>> deviceAccounts = new ConcurrentHashMap<>();
    /**
     * Pay, reports, plugin check, forced update (PlayPaths): orders by order_no (the createOrder query, "status"
     * "0" unpaid; only a test marks one "1" paid), the reports each path got (path → queries, oldest first), the
     * black-listed apps ({name, package}), the checkUpdate reply, the update tips and the update file served.
     */
    public final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();
    public final List<Map<String, String>> blackApps = new CopyOnWriteArrayList<>();
    public final Map<String, Object> update = new ConcurrentHashMap<>();
    public final Map<String, Object> updateTips = new ConcurrentHashMap<>();
    public volatile String updateFile = "";
    /** The VIP service switches (XY2VipkfpopBean fields) getVipService answers. */
    public final Map<String, String> vipService = new ConcurrentHashMap<>();
    /** SMS: verifyId → phone (the phone's last send only). */
    public final Map<String, String> verifyIds = new ConcurrentHashMap<>();
    /** account → its bound phone (a test may seed one); the slide-captcha picture URLs (none: no captcha). */
    public final Map<String, String> phones = new ConcurrentHashMap<>();
    public final List<String> captchaPics = new CopyOnWriteArrayList<>();
    /** Privacy version each user agreed (user id → version; a test may seed one), ID number of each real-named user. */
    public final Map<String, String> privacyVersions = new ConcurrentHashMap<>();
    public final Map<String, String> realCards = new ConcurrentHashMap<>();

    public StandInServer() {
        Paths.add(this);
        StartPaths.add(this);
        LoginPaths.add(this);
        LoginWaysPaths.add(this);
        PlayPaths.add(this);
        FloatBallPaths.add(this);
        SmsPaths.add(this);
        SecurityPaths.add(this);
        RealNamePaths.add(this);
        StartPaths.fill(sdkConfig, sdkSettings);
    }

    public void route(String path, Decoder decoder, Handler handler) {
        decoders.put(path, decoder);
        handlers.put(path, handler);
    }

    public StandInServer start() throws IOException {
        return start(0);
    }

    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        System.setProperty("xy.api.host", "http://127.0.0.1:" + http.getAddress().getPort());
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String route = null;
        for (String p : handlers.keySet()) {
            if (path.startsWith(p) && (route == null || p.length() > route.length())) {
                route = p;
            }
        }
        int code = 200;
        String body;
        try {
            if (route == null) {
                code = 404;
                body = "not found";
            } else {
                Map<String, String> raw = parse(ex.getRequestURI().getRawQuery(), true);
                Decoder decoder = decoders.get(route);
                body = handlers.get(route).answer(path, decoder == PLAIN ? raw : parse(decoder.decode(raw.get("o"), raw.get("t")), false));
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        System.out.println("stand-in " + path + " -> " + code + " " + body);
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** "k=v&k=v" (a leading '&' and empty parts are skipped; a part without a name goes under "") into a map. */
    public static Map<String, String> parse(String text, boolean urlDecoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null) {
            return map;
        }
        for (String part : text.split("&")) {
            int i = part.indexOf('=');
            if (!part.isEmpty()) {
                String v = part.substring(i + 1);
                map.put(part.substring(0, Math.max(i, 0)), urlDecoded ? URLDecoder.decode(v, StandardCharsets.UTF_8) : v);
            }
        }
        return map;
    }

    /** The reply envelope {errNo, msg, result}; errNo is a String for xysdk/mid and a number for praise. */
    public static String reply(Object errNo, String msg, Object result) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("errNo", errNo);
        map.put("msg", msg);
        map.put("result", result);
        return GSON.toJson(map);
    }

    /** {o, t}: the JSON of data encrypted with key, t a random text. */
    public static Map<String, String> sealed(Object data, String key) throws Exception {
        String t = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("o", CryptoUtils.encrypt(GSON.toJson(data), key, t));
        map.put("t", t);
        return map;
    }
}
