// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The small replacement of the institute's server that the app talks to.
 * <p>
 * Routes: every class of package {@code stubserver} whose name ends in "Routes" and that implements
 * {@link Routes} is found on the class path and registers its routes in {@link Routes#register}.
 * {@link #route} needs a valid bearer token (else HTTP 401), {@link #open} needs none. A pattern
 * segment {@code {name}} matches one path segment, {@code {*name}} the rest of the path.
 * A handler returns a String (text/plain), a {@link Reply}, null (empty body) or anything else
 * (JSON through Jackson; Dates as epoch millis). {@code error("msg")} gives the app's error body.
 * <p>
 * Data: data.json (plus every *.json in the folder data/ beside it, merged by top-level key) is
 * loaded into one Jackson tree, {@link #db()}, that the handlers read and change in memory. Files
 * are served from the folder files/ beside data.json.
 */
public final class StubServer {

    public static final ObjectMapper JSON = new ObjectMapper();
    public static final int DEFAULT_PORT = 18080;

    /** One route's work. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One area's routes; implementations need a public no-argument constructor. */
    public interface Routes {
        void register(StubServer s);
    }

    /** A logged-in user; studentToken is the student session a switched public user came from. */
    public record Session(String token, int userId, String studentToken) {
    }

    private record Route(String method, String pattern, Pattern regex, List<String> names, boolean auth, Handler handler) {
    }

    private final Path dataFile;
    private final Path filesRoot;
    private final ObjectNode db;
    private final Map<String, Route> exactRoutes = new HashMap<>();
    private final List<Route> patternRoutes = new ArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;
    private int port;
    public boolean verbose;

    public StubServer() {
        this(Path.of("stubs/server/data.json"));
    }

    public StubServer(String dataFile) {
        this(Path.of(dataFile));
    }

    public StubServer(Path dataFile) {
        this.dataFile = dataFile.toAbsolutePath().normalize();
        this.filesRoot = this.dataFile.getParent().resolve("files");
        this.db = loadData(this.dataFile);
        open("GET", "/upload/{*path}", r -> {
            // Downloads carry ?access_token=; a bad one is refused. Plain image loads carry none.
            if (r.param("access_token") != null && r.session() == null) {
                throw new Reply.Fail(Reply.text(401, "Unauthorized"));
            }
            return file(r.path("path"));
        });
        for (Routes routes : discoverRoutes()) {
            routes.register(this);
        }
    }

    // ---- lifecycle -------------------------------------------------------------------------

    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
        this.port = http.getAddress().getPort();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return port;
    }

    /** "http://127.0.0.1:&lt;port&gt;", the root that the brand strings point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer s = args.length > 1 ? new StubServer(args[1]) : new StubServer();
        s.verbose = true;
        s.start(port);
        System.out.println("Stub server on " + s.baseUrl() + " (data " + s.dataFile + ")");
        Thread.currentThread().join();
    }

    // ---- routes ----------------------------------------------------------------------------

    /** A route that needs a valid bearer token; without one the reply is HTTP 401. */
    public StubServer route(String method, String pattern, Handler handler) {
        return add(method, pattern, true, handler);
    }

    /** A route that needs no token (r.session() is null when none or a bad one is sent). */
    public StubServer open(String method, String pattern, Handler handler) {
        return add(method, pattern, false, handler);
    }

    private StubServer add(String method, String pattern, boolean auth, Handler handler) {
        String m = method.toUpperCase();
        List<String> names = new ArrayList<>();
        Matcher v = Pattern.compile("\\{(\\*?)(\\w+)}").matcher(pattern);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (v.find()) {
            regex.append(Pattern.quote(pattern.substring(last, v.start())));
            regex.append(v.group(1).isEmpty() ? "([^/]+)" : "(.+)");
            names.add(v.group(2));
            last = v.end();
        }
        regex.append(Pattern.quote(pattern.substring(last)));
        Route route = new Route(m, pattern, Pattern.compile(regex.toString()), names, auth, handler);
        boolean duplicate = names.isEmpty()
                ? exactRoutes.putIfAbsent(m + " " + pattern, route) != null
                : patternRoutes.stream().anyMatch(r -> r.method.equals(m) && r.pattern.equals(pattern));
        if (duplicate) {
            throw new IllegalStateException("Duplicate route " + m + " " + pattern);
        }
        if (!names.isEmpty()) {
            patternRoutes.add(route);
        }
        return this;
    }

    private Route find(String method, String path, Map<String, String> vars) {
        Route route = exactRoutes.get(method + " " + path);
        for (Iterator<Route> it = patternRoutes.iterator(); route == null && it.hasNext(); ) {
            Route r = it.next();
            Matcher m = r.regex.matcher(path);
            if (r.method.equals(method) && m.matches()) {
                route = r;
                for (int i = 0; i < r.names.size(); i++) {
                    vars.put(r.names.get(i), m.group(i + 1));
                }
            }
        }
        return route;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getPath();
        try {
            Map<String, String> vars = new HashMap<>();
            Route route = find(method, path, vars);
            // HttpUtil never sets the method: on the JVM a POST without parameters goes out as a GET.
            if (route == null && method.equals("GET") && ex.getRequestURI().getRawQuery() == null) {
                route = find("POST", path, vars);
            }
            Req req = new Req(this, ex, vars);
            if (route == null) {
                reply = Reply.text(404, "Page not found");
            } else if (route.auth && req.session() == null) {
                reply = Reply.text(401, "Unauthorized");
            } else {
                Object result;
                synchronized (this) {
                    result = route.handler.handle(req);
                }
                reply = toReply(result);
            }
        } catch (Reply.Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "Server failed to process request: " + e);
        }
        if (verbose || reply.status() == 404 || reply.status() >= 500) {
            System.out.println("[stub] " + method + " " + ex.getRequestURI() + " -> " + reply.status());
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body());
        }
    }

    private static Reply toReply(Object result) throws IOException {
        if (result instanceof Reply r) {
            return r;
        }
        if (result == null || result instanceof String) {
            return Reply.text(200, result == null ? "" : (String) result);
        }
        return Reply.json(200, result);
    }

    /** The app's application error: HTTP 200 with the body "ERROR: &lt;message&gt;". */
    public static String error(String message) {
        return "ERROR: " + message;
    }

    // ---- sessions --------------------------------------------------------------------------

    /** Issues a new opaque JWT-like token for the user. */
    public Session login(ObjectNode user, String studentToken) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        byte[] secret = new byte[24];
        random.nextBytes(secret);
        String payload = "{\"sub\":" + user.path("userId").asInt() + ",\"role\":\"" + user.path("role").asText()
                + "\",\"iat\":" + System.currentTimeMillis() / 1000 + "}";
        String token = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes()) + "."
                + b64.encodeToString(payload.getBytes()) + "." + b64.encodeToString(secret);
        Session s = new Session(token, user.path("userId").asInt(), studentToken);
        sessions.put(token, s);
        return s;
    }

    /** The session of a token, or null when the token is unknown or null. */
    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** The last password-reset OTP generated for a login id (null if none is pending). */
    public String lastOtp(String loginId) {
        return otps.get(loginId);
    }

    public String newOtp(String loginId) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(loginId, otp);
        if (verbose) {
            System.out.println("[stub] OTP for " + loginId + ": " + otp);
        }
        return otp;
    }

    public void clearOtp(String loginId) {
        otps.remove(loginId);
    }

    // ---- data ------------------------------------------------------------------------------

    /** The whole data tree (data.json), changed in place by the handlers. */
    public ObjectNode db() {
        return db;
    }

    /** A top-level array of the data (created empty when missing). */
    public ArrayNode table(String name) {
        return db.withArray(name);
    }

    /** The rows of a table whose field has the value (compared as text). */
    public List<ObjectNode> where(String table, String field, Object value) {
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode row : table(table)) {
            if (row.hasNonNull(field) && row.get(field).asText().equals(String.valueOf(value))) {
                rows.add((ObjectNode) row);
            }
        }
        return rows;
    }

    /** The first row whose field has the value, or null. */
    public ObjectNode find(String table, String field, Object value) {
        List<ObjectNode> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** One more than the largest value of the field in the table (1 for an empty table). */
    public int nextId(String table, String field) {
        int max = 0;
        for (JsonNode row : table(table)) {
            max = Math.max(max, row.path(field).asInt());
        }
        return max + 1;
    }

    public ObjectNode user(int userId) {
        return find("users", "userId", userId);
    }

    public ObjectNode institute(int instId) {
        return find("institutes", "instId", instId);
    }

    /** The institute of a code, ignoring case, or null. */
    public ObjectNode institute(String icode) {
        for (JsonNode i : table("institutes")) {
            if (i.path("icode").asText().equalsIgnoreCase(icode == null ? "" : icode.trim())) {
                return (ObjectNode) i;
            }
        }
        return null;
    }

    /** A URL of the data: one starting with "/" gets this server's root in front. */
    public String absoluteUrl(String url) {
        return url != null && url.startsWith("/") ? baseUrl() + url : url;
    }

    /** "2024-06-01" or "2024-06-01T10:30" (local time) as epoch millis; null stays null. */
    public static Long millis(String date) {
        if (date == null || date.isEmpty()) {
            return null;
        }
        LocalDateTime t = date.length() <= 10 ? LocalDate.parse(date).atStartOfDay() : LocalDateTime.parse(date);
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A file below files/ as a 200 reply; 404 when it is missing or outside that folder. */
    public Reply file(String relativePath) throws IOException {
        Path p = filesRoot.resolve(relativePath).normalize();
        if (!p.startsWith(filesRoot) || !Files.isRegularFile(p)) {
            throw new Reply.Fail(Reply.text(404, "Page not found"));
        }
        return new Reply(200, Reply.contentTypeOf(p.getFileName().toString()), Files.readAllBytes(p));
    }

    private static ObjectNode loadData(Path dataFile) {
        try {
            ObjectNode root = (ObjectNode) JSON.readTree(dataFile.toFile());
            Path extra = dataFile.getParent().resolve("data");
            if (Files.isDirectory(extra)) {
                try (Stream<Path> files = Files.list(extra)) {
                    for (Path f : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                        JSON.readTree(f.toFile()).fields().forEachRemaining(e -> {
                            JsonNode old = root.get(e.getKey());
                            if (old instanceof ArrayNode a && e.getValue() instanceof ArrayNode b) {
                                a.addAll(b);
                            } else if (old instanceof ObjectNode a && e.getValue() instanceof ObjectNode b) {
                                a.setAll(b);
                            } else {
                                root.set(e.getKey(), e.getValue());
                            }
                        });
                    }
                }
            }
            return root;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load " + dataFile + ": " + e.getMessage(), e);
        }
    }

    /** Every class stubserver.*Routes implementing Routes, in name order. */
    private static List<Routes> discoverRoutes() {
        String pkg = StubServer.class.getPackageName();
        ClassLoader cl = StubServer.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            for (URL u : Collections.list(cl.getResources(pkg.replace('.', '/')))) {
                if (u.getProtocol().equals("file")) {
                    try (Stream<Path> files = Files.list(Path.of(u.toURI()))) {
                        files.forEach(f -> names.add(f.getFileName().toString()));
                    }
                } else if (u.getProtocol().equals("jar")) {
                    ((JarURLConnection) u.openConnection()).getJarFile().stream()
                            .map(e -> e.getName())
                            .filter(n -> n.startsWith(pkg + "/") && n.indexOf('/', pkg.length() + 1) < 0)
                            .forEach(n -> names.add(n.substring(pkg.length() + 1)));
                }
            }
            List<Routes> list = new ArrayList<>();
            for (String n : names) {
                if (n.endsWith("Routes.class") && !n.contains("$")) {
                    Class<?> c = Class.forName(pkg + "." + n.substring(0, n.length() - 6), true, cl);
                    if (Routes.class.isAssignableFrom(c) && !c.isInterface()) {
                        list.add((Routes) c.getDeclaredConstructor().newInstance());
                    }
                }
            }
            return list;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the route classes: " + e, e);
        }
    }
}
