/*
 * Shows a finished regular test for review, one question at a time, and provides static helpers
 * for drawing options and answer text that the section-wise revision also calls. Once the question
 * list arrives in successHandler, it adds one grid button per question and opens the first
 * question. showQuestion writes everything for the question at an index into the question
 * fragment, and Next and Prev move that index. The questions list and the current index are shared
 * by the navigation handlers and showQuestion.
 */
package net.selsavan.eisdigital.student.act.onlinetest.old.revision;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.selsavan.onlinetest.dto.OTTestQuestionNResultDTO;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottestquestionresult;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Revision of an attempted (regular) test: question by question with the student's and the
 * correct answer, hint and explanation, and the question grid. Extras: "ottestResultId",
 * "testName". The static helpers are shared with the section-wise revision.
 */
public class TestRevisionActivity extends BaseRevisionActivity {

    /**
     * Both fragments are created in onCreate and handed to setUp. showQuestion fills
     * fragmentQuestion, and successHandler adds grid buttons to fragmentQuestionsDetail.
     */
    RevisionFragmentQuestion fragmentQuestion;
    RevisionFragmentQuestionsDetail fragmentQuestionsDetail;
    /**
     * Empty until successHandler replaces it with the loaded list. While it is empty, Next finds
     * current < -1 false and finishes the activity.
     */
    List<OTTestQuestionNResultDTO> questions = new ArrayList<>();
    /**
     * 0-based index of the question shown.
     */
    int current = 0;

    /**
     * Passes a log tag and a second name to the base class unchanged.
     */
    public TestRevisionActivity() {
        super("EISDig_TestRevision", "testRevision");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragments must exist before setUp, which receives them together with the grid title.
        fragmentQuestion = new RevisionFragmentQuestion();
        fragmentQuestionsDetail = new RevisionFragmentQuestionsDetail();
        setUp(R.layout.activity_test_revision, fragmentQuestion, fragmentQuestionsDetail, "All Questions");
    }

    public void loadQuestionByNext(View view) {
        // On the last question the Next button reads "Done", so with 10 questions and current 9
        // the revision closes.
        if (current < questions.size() - 1) {
            showQuestion(current + 1);
        } else {
            finish();
        }
    }

    public void loadQuestionByPrev(View view) {
        // At index 0 nothing happens, and showQuestion hides the Prev button there too.
        if (current > 0) {
            showQuestion(current - 1);
        }
    }

    @Override
    protected void successHandler(List<OTTestQuestionNResultDTO> list) {
        // The field now refers to the caller's list itself.
        questions = list;
        for (int i = 0; i < questions.size(); i++) {
            // A question with no result row passes null answer and null correctness to
            // questionButton.
            Ottestquestionresult result = questions.get(i).getOttestquestionresult();
            fragmentQuestionsDetail.addQuestionButtons(questionButton(i, result != null ? result.getOtAnsByUser() : null, result != null ? result.getOtCorrect() : null));
        }
        showQuestion(0);
    }

