// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** An HTTP reply: status, content type and body. */
public record Reply(int status, String contentType, byte[] body) {

    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("html", "text/html; charset=UTF-8"), Map.entry("htm", "text/html; charset=UTF-8"),
            Map.entry("txt", "text/plain; charset=UTF-8"), Map.entry("css", "text/css"),
            Map.entry("js", "application/javascript"), Map.entry("json", "application/json; charset=UTF-8"),
            Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"),
            Map.entry("gif", "image/gif"), Map.entry("webp", "image/webp"), Map.entry("pdf", "application/pdf"),
            Map.entry("mp4", "video/mp4"), Map.entry("mp3", "audio/mpeg"), Map.entry("m4a", "audio/mp4"),
            Map.entry("3gp", "audio/3gpp"));

    public static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(int status, Object value) throws JsonProcessingException {
        return new Reply(status, "application/json; charset=UTF-8", StubServer.JSON.writeValueAsBytes(value));
    }

    static String contentTypeOf(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return TYPES.getOrDefault(ext, "application/octet-stream");
    }

    /** Thrown by a handler to answer with this reply at once (e.g. the app's "ERROR: ..." or a 401). */
    public static final class Fail extends RuntimeException {
        public final Reply reply;

        public Fail(Reply reply) {
            super(new String(reply.body(), StandardCharsets.UTF_8), null, false, false);
            this.reply = reply;
        }

        /** HTTP 200 with "ERROR: message", the app's application error. */
        public static Fail error(String message) {
            return new Fail(Reply.text(200, StubServer.error(message)));
        }
    }
}
