// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static stubserver.StubServer.JSON;

/**
 * The student's attendance (counts, percentages and day rows computed from the records for the
 * batches and dates asked) and the batch schedule of a day (from the weekly timetable).
 * <p>
 * Data (data/attendance.json), all under "attendance": students [{userId, enquiryId}],
 * records [{enquiryId, batchId, daysAgo (the record's date is today minus this many days), status
 * P|A|L, inTime, outTime ("HH:mm" or null), marks}], batchLectures [{batchLectureId, batchId,
 * lectureName, otSubjectId, subject, faculty {firstName, lastName}}], timetable [{attendanceBatchId,
 * batchId, day (MONDAY...), inTime, outTime, lectures [{batchLectureId, from, to}]}], cancellations
 * [{batchId, date (yyyy-MM-dd), description}].
 */
public class AttendanceRoutes implements StubServer.Routes {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
    /** The app sends "dd/MM/yyyy", its custom range "d/MM/yyyy". */
    static final DateTimeFormatter DATE_IN = DateTimeFormatter.ofPattern("d/M/uuuu", Locale.ENGLISH);
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);

    @Override
    public void register(StubServer s) {
        s.route("POST", "/eis/rest/student/attendanceSummary", r -> byBatch(s, r));
        s.route("POST", "/eis/rest/student/getAttSummaryGraphDto", r -> summary(s, r));
        s.route("POST", "/eis/rest/student/getAttSummaryReportList", r -> report(s, r, false));
        s.route("POST", "/eis/rest/student/getAttSummaryWSReportList", r -> report(s, r, true));
        s.route("POST", "/eis/rest/student/getStudentBatchSchedule", r -> schedule(s, r));
    }

    /** One attendance record with its date. */
    private record Rec(LocalDate date, int batchId, String status, String in, String out, String marks) {
    }

    // ---- attendance ------------------------------------------------------------------------

    /**
     * Raw array, one row per batch of the student: {batchDispName, totalPresent, totalAbsent,
     * totalLeave, lastPresentDate ("dd/MM/yyyy" or null)}; at most "limit" rows.
     */
    private static Object byBatch(StubServer s, Req r) {
        long enquiryId = enquiryId(s, r);
        Integer limit = r.intParam("limit");
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode b : studentBatches(s, r.user())) {
            if (limit != null && list.size() >= limit) {
                break;
            }
            int[] count = new int[3];
            LocalDate lastPresent = null;
            for (Rec rec : records(s, enquiryId, Set.of(b.path("batchId").asInt()), null, null)) {
                count["PAL".indexOf(rec.status)]++;
                if (rec.status.equals("P") && (lastPresent == null || rec.date.isAfter(lastPresent))) {
                    lastPresent = rec.date;
                }
            }
            list.addObject().put("batchDispName", b.path("displayBatchName").asText(b.path("batchName").asText()))
                    .put("totalPresent", count[0]).put("totalAbsent", count[1]).put("totalLeave", count[2])
                    .put("lastPresentDate", lastPresent == null ? null : lastPresent.format(DATE));
        }
        return list;
    }

    /**
     * AttSummaryDto {presentCount, absentCount, leaveCount, totalClasses, studentBatches (when
     * isBatchesNeeded), enquiryId, studentName, studentPhotoPath} for batchIds and dateFrom..dateTo.
     */
    private static Object summary(StubServer s, Req r) {
        long enquiryId = enquiryId(s, r);
        int[] count = new int[3];
        for (Rec rec : records(s, enquiryId, batches(s, r), from(r), to(r))) {
            count["PAL".indexOf(rec.status)]++;
        }
        ObjectNode u = r.user();
        ObjectNode o = JSON.createObjectNode();
        o.put("presentCount", count[0]).put("absentCount", count[1]).put("leaveCount", count[2])
                .put("totalClasses", count[0] + count[1] + count[2]).put("enquiryId", enquiryId)
                .put("studentName", u.path("name").asText()).put("studentPhotoPath", u.path("photo").asText(null));
        if (r.boolParam("isBatchesNeeded")) {
            ArrayNode list = o.putArray("studentBatches");
            for (ObjectNode b : studentBatches(s, u)) {
                list.addObject().put("batchId", b.path("batchId").asInt()).put("batchName", b.path("batchName").asText())
                        .put("displayBatchName", b.path("displayBatchName").asText());
            }
        }
        return o;
    }

    /**
     * List&lt;PunchMonitorDto&gt; {date, attStatus, batchName, presentTime, inTime, outTime,
     * allMarks} of the records with the asked attendance (All|Present|Absent|Leave), newest first.
     * The WS list has one row a day over all batches: the first in and the last out punch, P when
     * present in any batch, else L when on leave in any, else A.
     */
    private static Object report(StubServer s, Req r, boolean ws) {
        long enquiryId = enquiryId(s, r);
        String attendance = r.param("attendance", "All");
        if (!List.of("All", "Present", "Absent", "Leave").contains(attendance)) {
            return StubServer.error("Unknown attendance " + attendance);
        }
        List<Rec> recs = records(s, enquiryId, ws ? null : batches(s, r), from(r), to(r));
        if (ws) {
            Map<LocalDate, List<Rec>> days = new TreeMap<>(Comparator.reverseOrder());
            recs.forEach(rec -> days.computeIfAbsent(rec.date, d -> new ArrayList<>()).add(rec));
            recs = new ArrayList<>();
            for (Map.Entry<LocalDate, List<Rec>> day : days.entrySet()) {
                String status = day.getValue().stream().anyMatch(x -> x.status.equals("P")) ? "P"
                        : day.getValue().stream().anyMatch(x -> x.status.equals("L")) ? "L" : "A";
                String in = day.getValue().stream().map(Rec::in).filter(t -> t != null).min(String::compareTo).orElse(null);
                String out = day.getValue().stream().map(Rec::out).filter(t -> t != null).max(String::compareTo).orElse(null);
                recs.add(new Rec(day.getKey(), 0, status, in, out, ""));
            }
        }
        ArrayNode list = JSON.createArrayNode();
        for (Rec rec : recs) {
            if (!attendance.equals("All") && attendance.charAt(0) != rec.status.charAt(0)) {
                continue;
            }
            ObjectNode b = s.find("batches", "batchId", rec.batchId);
            String present = rec.in == null || rec.out == null ? "00:00" : hhmm(Duration.between(LocalTime.parse(rec.in), LocalTime.parse(rec.out)));
            list.addObject().put("date", rec.date.format(DATE)).put("attStatus", rec.status)
                    .put("batchName", b == null ? "N/A" : b.path("batchName").asText())
                    .put("presentTime", present).put("inTime", rec.in == null ? "N/A" : rec.in)
                    .put("outTime", rec.out == null ? "N/A" : rec.out).put("allMarks", rec.marks);
        }
        return list;
    }

    /** The student's records of the batches (all when null) between the dates (open when null), newest first. */
    private static List<Rec> records(StubServer s, long enquiryId, Set<Integer> batchIds, LocalDate from, LocalDate to) {
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        List<Rec> list = new ArrayList<>();
        for (JsonNode n : s.db().path("attendance").path("records")) {
            LocalDate date = today.minusDays(n.path("daysAgo").asLong());
            if (n.path("enquiryId").asLong() != enquiryId || (batchIds != null && !batchIds.contains(n.path("batchId").asInt()))
                    || (from != null && date.isBefore(from)) || (to != null && date.isAfter(to))) {
                continue;
            }
            list.add(new Rec(date, n.path("batchId").asInt(), n.path("status").asText(), n.path("inTime").asText(null),
                    n.path("outTime").asText(null), n.path("marks").asText("")));
        }
        list.sort(Comparator.comparing(Rec::date).reversed().thenComparing(Rec::batchId));
        return list;
    }

    /** The student's enquiry; an enquiryId sent must be the student's own. */
    private static long enquiryId(StubServer s, Req r) {
        JsonNode st = student(s, r.userId());
        Long asked = r.longParam("enquiryId");
        if (st == null || (asked != null && asked != st.path("enquiryId").asLong())) {
            throw Reply.Fail.error("Attendance of this student is not available");
        }
        return st.path("enquiryId").asLong();
    }

    /** attendance.students row {userId, enquiryId} of the user, or null. */
    private static JsonNode student(StubServer s, int userId) {
        for (JsonNode n : s.db().path("attendance").path("students")) {
            if (n.path("userId").asInt() == userId) {
                return n;
            }
        }
        return null;
    }

    /** The batchIds asked ("11" or "11,12"), each one of the student's; null when none is asked. */
    private static Set<Integer> batches(StubServer s, Req r) {
        String ids = r.param("batchIds", "").trim();
        if (ids.isEmpty() || ids.equals("null")) {
            return null;
        }
        Set<Integer> mine = new HashSet<>();
        studentBatches(s, r.user()).forEach(b -> mine.add(b.path("batchId").asInt()));
        Set<Integer> set = new HashSet<>();
        for (String id : ids.split(",")) {
            try {
                set.add(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                throw Reply.Fail.error("Invalid batch " + id);
            }
        }
        if (!mine.containsAll(set)) {
            throw Reply.Fail.error("Batch not found");
        }
        return set;
    }

    private static LocalDate from(Req r) {
        LocalDate from = date(r, "dateFrom");
        LocalDate to = date(r, "dateTo");
        if (from != null && to != null && from.isAfter(to)) {
            throw Reply.Fail.error("From date " + r.param("dateFrom") + " is after to date " + r.param("dateTo"));
        }
        return from;
    }

    private static LocalDate to(Req r) {
        return date(r, "dateTo");
    }

    private static LocalDate date(Req r, String name) {
        String v = r.param(name, "").trim();
        if (v.isEmpty()) {
            return null;
        }
        try {
            return LocalDate.parse(v, DATE_IN);
        } catch (DateTimeParseException e) {
            throw Reply.Fail.error("Invalid date " + v);
        }
    }

    private static String hhmm(Duration d) {
        return String.format(Locale.ENGLISH, "%02d:%02d", d.toHours(), d.toMinutesPart());
    }

    /** The student's batches (users.batchIds) in that order. */
    static List<ObjectNode> studentBatches(StubServer s, ObjectNode user) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode id : user.path("batchIds")) {
            ObjectNode b = s.find("batches", "batchId", id.asInt());
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    // ---- batch schedule --------------------------------------------------------------------

    /**
     * SchedulesAdvanceDto {batchShiftSchedules}: the student's batches that the timetable has on
     * the date's weekday. scheduleStatus: Cancel on a cancelled date (its description), Marked
     * when attendance is recorded for the batch that day, else OnSchedule.
     */
    private static Object schedule(StubServer s, Req r) {
        LocalDate date = date(r, "date");
        if (date == null) {
            return StubServer.error("date is required");
        }
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        DayOfWeek day = date.getDayOfWeek();
        JsonNode att = s.db().path("attendance");
        Set<Integer> marked = new HashSet<>();
        JsonNode student = student(s, r.userId());
        for (JsonNode n : att.path("records")) {
            if (student != null && n.path("enquiryId").asLong() == student.path("enquiryId").asLong()
                    && today.minusDays(n.path("daysAgo").asLong()).equals(date)) {
                marked.add(n.path("batchId").asInt());
            }
        }
        ObjectNode o = JSON.createObjectNode();
        ArrayNode list = o.putArray("batchShiftSchedules");
        for (ObjectNode b : studentBatches(s, r.user())) {
            int batchId = b.path("batchId").asInt();
            for (JsonNode t : att.path("timetable")) {
                if (t.path("batchId").asInt() != batchId || !t.path("day").asText().equals(day.name())) {
                    continue;
                }
                String status = marked.contains(batchId) ? "Marked" : "OnSchedule";
                String description = "";
                for (JsonNode c : att.path("cancellations")) {
                    if (c.path("batchId").asInt() == batchId && c.path("date").asText().equals(date.toString())) {
                        status = "Cancel";
                        description = c.path("description").asText();
                    }
                }
                ObjectNode sch = list.addObject();
                sch.put("attendanceBatchId", t.path("attendanceBatchId").asInt()).put("batchId", batchId)
                        .put("scheduleDate", date.format(DATE)).put("scheduleDay", day.getDisplayName(TextStyle.FULL, Locale.ENGLISH))
                        .put("triggerInTime", LocalTime.parse(t.path("inTime").asText()).format(CLOCK))
                        .put("triggerOutTime", LocalTime.parse(t.path("outTime").asText()).format(CLOCK))
                        .put("scheduleFor", b.path("displayBatchName").asText(b.path("batchName").asText()))
                        .put("scheduleStatus", status).put("description", description).put("isFuture", date.isAfter(today));
                ArrayNode lectures = sch.putArray("batchLectures");
                for (JsonNode l : t.path("lectures")) {
                    lectures.add(lecture(s, att, date, l));
                }
            }
        }
        return o;
    }

    /** Batchlecturescheduledaily {timeFrom, timeTo (epoch ms), batchlecture {..., otsubject}, facultysubject {employee {user}}}. */
    private static ObjectNode lecture(StubServer s, JsonNode att, LocalDate date, JsonNode slot) {
        JsonNode bl = null;
        for (JsonNode n : att.path("batchLectures")) {
            if (n.path("batchLectureId").asInt() == slot.path("batchLectureId").asInt()) {
                bl = n;
            }
        }
        ObjectNode o = JSON.createObjectNode();
        o.put("timeFrom", date.atTime(LocalTime.parse(slot.path("from").asText())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        o.put("timeTo", date.atTime(LocalTime.parse(slot.path("to").asText())).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        if (bl != null) {
            ObjectNode lec = o.putObject("batchlecture");
            lec.put("batchLectureId", bl.path("batchLectureId").asInt()).put("lectureName", bl.path("lectureName").asText());
            lec.putObject("otsubject").put("otSubjectId", bl.path("otSubjectId").asInt()).put("subject", bl.path("subject").asText());
            o.putObject("facultysubject").putObject("employee").set("user", bl.path("faculty").deepCopy());
        }
        return o;
    }
}
