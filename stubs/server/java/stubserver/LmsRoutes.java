// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.error;

/**
 * LMS: topics, lectures and their items (videos, notes, tests), view limits, likes, bookmarks,
 * comments, lecture subscriptions, the public user's goals, open-LMS courses and registration (the
 * video library's playVideo, which plays the lecture videos, is in VideoRoutes).
 * <p>
 * Each LMS route is served for the student under /eis/rest/student and for the public user under
 * /openlms/open_lms (getLmsDataCommonDto under /openlms, the path the app calls). Data (data/lms.json): lmsLabels {lmsLabelId, instId, parentId, labelName,
 * thumbnailPath}, lmsLectures {lmsLectureId, instId, labelId, lectureName, description, photoPath,
 * charges, isFree}, lmsLectureData {lectureDataId, lectureId, seq, videoId|notesId|testId, dataName,
 * remark, thumbnailPath, uploadPath, dateStr, free, notDownloadable, watchCountLimit}, videos (the
 * lecture videos: VideoDTO rows without batchId, see VideoRoutes), lmsSubscriptions {userId, lectureId, paidCharges,
 * paidCoins, status ("Current" = access)}. Topics (lmsLabels) and the open-LMS courses (courses) are
 * shared with DashboardRoutes, the student's courses (courseSubscriptions) with PaymentRoutes. Kept from what
 * the app sends: lmsLikes / lmsBookmarks {userId, kind (lecture|data|video), id}, lmsViews {userId,
 * lectureDataId, count}, lmsComments, openLmsRegistrations, and the public user's goalIds.
 */
public class LmsRoutes implements StubServer.Routes {

    static final String S = "/eis/rest/student/";
    static final String P = "/openlms/open_lms/";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    @Override
    public void register(StubServer s) {
        both(s, "GET", "getLmsLabelData", r -> labelData(s, r));
        both(s, "GET", "getLmsLectureDetails", r -> lectureDto(s, r.user(), lectureOf(s, r, "lmsLectureId")));
        both(s, "POST", "getAddedLectureData", r -> items(s, r, null));
        both(s, "GET", "getLectureNotes", r -> items(s, r, "notesId"));
        both(s, "GET", "getLectureVideoCommon", r -> items(s, r, "videoId"));
        both(s, "GET", "getLectureTest", r -> items(s, r, "testId"));
        s.route("POST", S + "getLmsDataCommonDto", r -> dataCommonDto(s, r));
        s.route("POST", "/openlms/getLmsDataCommonDto", r -> dataCommonDto(s, r));
        both(s, "GET", "updateViewCountLetcureData", r -> updateViewCount(s, r));
        both(s, "POST", "getLectureAndStudentCoins", r -> coins(s, r));
        both(s, "GET", "addUpdateLikeLms", r -> like(s, r));
        both(s, "GET", "addLmsBookmark", r -> bookmark(s, r, true));
        both(s, "GET", "removeLmsBookmark", r -> bookmark(s, r, false));
        both(s, "GET", "getBookmarkList", r -> bookmarkList(s, r));
        both(s, "GET", "getLectureVideoByVideoId", r -> myComment(s, r));
        both(s, "GET", "addUpdateRateReview", r -> saveComment(s, r));
        both(s, "GET", "lmsCommentList", r -> comments(s, r));
        s.route("GET", P + "getStudentSubscribedLecture", r -> subscriptions(s, r));
        bodiless(s, S + "getStudentSubscribedLecture", r -> subscriptions(s, r));
        bodiless(s, S + "courseSubscription", r -> studentCourses(s, r));
        bodiless(s, P + "getLmsLabelForPublicUser", r -> goalData(s, r));
        s.route("POST", "/eis/open_lms/assignLabelToPublicUser", r -> assignGoal(s, r));
        s.route("POST", "/eis/open_lms/removeLabelFromPublicUser", r -> removeGoal(r));
        s.route("GET", P + "getCourseListOfOpenLms", r -> s.where("courses", "instId", r.instId()));
        s.route("GET", P + "getPublicUserForRegistration", r -> JSON.createObjectNode()
                .put("userName", r.user().path("name").asText()).put("mobileNo", r.user().path("mobile").asText()));
        s.route("POST", P + "restRegisterPublicUser", r -> register(s, r));
        // The video library's playVideo (lecture videos too) is served by VideoRoutes.
    }

