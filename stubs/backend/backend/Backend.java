// Stand-in for the app's backend, which can't be had here: a small working loopback server written
// from this project's callers. It answers the hosts app.example, feed.example, media-host.example,
// media-site.example, app-backend.example and vendor.example (mapped to 127.0.0.1 by the build's
// hosts file) over https on 443 and http on 80, working from its data file stubs/backend/data.json.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    /**
     * One request as the server saw it: method, host (without port), decoded path, and the query and
     * form parameters together.
     */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    /** Every request since the last reset(), oldest first. */
    public static final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    /** The loaded data file; tests may change it between requests, reset() loads it again. */
    public static JSONObject data;

    private static final Set<String> guestTokens = new HashSet<>();
    private static boolean started;

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4c/cdAAUQApjPmgb4AAAAAElFTkSuQmCC");
    private static final Pattern FEED = Pattern.compile(
            "/source-(all|instagram|web)/category-(all|\\d+)/type-(all|video|slide|image|text)/sort-(rand|newest|oldest|mostvisited)/?");
    // Tab items send type and sort as positions in the same order as the feed's spinners.
    private static final String[] TYPES = {"all", "video", "slide", "image", "text"};
    private static final String[] SORTS = {"rand", "newest", "oldest", "mostvisited"};
    private static final String KEEPER = "backend-keeper";

    /**
     * Loads the data and starts both servers once. Each Robolectric sandbox loads its own copy of
     * this class, so a server left running by another copy is stopped first (through its keeper
     * thread) and this copy takes the ports over.
     */
    public static synchronized void start() {
        if (started)
            return;
        try {
            reset();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (KEEPER.equals(t.getName())) {
                    t.interrupt();
                    t.join();
                }
            }
            HttpHandler handler = new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    Backend.handle(exchange);
                }
            };
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.createContext("/", handler);
            https.createContext("/", handler);
            http.start();
            https.start();
            Thread keeper = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(Long.MAX_VALUE);
                    } catch (InterruptedException e) {
                        http.stop(0);
                        https.stop(0);
                    }
                }
            }, KEEPER);
            keeper.setDaemon(true);
            keeper.start();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("backend: " + e, e);
        }
    }

    /** Loads the data file again and forgets guest tokens and logged requests. */
    public static synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("backend data: " + e, e);
        }
        guestTokens.clear();
        requests.clear();
    }

    /**
     * Robolectric puts Conscrypt first among the providers. A SunJSSE server then takes its key
     * exchange from Conscrypt and fails the handshake ("Could not generate XDH keypair"), so under
     * Robolectric the server's TLS is Conscrypt's own; elsewhere it is SunJSSE.
     */
    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, password);
        Provider first = Security.getProviders()[0];
        SSLContext context = first.getName().contains("Conscrypt") ? SSLContext.getInstance("TLS", first) : SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            // Raw UTF-8 bytes arrive as one char each; rebuild them, then undo percent escapes.
            String rawPath = new String(exchange.getRequestURI().getRawPath().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            params.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String method = exchange.getRequestMethod();
            requests.add(new Request(method, host, path, params));
            synchronized (Backend.class) {
                if ("GET".equals(method)) {
                    get(exchange, path, params);
                    return;
                }
                Object answer = api(path, params);
                if (answer == null)
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object api(String path, Map<String, String> p) throws JSONException {
        String token = value(p, "token");
        JSONObject user = token.isEmpty() ? null : find("users", "token", token);
        Matcher feed = FEED.matcher(path);
        if (path.equals("/loadApp"))
            return loadApp(token, value(p, "version"));
        if (feed.matches())
            return page(filter(feed.group(1), feed.group(2), feed.group(3), feed.group(4), token), p, user);
        if (path.startsWith("/hashtags/"))
            return page(search(path.substring("/hashtags/".length())), p, user);
        if (path.equals("/media/saved"))
            return page(listed(user, "saved"), p, user);
        if (path.equals("/media/favorite"))
            return page(listed(user, "favorites"), p, user);
        if (path.equals("/media/category")) {
            String category = number(value(p, "category"), 0) > 0 ? value(p, "category").trim() : "all";
            return page(filter("all", category, TYPES[position(p, "type", TYPES.length)], SORTS[position(p, "sort", SORTS.length)], token), p, user);
        }
        if (path.equals("/report/add")) {
            if (post(value(p, "id")) == null)
                return fail("notFound");
            data.getJSONArray("reports").put(new JSONObject().put("id", value(p, "id")).put("token", token)
                    .put("description", value(p, "report-description")));
            return ok(null);
        }
        if (path.equals("/saved/add"))
            return toggle(user, "saved", value(p, "id"));
        if (path.equals("/favorite/add"))
            return toggle(user, "favorites", value(p, "id"));
        if (path.startsWith("/user/"))
            return account(path.substring("/user/".length()), p, user);
        if (path.equals("/saveLog")) {
            data.getJSONArray("logs").put(new JSONObject(p));
            return ok(null);
        }
        if (path.startsWith("/site/"))
            return profile("sites", "se", path.substring("/site/".length()), p, user);
        if (path.length() > 1 && path.indexOf('/', 1) < 0)
            return profile("senders", "u", path.substring(1), p, user);
        return null;
    }

    /**
     * Message type 4 for a token this server never issued (a fresh guest token comes with it), else
     * 2 when the app's version is below latestVersion, else the data's messageType and message.
     */
    private static JSONObject loadApp(String token, String version) throws JSONException {
        JSONObject settings = data.getJSONObject("loadApp");
        boolean known = token.isEmpty() || guestTokens.contains(token) || find("users", "token", token) != null;
        int messageType = settings.optInt("messageType");
        String message = settings.optString("message");
        if (!known) {
            messageType = 4;
            message = message("invalidToken");
        } else if (number(version, 0) < settings.optInt("latestVersion")) {
            messageType = 2;
            message = settings.optString("newVersionMessage");
        }
        if (!known || token.isEmpty()) {
            token = newToken();
            guestTokens.add(token);
        }
        return new JSONObject().put("mt", "" + messageType).put("m", message).put("a", "" + settings.optInt("access"))
                .put("d", new JSONObject().put("c", data.getJSONArray("categories")))
                .put("ap", data.getJSONArray("apps")).put("t", token);
    }

    /** Rows lacking the field a filter looks at show only when that filter is "all". */
    private static List<JSONObject> filter(String source, String category, String type, String sort, String token) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject row : rows()) {
            if (!source.equals("all") && (!row.has("ie") || (row.optInt("ie") == 1) != source.equals("web")))
                continue;
            if (!category.equals("all") && !category.equals(row.optString("cat", null)))
                continue;
            if (!type.equals("all") && !type.equals(typeOf(row)))
                continue;
            result.add(row);
        }
        if (sort.equals("rand")) {
            // Seeded by the token so that the pages of one listing do not repeat rows.
            Collections.shuffle(result, new Random(token.hashCode()));
        } else if (sort.equals("mostvisited")) {
            result.sort((a, b) -> b.optInt("vc") - a.optInt("vc"));
        } else {
            newest(result);
            if (sort.equals("oldest"))
                Collections.reverse(result);
        }
        return result;
    }

    private static String typeOf(JSONObject row) {
        if (!row.has("tn"))
            return null;
        switch (row.optString("tn")) {
            case "GraphImage":
                return "image";
            case "Text":
                return "text";
            case "GraphSidecar":
                return "slide";
            default:
                return "video";
        }
    }

    /** Posts whose title, caption or tags contain the query, a leading '#' ignored. */
    private static List<JSONObject> search(String query) {
        String q = query.replaceFirst("^#", "").trim().toLowerCase();
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject row : rows()) {
            String text = row.optString("t") + " " + row.optString("c");
            JSONArray tags = row.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++)
                text += " " + tags.optString(i);
            if (row.optInt("dt", 2) == 2 && !q.isEmpty() && text.toLowerCase().contains(q))
                result.add(row);
        }
        return newest(result);
    }

    /** The user's saved or favourite posts, the latest added first; none without a login. */
    private static List<JSONObject> listed(JSONObject user, String key) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray ids = user == null ? new JSONArray() : user.optJSONArray(key);
        for (int i = ids.length() - 1; i >= 0; i--) {
            JSONObject row = post(ids.optString(i));
            if (row != null)
                result.add(row);
        }
        return result;
    }

    /** Adds or removes a post id in the user's list; the answer's "d" is the new state, 1 or 0. */
    private static JSONObject toggle(JSONObject user, String key, String id) throws JSONException {
        if (user == null)
            return fail("loginFirst");
        JSONObject row = post(id);
        if (row == null)
            return fail("notFound");
        JSONArray ids = user.getJSONArray(key);
        int index = indexOf(ids, id);
        if (index >= 0)
            ids.remove(index);
        else
            ids.put(row.getInt("i"));
        return ok(index >= 0 ? "0" : "1");
    }

    /** A sender's or site's card ("u"), post count ("mc"), cover ("b") and a page of posts ("l"). */
    private static JSONObject profile(String section, String key, String name, Map<String, String> p, JSONObject user) throws JSONException {
        JSONObject owner = find(section, key, name);
        if (owner == null)
            return null;
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject row : rows()) {
            if (row.optInt("dt", 2) == 2 && name.equals(row.optString(key)))
                posts.add(row);
        }
        newest(posts);
        return new JSONObject().put("mc", posts.size()).put("b", owner.optString("cover")).put("u", card(owner))
                .put("l", page(posts, p, user));
    }

    private static JSONObject account(String action, Map<String, String> p, JSONObject user) throws JSONException {
        String mob = value(p, "mob");
        switch (action) {
            case "login": {
                JSONObject found = find("users", "m", mob);
                if (found == null)
                    return fail("unknownMobile");
                if (!found.optString("p").equals(value(p, "passw")))
                    return fail("wrongPassword");
                if (found.optString("token").isEmpty())
                    found.put("token", newToken());
                return ok(profileData(found));
            }
            case "register": {
                if (value(p, "name").isEmpty() || mob.isEmpty() || value(p, "passw").isEmpty())
                    return fail("emptyFields");
                if (value(p, "passw").length() < 6)
                    return fail("shortPassword");
                if (find("users", "m", mob) != null)
                    return fail("duplicateMobile");
                JSONArray users = data.getJSONArray("users");
                int id = 0;
                for (int i = 0; i < users.length(); i++)
                    id = Math.max(id, users.getJSONObject(i).optInt("i"));
                JSONObject created = new JSONObject().put("i", id + 1).put("n", value(p, "name")).put("m", mob)
                        .put("p", value(p, "passw")).put("ma", "").put("token", newToken())
                        .put("saved", new JSONArray()).put("favorites", new JSONArray());
                users.put(created);
                return ok(profileData(created));
            }
            case "editProfile": {
                if (user == null)
                    return fail("loginFirst");
                if (value(p, "name").isEmpty() || mob.isEmpty())
                    return fail("emptyFields");
                JSONObject other = find("users", "m", mob);
                if (other != null && other != user)
                    return fail("duplicateMobile");
                user.put("n", value(p, "name")).put("m", mob).put("ma", value(p, "mail"));
                return ok(profileData(user));
            }
            case "changePassword": {
                if (user == null)
                    return fail("loginFirst");
                if (!user.optString("p").equals(value(p, "oldPass")))
                    return fail("wrongPassword");
                if (value(p, "newPass").length() < 6)
                    return fail("shortPassword");
                if (!value(p, "newPass").equals(value(p, "confirmPass")))
                    return fail("passwordMismatch");
                user.put("p", value(p, "newPass"));
                return ok(null);
            }
        }
        return null;
    }

    /** What ProfileFragment stores: token, id, name, mobile without its leading 0, e-mail. */
    private static JSONObject profileData(JSONObject user) throws JSONException {
        return new JSONObject().put("t", user.optString("token")).put("i", user.optInt("i")).put("n", user.optString("n"))
                .put("m", user.optString("m")).put("ma", user.optString("ma"));
    }

    private static JSONArray page(List<JSONObject> rows, Map<String, String> p, JSONObject user) throws JSONException {
        int size = data.optInt("pageSize", 10);
        int page = Math.max(1, number(value(p, "page"), 1));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
            result.put(view(rows.get(i), user));
        return result;
    }

    /**
     * A row as the app reads it: posts get the user's saved ("ia") and favourite ("if") flags, user
     * and site cards get the card's JSON in "da", banners their BannerHolder JSON as text.
     */
    private static JSONObject view(JSONObject row, JSONObject user) throws JSONException {
        JSONObject result = new JSONObject(row.toString());
        int type = row.optInt("dt", 2);
        if (type == 2) {
            result.put("ia", user != null && indexOf(user.getJSONArray("saved"), row.optString("i")) >= 0 ? 1 : 0);
            result.put("if", user != null && indexOf(user.getJSONArray("favorites"), row.optString("i")) >= 0 ? 1 : 0);
        } else if (type == 7) {
            result.put("da", card(find("senders", "u", row.optString("sender"))).toString());
        } else if (type == 8) {
            result.put("da", card(find("sites", "se", row.optString("site"))).toString());
        } else if (row.opt("da") instanceof JSONObject) {
            result.put("da", row.get("da").toString());
        }
        return result;
    }

    private static JSONObject card(JSONObject owner) throws JSONException {
        JSONObject result = new JSONObject(owner.toString());
        result.remove("cover");
        return result;
    }

    /**
     * Pages the app's web views open: images, the post pages /m/<code> and /w/<code> (each view
     * counts a visit), the contact page and /redirectMob, which sends the page on to its "r" path.
     */
    private static void get(HttpExchange exchange, String path, Map<String, String> p) throws IOException, JSONException {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            send(exchange, 200, "image/png", PNG);
            return;
        }
        String html = null;
        JSONObject row = path.matches("/[mw]/[^/]+") ? find("posts", "mc", path.substring(3)) : null;
        if (row != null) {
            row.put("vc", row.optInt("vc") + 1);
            html = "<h1>" + escape(row.optString("t")) + "</h1>"
                    + (row.has("ip") ? "<img src=\"" + escape(row.optString("ip")) + "\" width=\"100%\">" : "")
                    + "<p>" + escape(row.optString("c")) + "</p>"
                    + (row.has("u") ? "<a href=\"#\" onclick=\"ok.profile('" + escape(row.optString("u")) + "')\">" + escape(row.optString("f")) + "</a>" : "")
                    + "<button onclick=\"ok.finish()\">×</button>"
                    + "<script>if (window.ok && ok.setHeight) ok.setHeight('' + document.body.scrollHeight);</script>";
        } else if (path.equals("/contact")) {
            JSONObject contact = data.getJSONObject("contact");
            html = "<h1>تماس با ما</h1><p>" + escape(contact.optString("address")) + "</p><p><a href=\"mailto:"
                    + escape(contact.optString("mail")) + "\">" + escape(contact.optString("mail")) + "</a></p><p>"
                    + escape(contact.optString("tel")) + "</p>";
        } else if (path.equals("/redirectMob") && value(p, "r").startsWith("/")) {
            exchange.getResponseHeaders().set("Location", value(p, "r"));
            send(exchange, 302, null, new byte[0]);
            return;
        }
        if (html == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        html = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject ok(Object d) throws JSONException {
        JSONObject result = new JSONObject().put("s", "true");
        if (d != null)
            result.put("d", d);
        return result;
    }

    /** The error text goes in "r", which DorfakResponse.getError() gives the app to show. */
    private static JSONObject fail(String key) throws JSONException {
        return new JSONObject().put("s", "false").put("r", message(key));
    }

    private static String message(String key) {
        return data.optJSONObject("messages").optString(key, key);
    }

    private static List<JSONObject> rows() {
        List<JSONObject> result = new ArrayList<>();
        JSONArray posts = data.optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++)
            result.add(posts.optJSONObject(i));
        return result;
    }

    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort((a, b) -> b.optString("cd").compareTo(a.optString("cd")));
        return rows;
    }

    /** A post (data type 2) by its id. */
    private static JSONObject post(String id) {
        JSONObject row = find("posts", "i", id);
        return row != null && row.optInt("dt", 2) == 2 ? row : null;
    }

    private static JSONObject find(String section, String key, String value) {
        JSONArray list = data.optJSONArray(section);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && item.has(key) && item.optString(key).equals(value))
                return item;
        }
        return null;
    }

    private static int indexOf(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optString(i).equals(value))
                return i;
        }
        return -1;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int position(Map<String, String> p, String key, int count) {
        int position = number(value(p, key), 0);
        return position >= 0 && position < count ? position : 0;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> result = new LinkedHashMap<>();
        if (form == null || form.isEmpty())
            return result;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!key.isEmpty())
                result.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null)
            exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            exchange.getResponseBody().write(body);
        exchange.close();
    }
}
