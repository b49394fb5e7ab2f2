/*
 * Shows a finished section-wise test for review, one sub-section at a time, reusing the static
 * option and answer helpers of the regular test revision. successHandler derives the sub-sections
 * from the order in which their ids first appear in the question list, builds the section strip
 * and opens the first one. showSection filters allQuestions into questions and rebuilds the
 * question grid, and showQuestion renders one question by its index in that filtered list, so
 * showSection must run first. Neighbouring sub-sections are asked of fragmentQuestion through
 * getNextSubSectionId and getPrevSubSectionId.
 */
package net.selsavan.eisdigital.student.act.onlinetest.sectionwise.revision;

import android.os.Bundle;
import android.view.View;

import com.selsavan.onlinetest.dto.OTTestQuestionNResultDTO;
import com.selsavan.onlinetest.dto.SectionTestResultDtoRest;
import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.Otquestion;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.old.revision.BaseRevisionActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.revision.TestRevisionActivity;
import net.selsavan.eisdigital.util.StringUtility;

/**
 * Revision of an attempted section-wise test, one sub-section at a time: each question with the
 * student's and the correct answer, its marks, hint and explanation; the sub-section strip and the
 * question grid move between them. Extras: "ottestResultId", "testName".
 */
public class SectionWiseRevisionActivity extends BaseRevisionActivity {

    FragmentSectionRevisionQuestion fragmentQuestion;
    FragmentSectionRevisionQuestionsDetail fragmentQuestionsDetail;
    /**
     * All questions in test order, and those of the selected sub-section.
     */
    List<OTTestQuestionNResultDTO> allQuestions = new ArrayList<>();
    List<OTTestQuestionNResultDTO> questions = new ArrayList<>();
    /**
     * Set by showSection to the sub-section now shown.
     */
    Integer selectedSectionId;
    /**
     * Index into questions, the filtered list, not into allQuestions.
     */
    int current = 0;

    public SectionWiseRevisionActivity() {
        super("EISDig_SectionRevision", "sectionWiseTestRevision");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentQuestion = new FragmentSectionRevisionQuestion();
        fragmentQuestionsDetail = new FragmentSectionRevisionQuestionsDetail();
        setUp(R.layout.activity_section_wise_revision, fragmentQuestion, fragmentQuestionsDetail, "Questions");
    }

    /**
     * Shows the first question of a sub-section and its question grid.
     */
    public void onSelectSection(Integer sectionId) {
        // Filtering comes first, because index 0 refers to the new sub-section's list.
        showSection(sectionId);
        showQuestion(0);
    }

    public void onSelectNextSection(View view) {
        Integer nextSectionId = fragmentQuestion.getNextSubSectionId();
        // With no next sub-section the button does nothing.
        if (nextSectionId != null) onSelectSection(nextSectionId);
    }

    public void onSelectPrevSection(View view) {
        Integer prevSectionId = fragmentQuestion.getPrevSubSectionId();
        if (prevSectionId != null) onSelectSection(prevSectionId);
    }

    /**
     * After the last question of a sub-section Next goes on to the next one; after the last one
     * it closes the revision.
     */
    public void loadQuestionByNext(View view) {
        if (current < questions.size() - 1) {
            showQuestion(current + 1);
            return;
        }
        Integer nextSectionId = fragmentQuestion.getNextSubSectionId();
        if (nextSectionId != null) {
            onSelectSection(nextSectionId);
        } else {
            finish();
        }
    }

    /**
     * Before the first question of a sub-section Prev goes to the last question of the one before.
     */
    public void loadQuestionByPrev(View view) {
        if (current > 0) {
            showQuestion(current - 1);
            return;
        }
        Integer prevSectionId = fragmentQuestion.getPrevSubSectionId();
        if (prevSectionId != null) {
            // Going back lands on the last question of the previous sub-section: with 5 questions
            // there, index 4 is shown.
            showSection(prevSectionId);
            showQuestion(questions.size() - 1);
        }
    }

    /**
     * The sub-sections come from the questions, in the order they first appear.
     */
    @Override
    protected void successHandler(List<OTTestQuestionNResultDTO> list) {
        allQuestions = list;
        List<SectionTestResultDtoRest> sections = new ArrayList<>();
        List<Integer> sectionIds = new ArrayList<>();
        // Section ids 3, 3, 5, 3 give two sub-sections, 3 and then 5, named after the first
        // question of each.
        for (OTTestQuestionNResultDTO dto : allQuestions) {
            Integer sectionId = dto.getOtTestQuestionResultSection().getOtTestSectionSeqId();
            if (!sectionIds.contains(sectionId)) {
                sectionIds.add(sectionId);
                SectionTestResultDtoRest section = new SectionTestResultDtoRest();
                section.setOttestSectionSeqId(sectionId);
                section.setSectionName(dto.getSectionName());
                section.setSubSectionName(dto.getSubSectionName());
                sections.add(section);
            }
        }
        fragmentQuestionsDetail.setTestName(testName);
        fragmentQuestion.addAllSectionViews(sections);
        // The first sub-section found is opened, at its first question.
        onSelectSection(sectionIds.get(0));
    }