    private static void both(StubServer s, String method, String name, StubServer.Handler h) {
        s.route(method, S + name, h);
        s.route(method, P + name, h);
    }

    /** A POST the app sends without parameters: under the JVM host HttpUtil's request arrives as a GET. */
    private static void bodiless(StubServer s, String path, StubServer.Handler h) {
        s.route("POST", path, h);
        s.route("GET", path, h);
    }

    // ---- topics and lectures ---------------------------------------------------------------

    /**
     * lmsLabelId? freeText? → {lmsLabelDtoRestList, lmsLectureDtoRestList}. Without a topic: the
     * institute's root topics (student) or the user's goals (public user). With freeText: every
     * topic and lecture below the topic(s) whose name contains it, ignoring case.
     */
    private static Object labelData(StubServer s, Req r) {
        ObjectNode u = r.user();
        Integer labelId = r.intParam("lmsLabelId");
        List<ObjectNode> tops = new ArrayList<>();
        if (labelId != null) {
            ObjectNode l = s.find("lmsLabels", "lmsLabelId", labelId);
            if (l == null || l.path("instId").asInt() != r.instId()) {
                return error("Topic not found");
            }
            tops.add(l);
        } else if (isPublic(u)) {
            for (JsonNode id : u.path("goalIds")) {
                ObjectNode l = s.find("lmsLabels", "lmsLabelId", id.asInt());
                if (l != null) {
                    tops.add(l);
                }
            }
        } else {
            for (ObjectNode l : s.where("lmsLabels", "instId", r.instId())) {
                if (!l.hasNonNull("parentId")) {
                    tops.add(l);
                }
            }
        }
        String text = r.param("freeText", "").trim().toLowerCase();
        ArrayNode labels = JSON.createArrayNode();
        ArrayNode lectures = JSON.createArrayNode();
        if (text.isEmpty()) {
            if (labelId == null) {
                tops.forEach(l -> labels.add(DashboardRoutes.label(s, l)));
            } else {
                s.where("lmsLabels", "parentId", labelId).forEach(l -> labels.add(DashboardRoutes.label(s, l)));
                s.where("lmsLectures", "labelId", labelId).forEach(l -> lectures.add(lectureDto(s, u, l)));
            }
        } else {
            List<ObjectNode> subtree = new ArrayList<>();
            tops.forEach(l -> addSubtree(s, l, subtree));
            for (ObjectNode l : subtree) {
                if (l.path("labelName").asText().toLowerCase().contains(text) && !tops.contains(l)) {
                    labels.add(DashboardRoutes.label(s, l));
                }
                for (ObjectNode lec : s.where("lmsLectures", "labelId", l.path("lmsLabelId").asInt())) {
                    if (lec.path("lectureName").asText().toLowerCase().contains(text)) {
                        lectures.add(lectureDto(s, u, lec));
                    }
                }
            }
        }
        ObjectNode o = JSON.createObjectNode();
        o.set("lmsLabelDtoRestList", labels);
        o.set("lmsLectureDtoRestList", lectures);
        return o;
    }

    private static void addSubtree(StubServer s, ObjectNode label, List<ObjectNode> into) {
        into.add(label);
        s.where("lmsLabels", "parentId", label.path("lmsLabelId").asInt()).forEach(c -> addSubtree(s, c, into));
    }

    /** The lecture named by the parameter, of the user's institute ("ERROR: Lecture not found" else). */
    private static ObjectNode lectureOf(StubServer s, Req r, String param) {
        ObjectNode l = s.find("lmsLectures", "lmsLectureId", r.require(param));
        if (l == null || l.path("instId").asInt() != r.instId()) {
            throw Reply.Fail.error("Lecture not found");
        }
        return l;
    }

