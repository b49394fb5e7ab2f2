// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.JSON;

/**
 * The student and open-LMS dashboards: the ordered section types, each section's content, the LMS
 * topics strip and the courses strip. Sections ("dashSections") belong to an institute and to the
 * role that sees them ("audience"); the logged-in user's institute and role pick them.
 */
public class DashboardRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer s) {
        s.route("GET", "/eis/rest/{role}/dashContentTypes", r -> contentTypes(s, r));
        s.route("GET", "/openlms/open_lms/dashContentTypes", r -> contentTypes(s, r));
        s.route("GET", "/eis/rest/{role}/getDashboardData", r -> dashboardData(s, r));
        s.route("GET", "/openlms/open_lms/getDashboardData", r -> dashboardData(s, r));
        s.route("GET", "/eis/rest/student/getStudSubscribedLabel", r -> subscribedLabels(s, r));
        s.route("GET", "/openlms/open_lms/getStudSubscribedLabel", r -> subscribedLabels(s, r));
        s.route("GET", "/eis/open_lms/getCourseListOfOpenLmsDashboard", r -> dashboardCourses(s, r));
    }

    /** The user's sections in display order (seq). */
    private static List<ObjectNode> sections(StubServer s, Req r) {
        List<ObjectNode> list = new ArrayList<>();
        String role = r.user().path("role").asText();
        for (ObjectNode sec : s.where("dashSections", "instId", r.instId())) {
            if (role.equals(sec.path("audience").asText())) {
                list.add(sec);
            }
        }
        list.sort(Comparator.comparingInt(sec -> sec.path("seq").asInt()));
        return list;
    }

    /** The user's section with the given id (param), or "ERROR: ..." when it is not one of theirs. */
    private static ObjectNode section(StubServer s, Req r, String param) {
        String id = r.require(param);
        for (ObjectNode sec : sections(s, r)) {
            if (sec.path("id").asText().equals(id)) {
                return sec;
            }
        }
        throw Reply.Fail.error("Dashboard section not found");
    }

    /** List&lt;ParameterValueBean&gt; {id, value = content type}. */
    private static Object contentTypes(StubServer s, Req r) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode sec : sections(s, r)) {
            list.addObject().put("id", sec.path("id").asText()).put("value", sec.path("contentType").asText());
        }
        return list;
    }

    /**
     * OpenLmsDashContent {contentType, title, items}. Each item carries its action both as the enum
     * (action) and as its name (contentAction, which the student grid caches); an LMS_TOPIC item gets
     * its label (with child labels), an LMS_LECTURE item its lecture as this user sees it, a
     * LIVE_STREAM item its live class.
     */
    private static Object dashboardData(StubServer s, Req r) {
        ObjectNode sec = section(s, r, "id");
        ObjectNode o = JSON.createObjectNode();
        o.put("contentType", sec.path("contentType").asText());
        o.put("title", sec.path("title").asText());
        ArrayNode items = o.putArray("items");
        for (JsonNode it : sec.path("items")) {
            ObjectNode item = ((ObjectNode) it).deepCopy();
            item.put("contentAction", item.path("action").asText());
            if (item.has("lmsLabelId")) {
                item.set("lmsLabelDtoRest", label(s, s.find("lmsLabels", "lmsLabelId", item.remove("lmsLabelId").asInt())));
            }
            if (item.has("lmsLectureId")) {
                ObjectNode lecture = s.find("lmsLectures", "lmsLectureId", item.remove("lmsLectureId").asInt());
                item.set("lmsLectureDtoRest", lecture == null ? null : LmsRoutes.lectureDto(s, r.user(), lecture));
            }
            if (item.has("liveStreamingId")) {
                ObjectNode live = s.find("liveStreams", "liveStreamingId", item.remove("liveStreamingId").asInt());
                item.set("liveStreamingDto", live == null ? null : VideoRoutes.liveDto(s, live, null));
            }
            items.add(item);
        }
        return o;
    }

    /**
     * LmsLabelDashboardDto {lmsTitle, lmsLabelDtoRestList, showInternalLMS}: a student's subscribed
     * topics (shown when the institute shows its LMS module), a public user's chosen goals.
     */
    private static Object subscribedLabels(StubServer s, Req r) {
        ObjectNode u = r.user();
        boolean isPublic = "Public_User".equals(u.path("role").asText());
        List<Integer> ids = new ArrayList<>();
        if (isPublic) {
            u.path("goalIds").forEach(id -> ids.add(id.asInt()));
        } else {
            s.where("studentLmsLabels", "userId", u.path("userId").asInt()).forEach(row -> ids.add(row.path("lmsLabelId").asInt()));
        }
        ObjectNode settings = s.find("dashSettings", "instId", r.instId());
        ObjectNode o = JSON.createObjectNode();
        o.put("lmsTitle", settings == null ? null : settings.path(isPublic ? "publicLmsTitle" : "studentLmsTitle").asText(null));
        ArrayNode list = o.putArray("lmsLabelDtoRestList");
        for (Integer id : ids) {
            ObjectNode label = s.find("lmsLabels", "lmsLabelId", id);
            if (label != null && label.path("instId").asInt() == r.instId()) {
                list.add(label(s, label));
            }
        }
        o.put("showInternalLMS", isPublic || r.inst().path("formConfig").path("lms_module_setting").path("show_lms_module").asBoolean(false));
        return o;
    }

    /** OpenLmsDashContent {title, courses[Course]} of a COURSES section (param lms_sectionId). */
    private static Object dashboardCourses(StubServer s, Req r) {
        ObjectNode sec = section(s, r, "lms_sectionId");
        ObjectNode o = JSON.createObjectNode();
        o.put("title", sec.path("title").asText());
        ArrayNode courses = o.putArray("courses");
        for (JsonNode id : sec.path("courseIds")) {
            ObjectNode c = s.find("courses", "courseId", id.asInt());
            if (c != null) {
                ObjectNode course = courses.addObject();
                for (String f : new String[]{"courseId", "name", "fees", "feesEMI", "imgPath", "description"}) {
                    course.set(f, c.get(f));
                }
            }
        }
        return o;
    }

    /** LmsLabelDtoRest {lmsLabelId, labelName, thumbnailPath, superLabelNames, childLabels}; null stays null. */
    static ObjectNode label(StubServer s, ObjectNode row) {
        if (row == null) {
            return null;
        }
        ObjectNode o = JSON.createObjectNode();
        for (String f : new String[]{"lmsLabelId", "labelName", "thumbnailPath", "superLabelNames"}) {
            o.set(f, row.get(f));
        }
        ArrayNode children = o.putArray("childLabels");
        for (ObjectNode child : s.where("lmsLabels", "parentId", row.path("lmsLabelId").asInt())) {
            children.add(label(s, child));
        }
        return o;
    }
}
