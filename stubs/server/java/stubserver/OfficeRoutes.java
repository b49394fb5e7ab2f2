// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.error;

/**
 * The student's office services (data/office.json): library search and issued library items,
 * issued store items with their tracking, leaves and news and events.
 * <p>
 * Leave rules (applyLeave): the batch must be one of the student's; the from date is required
 * and the to date, when given, may not be before it; dates before today are refused unless the
 * institute's config student_app_setting/stud_apply_leave_in_past_date is "true"; a leave may not
 * overlap another leave of the same batch that was not rejected. Refusals start "You cannot",
 * which the form also shows in red.
 */
public class OfficeRoutes implements StubServer.Routes {

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/uuuu", Locale.US)
            .withResolverStyle(ResolverStyle.STRICT);

    @Override
    public void register(StubServer s) {
        s.route("GET", "/eis/rest/student/getItemsCategory", r -> categories(s, r));
        s.route("GET", "/eis/rest/student/getLibraryItemsAvailability", r -> availability(s, r));
        s.route("GET", "/eis/rest/student/libIssuedItems", r -> libraryIssues(s, r));
        s.route("GET", "/eis/rest/student/storeIssuedItems", r -> storeIssues(s, r));
        PaymentRoutes.bodiless(s, "/eis/rest/student/getBatchList", r -> batches(s, r));
        s.route("POST", "/eis/rest/student/applyLeave", r -> applyLeave(s, r));
        PaymentRoutes.bodiless(s, "/eis/rest/student/getMyLeaves", r -> myLeaves(s, r));
        s.route("POST", "/eis/rest/student/newsEvent", r -> news(s, r));
    }

    // ---- library and store -----------------------------------------------------------------