    /** LmsLectureDtoRest for the user: like, bookmark and subscription are the user's. */
    static ObjectNode lectureDto(StubServer s, ObjectNode u, ObjectNode l) {
        int id = l.path("lmsLectureId").asInt();
        int userId = u.path("userId").asInt();
        ObjectNode o = JSON.createObjectNode();
        o.put("lmsLectureId", id);
        o.put("lectureName", l.path("lectureName").asText());
        o.put("description", l.path("description").asText(null));
        o.put("photoPath", l.path("photoPath").asText(null));
        o.set("charges", l.get("charges"));
        o.put("isFree", l.path("isFree").asBoolean());
        o.put("subscribed", subscribed(s, userId, id));
        o.put("like", marked(s, "lmsLikes", userId, "lecture", id));
        o.put("bookmarkAdded", marked(s, "lmsBookmarks", userId, "lecture", id));
        return o;
    }

    static boolean subscribed(StubServer s, int userId, int lectureId) {
        for (ObjectNode sub : s.where("lmsSubscriptions", "userId", userId)) {
            if (sub.path("lectureId").asInt() == lectureId && "Current".equals(sub.path("status").asText())) {
                return true;
            }
        }
        return false;
    }

    /** Free lecture or the user's current subscription. */
    private static boolean lectureOpen(StubServer s, int userId, ObjectNode lecture) {
        return lecture.path("isFree").asBoolean() || subscribed(s, userId, lecture.path("lmsLectureId").asInt());
    }

    // ---- lecture items ---------------------------------------------------------------------

