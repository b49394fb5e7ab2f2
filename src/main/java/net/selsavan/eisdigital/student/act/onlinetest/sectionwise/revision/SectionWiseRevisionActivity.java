package net.selsavan.eisdigital.student.act.onlinetest.sectionwise.revision;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selsavan.onlinetest.dto.OTTestQuestionNResultDTO;
import com.selsavan.onlinetest.dto.SectionTestResultDtoRest;
import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.Otquestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.student.act.onlinetest.old.revision.TestRevisionActivity;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

/**
 * Revision of an attempted section-wise test, one sub-section at a time: each question with the
 * student's and the correct answer, its marks, hint and explanation; the sub-section strip and the
 * question grid move between them. Extras: "ottestResultId", "testName".
 */
public class SectionWiseRevisionActivity extends AppCompatActivity {

    private final String LOG_TAG = "EISDig_SectionRevision";

    Context context;
    Integer ottestResultId;
    String testName;
    ViewPager viewPager;
    TabLayout tabLayout;
    FragmentSectionRevisionQuestion fragmentQuestion;
    FragmentSectionRevisionQuestionsDetail fragmentQuestionsDetail;
    CustomDialogWithMsg customDialogWithMsg;
    /**
     * All questions in test order, and those of the selected sub-section.
     */
    List<OTTestQuestionNResultDTO> allQuestions = new ArrayList<>();
    List<OTTestQuestionNResultDTO> questions = new ArrayList<>();
    Integer selectedSectionId;
    int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_wise_revision);
        context = this;
        ottestResultId = getIntent().getIntExtra("ottestResultId", 0);
        testName = getIntent().getStringExtra("testName");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (StringUtility.isNotEmpty(testName)) getSupportActionBar().setTitle(testName);
        }
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        fragmentQuestion = new FragmentSectionRevisionQuestion();
        fragmentQuestionsDetail = new FragmentSectionRevisionQuestionsDetail();

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Question"));
        tabLayout.addTab(tabLayout.newTab().setText("Questions"));
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new TestRevisionActivity.RevisionPagerAdapter(getSupportFragmentManager(), fragmentQuestion, fragmentQuestionsDetail));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        new LoadRevisionAsyncTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the first question of a sub-section and its question grid.
     */
    public void onSelectSection(Integer sectionId) {
        showSection(sectionId);
        showQuestion(0);
    }

    public void onSelectNextSection(View view) {
        Integer nextSectionId = fragmentQuestion.getNextSubSectionId();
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
            showSection(prevSectionId);
            showQuestion(questions.size() - 1);
        }
    }

    public void loadQuestionByNum(View view) {
        viewPager.setCurrentItem(0);
        showQuestion(Integer.parseInt(((Button) view).getText().toString()) - 1);
    }

    /**
     * The sub-sections come from the questions, in the order they first appear.
     */
    private void successHandler(List<OTTestQuestionNResultDTO> list) {
        allQuestions = list;
        List<SectionTestResultDtoRest> sections = new ArrayList<>();
        List<Integer> sectionIds = new ArrayList<>();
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
        onSelectSection(sectionIds.get(0));
    }

    private void showSection(Integer sectionId) {
        selectedSectionId = sectionId;
        questions = new ArrayList<>();
        for (OTTestQuestionNResultDTO dto : allQuestions) {
            if (sectionId.equals(dto.getOtTestQuestionResultSection().getOtTestSectionSeqId())) {
                questions.add(dto);
            }
        }
        fragmentQuestion.setSelectedSectionBackground(sectionId);
        fragmentQuestion.scrollSectionTo(sectionId);
        fragmentQuestionsDetail.setSectionName(questions.get(0).getSectionName());
        fragmentQuestionsDetail.setSubSectionName(questions.get(0).getSubSectionName());
        fragmentQuestionsDetail.enableNextSectionBtn(fragmentQuestion.getNextSubSectionId() != null);
        fragmentQuestionsDetail.enablePrevSectionBtn(fragmentQuestion.getPrevSubSectionId() != null);

        fragmentQuestionsDetail.removeAllQuestionButtons();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < questions.size(); i++) {
            View quesLayout = inflater.inflate(R.layout.layout_button_ques_no, null, false);
            quesLayout.setId(i + 1);
            Button btnQuesNo = quesLayout.findViewById(R.id.btnQuesNo);
            btnQuesNo.setText("" + (i + 1));
            OtTestQuestionResultSection result = questions.get(i).getOtTestQuestionResultSection();
            TestRevisionActivity.setQuesBtnColor(btnQuesNo, result.getOtAnsByUser(), result.getOtCorrect());
            fragmentQuestionsDetail.addQuestionButtons(quesLayout);
        }
    }

    private void showQuestion(int index) {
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
        fragmentQuestion.setMarks(result.getMarks(), result.getPerQuestMarks() != null ? result.getPerQuestMarks() : 0f);
        fragmentQuestion.setYourAnswer(StringUtility.isEmpty(ansByUser) ? "Not Attempted"
                : TestRevisionActivity.answerText(question, ansByUser), otCorrect != null && otCorrect == 1);
        fragmentQuestion.setCorrectAnswer(TestRevisionActivity.answerText(question, question.getOtAns()));

        fragmentQuestion.showHintLayout(StringUtility.isNotEmpty(question.getHinttext()));
        if (StringUtility.isNotEmpty(question.getHinttext())) fragmentQuestion.setQuesHint(question.getHinttext());
        fragmentQuestion.showExplanationLayout(StringUtility.isNotEmpty(question.getExplainationText()));
        if (StringUtility.isNotEmpty(question.getExplainationText())) fragmentQuestion.setExplanation(question.getExplainationText());

        boolean first = index == 0 && fragmentQuestion.getPrevSubSectionId() == null;
        boolean last = index == questions.size() - 1 && fragmentQuestion.getNextSubSectionId() == null;
        fragmentQuestion.setPrevBtnVisible(!first);
        fragmentQuestion.setNextBtnText(last ? "Done" : "Next");
        fragmentQuestionsDetail.removeAllBtnSelectedBorder();
        fragmentQuestionsDetail.setBtnSelectedBorder(index + 1);
        fragmentQuestion.showQuestionMainLayout(true);
    }

    public class LoadRevisionAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading questions...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            params.put("ottestResultId", ottestResultId);
            String url = UrlHelper.getEisUrl(context) + "/rest/student/sectionWiseTestRevision";
            if (PrefHelper.get(context).getPublicUser()) {
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/sectionWiseTestRevision";
            }
            return HttpUtil.send(context, url, "post", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            customDialogWithMsg.dismiss();
            try {
                if (HttpUtil.hasError(response)) {
                    Toast.makeText(context, "Unable to load revision: " + response, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                List<OTTestQuestionNResultDTO> list = JsonUtil.jsonToList(response, OTTestQuestionNResultDTO.class);
                if (list == null || list.isEmpty()) {
                    Toast.makeText(context, "Questions not found", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                successHandler(list);
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                Toast.makeText(context, "Unable to show revision", Toast.LENGTH_LONG).show();
            }
        }
    }
}
