// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.error;

/**
 * Student feedback (form, multipart save, searchable list), the institute's published testimonials
 * and the staff screen that shares an uploaded file with chosen students.
 */
public class FeedbackRoutes implements StubServer.Routes {

    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter TYPED = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Override
    public void register(StubServer s) {
        s.route("GET", "/eis/rest/{role}/feedback", r -> feedbackForm(s, r));
        s.route("POST", "/eis/rest/{role}/saveFeedback", r -> saveFeedback(s, r));
        s.route("GET", "/eis/rest/{role}/findStudentFeedbacks", r -> findFeedbacks(s, r));
        s.route("GET", "/eis/rest/{role}/getTestimonials", r -> testimonials(s, r));
        s.route("GET", "/openlms/open_lms/getTestimonials", r -> testimonials(s, r));
        s.route("GET", "/eis/rest/{role}/findStudents", r -> findStudents(s, r));
        s.route("GET", "/eis/rest/{role}/getAlreadyAssignedStud", r -> assignedStudents(s, shareData(s, r)));
        s.route("POST", "/eis/rest/{role}/shareStudentData", r -> shareStudentData(s, r));
    }

    // ---- feedback --------------------------------------------------------------------------

    /** FeedbackCommand {quickFeedbacks}: the institute's quick feedback choices. */
    private static Object feedbackForm(StubServer s, Req r) {
        ArrayNode choices = JSON.createArrayNode();
        s.where("quickFeedbacks", "instId", r.instId()).forEach(q -> choices.add(q.path("text").asText()));
        ObjectNode o = JSON.createObjectNode();
        o.set("quickFeedbacks", choices);
        return o;
    }

    /**
     * Multipart studentName, feedback, quickFeedback and the optional file feedbackAttachment. The
     * file is kept in the table "uploads" under the path the list offers for download.
     */
    private static Object saveFeedback(StubServer s, Req r) {
        String feedback = r.param("feedback", "").trim();
        String quick = r.param("quickFeedback", "").trim();
        if (feedback.isEmpty() && quick.isEmpty()) {
            return error("Please enter feedback");
        }
        int id = s.nextId("feedbacks", "feedbackId");
        ObjectNode row = s.table("feedbacks").addObject();
        row.put("feedbackId", id).put("instId", r.instId()).put("userId", r.userId())
                .put("studentName", r.param("studentName", r.user().path("name").asText()))
                .put("dateTime", LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toString())
                .put("quickFeedback", quick).put("feedback", feedback).putNull("reply").putNull("filePath");
        Req.Part file = r.file("feedbackAttachment");
        if (file != null) {
            String path = "feedback/" + id + "/" + file.fileName();
            row.put("filePath", path);
            s.table("uploads").addObject().put("path", r.inst().path("icode").asText() + "/" + path)
                    .put("contentType", file.contentType()).put("size", file.data().length)
                    .put("data", Base64.getEncoder().encodeToString(file.data()));
        }
        return "SUCCESS: Feedback is saved";
    }