    private void showSection(Integer sectionId) {
        selectedSectionId = sectionId;
        // A new list is built on each call, so the previous sub-section's list is left as it was.
        questions = new ArrayList<>();
        for (OTTestQuestionNResultDTO dto : allQuestions) {
            if (sectionId.equals(dto.getOtTestQuestionResultSection().getOtTestSectionSeqId())) {
                questions.add(dto);
            }
        }
        fragmentQuestion.setSelectedSectionBackground(sectionId);
        fragmentQuestion.scrollSectionTo(sectionId);
        // The section and sub-section names shown are taken from the first question of the
        // filtered list.
        fragmentQuestionsDetail.setSectionName(questions.get(0).getSectionName());
        fragmentQuestionsDetail.setSubSectionName(questions.get(0).getSubSectionName());
        // The section buttons are enabled only when a neighbouring sub-section exists.
        fragmentQuestionsDetail.enableNextSectionBtn(fragmentQuestion.getNextSubSectionId() != null);
        fragmentQuestionsDetail.enablePrevSectionBtn(fragmentQuestion.getPrevSubSectionId() != null);

        // The grid is rebuilt for each sub-section, numbered from 1 within it.
        fragmentQuestionsDetail.removeAllQuestionButtons();
        for (int i = 0; i < questions.size(); i++) {
            OtTestQuestionResultSection result = questions.get(i).getOtTestQuestionResultSection();
            fragmentQuestionsDetail.addQuestionButtons(questionButton(i, result.getOtAnsByUser(), result.getOtCorrect()));
        }
    }

    @Override
    protected void showQuestion(int index) {
        current = index;
        OTTestQuestionNResultDTO dto = questions.get(index);
        Otquestion question = dto.getOtquestion();
        OtTestQuestionResultSection result = dto.getOtTestQuestionResultSection();
        String ansByUser = result.getOtAnsByUser();
        Byte otCorrect = result.getOtCorrect();

        fragmentQuestion.setQuestionNo(dto.getSectionName() + " (" + dto.getSubSectionName() + ")  "
                + (index + 1) + " of " + questions.size());
        fragmentQuestion.setQuestion(question.getQuestion());
        fragmentQuestion.removeAllOptions();
        for (View optionView : TestRevisionActivity.buildOptionViews(context, question, result.getOptSequesnce(), ansByUser)) {
            fragmentQuestion.addOption(optionView);
        }
        fragmentQuestion.setAnswerStatus(TestRevisionActivity.answerStatusText(ansByUser, otCorrect));
        // A missing per-question mark is passed as 0.
        fragmentQuestion.setMarks(result.getMarks(), result.getPerQuestMarks() != null ? result.getPerQuestMarks() : 0f);
        // Your answer is flagged correct only when otCorrect is 1.
        fragmentQuestion.setYourAnswer(StringUtility.isEmpty(ansByUser) ? "Not Attempted"
                : TestRevisionActivity.answerText(question, ansByUser), otCorrect != null && otCorrect == 1);
        fragmentQuestion.setCorrectAnswer(TestRevisionActivity.answerText(question, question.getOtAns()));

        fragmentQuestion.showHintLayout(StringUtility.isNotEmpty(question.getHinttext()));
        if (StringUtility.isNotEmpty(question.getHinttext())) fragmentQuestion.setQuesHint(question.getHinttext());
        fragmentQuestion.showExplanationLayout(StringUtility.isNotEmpty(question.getExplainationText()));
        if (StringUtility.isNotEmpty(question.getExplainationText())) fragmentQuestion.setExplanation(question.getExplainationText());

        // Prev is hidden only on the first question of the first sub-section, and "Done" appears
        // only on the last question of the last sub-section, when Next closes the revision.
        boolean first = index == 0 && fragmentQuestion.getPrevSubSectionId() == null;
        boolean last = index == questions.size() - 1 && fragmentQuestion.getNextSubSectionId() == null;
        fragmentQuestion.setPrevBtnVisible(!first);
        fragmentQuestion.setNextBtnText(last ? "Done" : "Next");
        // Grid buttons are numbered from 1, so index 0 highlights button 1.
        fragmentQuestionsDetail.removeAllBtnSelectedBorder();
        fragmentQuestionsDetail.setBtnSelectedBorder(index + 1);
        fragmentQuestion.showQuestionMainLayout(true);
    }
}