    /** lmsLectureId → the lecture's items in order, only those with the id field when given. */
    private static Object items(StubServer s, Req r, String idField) {
        ObjectNode lecture = lectureOf(s, r, "lmsLectureId");
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode it : lectureItems(s, lecture.path("lmsLectureId").asInt())) {
            if (idField == null || it.hasNonNull(idField)) {
                list.add(itemDto(s, r.user(), it));
            }
        }
        return list;
    }

    private static List<ObjectNode> lectureItems(StubServer s, int lectureId) {
        List<ObjectNode> items = s.where("lmsLectureData", "lectureId", lectureId);
        items.sort(Comparator.comparingInt(i -> i.path("seq").asInt()));
        return items;
    }

    /**
     * LmsDataCommonDto for the user. isFree and free: the user may open it (the item is free, or
     * its lecture is free or subscribed). userWatchCount: the views left when the item has a limit.
     */
    static ObjectNode itemDto(StubServer s, ObjectNode u, ObjectNode it) {
        int userId = u.path("userId").asInt();
        int dataId = it.path("lectureDataId").asInt();
        ObjectNode lecture = s.find("lmsLectures", "lmsLectureId", it.path("lectureId").asInt());
        boolean open = it.path("free").asBoolean() || lectureOpen(s, userId, lecture);
        ObjectNode o = JSON.createObjectNode();
        o.put("lectureDataId", dataId);
        o.put("lectureId", it.path("lectureId").asInt());
        for (String f : new String[]{"videoId", "notesId", "testId"}) {
            if (it.hasNonNull(f)) {
                o.put(f, it.get(f).asInt());
            }
        }
        for (String f : new String[]{"dataName", "remark", "thumbnailPath", "uploadPath", "dateStr"}) {
            o.put(f, it.path(f).asText(null));
        }
        o.put("isFree", open);
        o.put("free", open);
        o.put("notDownloadable", it.path("notDownloadable").asBoolean());
        o.put("like", marked(s, "lmsLikes", userId, "data", dataId)
                || it.hasNonNull("videoId") && marked(s, "lmsLikes", userId, "video", it.get("videoId").asInt()));
        o.put("bookmarkAdded", marked(s, "lmsBookmarks", userId, "data", dataId)
                || it.hasNonNull("videoId") && marked(s, "lmsBookmarks", userId, "video", it.get("videoId").asInt()));
        if (it.hasNonNull("watchCountLimit")) {
            o.put("watchCountLimit", it.get("watchCountLimit").asInt());
            o.put("userWatchCount", Math.max(0, it.get("watchCountLimit").asInt() - views(s, userId, dataId).path("count").asInt()));
        }
        return o;
    }

    private static ObjectNode item(StubServer s, Req r, Integer lectureDataId) {
        ObjectNode it = lectureDataId == null ? null : s.find("lmsLectureData", "lectureDataId", lectureDataId);
        if (it == null || s.find("lmsLectures", "lmsLectureId", it.path("lectureId").asInt()).path("instId").asInt() != r.instId()) {
            throw Reply.Fail.error("Lecture content not found");
        }
        return it;
    }

    /** lmsLectureDataId? videoId? → the item (for a video alone: the first item showing it). */
    private static Object dataCommonDto(StubServer s, Req r) {
        Integer dataId = r.intParam("lmsLectureDataId");
        Integer videoId = r.intParam("videoId");
        if (dataId == null && videoId != null) {
            for (ObjectNode it : s.where("lmsLectureData", "videoId", videoId)) {
                dataId = it.path("lectureDataId").asInt();
                break;
            }
        }
        return itemDto(s, r.user(), item(s, r, dataId));
    }

    /** The user's view row of an item (count 0 when not yet viewed; added on first view). */
    private static ObjectNode views(StubServer s, int userId, int lectureDataId) {
        for (ObjectNode v : s.where("lmsViews", "userId", userId)) {
            if (v.path("lectureDataId").asInt() == lectureDataId) {
                return v;
            }
        }
        return JSON.createObjectNode().put("userId", userId).put("lectureDataId", lectureDataId).put("count", 0);
    }

    /**
     * lmsLectureId, lectureDatatId → counts one view: "SUCCESS"; "WARNING: ..." when the user has
     * used up the item's view limit; "ERROR: ..." when the item is locked for the user.
     */
    private static Object updateViewCount(StubServer s, Req r) {
        ObjectNode it = item(s, r, r.intParam("lectureDatatId"));
        int userId = r.userId();
        if (!itemDto(s, r.user(), it).path("isFree").asBoolean()) {
            return error("Subscribe to this lecture to open it");
        }
        ObjectNode v = views(s, userId, it.path("lectureDataId").asInt());
        if (it.hasNonNull("watchCountLimit") && v.path("count").asInt() >= it.get("watchCountLimit").asInt()) {
            return "WARNING: You have used all " + it.get("watchCountLimit").asInt() + " views of this " + kind(it) + ".";
        }
        if (v.path("count").asInt() == 0) {
            s.table("lmsViews").add(v);
        }
        v.put("count", v.path("count").asInt() + 1);
        return "SUCCESS";
    }

    private static String kind(ObjectNode it) {
        return it.hasNonNull("videoId") ? "video" : it.hasNonNull("notesId") ? "note" : "test";
    }

    /** lmsLectureId → CoinsDetailDto {lmsLecture {lectureName, photoPath, charges}}. */
    private static Object coins(StubServer s, Req r) {
        ObjectNode l = lectureOf(s, r, "lmsLectureId");
        ObjectNode o = JSON.createObjectNode();
        o.putObject("lmsLecture").put("lectureName", l.path("lectureName").asText())
                .put("photoPath", l.path("photoPath").asText(null)).set("charges", l.get("charges"));
        return o;
    }

    // ---- likes, bookmarks ------------------------------------------------------------------

    static boolean marked(StubServer s, String table, int userId, String kind, int id) {
        return markIndex(s, table, userId, kind, id) >= 0;
    }

    private static int markIndex(StubServer s, String table, int userId, String kind, int id) {
        ArrayNode rows = s.table(table);
        for (int i = 0; i < rows.size(); i++) {
            JsonNode m = rows.get(i);
            if (m.path("userId").asInt() == userId && m.path("kind").asText().equals(kind) && m.path("id").asInt() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets or clears a like / bookmark on the target the ids name: videoId → the video,
     * lectureDataId → the lecture item, lectureId alone → the lecture. Clearing a video or an item
     * also clears the mark of the item / video it shows, as the rows show either one.
     */
    private static String mark(StubServer s, Req r, String table, boolean on) {
        int userId = r.userId();
        Integer videoId = r.intParam("videoId");
        Integer dataId = r.intParam("lectureDataId");
        Integer lectureId = r.intParam("lectureId");
        String kind;
        int id;
        List<ObjectNode> linked = new ArrayList<>();
        if (videoId != null) {
            kind = "video";
            id = videoId;
            for (ObjectNode it : s.where("lmsLectureData", "videoId", videoId)) {
                if (lectureId == null || it.path("lectureId").asInt() == lectureId) {
                    linked.add(JSON.createObjectNode().put("kind", "data").put("id", it.path("lectureDataId").asInt()));
                }
            }
        } else if (dataId != null) {
            ObjectNode it = item(s, r, dataId);
            kind = "data";
            id = dataId;
            if (it.hasNonNull("videoId")) {
                linked.add(JSON.createObjectNode().put("kind", "video").put("id", it.get("videoId").asInt()));
            }
        } else if (lectureId != null) {
            lectureOf(s, r, "lectureId");
            kind = "lecture";
            id = lectureId;
        } else {
            throw Reply.Fail.error("Nothing selected");
        }
        int at = markIndex(s, table, userId, kind, id);
        if (on && at < 0) {
            s.table(table).addObject().put("userId", userId).put("kind", kind).put("id", id);
        } else if (!on) {
            linked.add(JSON.createObjectNode().put("kind", kind).put("id", id));
            for (ObjectNode m : linked) {
                int i = markIndex(s, table, userId, m.path("kind").asText(), m.path("id").asInt());
                if (i >= 0) {
                    s.table(table).remove(i);
                }
            }
        }
        return kind;
    }

    private static Object like(StubServer s, Req r) {
        boolean on = r.boolParam("like");
        return "SUCCESS: " + (on ? "Liked the " : "Removed the like of the ") + mark(s, r, "lmsLikes", on);
    }

    private static Object bookmark(StubServer s, Req r, boolean on) {
        String kind = mark(s, r, "lmsBookmarks", on);
        return "SUCCESS: " + (kind.equals("data") ? "Lecture content" : kind.equals("video") ? "Video" : "Lecture")
                + (on ? " bookmarked" : " removed from bookmarks");
    }

    /** BookmarkResponseDto {lmsLectureDtoRestList, lmsLectureVideoDtoList, lmsDataCommonDtoList}. */
    private static Object bookmarkList(StubServer s, Req r) {
        ObjectNode u = r.user();
        ArrayNode lectures = JSON.createArrayNode();
        ArrayNode videos = JSON.createArrayNode();
        ArrayNode items = JSON.createArrayNode();
        for (ObjectNode m : s.where("lmsBookmarks", "userId", u.path("userId").asInt())) {
            int id = m.path("id").asInt();
            switch (m.path("kind").asText()) {
                case "lecture" -> lectures.add(lectureDto(s, u, s.find("lmsLectures", "lmsLectureId", id)));
                case "data" -> items.add(itemDto(s, u, s.find("lmsLectureData", "lectureDataId", id)));
                case "video" -> {
                    ObjectNode v = s.find("videos", "videoId", id);
                    List<ObjectNode> shown = s.where("lmsLectureData", "videoId", id);
                    ObjectNode it = shown.isEmpty() ? null : itemDto(s, u, shown.get(0));
                    ObjectNode o = videos.addObject();
                    o.put("videoId", id);
                    o.put("lectureDataId", it == null ? null : it.path("lectureDataId").asInt());
                    o.put("videoName", v == null ? "" : v.path("videoTitle").asText());
                    o.put("thumbnailPath", v == null ? null : v.path("thumbnailPath").asText(null));
                    o.put("videoPath", v == null ? null : v.path("videoPath").asText(null));
                    o.put("like", marked(s, "lmsLikes", u.path("userId").asInt(), "video", id));
                    o.put("bookmarkAdded", true);
                    if (it != null && it.has("watchCountLimit")) {
                        o.set("userWatchLimit", it.get("watchCountLimit"));
                        o.set("userWatchCount", it.get("userWatchCount"));
                    }
                }
                default -> {
                }
            }
        }
        ObjectNode o = JSON.createObjectNode();
        o.set("lmsLectureDtoRestList", lectures);
        o.set("lmsLectureVideoDtoList", videos);
        o.set("lmsDataCommonDtoList", items);
        return o;
    }

    // ---- comments --------------------------------------------------------------------------

    /** The lecture and video a comment is about, from the ids sent (an item gives both). */
    private static Integer[] commentTarget(StubServer s, Req r) {
        Integer lectureId = r.intParam("lectureId");
        Integer videoId = r.intParam("videoId");
        Integer dataId = r.intParam("lectureDataId");
        if (dataId != null) {
            ObjectNode it = item(s, r, dataId);
            lectureId = it.path("lectureId").asInt();
            videoId = it.hasNonNull("videoId") ? it.get("videoId").asInt() : null;
        }
        return new Integer[]{lectureId, videoId, dataId};
    }

    private static ObjectNode findComment(StubServer s, int userId, Integer[] t) {
        for (ObjectNode c : s.where("lmsComments", "userId", userId)) {
            if (same(c, "lectureId", t[0]) && same(c, "videoId", t[1]) && same(c, "lectureDataId", t[2])) {
                return c;
            }
        }
        return null;
    }

    private static boolean same(ObjectNode row, String field, Integer value) {
        return value == null ? !row.hasNonNull(field) : row.path(field).asInt() == value;
    }

    /** The user's own comment on the target as plain text ("" when none). */
    private static Object myComment(StubServer s, Req r) {
        ObjectNode c = findComment(s, r.userId(), commentTarget(s, r));
        return c == null ? "" : c.path("comment").asText();
    }

    /** ids + comment → adds or replaces the user's comment on the target (rating kept, else 0). */
    private static Object saveComment(StubServer s, Req r) {
        String text = r.param("comment", "").trim();
        if (text.isEmpty()) {
            return error("Please write a comment");
        }
        Integer[] t = commentTarget(s, r);
        if (t[0] == null && t[1] == null) {
            return error("Nothing selected");
        }
        ObjectNode c = findComment(s, r.userId(), t);
        if (c == null) {
            c = s.table("lmsComments").addObject();
            c.put("commentId", s.nextId("lmsComments", "commentId")).put("userId", r.userId())
                    .put("lectureId", t[0]).put("videoId", t[1]).put("lectureDataId", t[2]).put("rating", 0);
        }
        c.put("comment", text).put("date", LocalDateTime.now().withNano(0).toString());
        return "SUCCESS: Comment saved";
    }

    /** lectureId? videoId? start? noOfRecord? → List&lt;LmsCommentDto&gt;, newest first. */
    private static Object comments(StubServer s, Req r) {
        Integer lectureId = r.intParam("lectureId");
        Integer videoId = r.intParam("videoId");
        List<ObjectNode> rows = new ArrayList<>();
        for (JsonNode c : s.table("lmsComments")) {
            if ((lectureId == null || c.path("lectureId").asInt() == lectureId)
                    && (videoId == null || c.path("videoId").asInt() == videoId)) {
                rows.add((ObjectNode) c);
            }
        }
        rows.sort(Comparator.comparing((ObjectNode c) -> c.path("date").asText()).reversed());
        int start = r.intParam("start") == null ? 0 : r.intParam("start");
        int count = r.intParam("noOfRecord") == null ? rows.size() : r.intParam("noOfRecord");
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode c : rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size()))) {
            ObjectNode author = s.user(c.path("userId").asInt());
            list.addObject().put("userName", author == null ? "" : author.path("name").asText())
                    .put("doeStr", LocalDateTime.parse(c.path("date").asText()).format(DAY))
                    .put("comment", c.path("comment").asText())
                    .put("rating", c.path("rating").asDouble());
        }
        return list;
    }

    // ---- subscriptions, courses ------------------------------------------------------------

    /** List&lt;LectureSubscriptionDto&gt; {lectureName, photoPath, paidCharges, paidCoins, status}. */
    private static Object subscriptions(StubServer s, Req r) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode sub : s.where("lmsSubscriptions", "userId", r.userId())) {
            ObjectNode l = s.find("lmsLectures", "lmsLectureId", sub.path("lectureId").asInt());
            list.addObject().put("lectureName", l.path("lectureName").asText()).put("photoPath", l.path("photoPath").asText(null))
                    .put("paidCharges", sub.path("paidCharges").asDouble()).put("paidCoins", sub.path("paidCoins").asInt())
                    .put("status", sub.path("status").asText());
        }
        return list;
    }

    /** CourseBatchDTO {courses [Course]}: the courses the student is subscribed to. */
    private static Object studentCourses(StubServer s, Req r) {
        ObjectNode o = JSON.createObjectNode();
        ArrayNode courses = o.putArray("courses");
        s.where("courseSubscriptions", "userId", r.userId()).forEach(cs -> courses.add(cs.path("course")));
        return o;
    }

    // ---- public user: goals, registration --------------------------------------------------

    /** PublicUserLmsLabelDto {lmsLabelDtoRestsAll (root topics), lmsLabelDtoRestsGoal}. */
    private static Object goalData(StubServer s, Req r) {
        ObjectNode o = JSON.createObjectNode();
        ArrayNode all = o.putArray("lmsLabelDtoRestsAll");
        for (ObjectNode l : s.where("lmsLabels", "instId", r.instId())) {
            if (!l.hasNonNull("parentId")) {
                all.add(DashboardRoutes.label(s, l));
            }
        }
        ArrayNode goals = o.putArray("lmsLabelDtoRestsGoal");
        for (JsonNode id : r.user().path("goalIds")) {
            ObjectNode l = s.find("lmsLabels", "lmsLabelId", id.asInt());
            if (l != null) {
                goals.add(DashboardRoutes.label(s, l));
            }
        }
        return o;
    }

    private static Object assignGoal(StubServer s, Req r) {
        ObjectNode l = s.find("lmsLabels", "lmsLabelId", r.require("lmsLabelId"));
        if (l == null || l.path("instId").asInt() != r.instId()) {
            return error("Topic not found");
        }
        ArrayNode goals = r.user().withArray("goalIds");
        for (JsonNode id : goals) {
            if (id.asInt() == l.path("lmsLabelId").asInt()) {
                return error(l.path("labelName").asText() + " is already one of your goals");
            }
        }
        goals.add(l.path("lmsLabelId").asInt());
        return "SUCCESS: Goal added";
    }

    private static Object removeGoal(Req r) {
        ArrayNode goals = r.user().withArray("goalIds");
        for (int i = 0; i < goals.size(); i++) {
            if (goals.get(i).asText().equals(r.require("lmsLabelId"))) {
                goals.remove(i);
                return "true";
            }
        }
        return "false";
    }

    /**
     * command = PublicUserRegistrationCommand JSON {userName, mobileNo, courseIds, amount, remark,
     * referralCode}: keeps the registration (amount = the courses' fees, payment pending).
     */
    private static Object register(StubServer s, Req r) throws Exception {
        JsonNode cmd = JSON.readTree(r.require("command"));
        String name = cmd.path("userName").asText("").trim();
        String mobile = cmd.path("mobileNo").asText("").trim();
        if (name.isEmpty()) {
            return error("Name is required");
        }
        if (!mobile.matches("\\d{10}")) {
            return error("Enter a valid 10 digit mobile number");
        }
        if (cmd.path("courseIds").size() == 0) {
            return error("Select a course");
        }
        double amount = 0;
        for (JsonNode id : cmd.path("courseIds")) {
            ObjectNode c = s.find("courses", "courseId", id.asInt());
            if (c == null || c.path("instId").asInt() != r.instId()) {
                return error("Course not found");
            }
            amount += c.path("fees").asDouble();
        }
        ObjectNode reg = s.table("openLmsRegistrations").addObject();
        reg.put("registrationId", s.nextId("openLmsRegistrations", "registrationId")).put("userId", r.userId())
                .put("userName", name).put("mobileNo", mobile).put("amount", amount)
                .put("remark", cmd.path("remark").asText("")).put("referralCode", cmd.path("referralCode").asText(""))
                .put("status", "Payment pending").put("date", LocalDateTime.now().withNano(0).toString());
        reg.set("courseIds", cmd.get("courseIds"));
        return "SUCCESS: Registered, pay " + amount + " to complete the registration";
    }

    private static boolean isPublic(ObjectNode u) {
        return "Public_User".equals(u.path("role").asText());
    }
}
