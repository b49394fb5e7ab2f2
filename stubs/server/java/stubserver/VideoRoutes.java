// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.error;

/**
 * The video library (at {@code /vidlib}, its files at {@code /vidlib-upload}) and the live classes.
 * <p>
 * Video library: every call carries the bearer AES("&lt;millis&gt;,&lt;userId&gt;,&lt;instId&gt;,&lt;role&gt;")
 * made with the key vidLibSettings.aesKey (the app's aes_key_video_lib); userId and role must be the
 * studentId and role params and instId the institute of that user (a user's studentId, else its
 * userId), else "ERROR: Invalid token". Data (data/video.json): videos {videoId, instId, batchId,
 * videoTitle, aboutVideo, uploadDate (dd-MM-yyyy), videoPath (a path below /vidlib-upload, or a
 * URL), uploadType, thumbnailPath, videoCount (views), tags, videoResolutionsMap? {"360p": URL, …},
 * defaultResolution?}. playVideo also serves the LMS
 * lecture videos (rows without batchId).
 * <p>
 * Live classes (student): liveStreams {liveStreamingId, instId, batchIds ([] = every student),
 * topicName, desc, day (0 = today, -2 = two days ago), start, end, actualEnd? (HH:mm), linkType,
 * url, mp4Url, hslLink, recordingLinkType, thumbnailPath}, liveStreamDoubts {liveStreamingDoubtId,
 * liveStreamingId, userId, doubtTxt | doubtAudioPath, status, isDoubt, ansFormat, ansTxt,
 * ansAudioPath}, zoomConfigs {instId, apiKey, apiSecret}. Kept from what the app sends:
 * liveStreamAttendance {liveStreamingId, userId, joinedAt, leftAt} and the new doubts (a voice
 * note is kept in memory and served at /upload/&lt;icode&gt;/live/doubts/&lt;id&gt;-&lt;file&gt;).
 */
public class VideoRoutes implements StubServer.Routes {