    /** List&lt;ItemCategory&gt; {itemcategoryId, category}. */
    private static Object categories(StubServer s, Req r) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode c : s.where("libraryCategories", "instId", r.instId())) {
            list.addObject().put("itemcategoryId", c.path("itemcategoryId").asInt()).put("category", c.path("category").asText());
        }
        return list;
    }

    /**
     * Params start, noOfRows, freeText (in name, code or author), bookName (in name), categoryIds
     * ("1,3"); any case. List&lt;LibraryBookSearchDto&gt; by name, availability from the open issues.
     */
    private static Object availability(StubServer s, Req r) {
        String freeText = r.param("freeText", "").trim().toLowerCase();
        String bookName = r.param("bookName", "").trim().toLowerCase();
        List<String> categoryIds = r.param("categoryIds", "").isBlank() ? null
                : Arrays.asList(r.param("categoryIds").replace(" ", "").split(","));
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode i : s.where("libraryItems", "instId", r.instId())) {
            String text = (i.path("name").asText() + "\n" + i.path("itemCode").asText() + "\n" + i.path("author").asText()).toLowerCase();
            if (text.contains(freeText) && i.path("name").asText().toLowerCase().contains(bookName)
                    && (categoryIds == null || categoryIds.contains(i.path("itemcategoryId").asText()))) {
                found.add(i);
            }
        }
        found.sort(Comparator.comparing(i -> i.path("name").asText()));
        int start = r.intParam("start") == null ? 0 : r.intParam("start");
        int rows = r.intParam("noOfRows") == null ? found.size() : r.intParam("noOfRows");
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode i : found.subList(Math.min(start, found.size()), Math.min(start + rows, found.size()))) {
            int issued = 0;
            for (ObjectNode issue : s.where("libraryIssues", "itemId", i.path("itemId").asInt())) {
                issued += issue.hasNonNull("returnDate") ? 0 : 1;
            }
            ObjectNode category = s.find("libraryCategories", "itemcategoryId", i.path("itemcategoryId").asInt());
            list.addObject()
                    .put("itemName", i.path("name").asText())
                    .put("itemCode", i.path("itemCode").asText())
                    .put("author", i.path("author").asText())
                    .put("category", category == null ? null : category.path("category").asText())
                    .put("totalQuantity", i.path("totalQuantity").asInt())
                    .put("availableQuantity", i.path("totalQuantity").asInt() - issued)
                    .put("itemCoverPath", i.path("itemCoverPath").asText(null));
        }
        return list;
    }

    /**
     * The student's library issues, newest first: IssueRecordDto {item{name, itemCode}, issueDate,
     * expectedReturnDate, returnDate, libraryissue{penalityAmount}}. The penalty is the fine per
     * day for each day past the expected date until the return (or today).
     */
    private static Object libraryIssues(StubServer s, Req r) {
        ObjectNode settings = s.find("librarySettings", "instId", r.instId());
        double finePerDay = settings == null ? 0 : settings.path("finePerDay").asDouble();
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode issue : newestFirst(s.where("libraryIssues", "userId", r.userId()), "issueDate")) {
            LocalDate expected = LocalDate.parse(issue.path("expectedReturnDate").asText());
            LocalDate returned = issue.hasNonNull("returnDate") ? LocalDate.parse(issue.path("returnDate").asText()) : LocalDate.now();
            ObjectNode o = issueRow(s, "libraryItems", issue);
            o.put("expectedReturnDate", expected.format(DMY));
            o.put("returnDate", issue.hasNonNull("returnDate") ? returned.format(DMY) : null);
            o.putObject("libraryissue").put("penalityAmount", Math.max(0, ChronoUnit.DAYS.between(expected, returned)) * finePerDay);
            list.add(o);
        }
        return list;
    }

    /** The student's store issues, newest first: IssueRecordDto {item, issueDate, trackingId, trackingStatus, trackUrl}. */
    private static Object storeIssues(StubServer s, Req r) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode issue : newestFirst(s.where("storeIssues", "userId", r.userId()), "issueDate")) {
            ObjectNode o = issueRow(s, "storeItems", issue);
            for (String f : new String[]{"trackingId", "trackingStatus", "trackUrl"}) {
                if (issue.hasNonNull(f)) {
                    o.put(f, f.equals("trackUrl") ? s.absoluteUrl(issue.path(f).asText()) : issue.path(f).asText());
                }
            }
            list.add(o);
        }
        return list;
    }

    private static ObjectNode issueRow(StubServer s, String itemTable, ObjectNode issue) {
        ObjectNode item = s.find(itemTable, "itemId", issue.path("itemId").asInt());
        ObjectNode o = JSON.createObjectNode();
        o.putObject("item").put("name", item.path("name").asText()).put("itemCode", item.path("itemCode").asText());
        o.put("issueDate", LocalDate.parse(issue.path("issueDate").asText()).format(DMY));
        return o;
    }

    // ---- leaves ----------------------------------------------------------------------------

    /** The student's batches: List&lt;Batch&gt; {batchId, batchName, status Current|Complete by the batch's dates}. */
    private static Object batches(StubServer s, Req r) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode b : studentBatches(s, r.user())) {
            boolean over = b.hasNonNull("dateTo") && LocalDate.parse(b.path("dateTo").asText()).isBefore(LocalDate.now());
            list.addObject().put("batchId", b.path("batchId").asInt()).put("batchName", b.path("batchName").asText())
                    .put("status", over ? "Complete" : "Current");
        }
        return list;
    }

    /** Params batchIds (one id), dateFrom, dateTo (optional), reason; dates dd/MM/yyyy. */
    private static Object applyLeave(StubServer s, Req r) {
        ObjectNode u = r.user();
        ObjectNode batch = null;
        for (ObjectNode b : studentBatches(s, u)) {
            if (b.path("batchId").asText().equals(r.param("batchIds", "").trim())) {
                batch = b;
            }
        }
        if (batch == null) {
            return error("Select one of your batches");
        }
        LocalDate from = date(r.param("dateFrom"));
        LocalDate to = r.param("dateTo", "").isBlank() ? null : date(r.param("dateTo"));
        if (from == null || (to == null && !r.param("dateTo", "").isBlank())) {
            return error("Enter the dates as dd/MM/yyyy");
        }
        if (r.param("reason", "").isBlank()) {
            return error("Reason is required");
        }
        LocalDate last = to == null ? from : to;
        if (last.isBefore(from)) {
            return error("You cannot apply for a leave that ends before it starts");
        }
        boolean pastAllowed = r.inst().path("formConfig").path("student_app_setting")
                .path("stud_apply_leave_in_past_date").asText().equalsIgnoreCase("true");
        if (!pastAllowed && from.isBefore(LocalDate.now())) {
            return error("You cannot apply for a leave on a past date");
        }
        for (ObjectNode l : s.where("leaves", "userId", u.path("userId").asInt())) {
            LocalDate lFrom = LocalDate.parse(l.path("dateFrom").asText());
            LocalDate lTo = l.hasNonNull("dateTo") ? LocalDate.parse(l.path("dateTo").asText()) : lFrom;
            if (l.path("batchId").asInt() == batch.path("batchId").asInt() && !"Rejected".equals(l.path("status").asText())
                    && !from.isAfter(lTo) && !last.isBefore(lFrom)) {
                return error("You cannot apply again: your leave from " + lFrom.format(DMY)
                        + (lTo.equals(lFrom) ? "" : " to " + lTo.format(DMY)) + " is already applied");
            }
        }
        ObjectNode leave = s.table("leaves").addObject()
                .put("leaveId", s.nextId("leaves", "leaveId"))
                .put("userId", u.path("userId").asInt())
                .put("batchId", batch.path("batchId").asInt())
                .put("dateFrom", from.toString())
                .put("dateTo", to == null ? null : to.toString())
                .put("reason", r.param("reason").trim())
                .put("status", "Pending")
                .put("doe", LocalDate.now().toString());
        return "SUCCESS: Leave applied for " + from.format(DMY) + (to == null ? "" : " to " + to.format(DMY))
                + " (" + leave.path("status").asText() + ")";
    }

    /** List&lt;LeaveDto&gt; {dateFrom, dateTo, reason, batchName, status, doe}, latest leave first. */
    private static Object myLeaves(StubServer s, Req r) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode l : newestFirst(s.where("leaves", "userId", r.userId()), "dateFrom")) {
            ObjectNode b = s.find("batches", "batchId", l.path("batchId").asInt());
            list.addObject()
                    .put("dateFrom", LocalDate.parse(l.path("dateFrom").asText()).format(DMY))
                    .put("dateTo", l.hasNonNull("dateTo") ? LocalDate.parse(l.path("dateTo").asText()).format(DMY) : null)
                    .put("reason", l.path("reason").asText())
                    .put("batchName", b == null ? "" : b.path("batchName").asText())
                    .put("status", l.path("status").asText())
                    .put("doe", LocalDate.parse(l.path("doe").asText()).format(DMY));
        }
        return list;
    }

    private static List<ObjectNode> studentBatches(StubServer s, ObjectNode u) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode id : u.path("batchIds")) {
            ObjectNode b = s.find("batches", "batchId", id.asInt());
            if (b != null) {
                list.add(b);
            }
        }
        return list;
    }

    private static LocalDate date(String dmy) {
        try {
            return dmy == null ? null : LocalDate.parse(dmy.trim(), DMY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // ---- news ------------------------------------------------------------------------------

    /**
     * Params moredate (days back), limit: [{subject, news, date dd/MM/yyyy, nneId}] latest first.
     * A seeded item's date is today less its daysAgo (negative for coming events).
     */
    private static Object news(StubServer s, Req r) {
        int days = r.intParam("moredate") == null ? Integer.MAX_VALUE : r.intParam("moredate");
        int limit = r.intParam("limit") == null ? Integer.MAX_VALUE : r.intParam("limit");
        List<ObjectNode> items = new ArrayList<>();
        for (ObjectNode n : s.where("newsEvents", "instId", r.instId())) {
            if (n.path("daysAgo").asInt() <= days) {
                items.add(n);
            }
        }
        items.sort(Comparator.comparingInt(n -> n.path("daysAgo").asInt()));
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode n : items.subList(0, Math.min(limit, items.size()))) {
            list.addObject()
                    .put("subject", n.path("subject").asText())
                    .put("news", n.path("news").asText())
                    .put("date", LocalDate.now().minusDays(n.path("daysAgo").asInt()).format(DMY))
                    .put("nneId", n.path("nneId").asInt());
        }
        return list;
    }

    private static List<ObjectNode> newestFirst(List<ObjectNode> rows, String isoDateField) {
        rows.sort(Comparator.comparing((ObjectNode o) -> o.path(isoDateField).asText()).reversed());
        return rows;
    }
}
