// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static stubserver.StubServer.JSON;

/**
 * Study material shared with the student's batches (files under files/&lt;icode&gt;/, served by
 * /upload) and shared study links, as a plain list or by topic (the lmsLabels tree).
 * <p>
 * Data (data/study.json): study.files [{studentShareDataId, instId, batchIds, labelIds, topic,
 * description, fileName, uploadPath, date, notDownloadable}], study.links [{shareLinkId, instId,
 * batchIds, labelIds, topic, whyblog, bloglink ("/..." = on this server), isDrivePdf,
 * isDownloadable, date}]. An item is shown to a student who is in one of its batches.
 */
public class StudyRoutes implements StubServer.Routes {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);

    @Override
    public void register(StubServer s) {
        s.route("POST", "/eis/rest/student/listUploadBatchData", r -> page(r, items(s, r, "files", null, r.param("freeText", "")), StudyRoutes::fileDto, s));
        s.route("GET", "/eis/rest/student/searchShareDataLabels", r -> byLabel(s, r, "files", "uploadBatchDataDtoList"));
        s.route("POST", "/eis/rest/student/shareLink", r -> page(r, items(s, r, "links", null, r.param("freeText", "")), StudyRoutes::linkDto, s));
        s.route("POST", "/eis/rest/student/searchShareLinksLabels", r -> byLabel(s, r, "links", "recommendBlogsDtoList"));
    }

    private interface Dto {
        ObjectNode of(StubServer s, ObjectNode item, ObjectNode user);
    }

    /**
     * The items of the table that the student may see, newest first: in one of the student's
     * batches (only batchId when given, which must be one of them), matching the text in topic,
     * description or file name, and carrying a label of the set (when not null; an empty set
     * means items without labels).
     */
    private static List<ObjectNode> items(StubServer s, Req r, String table, Set<Integer> labels, String freeText) {
        ObjectNode u = r.user();
        Set<Integer> batches = new HashSet<>();
        u.path("batchIds").forEach(b -> batches.add(b.asInt()));
        Integer batchId = r.intParam("batchId");
        if (batchId != null) {
            if (!batches.contains(batchId)) {
                throw Reply.Fail.error("You are not in this batch");
            }
            batches.retainAll(Set.of(batchId));
        }
        String text = freeText.trim().toLowerCase();
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode n : s.db().path("study").path(table)) {
            ObjectNode item = (ObjectNode) n;
            if (item.path("instId").asInt() != r.instId() || !intersects(item.path("batchIds"), batches)) {
                continue;
            }
            if (!text.isEmpty() && !(item.path("topic").asText() + " " + item.path("description").asText() + " "
                    + item.path("fileName").asText() + " " + item.path("whyblog").asText()).toLowerCase().contains(text)) {
                continue;
            }
            if (labels != null && (labels.isEmpty() ? item.path("labelIds").size() > 0 : !intersects(item.path("labelIds"), labels))) {
                continue;
            }
            list.add(item);
        }
        list.sort(Comparator.comparing((ObjectNode i) -> i.path("date").asText()).reversed());
        return list;
    }

    /** The start / noOfRows page of the items as DTOs. */
    private static ArrayNode page(Req r, List<ObjectNode> items, Dto dto, StubServer s) {
        int start = r.intParam("start") == null ? 0 : r.intParam("start");
        int rows = r.intParam("noOfRows") == null ? 20 : r.intParam("noOfRows");
        ArrayNode list = JSON.createArrayNode();
        for (int i = Math.max(start, 0); i < items.size() && i < start + rows; i++) {
            list.add(dto.of(s, items.get(i), r.user()));
        }
        return list;
    }

    /**
     * LmsSearchResponse for the topic view under superLabelId (the top topics when absent):
     * lmsLabelDtoRestList = its sub-topics that hold items for the student (with freeText: every
     * topic below it whose name matches), when isLoadLabel; the item list = the items of that
     * topic itself (at the top: the items without a topic; with freeText: every matching item below
     * it), when isLoadData. Both lists are paged by start / noOfRows.
     */
    private static Object byLabel(StubServer s, Req r, String table, String itemsKey) {
        Integer superId = r.intParam("superLabelId");
        String text = r.param("freeText", "").trim().toLowerCase();
        List<ObjectNode> labels = new ArrayList<>();
        for (JsonNode n : s.table("lmsLabels")) {
            ObjectNode l = (ObjectNode) n;
            if (l.path("instId").asInt() != r.instId() || (superId != null && l.path("lmsLabelId").asInt() == superId)) {
                continue;
            }
            boolean under = text.isEmpty()
                    ? (superId == null ? !l.hasNonNull("parentId") : l.path("parentId").asInt() == superId)
                    : isBelow(s, l, superId) && l.path("labelName").asText().toLowerCase().contains(text);
            if (under && !items(s, r, table, subtree(s, l.path("lmsLabelId").asInt()), "").isEmpty()) {
                labels.add(l);
            }
        }
        Set<Integer> own = superId == null ? new HashSet<>() : Set.of(superId);
        List<ObjectNode> items = text.isEmpty() ? items(s, r, table, own, "")
                : items(s, r, table, superId == null ? null : subtree(s, superId), text);
        ObjectNode o = JSON.createObjectNode();
        ArrayNode labelList = o.putArray("lmsLabelDtoRestList");
        ArrayNode itemList = o.putArray(itemsKey);
        int start = r.intParam("start") == null ? 0 : r.intParam("start");
        int rows = r.intParam("noOfRows") == null ? 20 : r.intParam("noOfRows");
        if (!"false".equals(r.param("isLoadLabel"))) {
            for (int i = Math.max(start, 0); i < labels.size() && i < start + rows; i++) {
                labelList.add(labelDto(s, labels.get(i)));
            }
        }
        if (!"false".equals(r.param("isLoadData"))) {
            itemList.addAll(page(r, items, table.equals("files") ? StudyRoutes::fileDto : StudyRoutes::linkDto, s));
        }
        return o;
    }

    /** UploadBatchDataDTO; fileSize is measured on the served file. */
    private static ObjectNode fileDto(StubServer s, ObjectNode f, ObjectNode user) {
        ObjectNode inst = s.institute(f.path("instId").asInt());
        ObjectNode o = JSON.createObjectNode();
        o.put("studentShareDataId", f.path("studentShareDataId").asInt());
        o.put("topic", f.path("topic").asText());
        o.put("description", f.path("description").asText(""));
        o.put("fileName", f.path("fileName").asText(""));
        o.put("uploadPath", f.path("uploadPath").asText());
        o.put("fileSize", fileSize(s, inst.path("icode").asText() + "/" + f.path("uploadPath").asText()));
        o.put("batch", batchNames(s, f, user));
        o.put("date", LocalDate.parse(f.path("date").asText()).format(DATE));
        o.put("notDownloadable", f.path("notDownloadable").asBoolean());
        return o;
    }

    /** RecommendBlogsDTO; a bloglink starting with "/" is on this server. */
    private static ObjectNode linkDto(StubServer s, ObjectNode l, ObjectNode user) {
        List<String> labels = new ArrayList<>();
        for (JsonNode id : l.path("labelIds")) {
            ObjectNode label = s.find("lmsLabels", "lmsLabelId", id.asInt());
            if (label != null) {
                labels.add(label.path("labelName").asText());
            }
        }
        ObjectNode o = JSON.createObjectNode();
        o.put("topic", l.path("topic").asText());
        o.put("labelNamesCommaStr", String.join(", ", labels));
        o.put("batch", batchNames(s, l, user));
        o.put("date", LocalDate.parse(l.path("date").asText()).format(DATE));
        o.put("whyblog", l.path("whyblog").asText(""));
        o.put("bloglink", s.absoluteUrl(l.path("bloglink").asText()));
        o.put("isDrivePdf", l.path("isDrivePdf").asBoolean());
        o.put("isDownloadable", l.path("isDownloadable").asBoolean());
        return o;
    }

    /** LmsLabelDtoRest {lmsLabelId, labelName, thumbnailPath, superLabelNames ("A > B")}. */
    private static ObjectNode labelDto(StubServer s, ObjectNode l) {
        List<String> parents = new ArrayList<>();
        for (ObjectNode p = parent(s, l); p != null; p = parent(s, p)) {
            parents.add(0, p.path("labelName").asText());
        }
        return JSON.createObjectNode().put("lmsLabelId", l.path("lmsLabelId").asInt())
                .put("labelName", l.path("labelName").asText())
                .put("thumbnailPath", l.path("thumbnailPath").asText(null))
                .put("superLabelNames", String.join(" > ", parents));
    }

    private static ObjectNode parent(StubServer s, ObjectNode l) {
        return l.hasNonNull("parentId") ? s.find("lmsLabels", "lmsLabelId", l.get("parentId").asInt()) : null;
    }

    /** True when the label is below the topic (any label when the topic is null). */
    private static boolean isBelow(StubServer s, ObjectNode l, Integer topic) {
        for (ObjectNode p = parent(s, l); topic != null; p = parent(s, p)) {
            if (p == null) {
                return false;
            }
            if (p.path("lmsLabelId").asInt() == topic) {
                return true;
            }
        }
        return true;
    }

    /** The label and every label below it. */
    private static Set<Integer> subtree(StubServer s, int labelId) {
        Set<Integer> ids = new HashSet<>(Set.of(labelId));
        for (ObjectNode child : s.where("lmsLabels", "parentId", labelId)) {
            ids.addAll(subtree(s, child.path("lmsLabelId").asInt()));
        }
        return ids;
    }

    /** The names of the item's batches that the student is in, e.g. "JEE25-A". */
    private static String batchNames(StubServer s, ObjectNode item, ObjectNode user) {
        List<String> names = new ArrayList<>();
        for (JsonNode id : item.path("batchIds")) {
            ObjectNode b = s.find("batches", "batchId", id.asInt());
            if (b != null && contains(user.path("batchIds"), id.asInt())) {
                names.add(b.path("batchName").asText());
            }
        }
        return String.join(", ", names);
    }

    /** "1.2 KB" / "3.4 MB" of a file below files/, "" when it is missing. */
    private static String fileSize(StubServer s, String relativePath) {
        try {
            long bytes = s.file(relativePath).body().length;
            return bytes < 1024 * 1024 ? String.format(Locale.ENGLISH, "%.1f KB", bytes / 1024.0)
                    : String.format(Locale.ENGLISH, "%.1f MB", bytes / (1024.0 * 1024));
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean intersects(JsonNode ids, Set<Integer> set) {
        for (JsonNode id : ids) {
            if (set.contains(id.asInt())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(JsonNode ids, int id) {
        for (JsonNode i : ids) {
            if (i.asInt() == id) {
                return true;
            }
        }
        return false;
    }
}
