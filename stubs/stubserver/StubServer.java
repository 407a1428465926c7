// Stand-in for the SDK's servers (login, pay, config and language files, IP service, mainland check): one in-memory
// HTTP server on http://127.0.0.1:38765 whose answers are computed from the requests. Files under /config/ and
// /language/ are served from the folder stubs/server/ (relative to the working directory, the project root).
// /echo answers with what it got (method, headers, params, raw body, multipart parts), for tests of the HTTP adapter.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Routes every request through handle. Static paths are answered before the body is read: config
 * and language files (only when the canonical path stays inside the folder), one-colour PNGs
 * derived from the path's hash, policy HTML and /mainland. For all other paths, query, multipart,
 * JSON or form fields are merged into one params map, and body values overwrite query values of
 * the same name. /echo reflects the request. Other paths go to answer under the USERS lock, where
 * login creates a session token that session later checks against a user id, create_order records
 * an order, and the Google notify call marks it paid once. A null answer becomes a 404 and any
 * exception a 500. start only acts while no server is running, and stop also clears all in-memory
 * state.
 */
public class StubServer {
    public static final int PORT = 38765;
    private static final File FILES = new File("stubs/server");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON = "application/json; charset=utf-8";

    private static HttpServer sServer;
    private static ExecutorService sExecutor;

    // In-memory state, guarded by USERS.
    private static final Map<String, User> USERS = new HashMap<>();       // user id -> user
    private static final Map<String, String> SESSIONS = new HashMap<>();  // session token -> user id
    private static final Map<String, String> ACCOUNTS = new HashMap<>();  // "<channelType>:<third-party token>" -> user id
    private static final Map<String, String> GUESTS = new HashMap<>();    // "cid:<cid>" or "serial:<serial>" -> user id
    private static final Map<String, String> ORDERS = new HashMap<>();    // leitingNo -> productId
    private static final Set<String> PAID = new HashSet<>();              // paid leitingNos
    private static long sOrderSeq;

