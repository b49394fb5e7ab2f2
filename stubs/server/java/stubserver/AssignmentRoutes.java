// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.error;

/** Offline assignments: the student's list, re-evaluation requests and the teacher's marks-entry data. */
public class AssignmentRoutes implements StubServer.Routes {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    @Override
    public void register(StubServer s) {
        s.route("GET", "/eis/rest/{role}/getAssignments", r -> assignments(s, r));
        s.route("POST", "/eis/rest/{role}/saveReevaluationRequest", r -> saveReevaluationRequest(s, r));
        s.route("GET", "/eis/rest/{role}/prepareStudentAssignmentMarksEntry", r -> marksEntry(s, r));
    }

    /**
     * start, noOfRows → OfflineAssignmentDto list of the assignments given to the student's batches,
     * latest start first, with the student's own submission and pending re-evaluation counts.
     */
    private static Object assignments(StubServer s, Req r) {
        List<Integer> batchIds = new ArrayList<>();
        r.user().path("batchIds").forEach(b -> batchIds.add(b.asInt()));
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode a : s.where("assignments", "instId", r.instId())) {
            for (JsonNode b : a.path("batchIds")) {
                if (batchIds.contains(b.asInt())) {
                    rows.add(a);
                    break;
                }
            }
        }
        rows.sort(Comparator.comparing((ObjectNode a) -> a.path("startDateTime").asText()).reversed());
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode a : FeedbackRoutes.page(rows, r.intParam("start") == null ? 0 : r.intParam("start"),
                r.intParam("noOfRows") == null ? 25 : r.intParam("noOfRows"))) {
            int submissions = 0;
            int pending = 0;
            for (ObjectNode sub : s.where("assignmentSubmissions", "assignmentId", a.path("assignmentId").asInt())) {
                if (sub.path("userId").asInt() == r.userId()) {
                    submissions++;
                    for (ObjectNode req : s.where("reevaluationRequests", "submissionAssignmentId", sub.path("submissionAssignmentId").asInt())) {
                        pending += req.path("isReevaluated").asBoolean() ? 0 : 1;
                    }
                }
            }
            List<String> batchNames = new ArrayList<>();
            a.path("batchIds").forEach(b -> {
                ObjectNode batch = s.find("batches", "batchId", b.asInt());
                batchNames.add(batch == null ? "" : batch.path("batchName").asText());
            });
            float total = 0;
            for (JsonNode m : a.path("questionMarks")) {
                total += m.floatValue();
            }
            LocalDateTime end = LocalDateTime.parse(a.path("endDateTime").asText());
            ObjectNode faculty = s.user(a.path("facultyUserId").asInt());
            ObjectNode o = list.addObject();
            o.put("name", a.path("name").asText()).put("facultyName", faculty == null ? "" : faculty.path("name").asText())
                    .put("batchName", String.join("<br/>", batchNames))
                    .put("dateStr", end.format(DATE)).put("timeStr", end.format(TIME))
                    .put("startDateTime", StubServer.millis(a.path("startDateTime").asText(null)));
            o.set("gracePeriod", a.get("gracePeriod"));
            o.put("totalMark", total).put("questionCount", a.path("questionMarks").size())
                    .put("questionUploadPath", a.path("questionUploadPath").asText(null))
                    .put("answerSheetUploadPath", a.path("answerSheetUploadPath").asText(null))
                    .put("isDownloadQuestion", a.path("isDownloadQuestion").asBoolean())
                    .put("isDownloadAnswer", a.path("isDownloadAnswer").asBoolean())
                    .put("totalSubmission", submissions).put("resubmissionCount", a.path("allowedSubmissions").asInt())
                    .put("totalPendingReevaluation", pending);
        }
        return list;
    }

    /**
     * submissionAssignmentId, requestQuestions = JSON [{questionNo, oldMarks, expectedMarks, requestReason}]:
     * keeps the request of the student's own submission, pending until the teacher re-evaluates it.
     */
    private static Object saveReevaluationRequest(StubServer s, Req r) throws Exception {
        ObjectNode sub = s.find("assignmentSubmissions", "submissionAssignmentId", r.require("submissionAssignmentId"));
        if (sub == null || sub.path("userId").asInt() != r.userId()) {
            return error("Submission not found");
        }
        ObjectNode a = s.find("assignments", "assignmentId", sub.path("assignmentId").asInt());
        if (!a.path("allowReevaluation").asBoolean()) {
            return error("Reevaluation is not allowed for this assignment");
        }
        JsonNode questions = JSON.readTree(r.require("requestQuestions"));
        if (!questions.isArray() || questions.isEmpty()) {
            return error("Please add questions");
        }
        JsonNode maxMarks = a.path("questionMarks");
        for (JsonNode q : questions) {
            int no = q.path("questionNo").asInt();
            if (no < 1 || no > maxMarks.size()) {
                return error("Question " + no + " is not in this assignment");
            }
            if (q.path("expectedMarks").floatValue() > maxMarks.get(no - 1).floatValue()) {
                return error("Expected marks of question " + no + " cannot be more than " + maxMarks.get(no - 1).asText());
            }
        }
        ObjectNode req = s.table("reevaluationRequests").addObject();
        req.put("requestId", s.nextId("reevaluationRequests", "requestId"))
                .put("submissionAssignmentId", sub.path("submissionAssignmentId").asInt()).put("userId", r.userId())
                .put("requestedAt", LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).toString())
                .put("isReevaluated", false);
        req.set("questions", questions);
        return "SUCCESS: Reevaluation requested";
    }

    /**
     * submissionAssignmentId → OfflineAssignmentMarksEntryDto {assignmentName, studentName, questionPaperPath,
     * answerSheetPath, imagesPath, pdfsPath, submissionTimeStr, marks, reevaluationRequests}.
     */
    private static Object marksEntry(StubServer s, Req r) {
        ObjectNode sub = s.find("assignmentSubmissions", "submissionAssignmentId", r.require("submissionAssignmentId"));
        ObjectNode a = sub == null ? null : s.find("assignments", "assignmentId", sub.path("assignmentId").asInt());
        if (a == null || a.path("instId").asInt() != r.instId()) {
            return error("Submission not found");
        }
        ObjectNode student = s.user(sub.path("userId").asInt());
        ObjectNode o = JSON.createObjectNode();
        o.put("submissionAssignmentId", sub.path("submissionAssignmentId").asInt())
                .put("assignmentName", a.path("name").asText())
                .put("studentName", student == null ? "" : student.path("name").asText())
                .put("questionPaperPath", a.path("questionUploadPath").asText(null))
                .put("answerSheetPath", a.path("answerSheetUploadPath").asText(null))
                .put("submissionTimeStr", LocalDateTime.parse(sub.path("submittedAt").asText())
                        .format(DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.ENGLISH)));
        o.set("imagesPath", sub.path("imagesPath").deepCopy());
        o.set("pdfsPath", sub.path("pdfsPath").deepCopy());
        o.set("marks", sub.path("marks").deepCopy());
        ArrayNode requests = o.putArray("reevaluationRequests");
        s.where("reevaluationRequests", "submissionAssignmentId", sub.path("submissionAssignmentId").asInt())
                .forEach(q -> requests.add(q.deepCopy()));
        return o;
    }
}
