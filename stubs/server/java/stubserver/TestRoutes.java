// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.error;

/**
 * Online tests (data/tests.json): assigned tests and their tabs, starting, resuming and finishing a
 * regular or section-wise test, results computed from the answers sent, revision and reports.
 * <p>
 * Data: otTests (a regular test lists its questionIds; a section-wise one has otTestSections, and
 * their otTestSectionSeqs list the questionIds and marks), otTestConfigs (one per test),
 * otTestAssigns (test + config for a user), otTestResults (status Running, Paused or Finished;
 * testMode "Offline" rows are marks entered at the institute) and otQuestionResults (one row per
 * question of a result). Translations are extra otQuestions rows with parentOtQuestionId.
 * <p>
 * Answers: a choice answer is the option tags between '#' ("#cb0#cb2#", cb0 = opA), otAns names
 * the correct options ("opA#opC"); numeric answers compare as numbers, True/False ignoring case.
 * otCorrect: 0 not answered, 1 correct, 2 wrong, 3 partly correct.
 */
public class TestRoutes implements StubServer.Routes {

    private static final String S = "/eis/rest/student/", EO = "/eis/open_lms/", OO = "/openlms/open_lms/";
    private static final int NOT_ANSWERED = 0, CORRECT = 1, WRONG = 2, PARTIAL = 3;

    @Override
    public void register(StubServer s) {
        s.route("POST", S + "getAssignedTest", r -> assignedTests(s, r));
        s.route("POST", S + "searchTestLabels", r -> searchTestLabels(s, r));
        s.route("POST", S + "getTestResultListWithPaging", r -> resultList(s, r));
        for (String base : new String[]{S, OO}) {
            s.route("GET", base + "assignTestFromLMS", r -> assignFromLms(s, r));
            s.route("POST", base + "beginTestSection", r -> begin(s, r, true));
            s.route("POST", base + "finishTestSection", r -> finish(s, r, true));
            s.route("POST", base + "loadGeneralInstructions", r -> generalInstructions(s, r));
            s.route("POST", base + "getTestResult", r -> testResult(s, r));
            s.route("POST", base + "testRevision", r -> revision(s, r, false));
            s.route("POST", base + "sectionWiseTestRevision", r -> revision(s, r, true));
        }
        for (String base : new String[]{S, EO}) {
            s.route("POST", base + "checkAssignTestCount", r -> checkAssignCount(s, r));
            s.route("POST", base + "startTest", r -> startTest(s, r));
            s.route("POST", base + "beginTest", r -> begin(s, r, false));
            s.route("POST", base + "finishTest", r -> finish(s, r, false));
            s.route("POST", base + "questionPaperReview", r -> questionPaper(s, r));
            s.route("POST", base + "loadAllInstructionPreview", r -> instructionPreview(s, r));
            s.route("POST", base + "reportWrongAnsweredQuestion", r -> reportQuestion(s, r));
        }
        for (String base : new String[]{S, EO, OO}) {
            s.route("POST", base + "changeResultStatusToRunning", r -> resultRunning(s, r));
        }
    }

    // ---- assigned tests --------------------------------------------------------------------