    static final String V = "/vidlib/rest/student/";
    static final String S = "/eis/rest/student/";
    static final DateTimeFormatter UPLOAD_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter DAY_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.ENGLISH);

    @Override
    public void register(StubServer s) {
        s.open("POST", V + "playVideo", r -> playVideo(s, r));
        s.open("POST", V + "getRestVideos", r -> restVideos(s, r));
        s.open("POST", V + "getVideoList", r -> videoList(s, r));
        s.open("GET", "/vidlib-upload/{*path}", r -> s.file(r.path("path")));

        s.route("POST", S + "todayLiveStreamingList", r -> liveList(s, r, true));
        s.route("POST", S + "oldLiveStreamingList", r -> liveList(s, r, false));
        s.route("POST", S + "getVideoMessage", r -> videoMessage(s, r));
        s.route("POST", S + "getLiveStreamingSinglePartDto", r -> singlePart(s, r));
        s.route("GET", S + "getZoomConfig", r -> zoomConfig(s, r));
        s.route("GET", "/openlms/open_lms/getZoomConfig", r -> zoomConfig(s, r));
        s.route("POST", S + "getLiveStreamDoubtsNew", r -> doubts(s, r));
        s.route("POST", S + "userJoinLiveStreaming", r -> attendance(s, r, true));
        s.route("POST", S + "userLeftLiveStreaming", r -> attendance(s, r, false));
        s.route("POST", S + "checkStreamingActualEndTime", r -> actualEnd(s, stream(s, r)));
        s.route("POST", S + "saveLiveStreamDoubtNew", r -> saveDoubt(s, r));
    }

    // ---- video library ---------------------------------------------------------------------

    /** The user the token names, after checking it against the params; else "ERROR: Invalid token". */
    static ObjectNode checkToken(StubServer s, Req r) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(s.db().path("vidLibSettings").path("aesKey").asText().getBytes(StandardCharsets.UTF_8)), 16);
            byte[] data = Base64.getUrlDecoder().decode(r.token());
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
            String[] f = new String(c.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8).split(",");
            ObjectNode u = vidLibUser(s, f[1]);
            if (f.length == 4 && f[1].equals(r.param("studentId")) && f[3].equals(r.param("role")) && u != null
                    && u.path("role").asText().equals(f[3]) && u.path("instId").asText().equals(f[2])) {
                return u;
            }
        } catch (Exception e) {
            // no token, another key or another form: refused below
        }
        throw Reply.Fail.error("Invalid token");
    }

    /** The user of a video-library id: the student with that studentId, else the user with that userId. */
    private static ObjectNode vidLibUser(StubServer s, String id) {
        ObjectNode u = s.find("users", "studentId", id);
        return u != null ? u : s.find("users", "userId", id);
    }

    /** videoId → the VideoDTO of a video of the user's institute; counts one view. */
    private static Object playVideo(StubServer s, Req r) {
        ObjectNode u = checkToken(s, r);
        ObjectNode v = s.find("videos", "videoId", r.require("videoId"));
        if (v == null || v.path("instId").asInt() != u.path("instId").asInt()) {
            return error("Video not found");
        }
        v.put("videoCount", v.path("videoCount").asInt() + 1);
        return videoDto(s, v);
    }

    /** batchIds, videoId → the other videos of those batches, newest first. */
    private static Object restVideos(StubServer s, Req r) {
        ObjectNode u = checkToken(s, r);
        String videoId = r.param("videoId", "");
        return batchVideos(s, u, r.param("batchIds", "")).stream()
                .filter(v -> !v.path("videoId").asText().equals(videoId)).map(v -> videoDto(s, v)).toList();
    }

    /** batchIds, freeText (title, description or tag), start, noOfRows → one page, newest first. */
    private static Object videoList(StubServer s, Req r) {
        ObjectNode u = checkToken(s, r);
        String text = r.param("freeText", "").trim().toLowerCase();
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode v : batchVideos(s, u, r.param("batchIds", ""))) {
            StringBuilder words = new StringBuilder(v.path("videoTitle").asText() + " " + v.path("aboutVideo").asText());
            v.path("tags").forEach(t -> words.append(' ').append(t.path("tagName").asText()));
            if (words.toString().toLowerCase().contains(text)) {
                list.add(videoDto(s, v));
            }
        }
        return page(list, r.intParam("start"), r.intParam("noOfRows"));
    }

    /** The videos of the given batches ("" = all) that the user belongs to, newest first. */
    private static List<ObjectNode> batchVideos(StubServer s, ObjectNode u, String batchIds) {
        Set<String> mine = new HashSet<>();
        u.path("batchIds").forEach(b -> mine.add(b.asText()));
        Set<String> wanted = new HashSet<>(mine);
        if (!batchIds.isBlank()) {
            wanted.retainAll(Arrays.asList(batchIds.replace(" ", "").split(",")));
        }
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode v : s.table("videos")) {
            if (v.hasNonNull("batchId") && wanted.contains(v.path("batchId").asText())
                    && v.path("instId").asInt() == u.path("instId").asInt()) {
                list.add((ObjectNode) v);
            }
        }
        list.sort(Comparator.comparing((ObjectNode v) -> LocalDate.parse(v.path("uploadDate").asText(), UPLOAD_DATE)).reversed());
        return list;
    }

    /** VideoDTO; an uploaded file's path stays relative to /vidlib-upload, as the app joins it. */
    private static ObjectNode videoDto(StubServer s, ObjectNode v) {
        ObjectNode o = JSON.createObjectNode();
        for (String f : new String[]{"videoId", "batchId", "videoTitle", "aboutVideo", "uploadDate", "videoPath",
                "uploadType", "thumbnailPath", "videoCount", "tags", "videoResolutionsMap", "defaultResolution"}) {
            o.set(f, v.get(f));
        }
        return o;
    }

    private static <T> List<T> page(List<T> list, Integer start, Integer rows) {
        int from = Math.min(start == null ? 0 : Math.max(start, 0), list.size());
        int to = rows == null ? list.size() : Math.min(from + Math.max(rows, 0), list.size());
        return list.subList(from, to);
    }

    // ---- live classes ----------------------------------------------------------------------

    /**
     * freeText, dateFrom, dateTo (dd/MM/yyyy or ""), start, noOfRecord, isMyStream → the classes
     * the student may join (isMyStream: only those posted to the student's batches): the today
     * list by start time, the old list (days before today) newest first.
     */
    private static Object liveList(StubServer s, Req r, boolean today) {
        ObjectNode u = r.user();
        LocalDate from = day(r.param("dateFrom"));
        LocalDate to = day(r.param("dateTo"));
        String text = r.param("freeText", "").trim().toLowerCase();
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode row : s.table("liveStreams")) {
            ObjectNode l = (ObjectNode) row;
            LocalDate d = LocalDate.now().plusDays(l.path("day").asInt());
            boolean forMe = l.path("batchIds").size() == 0 ? !r.boolParam("isMyStream") : inBatches(u, l);
            if (forMe && l.path("instId").asInt() == u.path("instId").asInt()
                    && (today || d.isBefore(LocalDate.now()))
                    && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))
                    && (l.path("topicName").asText() + " " + l.path("desc").asText()).toLowerCase().contains(text)) {
                list.add(l);
            }
        }
        Comparator<ObjectNode> byStart = Comparator.comparing(VideoRoutes::startOf);
        list.sort(today ? byStart : byStart.reversed());
        return page(list.stream().map(l -> liveDto(s, l, null)).toList(), r.intParam("start"), r.intParam("noOfRecord"));
    }

    private static LocalDate day(String text) {
        return text == null || text.isBlank() ? null : LocalDate.parse(text.trim(), DAY);
    }

    private static boolean inBatches(ObjectNode u, ObjectNode l) {
        for (JsonNode b : l.path("batchIds")) {
            for (JsonNode mine : u.path("batchIds")) {
                if (b.asInt() == mine.asInt()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static LocalDateTime startOf(ObjectNode l) {
        return at(l, "start");
    }

    private static LocalDateTime at(ObjectNode l, String field) {
        return LocalDate.now().plusDays(l.path("day").asInt()).atTime(LocalTime.parse(l.path(field).asText()));
    }

    /** LiveStreamingDto; paths starting with "/" become URLs of this server. */
    static ObjectNode liveDto(StubServer s, ObjectNode l, Integer partNo) {
        ObjectNode inst = s.institute(l.path("instId").asInt());
        ObjectNode o = JSON.createObjectNode();
        o.put("liveStreamingId", l.path("liveStreamingId").asInt());
        o.put("instituteId", l.path("instId").asInt());
        o.put("instCode", inst.path("icode").asText());
        for (String f : new String[]{"thumbnailPath", "topicName", "desc", "linkType", "recordingLinkType"}) {
            o.put(f, l.path(f).asText(null));
        }
        for (String f : new String[]{"url", "mp4Url", "hslLink"}) {
            o.put(f, s.absoluteUrl(l.path(f).asText(null)));
        }
        o.put("startDateTimeStr", startOf(l).format(DAY_TIME));
        o.put("endDateTimeStr", at(l, "end").format(DAY_TIME));
        o.put("actualEndTimeStr", l.hasNonNull("actualEnd") ? at(l, "actualEnd").format(DAY_TIME) : null);
        o.put("playingPartNo", partNo == null ? 1 : partNo);
        return o;
    }

    /** The class of the liveStreamingId param, if the student may join it; else "ERROR: ...". */
    private static ObjectNode stream(StubServer s, Req r) {
        ObjectNode l = s.find("liveStreams", "liveStreamingId", r.require("liveStreamingId"));
        ObjectNode u = r.user();
        if (l == null || l.path("instId").asInt() != u.path("instId").asInt()) {
            throw Reply.Fail.error("Live class not found");
        }
        if (l.path("batchIds").size() > 0 && !inBatches(u, l)) {
            throw Reply.Fail.error("This live class is not for your batch");
        }
        return l;
    }

    /** "" = play; "ERROR: ..." when the student may not join. */
    private static Object videoMessage(StubServer s, Req r) {
        stream(s, r);
        return "";
    }

    /** liveStreamingId, instituteId, playingPartNo? → the class's LiveStreamingDto again. */
    private static Object singlePart(StubServer s, Req r) {
        ObjectNode l = stream(s, r);
        if (!l.path("instId").asText().equals(r.param("instituteId"))) {
            return error("Live class not found");
        }
        return liveDto(s, l, r.intParam("playingPartNo"));
    }

    /** "" while the class runs; its actual end time once ended. */
    private static Object actualEnd(StubServer s, ObjectNode l) {
        return l.hasNonNull("actualEnd") ? at(l, "actualEnd").format(DAY_TIME) : "";
    }

    /** List&lt;ParameterValueBean&gt; {MOB_API_KEY, MOB_API_SECRET} of the institute's Zoom account. */
    private static Object zoomConfig(StubServer s, Req r) {
        for (ObjectNode z : s.where("zoomConfigs", "instId", r.instId())) {
            ArrayNode list = JSON.createArrayNode();
            list.addObject().put("id", "MOB_API_KEY").put("value", z.path("apiKey").asText());
            list.addObject().put("id", "MOB_API_SECRET").put("value", z.path("apiSecret").asText());
            return list;
        }
        return error("Zoom is not configured for your institute");
    }

    /** The doubts asked in the class, newest first. */
    private static Object doubts(StubServer s, Req r) {
        ObjectNode l = stream(s, r);
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode d : s.where("liveStreamDoubts", "liveStreamingId", l.path("liveStreamingId").asInt())) {
            list.add(0, doubtDto(d));
        }
        return list;
    }

    private static ObjectNode doubtDto(ObjectNode d) {
        ObjectNode o = d.deepCopy();
        o.remove("userId");
        return o;
    }

    private static Object attendance(StubServer s, Req r, boolean join) {
        ObjectNode l = stream(s, r);
        String now = LocalDateTime.now().withNano(0).toString();
        ObjectNode row = null;
        for (ObjectNode a : s.where("liveStreamAttendance", "liveStreamingId", l.path("liveStreamingId").asInt())) {
            if (a.path("userId").asInt() == r.userId() && !a.hasNonNull("leftAt")) {
                row = a;
            }
        }
        if (join && row == null) {
            s.table("liveStreamAttendance").addObject().put("liveStreamingId", l.path("liveStreamingId").asInt())
                    .put("userId", r.userId()).put("joinedAt", now);
        } else if (!join && row != null) {
            row.put("leftAt", now);
        }
        return "SUCCESS";
    }

    /** liveStreamingId with doubtTxt, or the multipart voice note uploadFile → the new doubt. */
    private static Object saveDoubt(StubServer s, Req r) {
        ObjectNode l = stream(s, r);
        if (l.hasNonNull("actualEnd")) {
            return error("This live class has ended");
        }
        Req.Part audio = r.file("uploadFile");
        String text = r.param("doubtTxt", "").trim();
        if (audio == null && text.isEmpty()) {
            return error("Doubt is required");
        }
        int id = s.nextId("liveStreamDoubts", "liveStreamingDoubtId");
        ObjectNode d = s.table("liveStreamDoubts").addObject();
        d.put("liveStreamingDoubtId", id).put("liveStreamingId", l.path("liveStreamingId").asInt()).put("userId", r.userId())
                .put("status", "Pending").put("isDoubt", true);
        if (audio != null) {
            String path = "live/doubts/" + id + "-" + audio.fileName().replaceAll("[^\\w.-]", "_");
            byte[] bytes = audio.data();
            s.open("GET", "/upload/" + r.inst().path("icode").asText() + "/" + path,
                    q -> new Reply(200, Reply.contentTypeOf(path), bytes));
            d.put("doubtAudioPath", path);
        } else {
            d.put("doubtTxt", text);
        }
        return doubtDto(d);
    }
}