    private static class User {
        String id;
        String name;
        String password;
        String bind;
        String channelType;
        String birthYear;
    }

    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sServer.createContext("/", StubServer::handle);
        sExecutor = Executors.newCachedThreadPool();
        sServer.setExecutor(sExecutor);
        sServer.start();
    }

    /**
     * Stops the server and forgets its users, sessions and orders.
     */
    public static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        sServer.stop(0);
        sExecutor.shutdownNow();
        sServer = null;
        synchronized (USERS) {
            USERS.clear();
            SESSIONS.clear();
            ACCOUNTS.clear();
            GUESTS.clear();
            ORDERS.clear();
            PAID.clear();
        }
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/config/") || path.startsWith("/language/")) {
                File file = new File(FILES, path).getCanonicalFile();
                if (file.getPath().startsWith(FILES.getCanonicalPath() + File.separator) && file.isFile()) {
                    send(ex, 200, path.endsWith(".json") ? JSON : "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, JSON, json(status("404", "no such file")));
                }
                return;
            }
            if (path.startsWith("/image/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (path.matches("/protocol/(\\w+/)?(privacy|agreement)")) {
                // The online policy pages: /protocol/[<agentId>/]<page>?lang=<code>&environment=sdk
                String title = path.endsWith("privacy") ? "Privacy Policy" : "Terms of Service";
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("/mainland".equals(path)) {
                send(ex, 200, "text/plain; charset=utf-8", "ok".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            List<Map<String, Object>> parts = null;
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/form-data") && boundary.find()) {
                parts = parseMultipart(body, boundary.group(1), params);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        if (!v.isJsonNull()) {
                            params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                        }
                    }
                } else {
                    parseForm(text, params);
                }
            }
            Object answer;
            if ("/echo".equals(path)) {
                Map<String, String> headers = new TreeMap<>();
                for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                    headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
                }
                Map<String, Object> echo = new LinkedHashMap<>();
                echo.put("method", ex.getRequestMethod());
                echo.put("headers", headers);
                echo.put("params", params);
                echo.put("body", parts == null ? new String(body, StandardCharsets.UTF_8) : null);
                echo.put("parts", parts);
                answer = echo;
            } else {
                synchronized (USERS) {
                    answer = answer(path, params, ex);
                }
            }
            if (answer == null) {
                send(ex, 404, JSON, json(status("404", "no such path")));
            } else {
                send(ex, 200, JSON, json(answer));
            }
        } catch (Exception e) {
            try {
                send(ex, 500, JSON, json(status("500", String.valueOf(e))));
            } catch (IOException ignored) {
                // the client has gone
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> answer(String path, Map<String, String> p, HttpExchange ex) {
        switch (path) {
            case "/":
                // the domain root, as the backup-domain race probes it
                return success(null);
            case "/login/phoneLoginVerify/googleplayVerifySession.do": {
                // One user per Google id token; a token bound to an account logs into that account.
                if (blank(p.get("token"))) {
                    return status("70002", "token is missing");
                }
                String userId = ACCOUNTS.get("1:" + p.get("token"));
                User user = userId != null ? USERS.get(userId) : newUser("google", "1");
                ACCOUNTS.put("1:" + p.get("token"), user.id);
                return login(user, "1");
            }
            case "/login/guestLogin.do": {
                String key = !blank(p.get("cid")) ? "cid:" + p.get("cid") : !blank(p.get("serial")) ? "serial:" + p.get("serial") : null;
                if (key == null) {
                    return status("70002", "serial or cid is missing");
                }
                String userId = GUESTS.get(key);
                User user = userId != null ? USERS.get(userId) : newUser("guest", "");
                GUESTS.put(key, user.id);
                return login(user, blank(p.get("channelType")) ? "" : p.get("channelType"));
            }
            case "/login/sdk/check_login.do": {
                User user = session(p.get("sid"), p.get("token"));
                return user == null ? status("10001", "invalid sid or token") : login(user, user.channelType);
            }
            case "/login/checkChannelBindStatusV2.do":
            case "/login/bindAccountV2.do": {
                User user = session(p.get("userId"), p.get("token"));
                if (user == null) {
                    return status("10001", "invalid userId or token");
                }
                String channelType = p.get("channelType");
                if (blank(channelType) || blank(p.get("thirdToken"))) {
                    return status("70002", "channelType or thirdToken is missing");
                }
                String account = channelType + ":" + p.get("thirdToken");
                if (path.startsWith("/login/check")) {
                    return success(data("bindStatus", ACCOUNTS.containsKey(account) ? "1" : "0"));
                }
                if (ACCOUNTS.containsKey(account)) {
                    return status("20010", "account already bound");
                }
                ACCOUNTS.put(account, user.id);
                if (blank(user.bind)) {
                    user.bind = channelType;
                } else if (!Arrays.asList(user.bind.split(",")).contains(channelType)) {
                    user.bind += "," + channelType;
                }
                return success(data("bind", user.bind));
            }
            case "/sdk/pay/v2/create_order.do": {
                if (session(p.get("sid"), ex.getRequestHeaders().getFirst("token")) == null) {
                    return status("10001", "invalid sid or token");
                }
                if (blank(p.get("productId"))) {
                    return status("70002", "productId is missing");
                }
                String leitingNo = String.format(Locale.ROOT, "LT%d%04d", System.currentTimeMillis(), ++sOrderSeq);
                ORDERS.put(leitingNo, p.get("productId"));
                return success(data("leitingNo", leitingNo));
            }
            case "/pay/googleplayNotifyBack.do": {
                // developerPayload is the order number; the purchase data must be for the order's product.
                String leitingNo = String.valueOf(p.get("developerPayload"));
                String productId = ORDERS.get(leitingNo);
                if (productId == null || !productId.equals(jsonField(p.get("data"), "productId"))) {
                    return status("30001", "no such order");
                }
                if (!PAID.add(leitingNo)) {
                    return status("20015", "order already paid");
                }
                return success(data("leitingNo", leitingNo));
            }
            case "/login/addBirth.do": {
                User user = session(p.get("userId"), p.get("token"));
                if (user == null || blank(p.get("birthYear"))) {
                    return status("10001", "invalid userId, token or birthYear");
                }
                user.birthYear = p.get("birthYear");
                return success(null);
            }
            case "/user_apply_destroy/sdk_cancel":
                return success(null);
            case "/api/ipRegion/analysisIp": {
                if (blank(p.get("timeStamp")) || blank(p.get("originSign")) || blank(p.get("sign"))) {
                    return status("70002", "timeStamp, originSign or sign is missing");
                }
                InetAddress address = ex.getRemoteAddress().getAddress();
                Map<String, Object> data = data("ip", address.getHostAddress());
                data.put("region", address.isLoopbackAddress() || address.isSiteLocalAddress() ? "LAN" : "");
                Map<String, Object> result = status("0", "ok");
                result.put("data", data);
                return result;
            }
            default:
                return null;
        }
    }

    private static User newUser(String prefix, String bind) {
        User user = new User();
        user.id = String.valueOf(10000001 + USERS.size());
        user.name = prefix + user.id;
        user.password = UUID.randomUUID().toString().substring(0, 8);
        user.bind = bind;
        USERS.put(user.id, user);
        return user;
    }

    /**
     * A new session for the user; message is JSON text, as the SDK reads it.
     */
    private static Map<String, Object> login(User user, String channelType) {
        String token = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(token, user.id);
        user.channelType = channelType;
        Map<String, String> message = new LinkedHashMap<>();
        message.put("sid", user.id);
        message.put("userId", user.id);
        message.put("token", token);
        message.put("username", user.name);
        message.put("userName", user.name);
        message.put("userpwd", user.password);
        message.put("bind", user.bind);
        message.put("channelType", channelType);
        message.put("timestamp", String.valueOf(System.currentTimeMillis()));
        message.put("age", "");
        message.put("cmtBirth", user.birthYear == null ? "" : "1");
        return status("1", GSON.toJson(message));
    }

    private static User session(String userId, String token) {
        return userId != null && userId.equals(SESSIONS.get(token)) ? USERS.get(userId) : null;
    }

    private static Map<String, Object> success(Map<String, Object> data) {
        Map<String, Object> result = status("1", "success");
        result.put("data", data);
        return result;
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("message", message);
        return result;
    }

    private static Map<String, Object> data(String key, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, value);
        return data;
    }

    private static String jsonField(String json, String key) {
        try {
            JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
            return value == null ? null : value.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (blank(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /**
     * Each part as {name, filename, size}; plain fields also go to params.
     */
    private static List<Map<String, Object>> parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        List<Map<String, Object>> parts = new ArrayList<>();
        // ISO-8859-1 keeps one char per byte, so sizes are byte counts.
        for (String chunk : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = chunk.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = chunk.substring(0, split);
            String content = chunk.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher filename = Pattern.compile("\\bfilename=\"([^\"]*)\"").matcher(head);
            Map<String, Object> part = new LinkedHashMap<>();
            part.put("name", name.find() ? name.group(1) : "");
            part.put("filename", filename.find() ? filename.group(1) : null);
            part.put("size", content.length());
            if (part.get("filename") == null) {
                params.put((String) part.get("name"), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            parts.add(part);
        }
        return parts;
    }

    /**
     * A 32x32 PNG of one colour taken from the path.
     */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int colour = path.hashCode() & 0xFFFFFF;
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static byte[] json(Object answer) {
        return GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