    /** Params start, noOfRows, status (upcoming | attempted | pending), freeText → List&lt;OTTestAssignDTO&gt;. */
    private static Object assignedTests(StubServer s, Req r) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode a : s.where("otTestAssigns", "userId", r.userId())) {
            if (inTab(s, a, r.param("status", "upcoming")) && matches(s, a, r.param("freeText"))) {
                rows.add(a);
            }
        }
        ArrayNode list = JSON.createArrayNode();
        int start = r.intParam("start") == null ? 0 : r.intParam("start");
        int rowsWanted = r.intParam("noOfRows") == null ? 25 : r.intParam("noOfRows");
        for (int i = start; i < rows.size() && i < start + rowsWanted; i++) {
            list.add(assignDto(s, rows.get(i)));
        }
        return list;
    }

    /**
     * upcoming: an attempt is left and none is paused; attempted: finished at least once; pending:
     * an attempt is paused (it resumes from there).
     */
    private static boolean inTab(StubServer s, ObjectNode assign, String status) {
        switch (status) {
            case "attempted":
                return latestResult(s, assign, "Finished") != null;
            case "pending":
                return latestResult(s, assign, "Paused") != null;
            default:
                return latestResult(s, assign, "Paused") == null && attemptRefusal(s, assign) == null;
        }
    }

    private static boolean matches(StubServer s, ObjectNode assign, String freeText) {
        return freeText == null || freeText.isBlank()
                || test(s, assign).path("name").asText().toLowerCase().contains(freeText.trim().toLowerCase());
    }

    /**
     * Topic mode. Params superLabelId?, status, freeText → LmsSearchResponse {lmsLabelDtoRestList:
     * the labels holding tests of the tab (top level only), otTestAssignDtoList: the tests of the
     * label (at top level the tests without a label)}.
     */
    private static Object searchTestLabels(StubServer s, Req r) {
        Integer superLabelId = r.intParam("superLabelId");
        ArrayNode labels = JSON.createArrayNode();
        ArrayNode tests = JSON.createArrayNode();
        Set<Integer> labelIds = new HashSet<>();
        for (ObjectNode a : s.where("otTestAssigns", "userId", r.userId())) {
            if (!inTab(s, a, r.param("status", "upcoming")) || !matches(s, a, r.param("freeText"))) {
                continue;
            }
            Integer labelId = test(s, a).hasNonNull("labelId") ? test(s, a).path("labelId").asInt() : null;
            if (superLabelId == null && labelId != null) {
                labelIds.add(labelId);
            } else if (superLabelId == null ? labelId == null : superLabelId.equals(labelId)) {
                tests.add(assignDto(s, a));
            }
        }
        for (JsonNode label : s.table("otTestLabels")) {
            if (labelIds.contains(label.path("lmsLabelId").asInt())) {
                labels.add(label);
            }
        }
        ObjectNode o = JSON.createObjectNode();
        o.set("lmsLabelDtoRestList", labels);
        o.set("otTestAssignDtoList", tests);
        return o;
    }

    /** GET ottestId → OTTestAssignDTO of the user, assigning the test (with its config) on first use. */
    private static Object assignFromLms(StubServer s, Req r) {
        ObjectNode test = s.find("otTests", "otTestId", r.require("ottestId"));
        ObjectNode config = test == null ? null : s.find("otTestConfigs", "otTestId", test.path("otTestId").asInt());
        if (test == null || config == null || test.path("instId").asInt() != r.instId()) {
            return error("Test not found");
        }
        for (ObjectNode a : s.where("otTestAssigns", "userId", r.userId())) {
            if (a.path("otTestId").asInt() == test.path("otTestId").asInt()) {
                return assignDto(s, a);
            }
        }
        ObjectNode a = s.table("otTestAssigns").addObject();
        a.put("otTestAssignId", s.nextId("otTestAssigns", "otTestAssignId")).put("otTestId", test.path("otTestId").asInt())
                .put("ottestConfigId", config.path("ottestConfigId").asInt()).put("userId", r.userId());
        return assignDto(s, a);
    }

    /** Params otassigntestId, configId → "" when the test may be attempted, else the reason. */
    private static Object checkAssignCount(StubServer s, Req r) {
        ObjectNode assign = assignOf(s, r, r.intParam("otassigntestId"));
        String refusal = attemptRefusal(s, assign);
        return refusal == null ? "" : refusal;
    }

    /** Null when another attempt is allowed (attempt 0 = unlimited), else why not. */
    private static String attemptRefusal(StubServer s, ObjectNode assign) {
        int allowed = config(s, assign).path("attempt").asInt();
        int finished = 0;
        for (ObjectNode res : s.where("otTestResults", "otTestAssignId", assign.path("otTestAssignId").asInt())) {
            finished += "Finished".equals(res.path("status").asText()) ? 1 : 0;
        }
        if (allowed > 0 && finished >= allowed) {
            return "You have already attempted " + test(s, assign).path("name").asText() + " " + finished
                    + " time(s). No more attempts are allowed.";
        }
        return null;
    }

    // ---- start, begin, finish --------------------------------------------------------------

    /**
     * Params otAssignTestId + otConfigId, or ottestResultId → [duration "hh:mm:ss", test name,
     * question count, the config as a JSON string, the subject displays as a JSON string].
     */
    private static Object startTest(StubServer s, Req r) {
        ObjectNode assign = r.param("otAssignTestId") != null ? assignOf(s, r, r.intParam("otAssignTestId"))
                : assignOfResult(s, resultOf(s, r, r.intParam("ottestResultId")));
        ObjectNode config = config(s, assign);
        int count = questionIds(s, test(s, assign)).size();
        long seconds = Math.round(minutes(test(s, assign), config, count) * 60);
        ArrayNode o = JSON.createArrayNode();
        o.add(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        o.add(test(s, assign).path("name").asText());
        o.add(config.path("questionLimit").asInt() > 0 ? config.path("questionLimit").asInt() : count);
        o.add(configJson(config).toString());
        o.add("[]");
        return o;
    }

    /** The test's time in minutes: the overall time, else minutes per question, else its duration. */
    private static double minutes(ObjectNode test, ObjectNode config, int count) {
        if (config.path("overallTestTime").asDouble() > 0) {
            return config.path("overallTestTime").asDouble();
        }
        if (config.path("perQuestionMin").asDouble() > 0) {
            return config.path("perQuestionMin").asDouble() * count;
        }
        return test.path("totalDuration").asDouble();
    }

    /**
     * Params otTAssignId + otTConfigId (a new attempt) or ottestResultId (resume) →
     * TestQuestionDataRest, or for a section-wise test SectionTestQuestionDataRest.
     */
    private static Object begin(StubServer s, Req r, boolean section) {
        ObjectNode result;
        if (r.param("otTAssignId") != null) {
            ObjectNode assign = assignOf(s, r, r.intParam("otTAssignId"));
            String refusal = attemptRefusal(s, assign);
            if (refusal != null) {
                return error(refusal);
            }
            result = newResult(s, assign);
        } else {
            result = resultOf(s, r, r.intParam("ottestResultId"));
            if ("Finished".equals(result.path("status").asText())) {
                return error("This test is already finished");
            }
            result.put("status", "Running");
        }
        ObjectNode assign = assignOfResult(s, result);
        ObjectNode test = test(s, assign);
        if (isSectionWise(test) != section) {
            return error(section ? "This is not a section-wise test" : "This is a section-wise test");
        }
        ObjectNode o = JSON.createObjectNode();
        o.set("ottest", testJson(test));
        o.set("ottestConfig", configJson(config(s, assign)));
        ArrayNode questions = o.putArray("otQuestions");
        ArrayNode testQuestions = o.putArray("ottestQuestions");
        int seqNo = 0;
        for (int id : questionIds(s, test)) {
            questions.add(questionJson(s, s.find("otQuestions", "otQuestionId", id)));
            if (section) {
                for (ObjectNode translation : s.where("otQuestions", "parentOtQuestionId", id)) {
                    questions.add(questionJson(s, translation));
                }
            }
            ObjectNode tq = testQuestions.addObject();
            tq.put("otTestQuestionId", test.path("otTestId").asInt() * 1000 + ++seqNo).put("seqNo", seqNo);
            tq.putObject("ottest").put("otTestId", test.path("otTestId").asInt());
            tq.putObject("otquestion").put("otQuestionId", id);
        }
        ArrayNode answers = o.putArray(section ? "otTestQuestionResultSections" : "ottestQuestionResults");
        for (ObjectNode qr : questionResults(s, result)) {
            answers.add(questionResultJson(s, qr, result));
        }
        if (section) {
            o.putArray("otTestSections").addAll(s.where("otTestSections", "otTestId", test.path("otTestId").asInt()));
            ArrayNode seqs = o.putArray("otTestSectionSeqs");
            ArrayNode instructions = o.putArray("otTestSubSectionInstructions");
            for (ObjectNode seq : sectionSeqs(s, test)) {
                seqs.add(seq.deepCopy().without("questionIds"));
                instructions.addAll(s.where("otTestSubSectionInstructions", "otTestSectionSeqId", seq.path("otTestSectionSeqId").asInt()));
            }
            ArrayNode languages = o.putArray("otLanguages");
            for (String id : test.path("languageIds").asText().split(",")) {
                languages.add(s.find("otLanguages", "otLanguageId", id.trim()));
            }
            o.putArray("ottestResultSectionList");
        } else {
            o.putArray("ottestCatDisplays");
        }
        o.set("ottestResult", resultJson(result));
        return o;
    }

    /** A running result with a not-visited row per question (ids ascending in question order). */
    private static ObjectNode newResult(StubServer s, ObjectNode assign) {
        ObjectNode result = s.table("otTestResults").addObject();
        int resultId = s.nextId("otTestResults", "ottestResultId");
        result.put("ottestResultId", resultId).put("otTestAssignId", assign.path("otTestAssignId").asInt())
                .put("userId", assign.path("userId").asInt()).put("testMode", "Online").put("status", "Running")
                .put("attendance", "P").put("startTest", System.currentTimeMillis());
        ObjectNode test = test(s, assign);
        for (int id : questionIds(s, test)) {
            ObjectNode question = s.find("otQuestions", "otQuestionId", id);
            StringBuilder options = new StringBuilder();
            for (char c = 'A'; c <= 'J'; c++) {
                if (question.hasNonNull("op" + c)) {
                    options.append(options.length() > 0 ? "#" : "").append("op").append(c);
                }
            }
            ObjectNode qr = s.table("otQuestionResults").addObject();
            qr.put("ottestQuestionResultId", s.nextId("otQuestionResults", "ottestQuestionResultId")).put("ottestResultId", resultId)
                    .put("otQuestionId", id).put("optSequesnce", options.toString()).put("otCorrect", NOT_ANSWERED)
                    .put("answerStatus", "NotVisited");
            if (isSectionWise(test)) {
                qr.put("otTestSectionSeqId", seqOf(s, test, id).path("otTestSectionSeqId").asInt());
            }
        }
        return result;
    }

    /**
     * finishTestDtoJSON = FinishTestDto {ottestResult, ottestQuestionResultList or
     * otTestQuestionResultSectionList, ...}: keeps the answers, checks each against the question's
     * answer (the app's own check is not trusted), scores the result and finishes it →
     * {otTestResultId}. A result finished before is not scored again.
     */
    private static Object finish(StubServer s, Req r, boolean section) throws Exception {
        JsonNode dto = JSON.readTree(r.require("finishTestDtoJSON"));
        ObjectNode result = resultOf(s, r, dto.path("ottestResult").path("ottestResultId").asInt());
        ObjectNode test = test(s, assignOfResult(s, result));
        if (isSectionWise(test) != section) {
            return error(section ? "This is not a section-wise test" : "This is a section-wise test");
        }
        if (!"Finished".equals(result.path("status").asText())) {
            String idField = section ? "ottestQuestionResultSectionId" : "ottestQuestionResultId";
            for (JsonNode sent : dto.path(section ? "otTestQuestionResultSectionList" : "ottestQuestionResultList")) {
                ObjectNode qr = s.find("otQuestionResults", "ottestQuestionResultId", sent.path(idField).asInt());
                if (qr != null && qr.path("ottestResultId").asInt() == result.path("ottestResultId").asInt()) {
                    for (String f : new String[]{"otAnsByUser", "answerStatus", "queStartTime", "queEndTime"}) {
                        qr.set(f, sent.get(f));
                    }
                }
            }
            score(s, result);
            long end = System.currentTimeMillis();
            result.put("status", "Finished").put("endTest", end)
                    .put("duration", Math.round((end - time(result.get("startTest"))) / 60000.0));
        }
        return JSON.createObjectNode().put("otTestResultId", result.path("ottestResultId").asInt());
    }

    /**
     * Marks each answer and totals the result. Regular: overallTestQueCorrect per correct answer,
     * minus overallTestQueNegative per wrong one. Section-wise: the sub-section's perQuestionMarks
     * per correct answer, minus its negativeMarks per wrong one; with partial marking a choice of
     * correct options only earns partialMarksPerOption for each.
     */
    private static void score(StubServer s, ObjectNode result) {
        ObjectNode assign = assignOfResult(s, result);
        ObjectNode config = config(s, assign);
        ObjectNode test = test(s, assign);
        float point = 0, outOf = 0;
        int[] counts = new int[4];
        for (ObjectNode qr : questionResults(s, result)) {
            ObjectNode seq = isSectionWise(test) ? seqOf(s, test, qr.path("otQuestionId").asInt()) : null;
            float full = seq != null ? (float) seq.path("perQuestionMarks").asDouble() : (float) config.path("overallTestQueCorrect").asDouble();
            float negative = seq != null ? (float) seq.path("negativeMarks").asDouble() : (float) config.path("overallTestQueNegative").asDouble();
            String answer = qr.path("otAnsByUser").asText("");
            int check = check(s.find("otQuestions", "otQuestionId", qr.path("otQuestionId").asInt()), answer,
                    seq != null && seq.path("partialMarkingStatus").asBoolean());
            float marks = check == CORRECT ? full : check == WRONG ? -negative
                    : check == PARTIAL ? (float) seq.path("partialMarksPerOption").asDouble() * chosen(answer).size() : 0;
            qr.put("otCorrect", check).put("marks", marks);
            counts[check]++;
            point += marks;
            outOf += full;
        }
        result.put("totalQuestion", counts[NOT_ANSWERED] + counts[CORRECT] + counts[WRONG] + counts[PARTIAL]).put("notAttempt", counts[NOT_ANSWERED])
                .put("totalCorrect", counts[CORRECT]).put("totalWrong", counts[WRONG]).put("partialCorrect", counts[PARTIAL])
                .put("point", point).put("outofPoint", outOf)
                .put("percentage", outOf > 0 ? Math.round(point * 10000f / outOf) / 100f : 0f);
    }

    /** NOT_ANSWERED, CORRECT, WRONG, or PARTIAL (only some of the correct options, when allowed). */
    static int check(JsonNode question, String answer, boolean partialAllowed) {
        if (answer == null || answer.isBlank()) {
            return NOT_ANSWERED;
        }
        String correct = question.path("otAns").asText("").trim();
        String type = question.path("questionType").asText("");
        if (type.equalsIgnoreCase("Numeric")) {
            try {
                return Double.parseDouble(answer.trim()) == Double.parseDouble(correct) ? CORRECT : WRONG;
            } catch (NumberFormatException e) {
                return WRONG;
            }
        }
        if (type.equalsIgnoreCase("True/False")) {
            return answer.trim().equalsIgnoreCase(correct) ? CORRECT : WRONG;
        }
        Set<Integer> right = new HashSet<>();
        for (String option : correct.split("#")) {
            if (option.trim().matches("op[A-J]")) {
                right.add(option.trim().charAt(2) - 'A');
            }
        }
        Set<Integer> chosen = chosen(answer);
        if (chosen.equals(right)) {
            return CORRECT;
        }
        return partialAllowed && !chosen.isEmpty() && right.containsAll(chosen) ? PARTIAL : WRONG;
    }

    /** The option indexes of a choice answer ("#cb0#cb2#" → 0, 2). */
    private static Set<Integer> chosen(String answer) {
        Set<Integer> chosen = new HashSet<>();
        for (String tag : answer.split("#")) {
            if (tag.trim().matches("cb\\d")) {
                chosen.add(tag.trim().charAt(2) - '0');
            }
        }
        return chosen;
    }

    /** Param otResultId: a paused or left test runs again. */
    private static Object resultRunning(StubServer s, Req r) {
        ObjectNode result = resultOf(s, r, r.intParam("otResultId"));
        if ("Finished".equals(result.path("status").asText())) {
            return error("This test is already finished");
        }
        result.put("status", "Running");
        return "SUCCESS";
    }

    // ---- instructions, question paper ------------------------------------------------------

    /**
     * Params ottestId or ottestResultId → per language of the test {otLanguage, otLanguageId,
     * instruction, termsAndCondition, sectionInstructions[]}.
     */
    private static Object generalInstructions(StubServer s, Req r) {
        ObjectNode test = r.param("ottestId") != null ? assignedTest(s, r, r.intParam("ottestId"))
                : test(s, assignOfResult(s, resultOf(s, r, r.intParam("ottestResultId"))));
        ArrayNode list = JSON.createArrayNode();
        for (String id : test.path("languageIds").asText().split(",")) {
            ObjectNode language = s.find("otLanguages", "otLanguageId", id.trim());
            ObjectNode o = list.addObject();
            o.put("otLanguage", language.path("name").asText()).put("otLanguageId", language.path("otLanguageId").asInt());
            for (JsonNode text : test.path("languageInstructions")) {
                if (text.path("otLanguageId").asInt() == language.path("otLanguageId").asInt()) {
                    o.set("instruction", text.get("instruction"));
                    o.set("termsAndCondition", text.get("termsAndCondition"));
                }
            }
            o.set("sectionInstructions", sectionInstructions(s, test, language.path("otLanguageId").asInt()));
        }
        return list;
    }

    /** Params ottestId, otLanguageId → the general and the sub-section instructions (HTML) in that language. */
    private static Object instructionPreview(StubServer s, Req r) {
        ObjectNode test = assignedTest(s, r, r.intParam("ottestId"));
        int languageId = r.intParam("otLanguageId") == null ? 1 : r.intParam("otLanguageId");
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode text : test.path("languageInstructions")) {
            if (text.path("otLanguageId").asInt() == languageId) {
                list.add(text.path("instruction").asText());
            }
        }
        list.addAll(sectionInstructions(s, test, languageId));
        return list;
    }

    private static ArrayNode sectionInstructions(StubServer s, ObjectNode test, int languageId) {
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode seq : sectionSeqs(s, test)) {
            for (ObjectNode i : s.where("otTestSubSectionInstructions", "otTestSectionSeqId", seq.path("otTestSectionSeqId").asInt())) {
                if (i.path("otLanguageId").asInt() == languageId) {
                    list.add(i.path("instruction").asText());
                }
            }
        }
        return list;
    }

    /** Param otassigntestId → the test's questions (without their answers). */
    private static Object questionPaper(StubServer s, Req r) {
        ObjectNode test = test(s, assignOf(s, r, r.intParam("otassigntestId")));
        ArrayNode list = JSON.createArrayNode();
        for (int id : questionIds(s, test)) {
            list.add(questionJson(s, s.find("otQuestions", "otQuestionId", id)).without(List.of("otAns", "hinttext", "explainationText")));
        }
        return list;
    }

    // ---- results, revision -----------------------------------------------------------------

    /** Params start, noOfRows, testType (Online | Offline) → the user's finished results, newest first. */
    private static Object resultList(StubServer s, Req r) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode res : s.where("otTestResults", "userId", r.userId())) {
            if ("Finished".equals(res.path("status").asText()) && res.path("testMode").asText().equalsIgnoreCase(r.param("testType", "Online"))) {
                rows.add(res);
            }
        }
        rows.sort(Comparator.comparingLong((ObjectNode res) -> time(res.get("endTest"))).reversed());
        ArrayNode list = JSON.createArrayNode();
        int start = r.intParam("start") == null ? 0 : r.intParam("start");
        int rowsWanted = r.intParam("noOfRows") == null ? 25 : r.intParam("noOfRows");
        for (int i = start; i < rows.size() && i < start + rowsWanted; i++) {
            list.add(resultDto(s, rows.get(i), false));
        }
        return list;
    }

    /** Param ottestResultId → TestResultDtoRest with the counts, sectionResults and subjectResults. */
    private static Object testResult(StubServer s, Req r) {
        ObjectNode result = resultOf(s, r, r.intParam("ottestResultId"));
        if (!"Finished".equals(result.path("status").asText())) {
            return error("The result is available after the test is finished");
        }
        return resultDto(s, result, true);
    }

    private static ObjectNode resultDto(StubServer s, ObjectNode result, boolean full) {
        ObjectNode assign = assignOfResult(s, result);
        ObjectNode test = assign == null ? null : test(s, assign);
        ObjectNode o = JSON.createObjectNode();
        o.put("otTestResultId", result.path("ottestResultId").asInt());
        o.put("testName", test == null ? result.path("testName").asText() : test.path("name").asText());
        o.put("dot", date(time(result.get("endTest"))));
        o.put("testMode", result.path("testMode").asText());
        o.set("attendance", result.get("attendance"));
        o.set("percentage", result.get("percentage"));
        if (!full) {
            return o;
        }
        o.set("testType", test == null ? null : test.get("testType"));
        for (String f : new String[]{"totalQuestion", "totalCorrect", "totalWrong", "notAttempt", "partialCorrect", "point", "outofPoint", "rank", "result"}) {
            o.set(f, result.get(f));
        }
        if (test != null && isSectionWise(test)) {
            ArrayNode sections = o.putArray("sectionResults");
            for (ObjectNode seq : sectionSeqs(s, test)) {
                int[] counts = new int[4];
                float marks = 0;
                for (ObjectNode qr : questionResults(s, result)) {
                    if (qr.path("otTestSectionSeqId").asInt() == seq.path("otTestSectionSeqId").asInt()) {
                        counts[qr.path("otCorrect").asInt()]++;
                        marks += (float) qr.path("marks").asDouble();
                    }
                }
                int total = counts[NOT_ANSWERED] + counts[CORRECT] + counts[WRONG] + counts[PARTIAL];
                sections.addObject().put("ottestSectionSeqId", seq.path("otTestSectionSeqId").asInt())
                        .put("sectionName", s.find("otTestSections", "otTestSectionId", seq.path("otTestSectionId").asInt()).path("name").asText())
                        .put("subSectionName", seq.path("name").asText()).put("totalQuestion", total)
                        .put("totalCorrect", counts[CORRECT]).put("totalWrong", counts[WRONG]).put("partialCorrect", counts[PARTIAL])
                        .put("notAttempt", counts[NOT_ANSWERED]).put("marks", marks)
                        .put("outOfMarks", (float) seq.path("perQuestionMarks").asDouble() * total);
            }
        } else if (assign != null && config(s, assign).path("resultCategoryWise").asInt() == 1) {
            // subject → {total, correct, wrong, not attempted}
            Map<String, int[]> subjects = new LinkedHashMap<>();
            for (ObjectNode qr : questionResults(s, result)) {
                int[] c = subjects.computeIfAbsent(subjectOf(s, qr.path("otQuestionId").asInt()), k -> new int[4]);
                c[0]++;
                c[qr.path("otCorrect").asInt() == CORRECT ? 1 : qr.path("otCorrect").asInt() == NOT_ANSWERED ? 3 : 2]++;
            }
            ArrayNode list = o.putArray("subjectResults");
            subjects.forEach((subject, c) -> list.addObject().put("subjectName", subject).put("totalCorrect", c[1])
                    .put("totalWrong", c[2]).put("notAttempt", c[3]).put("percentage", Math.round(c[1] * 10000f / c[0]) / 100f));
        }
        return o;
    }

    /** Param ottestResultId → [OTTestQuestionNResultDTO] of a finished result, in question order. */
    private static Object revision(StubServer s, Req r, boolean section) {
        ObjectNode result = resultOf(s, r, r.intParam("ottestResultId"));
        ObjectNode assign = assignOfResult(s, result);
        if (assign == null || !"Finished".equals(result.path("status").asText())) {
            return error("Revision is available after the test is finished");
        }
        ObjectNode test = test(s, assign);
        if (isSectionWise(test) != section) {
            return error(section ? "This is not a section-wise test" : "This is a section-wise test");
        }
        ArrayNode list = JSON.createArrayNode();
        for (ObjectNode qr : questionResults(s, result)) {
            ObjectNode o = list.addObject();
            o.set("otquestion", questionJson(s, s.find("otQuestions", "otQuestionId", qr.path("otQuestionId").asInt())));
            o.set("ottestresult", resultJson(result));
            o.set(section ? "otTestQuestionResultSection" : "ottestquestionresult", questionResultJson(s, qr, result));
            o.set("questionResultStatusValue", qr.get("reportStatus"));
            if (section) {
                ObjectNode seq = seqOf(s, test, qr.path("otQuestionId").asInt());
                o.put("sectionName", s.find("otTestSections", "otTestSectionId", seq.path("otTestSectionId").asInt()).path("name").asText());
                o.put("subSectionName", seq.path("name").asText());
            }
        }
        return list;
    }

    /** Params ottestQuestionResultId, isReportQuestion: reports the answer key of a finished test's question as wrong. */
    private static Object reportQuestion(StubServer s, Req r) {
        ObjectNode qr = s.find("otQuestionResults", "ottestQuestionResultId", r.require("ottestQuestionResultId"));
        ObjectNode result = qr == null ? null : resultOf(s, r, qr.path("ottestResultId").asInt());
        if (result == null || !"Finished".equals(result.path("status").asText())) {
            return error("Question not found");
        }
        if (qr.hasNonNull("reportStatus")) {
            return error("This question is already reported");
        }
        qr.put("reportStatus", 1);
        return "SUCCESS: Question reported";
    }

    // ---- data helpers ----------------------------------------------------------------------

    /** The user's assignment; "ERROR: ..." when it is not the user's. */
    private static ObjectNode assignOf(StubServer s, Req r, Integer assignId) {
        ObjectNode a = s.find("otTestAssigns", "otTestAssignId", assignId);
        if (a == null || a.path("userId").asInt() != r.userId()) {
            throw Reply.Fail.error("This test is not assigned to you");
        }
        return a;
    }

    /** A test assigned to the user. */
    private static ObjectNode assignedTest(StubServer s, Req r, Integer testId) {
        for (ObjectNode a : s.where("otTestAssigns", "userId", r.userId())) {
            if (a.path("otTestId").asInt() == (testId == null ? -1 : testId)) {
                return test(s, a);
            }
        }
        throw Reply.Fail.error("This test is not assigned to you");
    }

    /** The user's result; "ERROR: ..." when it is not the user's. */
    private static ObjectNode resultOf(StubServer s, Req r, Integer resultId) {
        ObjectNode res = s.find("otTestResults", "ottestResultId", resultId);
        if (res == null || res.path("userId").asInt() != r.userId()) {
            throw Reply.Fail.error("Result not found");
        }
        return res;
    }

    /** The assignment of an online result; null for an offline one. */
    private static ObjectNode assignOfResult(StubServer s, ObjectNode result) {
        return result.hasNonNull("otTestAssignId") ? s.find("otTestAssigns", "otTestAssignId", result.path("otTestAssignId").asInt()) : null;
    }

    private static ObjectNode test(StubServer s, ObjectNode assign) {
        return s.find("otTests", "otTestId", assign.path("otTestId").asInt());
    }

    private static ObjectNode config(StubServer s, ObjectNode assign) {
        return s.find("otTestConfigs", "ottestConfigId", assign.path("ottestConfigId").asInt());
    }

    private static boolean isSectionWise(ObjectNode test) {
        return "Section-Wise".equalsIgnoreCase(test.path("testType").asText());
    }

    /** The sub-sections of a test in order (section, then seqNo); none for a regular test. */
    private static List<ObjectNode> sectionSeqs(StubServer s, ObjectNode test) {
        List<ObjectNode> seqs = new ArrayList<>();
        for (ObjectNode section : s.where("otTestSections", "otTestId", test.path("otTestId").asInt())) {
            List<ObjectNode> part = s.where("otTestSectionSeqs", "otTestSectionId", section.path("otTestSectionId").asInt());
            part.sort(Comparator.comparingInt(q -> q.path("seqNo").asInt()));
            seqs.addAll(part);
        }
        return seqs;
    }

    private static ObjectNode seqOf(StubServer s, ObjectNode test, int questionId) {
        for (ObjectNode seq : sectionSeqs(s, test)) {
            for (JsonNode id : seq.path("questionIds")) {
                if (id.asInt() == questionId) {
                    return seq;
                }
            }
        }
        return null;
    }

    /** The question ids of a test in order. */
    private static List<Integer> questionIds(StubServer s, ObjectNode test) {
        List<Integer> ids = new ArrayList<>();
        test.path("questionIds").forEach(id -> ids.add(id.asInt()));
        for (ObjectNode seq : sectionSeqs(s, test)) {
            seq.path("questionIds").forEach(id -> ids.add(id.asInt()));
        }
        return ids;
    }

    /** The question rows of a result by id (= question order). */
    private static List<ObjectNode> questionResults(StubServer s, ObjectNode result) {
        List<ObjectNode> rows = s.where("otQuestionResults", "ottestResultId", result.path("ottestResultId").asInt());
        rows.sort(Comparator.comparingInt(q -> q.path("ottestQuestionResultId").asInt()));
        return rows;
    }

    /** The latest result of the assignment with the status, or null. */
    private static ObjectNode latestResult(StubServer s, ObjectNode assign, String status) {
        ObjectNode latest = null;
        for (ObjectNode res : s.where("otTestResults", "otTestAssignId", assign.path("otTestAssignId").asInt())) {
            if (status.equals(res.path("status").asText())
                    && (latest == null || res.path("ottestResultId").asInt() > latest.path("ottestResultId").asInt())) {
                latest = res;
            }
        }
        return latest;
    }

    private static String subjectOf(StubServer s, int questionId) {
        ObjectNode topic = s.find("otTopics", "otTopicId", s.find("otQuestions", "otQuestionId", questionId).path("otTopicId").asInt());
        return s.find("otSubjects", "otSubjectId", topic.path("otSubjectId").asInt()).path("subject").asText();
    }

    // ---- JSON of the app's classes -----------------------------------------------------------

    /** OTTestAssignDTO {ottest, ottestassign, configId, recentResultId, ottestResultId (paused)}. */
    private static ObjectNode assignDto(StubServer s, ObjectNode assign) {
        ObjectNode o = JSON.createObjectNode();
        o.set("ottest", testJson(test(s, assign)));
        o.putObject("ottestassign").put("otTestAssignId", assign.path("otTestAssignId").asInt());
        o.put("configId", assign.path("ottestConfigId").asInt());
        ObjectNode finished = latestResult(s, assign, "Finished");
        ObjectNode paused = latestResult(s, assign, "Paused");
        o.set("recentResultId", finished == null ? null : finished.get("ottestResultId"));
        o.set("ottestResultId", paused == null ? null : paused.get("ottestResultId"));
        return o;
    }

    /** Ottest. */
    private static ObjectNode testJson(ObjectNode test) {
        ObjectNode o = JSON.createObjectNode();
        for (String f : new String[]{"otTestId", "name", "description", "testMode", "testType", "totalDuration", "languageIds"}) {
            o.set(f, test.get(f));
        }
        o.put("instituteId", test.path("instId").asInt());
        o.put("dateOfTest", time(test.get("dateOfTest")));
        o.put("dot", date(time(test.get("dateOfTest"))));
        return o;
    }

    /** Ottestconfig with its test. */
    private static ObjectNode configJson(ObjectNode config) {
        ObjectNode o = config.deepCopy().without("otTestId");
        o.putObject("ottest").put("otTestId", config.path("otTestId").asInt());
        return o;
    }

    /** Otquestion with its topic and subject. */
    private static ObjectNode questionJson(StubServer s, ObjectNode question) {
        ObjectNode o = question.deepCopy().without("otTopicId");
        ObjectNode topic = s.find("otTopics", "otTopicId", question.path("otTopicId").asInt());
        if (topic != null) {
            ObjectNode t = o.putObject("ottopic").put("otTopicId", topic.path("otTopicId").asInt()).put("topic", topic.path("topic").asText());
            t.set("otsubject", s.find("otSubjects", "otSubjectId", topic.path("otSubjectId").asInt()));
        }
        return o;
    }

    /** Ottestquestionresult, or OtTestQuestionResultSection (with the sub-section's marks) for a section-wise test. */
    private static ObjectNode questionResultJson(StubServer s, ObjectNode qr, ObjectNode result) {
        ObjectNode o = JSON.createObjectNode();
        boolean section = qr.hasNonNull("otTestSectionSeqId");
        o.put(section ? "ottestQuestionResultSectionId" : "ottestQuestionResultId", qr.path("ottestQuestionResultId").asInt());
        o.putObject("ottestresult").put("ottestResultId", result.path("ottestResultId").asInt());
        o.putObject("otquestion").put("otQuestionId", qr.path("otQuestionId").asInt());
        for (String f : new String[]{"otAnsByUser", "otCorrect", "optSequesnce", "queStartTime", "queEndTime", "answerStatus"}) {
            o.set(f, qr.get(f));
        }
        if (section) {
            ObjectNode seq = s.find("otTestSectionSeqs", "otTestSectionSeqId", qr.path("otTestSectionSeqId").asInt());
            o.put("otTestSectionSeqId", seq.path("otTestSectionSeqId").asInt());
            o.put("perQuestMarks", seq.path("perQuestionMarks").floatValue());
            o.put("negativeMarks", seq.path("negativeMarks").floatValue());
            o.put("partialMarkingStatus", seq.path("partialMarkingStatus").asBoolean());
            o.set("partialMarksPerOption", seq.get("partialMarksPerOption"));
            o.set("marks", qr.get("marks"));
        }
        return o;
    }

    /** Ottestresult. */
    private static ObjectNode resultJson(ObjectNode result) {
        ObjectNode o = JSON.createObjectNode();
        o.put("ottestResultId", result.path("ottestResultId").asInt());
        o.putObject("ottestassign").put("otTestAssignId", result.path("otTestAssignId").asInt());
        for (String f : new String[]{"totalCorrect", "totalWrong", "point", "outofPoint", "notAttempt", "totalQuestion", "duration",
                "result", "rank", "comment", "attendance", "status"}) {
            o.set(f, result.get(f));
        }
        o.set("startTest", result.hasNonNull("startTest") ? JSON.getNodeFactory().numberNode(time(result.get("startTest"))) : null);
        o.set("endTest", result.hasNonNull("endTest") ? JSON.getNodeFactory().numberNode(time(result.get("endTest"))) : null);
        return o;
    }

    /** Epoch millis of a stored time: a number, or local "yyyy-MM-ddTHH:mm" text; 0 when missing. */
    private static long time(JsonNode t) {
        if (t == null || t.isNull()) {
            return 0;
        }
        return t.isNumber() ? t.asLong() : StubServer.millis(t.asText());
    }

    private static String date(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("dd/MM/yyyy").format(new Date(millis));
    }
}