    /**
     * searchParam = StudentFeedbackSearchParam JSON {start, noOfRecords, studentId, studRegNo, dateFrom,
     * dateTo (dd/MM/yyyy), freeText, replyStatus ("Replied" / "Not Replied")} → FeedbackDataAndCountDTO
     * {totalRecords, studentFeedbacks}, newest first. A student sees only his own feedback.
     */
    private static Object findFeedbacks(StubServer s, Req r) throws Exception {
        JsonNode p = JSON.readTree(r.param("searchParam", "{}"));
        boolean student = "Student".equals(r.user().path("role").asText());
        LocalDate from = date(p.path("dateFrom").asText(""));
        LocalDate to = date(p.path("dateTo").asText(""));
        String text = p.path("freeText").asText("").trim().toLowerCase();
        String status = p.path("replyStatus").asText("").trim();
        String regNo = p.path("studRegNo").asText("").trim();
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode f : s.where("feedbacks", "instId", r.instId())) {
            ObjectNode author = s.user(f.path("userId").asInt());
            LocalDate day = LocalDateTime.parse(f.path("dateTime").asText()).toLocalDate();
            boolean replied = !f.path("reply").asText("").isEmpty();
            if ((student && f.path("userId").asInt() != r.userId())
                    || (!student && p.hasNonNull("studentId") && (author == null || author.path("studentId").asInt() != p.get("studentId").asInt()))
                    || (!student && !regNo.isEmpty() && (author == null || !author.path("regNo").asText().equalsIgnoreCase(regNo)))
                    || (from != null && day.isBefore(from)) || (to != null && day.isAfter(to))
                    || (status.equals("Replied") && !replied) || (status.equals("Not Replied") && replied)
                    || (!text.isEmpty() && !(f.path("feedback").asText("") + "\n" + f.path("quickFeedback").asText("")
                    + "\n" + f.path("reply").asText("")).toLowerCase().contains(text))) {
                continue;
            }
            rows.add(f);
        }
        rows.sort(Comparator.comparing((ObjectNode f) -> f.path("dateTime").asText()).reversed());
        ObjectNode o = JSON.createObjectNode().put("totalRecords", rows.size());
        ArrayNode list = o.putArray("studentFeedbacks");
        for (ObjectNode f : page(rows, p.path("start").asInt(0), p.path("noOfRecords").asInt(25))) {
            list.addObject().put("studentName", f.path("studentName").asText())
                    .put("dateTime", LocalDateTime.parse(f.path("dateTime").asText()).format(SHOWN))
                    .put("quickFeedback", f.path("quickFeedback").asText(null))
                    .put("feedback", f.path("feedback").asText(null))
                    .put("reply", f.path("reply").asText(null))
                    .put("filePath", f.path("filePath").asText(null));
        }
        return o;
    }

    /** start, noOfRecords → the institute's published testimonials [{studentName, feedback (HTML), rating}], newest first. */
    private static Object testimonials(StubServer s, Req r) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode t : s.where("testimonials", "instId", r.instId())) {
            if (t.path("published").asBoolean()) {
                rows.add(t);
            }
        }
        rows.sort(Comparator.comparing((ObjectNode t) -> t.path("date").asText()).reversed());
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode t : page(rows, r.intParam("start") == null ? 0 : r.intParam("start"),
                r.intParam("noOfRecords") == null ? 25 : r.intParam("noOfRecords"))) {
            list.addObject().put("studentName", t.path("studentName").asText())
                    .put("feedback", t.path("feedback").asText())
                    .put("rating", t.path("rating").floatValue());
        }
        return list;
    }

    // ---- sharing an uploaded file with students (staff) -------------------------------------

    /** The shared file named by studentShareDataId, of the institute sent as instituteId (else the user's). */
    private static ObjectNode shareData(StubServer s, Req r) {
        ObjectNode d = s.find("studentShareData", "studentShareDataId", r.require("studentShareDataId"));
        int instId = r.intParam("instituteId") == null ? r.instId() : r.intParam("instituteId");
        if (d == null || d.path("instId").asInt() != instId) {
            throw Reply.Fail.error("Shared data not found");
        }
        return d;
    }

    /** The institute's students: [{id, value "Name (RegNo)"}] in name order. */
    private static List<ObjectNode> students(StubServer s, int instId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode u : s.where("users", "instId", instId)) {
            if ("Student".equals(u.path("role").asText())) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparing((ObjectNode u) -> u.path("name").asText()));
        return list;
    }

    private static ObjectNode bean(ObjectNode u) {
        return JSON.createObjectNode().put("id", u.path("userId").asInt())
                .put("value", u.path("name").asText() + " (" + u.path("regNo").asText() + ")");
    }

    private static Set<Integer> ids(JsonNode array) {
        Set<Integer> set = new HashSet<>();
        array.forEach(n -> set.add(n.asInt()));
        return set;
    }

    /** Comma-separated ids of a parameter (empty when missing). */
    private static Set<Integer> ids(String csv) {
        Set<Integer> set = new HashSet<>();
        for (String id : (csv == null ? "" : csv).split(",")) {
            if (!id.isBlank()) {
                set.add(Integer.parseInt(id.trim()));
            }
        }
        return set;
    }

    /**
     * studentShareDataId, batchIds?, courseIds?, instituteId?, start, noOfRows → StudentShareDataCommand
     * {notAssinedStudents (students of any given batch / course the file is not yet shared with, paged),
     * notAssignedStudCount, assinedStudents, batchList [{batchId, batchName, status}], courseList [{courseId, name}]}.
     */
    private static Object findStudents(StubServer s, Req r) {
        ObjectNode d = shareData(s, r);
        int instId = d.path("instId").asInt();
        Set<Integer> shared = ids(d.path("sharedStudentIds"));
        Set<Integer> batchIds = ids(r.param("batchIds"));
        Set<Integer> courseIds = ids(r.param("courseIds"));
        List<ObjectNode> notAssigned = new ArrayList<>();
        ObjectNode o = JSON.createObjectNode();
        ArrayNode assigned = o.putArray("assinedStudents");
        for (ObjectNode u : students(s, instId)) {
            if (shared.contains(u.path("userId").asInt())) {
                assigned.add(bean(u));
            } else if ((batchIds.isEmpty() || ids(u.path("batchIds")).stream().anyMatch(batchIds::contains))
                    && (courseIds.isEmpty() || ids(u.path("courseIds")).stream().anyMatch(courseIds::contains))) {
                notAssigned.add(u);
            }
        }
        ArrayNode page = o.putArray("notAssinedStudents");
        page(notAssigned, r.intParam("start") == null ? 0 : r.intParam("start"),
                r.intParam("noOfRows") == null ? 25 : r.intParam("noOfRows")).forEach(u -> page.add(bean(u)));
        o.put("notAssignedStudCount", notAssigned.size());
        ArrayNode batches = o.putArray("batchList");
        for (ObjectNode b : s.where("batches", "instId", instId)) {
            String dateTo = b.path("dateTo").asText("");
            String status = b.hasNonNull("status") ? b.get("status").asText()
                    : !dateTo.isEmpty() && LocalDate.parse(dateTo).isBefore(LocalDate.now()) ? "Complete" : "Current";
            batches.addObject().put("batchId", b.path("batchId").asInt()).put("batchName", b.path("batchName").asText())
                    .put("status", status);
        }
        ArrayNode courses = o.putArray("courseList");
        s.where("courses", "instId", instId).forEach(c -> courses.addObject()
                .put("courseId", c.path("courseId").asInt()).put("name", c.path("name").asText()));
        return o;
    }

    /** [{id, value}] of the students the file is already shared with. */
    private static Object assignedStudents(StubServer s, ObjectNode d) {
        ArrayNode list = JSON.createArrayNode();
        Set<Integer> shared = ids(d.path("sharedStudentIds"));
        students(s, d.path("instId").asInt()).stream().filter(u -> shared.contains(u.path("userId").asInt()))
                .forEach(u -> list.add(bean(u)));
        return list;
    }

    /** subject, content, studentIds "4,9", studentShareDataId: shares the file with those students and keeps the message. */
    private static Object shareStudentData(StubServer s, Req r) {
        ObjectNode d = shareData(s, r);
        Set<Integer> studentIds = ids(r.require("studentIds"));
        Set<Integer> known = new HashSet<>();
        students(s, d.path("instId").asInt()).forEach(u -> known.add(u.path("userId").asInt()));
        for (Integer id : studentIds) {
            if (!known.contains(id)) {
                return error("Student " + id + " not found");
            }
        }
        ArrayNode shared = d.withArray("sharedStudentIds");
        Set<Integer> already = ids(shared);
        studentIds.stream().sorted().filter(id -> !already.contains(id)).forEach(shared::add);
        ObjectNode share = d.withArray("shares").addObject();
        share.put("sharedBy", r.userId()).put("sharedAt", LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toString())
                .put("subject", r.param("subject", "")).put("content", r.param("content", ""));
        ArrayNode to = share.putArray("studentIds");
        studentIds.stream().sorted().forEach(to::add);
        return "SUCCESS: Data shared with " + studentIds.size() + " students";
    }

    // ---- helpers ---------------------------------------------------------------------------

    static LocalDate date(String ddMMyyyy) {
        return ddMMyyyy.isBlank() ? null : LocalDate.parse(ddMMyyyy.trim(), TYPED);
    }

    static <T> List<T> page(List<T> rows, int start, int size) {
        int from = Math.min(Math.max(start, 0), rows.size());
        return rows.subList(from, Math.min(rows.size(), from + Math.max(size, 0)));
    }
}