    @Override
    protected void showQuestion(int index) {
        // current is set first so that Next and Prev step from the question now shown.
        current = index;
        OTTestQuestionNResultDTO dto = questions.get(index);
        Otquestion question = dto.getOtquestion();
        Ottestquestionresult result = dto.getOttestquestionresult();
        // A question without a result row is shown as unattempted, with both values null.
        String ansByUser = result != null ? result.getOtAnsByUser() : null;
        Byte otCorrect = result != null ? result.getOtCorrect() : null;

        fragmentQuestion.setQuestionNo("Question " + (index + 1) + " of " + questions.size());
        fragmentQuestion.setQuestion(question.getQuestion());
        fragmentQuestion.removeAllOptions();
        // The student's option order is used when a result row carries one; otherwise
        // buildOptionViews falls back to letter order.
        for (View optionView : buildOptionViews(context, question, result != null ? result.getOptSequesnce() : null, ansByUser)) {
            fragmentQuestion.addOption(optionView);
        }
        fragmentQuestion.setAnswerStatus(answerStatusText(ansByUser, otCorrect));
        // Your answer is flagged correct only when otCorrect equals CORRECT, so a partial or wrong
        // answer passes false.
        fragmentQuestion.setYourAnswer(StringUtility.isEmpty(ansByUser) ? "Not Attempted" : answerText(question, ansByUser),
                otCorrect != null && otCorrect == CORRECT);
        fragmentQuestion.setCorrectAnswer(answerText(question, question.getOtAns()));

        // The hint and explanation sections are hidden when their text is empty and filled only
        // when it is not.
        fragmentQuestion.showHintLayout(StringUtility.isNotEmpty(question.getHinttext()));
        if (StringUtility.isNotEmpty(question.getHinttext())) fragmentQuestion.setQuesHint(question.getHinttext());
        fragmentQuestion.showExplanationLayout(StringUtility.isNotEmpty(question.getExplainationText()));
        if (StringUtility.isNotEmpty(question.getExplainationText())) fragmentQuestion.setExplanation(question.getExplainationText());

        // A wrong answer, or one already reported, can be reported as a wrong answer key.
        if (result != null && (dto.getQuestionResultStatusValue() != null || (otCorrect != null && otCorrect == WRONG))) {
            // Passes the stored report status, which may be null for a wrong answer not yet
            // reported, with the result id.
            fragmentQuestion.setReportQuestionStatus(dto.getQuestionResultStatusValue(), result.getOttestQuestionResultId());
        } else {
            fragmentQuestion.hideReportQuestionStatus();
        }

        // Prev is hidden on the first question, and Next reads "Done" on the last, matching the
        // finish in loadQuestionByNext.
        fragmentQuestion.setPrevBtnVisible(index > 0);
        fragmentQuestion.setNextBtnText(index == questions.size() - 1 ? "Done" : "Next");
        fragmentQuestion.showQuestionMainLayout(true);
    }

    /* ============================ Shared with the section-wise revision ============================ */

    /**
     * Read-only option views of a question with the student's choice checked: the options in the
     * order the student saw them (optSequesnce "#opB#opA#..."), radio buttons for a single answer,
     * check boxes otherwise; True/False for that type; none for a numeric question.
     */
    public static List<View> buildOptionViews(Context context, Otquestion question, String optSequesnce, String ansByUser) {
        List<View> views = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        String type = question.getQuestionType();
        // A numeric question gets an empty list, so its answer appears only in the answer texts.
        if (type != null && type.equalsIgnoreCase("Numeric")) {
            return views;
        }
        if (type != null && type.equalsIgnoreCase("True/False")) {
            // True/False gets a single view with two disabled radios. The answer is matched to
            // "true" or "false" ignoring case, and any other answer leaves both unchecked.
            View view = inflater.inflate(R.layout.layout_ans_option_true_false, null, false);
            RadioButton rbTrue = view.findViewById(R.id.rbTrue);
            RadioButton rbFalse = view.findViewById(R.id.rbFalse);
            rbTrue.setChecked("true".equalsIgnoreCase(ansByUser));
            rbFalse.setChecked("false".equalsIgnoreCase(ansByUser));
            rbTrue.setEnabled(false);
            rbFalse.setEnabled(false);
            views.add(view);
            return views;
        }
        // Radio buttons are used when the type is SCQ or the selection type is Single; any other
        // choice question gets check boxes.
        boolean single = (type != null && type.equalsIgnoreCase("SCQ"))
                || (question.getSelectionType() != null && question.getSelectionType().equalsIgnoreCase("Single"));
        List<String> options = new ArrayList<>();
        if (StringUtility.isNotEmpty(optSequesnce)) {
            // Splitting "#opB#opA#" on "#" gives "", "opB" and "opA". The empty piece is dropped,
            // so B is listed before A.
            for (String option : optSequesnce.split("#")) {
                if (option.trim().length() > 0) options.add(option.trim());
            }
        } else {
            // Without a sequence, options opA to opJ are listed in letter order, skipping those
            // whose text is empty.
            for (char c = 'A'; c <= 'J'; c++) {
                if (StringUtility.isNotEmpty(optionText(question, c - 'A'))) options.add("op" + c);
            }
        }
        for (String option : options) {
            // The option's last letter gives the index: "opC" gives 'C' - 'A' = 2.
            int index = option.charAt(option.length() - 1) - 'A';
            View view = inflater.inflate(single ? R.layout.layout_ans_option_radio : R.layout.layout_ans_option_checkbox, null, false);
            CompoundButton button = view.findViewById(single ? R.id.rbOption : R.id.cbOption);
            // An answer of "#cb0#cb2#" checks options A and C. The surrounding '#' keep "#cb1#"
            // from matching inside "#cb10#".
            button.setChecked(ansByUser != null && ansByUser.contains("#cb" + index + "#"));
            button.setEnabled(false);
            WebView wvOption = view.findViewById(R.id.wvOption);
            // The label, such as "<b>C.</b> " plus the option text, is rendered as HTML in the
            // option's WebView.
            UtilityService.setHtmlToWebView(context, "<b>" + (char) ('A' + index) + ".</b> " + optionText(question, index), wvOption);
            UtilityService.disableLongClickOnWebView(wvOption);
            views.add(view);
        }
        return views;
    }

