// Stand-in for the game's platform server (AAS config, accounts, payment, Facebook and common activities,
// statistics dots), which can't be had. A small HTTPS server on 127.0.0.1:18443, run in-process by the tests
// and the start harness; state in memory, config from stubs/stubserver/config.json.
//
// Its key pair and the trust store the runs use were made with (100 years):
//   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=localhost" \
//       -ext "SAN=ip:127.0.0.1,dns:localhost" -keystore stubs/server.p12 -storetype PKCS12 \
//       -storepass changeit -keypass changeit
//   keytool -exportcert -rfc -alias server -keystore stubs/server.p12 -storepass changeit -file /tmp/stubserver-cert.pem
//   keytool -importcert -noprompt -alias server -file /tmp/stubserver-cert.pem -keystore stubs/truststore.p12 \
//       -storetype PKCS12 -storepass changeit
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SdkServer {

    public static final int PORT = 18443;

    // error codes sent as "ret"
    static final int NOT_MODIFIED = -12;
    static final int UNKNOWN_APP = 1001;
    static final int BAD_ARGS = 1002;
    static final int UNKNOWN_ACTIVITY = 4001;
    static final int ALREADY_RECEIVED = 4002;

    private static final Random RANDOM = new Random();
    private static HttpsServer server;
    private static JSONObject config;
    private static AccountApi accounts;
    private static PayApi pay;
    private static final List<String> sent = new ArrayList<>();
    private static final Map<String, List<String>> dots = new HashMap<>();
    // appId:userId -> likes, shares, invited ids
    private static final Map<String, Integer> likes = new HashMap<>();
    private static final Map<String, Integer> shares = new HashMap<>();
    private static final Map<String, Set<String>> invites = new HashMap<>();
    // appId:userId:activityId -> times joined
    private static final Map<String, Integer> joins = new HashMap<>();

    private SdkServer() {
    }

    //region start, stop and what the tests read

    // Starts the server once per JVM; its threads are daemons, so a run ends without stop().
    public static synchronized void start() {
        if (server != null) return;
        try {
            reset();
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stubserver.keystore", "stubs/server.p12")))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "SdkServer");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", SdkServer::serve);
            // the dispatcher thread takes the daemon flag of the thread that starts it
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
            System.out.println("[SdkServer] listening on https://127.0.0.1:" + PORT);
        } catch (Exception e) {
            throw new IllegalStateException("SdkServer can't start", e);
        }
    }

    // Forgets accounts, codes, orders, dots and activity state, and reads the config file again.
    public static synchronized void reset() {
        try {
            config = JSON.parseObject(Files.readString(Path.of(System.getProperty("stubserver.config", "stubs/stubserver/config.json"))));
        } catch (Exception e) {
            throw new IllegalStateException("SdkServer can't read its config", e);
        }
        accounts = new AccountApi();
        pay = new PayApi();
        sent.clear();
        dots.clear();
        likes.clear();
        shares.clear();
        invites.clear();
        joins.clear();
    }

    // The live config of an app (appVars, products, ...): a test may change it; reset() reads the file again.
    public static synchronized Map<String, Object> app(String appId) {
        return config.getJSONObject("apps").getJSONObject(appId);
    }

    // Every SMS and mail "sent", one line each: "SMS +8613800138000 123456", "MAIL a@b.com 123456".
    public static synchronized List<String> sentMessages() {
        return new ArrayList<>(sent);
    }

    // The last code sent to a phone number (with or without its area code) or an e-mail address.
    public static synchronized String lastCode(String to) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            String[] line = sent.get(i).split(" ");
            if (line[1].equals(to) || line[1].endsWith(to)) return line[2];
        }
        return null;
    }

    public static synchronized List<String> dots(String appId) {
        return new ArrayList<>(dots.getOrDefault(appId, List.of()));
    }

    public static synchronized List<Map<String, String>> orders() {
        return pay.orders();
    }

    //endregion

    //region http

    private static void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
            Object answer;
            synchronized (SdkServer.class) {
                answer = route(path, p, ex.getRequestHeaders());
            }
            int status = 200;
            String type = "application/json; charset=utf-8";
            byte[] body;
            if (answer instanceof JSONObject) {
                body = ((JSONObject) answer).toJSONString().getBytes(StandardCharsets.UTF_8);
                System.out.println("[SdkServer] " + path + " " + p + " -> " + ((JSONObject) answer).get("ret"));
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/png";
            } else if (answer instanceof Page) {
                status = ((Page) answer).status;
                body = ((Page) answer).html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                status = 404;
                body = "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
                System.out.println("[SdkServer] " + path + " -> 404");
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    // Bodies come as k=v&k=v, some values encoded and some raw, sometimes with a leading '&'.
    private static Map<String, String> form(String s) {
        Map<String, String> result = new LinkedHashMap<>();
        if (s == null) return result;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a raw value with a '%' in it: keep it as sent
            }
            result.put(k, v);
        }
        return result;
    }

    private static Object route(String path, Map<String, String> p, Headers headers) {
        if (path.startsWith("/platform/phone/new/")) return accounts.handle(path.substring(20), p);
        if (path.startsWith("/platform/pay/") || path.equals("/platform/config/getproduct") || path.equals("/platform/config/getPaypalPrice")
                || path.startsWith("/platform/config/checkUserQualification")) return pay.handle(path, p);
        if (path.startsWith("/platform/activity/facebook/")) return facebook(path.substring(28), p);
        if (path.startsWith("/static/")) return page(path.substring(8));
        switch (path) {
            case "/platform/config/zzzinit":
                return init(p, headers.getFirst("packagename"));
            case "/platform/config/addDot":
                return addDot(p);
            case "/platform/activity/commonacitvity":
                return commonActivity(p, false);
            case "/platform/activity/commonActivity":
                return commonActivity(p, true);
            default:
                return null;
        }
    }

    //endregion

    //region helpers for the api classes

    static JSONObject ok() {
        JSONObject o = new JSONObject();
        o.put("ret", 0);
        o.put("error", "");
        return o;
    }

    static JSONObject fail(int ret, String error) {
        JSONObject o = new JSONObject();
        o.put("ret", ret);
        o.put("error", error);
        return o;
    }

    static AccountApi accounts() {
        return accounts;
    }

    static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    // The app a request names, by whichever key its caller uses for the app id, or its name in "app".
    static JSONObject app(Map<String, String> p) {
        JSONObject apps = config.getJSONObject("apps");
        for (String key : new String[]{"appid", "appId", "app_id", "app_name", "app"}) {
            String id = arg(p, key);
            if (apps.containsKey(id)) return apps.getJSONObject(id);
            if (key.equals("app")) {
                for (String appId : apps.keySet()) {
                    if (id.equals(apps.getJSONObject(appId).getString("name"))) return apps.getJSONObject(appId);
                }
            }
        }
        return null;
    }

    static String appId(JSONObject app) {
        for (Map.Entry<String, Object> e : config.getJSONObject("apps").entrySet()) {
            if (e.getValue() == app) return e.getKey();
        }
        return null;
    }

    // An SMS or a mail: the code goes to the server's log in place of the message.
    static String sendCode(String channel, String to) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        sent.add(channel + " " + to + " " + code);
        System.out.println("[SdkServer] " + channel + " to " + to + ": verification code " + code);
        return code;
    }

    //endregion

    //region AAS config and statistics

    // The app is known by the package header (and by its gameSuffix when it sends one); time = the modified
    // it holds: -12 when the config has not changed since, else the whole config.
    private static JSONObject init(Map<String, String> p, String packageName) {
        JSONObject apps = config.getJSONObject("apps");
        JSONObject app = null;
        for (String id : apps.keySet()) {
            JSONObject a = apps.getJSONObject(id);
            String suffix = a.getJSONObject("appVars").getString("mosdk_morlia_app_suffix");
            if (a.getString("package").equals(packageName) || (packageName == null && arg(p, "gameSuffix").equals(suffix))) app = a;
        }
        if (app == null) return fail(UNKNOWN_APP, "unknown app: " + packageName);
        int initResult = app.getIntValue("initResult");
        String modified = Integer.toHexString((new TreeMap<>(app.getJSONObject("appVars")).toString() + initResult).hashCode());
        JSONObject o = modified.equals(arg(p, "time")) ? fail(NOT_MODIFIED, "not modified") : ok();
        o.put("modified", modified);
        o.put("initResult", initResult);
        if (o.getIntValue("ret") == 0) o.put("appVars", app.getJSONObject("appVars"));
        return o;
    }

    private static JSONObject addDot(Map<String, String> p) {
        JSONObject app = app(p);
        if (app == null) return fail(UNKNOWN_APP, "unknown app: " + arg(p, "appId"));
        if (arg(p, "dotName").isEmpty()) return fail(BAD_ARGS, "no dot name");
        dots.computeIfAbsent(appId(app), k -> new ArrayList<>()).add(arg(p, "dotName"));
        return ok();
    }

    //endregion

    //region activities

    // The like (1), share (2) and invite (3) tabs: each reward is reached when the user's count gets to its num.
    private static JSONObject tab(JSONObject app, String tab, int count) {
        JSONObject conf = app.getJSONObject("facebook").getJSONObject(tab);
        JSONArray reached = new JSONArray();
        JSONArray rewards = conf.getJSONArray("reward");
        for (int i = 0; i < rewards.size(); i++) {
            if (count >= rewards.getJSONObject(i).getIntValue("num")) reached.add(i);
        }
        JSONObject o = new JSONObject();
        o.put("reward", rewards);
        o.put("ureward", reached);
        o.put("num", count);
        o.put("nmax", conf.getIntValue("nmax"));
        return o;
    }

    private static JSONObject facebook(String action, Map<String, String> p) {
        JSONObject app = app(p);
        if (app == null) return fail(UNKNOWN_APP, "unknown app: " + arg(p, "appid"));
        Map<String, String> user = accounts.byUid(arg(p, "userid"));
        if (user == null) return fail(AccountApi.UNKNOWN_ACCOUNT, "unknown user: " + arg(p, "userid"));
        String key = appId(app) + ":" + user.get("uid");
        JSONObject data = new JSONObject();
        switch (action) {
            case "activity":
                data.put("1", tab(app, "like", likes.getOrDefault(key, 0)));
                data.put("2", tab(app, "share", shares.getOrDefault(key, 0)));
                data.put("3", tab(app, "invite", invites.getOrDefault(key, Set.of()).size()));
                data.put("fblike", app.getJSONObject("facebook").getIntValue("fblike"));
                break;
            case "onlike":
                // 1: a guest account bound to nothing, 2: rewarded, 3: already received
                if (AccountApi.unboundGuest(user)) {
                    data.put("result", "1");
                } else if (likes.getOrDefault(key, 0) > 0) {
                    data.put("result", "3");
                } else {
                    likes.put(key, 1);
                    data.put("result", "2");
                }
                break;
            case "onshare":
                shares.merge(key, 1, Integer::sum);
                data = tab(app, "share", shares.get(key));
                break;
            case "oninvite":
                if (arg(p, "inviteto").isEmpty()) return fail(BAD_ARGS, "nobody invited");
                Set<String> invited = invites.computeIfAbsent(key, k -> new HashSet<>());
                for (String id : arg(p, "inviteto").split(",")) {
                    if (!id.isEmpty()) invited.add(id);
                }
                data.put("list", tab(app, "invite", invited.size()).getJSONArray("ureward"));
                break;
            default:
                return null;
        }
        JSONObject o = ok();
        o.put("data", data);
        return o;
    }

    // commonacitvity (sic) records each visit of a configured activity; commonActivity (the pre-registration
    // reward) gives its reward once. The answer carries both envelopes its callers read: ret/error, state/message.
    private static JSONObject commonActivity(Map<String, String> p, boolean once) {
        JSONObject app = app(p);
        String activityId = arg(p, "activityId");
        String userId = once ? arg(p, "userid") : arg(p, "userId");
        JSONObject o;
        if (app == null) {
            o = fail(UNKNOWN_APP, "unknown app: " + arg(p, "app") + arg(p, "appid"));
        } else if (accounts.byUid(userId) == null) {
            o = fail(AccountApi.UNKNOWN_ACCOUNT, "unknown user: " + userId);
        } else if (!app.getJSONArray("activities").contains(activityId)) {
            o = fail(UNKNOWN_ACTIVITY, "unknown activity: " + activityId);
        } else {
            String key = appId(app) + ":" + userId + ":" + activityId;
            if (once && joins.containsKey(key)) {
                o = fail(ALREADY_RECEIVED, "already received");
            } else {
                joins.merge(key, 1, Integer::sum);
                o = ok();
                JSONObject data = new JSONObject();
                data.put("activityId", activityId);
                data.put("times", joins.get(key));
                o.put("data", data);
            }
        }
        o.put("state", o.getIntValue("ret"));
        o.put("message", o.getString("error"));
        return o;
    }

    //endregion

    //region pages the config links to

    // /static/<name>.png is a small image of its own colour; any other name is a page that names itself.
    private static Object page(String name) {
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(name.hashCode() & 0xffffff);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (java.io.IOException e) {
                return null;
            }
            return out.toByteArray();
        }
        return new Page(200, name, "<p>Page " + escape(name) + "</p>");
    }

    static final class Page {
        final int status;
        final String html;

        Page(int status, String title, String body) {
            this.status = status;
            this.html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                    + escape(title) + "</h1>" + body + "</body></html>";
        }
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    //endregion
}
