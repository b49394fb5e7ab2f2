// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One parsed request: path variables, parameters (query string, x-www-form-urlencoded body, which
 * the app sends without a Content-Type, and multipart fields), multipart files and the session of
 * the token (header "authorization: bearer &lt;token&gt;" or the query parameter access_token).
 */
public final class Req {

    /** A multipart file. */
    public record Part(String name, String fileName, String contentType, byte[] data) {
    }

    private final StubServer server;
    private final HttpExchange ex;
    private final Map<String, String> vars;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final Map<String, Part> files = new LinkedHashMap<>();
    private final byte[] body;
    private final StubServer.Session session;

    Req(StubServer server, HttpExchange ex, Map<String, String> vars) throws IOException {
        this.server = server;
        this.ex = ex;
        this.vars = vars;
        try (InputStream in = ex.getRequestBody()) {
            this.body = in.readAllBytes();
        }
        parseForm(ex.getRequestURI().getRawQuery());
        String type = header("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (b.find()) {
                parseMultipart(b.group(1));
            }
        } else if (type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        this.session = server.session(token());
    }

    public StubServer server() {
        return server;
    }

    public String method() {
        return ex.getRequestMethod().toUpperCase();
    }

    public String path() {
        return ex.getRequestURI().getPath();
    }

    /** A {name} or {*name} part of the route's pattern. */
    public String path(String name) {
        return vars.get(name);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The raw body as UTF-8 text. */
    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** Every parameter with all its values. */
    public Map<String, List<String>> params() {
        return params;
    }

    /** The first value of a parameter, or null. */
    public String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    /** A parameter that must be non-blank; else the reply is "ERROR: &lt;name&gt; is required". */
    public String require(String name) {
        String v = param(name);
        if (v == null || v.isBlank()) {
            throw Reply.Fail.error(name + " is required");
        }
        return v;
    }

    /** An integer parameter, null when missing or blank ("ERROR: ..." when not a number). */
    public Integer intParam(String name) {
        Long v = longParam(name);
        return v == null ? null : Math.toIntExact(v);
    }

    public Long longParam(String name) {
        String v = param(name);
        if (v == null || v.isBlank() || v.equals("null")) {
            return null;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw Reply.Fail.error(name + " is not a number: " + v);
        }
    }

    /** True only for "true" (any case). */
    public boolean boolParam(String name) {
        return "true".equalsIgnoreCase(param(name));
    }

    public Part file(String name) {
        return files.get(name);
    }

    public Map<String, Part> files() {
        return files;
    }

    /** The token sent as bearer header or as ?access_token=, or null. */
    public String token() {
        String auth = header("authorization");
        if (auth != null && auth.regionMatches(true, 0, "bearer ", 0, 7)) {
            return auth.substring(7).trim();
        }
        return param("access_token");
    }

    /** The session of the token, or null (only possible on open routes). */
    public StubServer.Session session() {
        return session;
    }

    /** The logged-in user; HTTP 401 when there is none. */
    public ObjectNode user() {
        ObjectNode u = session == null ? null : server.user(session.userId());
        if (u == null) {
            throw new Reply.Fail(Reply.text(401, "Unauthorized"));
        }
        return u;
    }

    public int userId() {
        return user().path("userId").asInt();
    }

    /** The institute of the logged-in user. */
    public ObjectNode inst() {
        return server.institute(user().path("instId").asInt());
    }

    public int instId() {
        return user().path("instId").asInt();
    }

    private void parseForm(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            add(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void add(String key, String value) {
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // the CRLF after the delimiter ("--" on the last one)
            int next = indexOf(body, delim, start);
            int headersEnd = indexOf(body, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = attr(headers, "(?:^|[;\\s])name");
            String fileName = attr(headers, "filename");
            if (name != null && fileName != null) {
                Matcher ct = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
                files.put(name, new Part(name, fileName, ct.find() ? ct.group(1).trim() : null, data));
            } else if (name != null) {
                add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile(key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