    private static String optionText(Otquestion question, int index) {
        // Indexes 0 to 9 map to opA to opJ, and any other index gives null.
        switch (index) {
            case 0: return question.getOpA();
            case 1: return question.getOpB();
            case 2: return question.getOpC();
            case 3: return question.getOpD();
            case 4: return question.getOpE();
            case 5: return question.getOpF();
            case 6: return question.getOpG();
            case 7: return question.getOpH();
            case 8: return question.getOpI();
            case 9: return question.getOpJ();
        }
        return null;
    }

    /**
     * An answer as text: option letters for a choice ("#cb0#cb2#" and "opA#opC" both give "A, C"),
     * the value itself otherwise.
     */
    public static String answerText(Otquestion question, String answer) {
        if (StringUtility.isEmpty(answer)) {
            return "";
        }
        String type = question.getQuestionType();
        // Numeric and True/False answers are returned unchanged.
        if (type != null && (type.equalsIgnoreCase("Numeric") || type.equalsIgnoreCase("True/False"))) {
            return answer;
        }
        StringBuilder text = new StringBuilder();
        for (String part : answer.split("#")) {
            part = part.trim();
            // Pieces shorter than three characters are skipped, such as the empty ones around
            // leading or trailing '#'.
            if (part.length() < 3) continue;
            // For a "cb" piece the number after "cb" is added to 'A'. Any other piece gives its
            // third character, as in "opC".
            char letter = part.startsWith("cb") ? (char) ('A' + Integer.parseInt(part.substring(2))) : part.charAt(2);
            if (text.length() > 0) text.append(", ");
            text.append(letter);
        }
        return text.toString();
    }

    public static String answerStatusText(String ansByUser, Byte otCorrect) {
        // An empty answer is reported as Not Attempted whatever otCorrect holds. After that come
        // CORRECT and PARTIAL, and anything else, including a null otCorrect, shows Wrong.
        if (StringUtility.isEmpty(ansByUser)) {
            return "<b>Not Attempted</b>";
        }
        if (otCorrect != null && otCorrect == CORRECT) {
            return "<font color='" + UtilityService.COLOR_CODE_SUCCESS + "'><b>Correct</b></font>";
        }
        if (otCorrect != null && otCorrect == PARTIAL) {
            return "<font color='" + UtilityService.COLOR_CODE_PARTIAL_CORRECT + "'><b>Partially Correct</b></font>";
        }
        return "<font color='" + UtilityService.COLOR_CODE_FAILED + "'><b>Wrong</b></font>";
    }
}
