package net.selsavan.eisdigital.student.act.onlinetest.old.revision;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selsavan.onlinetest.dto.OTTestQuestionNResultDTO;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottestquestionresult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Revision of an attempted (regular) test: question by question with the student's and the
 * correct answer, hint and explanation, and the question grid. Extras: "ottestResultId",
 * "testName". The static helpers are shared with the section-wise revision.
 */
public class TestRevisionActivity extends AppCompatActivity {

    private final String LOG_TAG = "EISDig_TestRevision";
    static final byte CORRECT = 1, WRONG = 2, PARTIAL = 3;

    Context context;
    Integer ottestResultId;
    String testName;
    ViewPager viewPager;
    TabLayout tabLayout;
    RevisionFragmentQuestion fragmentQuestion;
    RevisionFragmentQuestionsDetail fragmentQuestionsDetail;
    CustomDialogWithMsg customDialogWithMsg;
    List<OTTestQuestionNResultDTO> questions = new ArrayList<>();
    /**
     * 0-based index of the question shown.
     */
    int current = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_revision);
        context = this;
        ottestResultId = getIntent().getIntExtra("ottestResultId", 0);
        testName = getIntent().getStringExtra("testName");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (StringUtility.isNotEmpty(testName)) getSupportActionBar().setTitle(testName);
        }
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        fragmentQuestion = new RevisionFragmentQuestion();
        fragmentQuestionsDetail = new RevisionFragmentQuestionsDetail();

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Question"));
        tabLayout.addTab(tabLayout.newTab().setText("All Questions"));
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new RevisionPagerAdapter(getSupportFragmentManager(), fragmentQuestion, fragmentQuestionsDetail));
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

    public void loadQuestionByNext(View view) {
        if (current < questions.size() - 1) {
            showQuestion(current + 1);
        } else {
            finish();
        }
    }

    public void loadQuestionByPrev(View view) {
        if (current > 0) {
            showQuestion(current - 1);
        }
    }

    /**
     * A question button; its text is the 1-based question number.
     */
    public void loadQuestionByNum(View view) {
        viewPager.setCurrentItem(0);
        showQuestion(Integer.parseInt(((Button) view).getText().toString()) - 1);
    }

    private void successHandler(List<OTTestQuestionNResultDTO> list) {
        questions = list;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < questions.size(); i++) {
            View quesLayout = inflater.inflate(R.layout.layout_button_ques_no, null, false);
            quesLayout.setId(i + 1);
            Button btnQuesNo = quesLayout.findViewById(R.id.btnQuesNo);
            btnQuesNo.setText("" + (i + 1));
            Ottestquestionresult result = questions.get(i).getOttestquestionresult();
            setQuesBtnColor(btnQuesNo, result != null ? result.getOtAnsByUser() : null, result != null ? result.getOtCorrect() : null);
            fragmentQuestionsDetail.addQuestionButtons(quesLayout);
        }
        showQuestion(0);
    }

    private void showQuestion(int index) {
        current = index;
        OTTestQuestionNResultDTO dto = questions.get(index);
        Otquestion question = dto.getOtquestion();
        Ottestquestionresult result = dto.getOttestquestionresult();
        String ansByUser = result != null ? result.getOtAnsByUser() : null;
        Byte otCorrect = result != null ? result.getOtCorrect() : null;

        fragmentQuestion.setQuestionNo("Question " + (index + 1) + " of " + questions.size());
        fragmentQuestion.setQuestion(question.getQuestion());
        fragmentQuestion.removeAllOptions();
        for (View optionView : buildOptionViews(context, question, result != null ? result.getOptSequesnce() : null, ansByUser)) {
            fragmentQuestion.addOption(optionView);
        }
        fragmentQuestion.setAnswerStatus(answerStatusText(ansByUser, otCorrect));
        fragmentQuestion.setYourAnswer(StringUtility.isEmpty(ansByUser) ? "Not Attempted" : answerText(question, ansByUser),
                otCorrect != null && otCorrect == CORRECT);
        fragmentQuestion.setCorrectAnswer(answerText(question, question.getOtAns()));

        fragmentQuestion.showHintLayout(StringUtility.isNotEmpty(question.getHinttext()));
        if (StringUtility.isNotEmpty(question.getHinttext())) fragmentQuestion.setQuesHint(question.getHinttext());
        fragmentQuestion.showExplanationLayout(StringUtility.isNotEmpty(question.getExplainationText()));
        if (StringUtility.isNotEmpty(question.getExplainationText())) fragmentQuestion.setExplanation(question.getExplainationText());

        // A wrong answer, or one already reported, can be reported as a wrong answer key.
        if (result != null && (dto.getQuestionResultStatusValue() != null || (otCorrect != null && otCorrect == WRONG))) {
            fragmentQuestion.setReportQuestionStatus(dto.getQuestionResultStatusValue(), result.getOttestQuestionResultId());
        } else {
            fragmentQuestion.hideReportQuestionStatus();
        }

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
        if (type != null && type.equalsIgnoreCase("Numeric")) {
            return views;
        }
        if (type != null && type.equalsIgnoreCase("True/False")) {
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
        boolean single = (type != null && type.equalsIgnoreCase("SCQ"))
                || (question.getSelectionType() != null && question.getSelectionType().equalsIgnoreCase("Single"));
        List<String> options = new ArrayList<>();
        if (StringUtility.isNotEmpty(optSequesnce)) {
            for (String option : optSequesnce.split("#")) {
                if (option.trim().length() > 0) options.add(option.trim());
            }
        } else {
            for (char c = 'A'; c <= 'J'; c++) {
                if (StringUtility.isNotEmpty(optionText(question, c - 'A'))) options.add("op" + c);
            }
        }
        for (String option : options) {
            int index = option.charAt(option.length() - 1) - 'A';
            View view = inflater.inflate(single ? R.layout.layout_ans_option_radio : R.layout.layout_ans_option_checkbox, null, false);
            CompoundButton button = view.findViewById(single ? R.id.rbOption : R.id.cbOption);
            button.setChecked(ansByUser != null && ansByUser.contains("#cb" + index + "#"));
            button.setEnabled(false);
            WebView wvOption = view.findViewById(R.id.wvOption);
            UtilityService.setHtmlToWebView(context, "<b>" + (char) ('A' + index) + ".</b> " + optionText(question, index), wvOption);
            UtilityService.disableLongClickOnWebView(wvOption);
            views.add(view);
        }
        return views;
    }

    private static String optionText(Otquestion question, int index) {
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
        if (type != null && (type.equalsIgnoreCase("Numeric") || type.equalsIgnoreCase("True/False"))) {
            return answer;
        }
        StringBuilder text = new StringBuilder();
        for (String part : answer.split("#")) {
            part = part.trim();
            if (part.length() < 3) continue;
            char letter = part.startsWith("cb") ? (char) ('A' + Integer.parseInt(part.substring(2))) : part.charAt(2);
            if (text.length() > 0) text.append(", ");
            text.append(letter);
        }
        return text.toString();
    }

    public static String answerStatusText(String ansByUser, Byte otCorrect) {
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

    public static void setQuesBtnColor(Button btnQuesNo, String ansByUser, Byte otCorrect) {
        int color = Color.parseColor("#9E9E9E");
        if (StringUtility.isNotEmpty(ansByUser)) {
            if (otCorrect != null && otCorrect == CORRECT) color = Color.parseColor(UtilityService.COLOR_CODE_SUCCESS);
            else if (otCorrect != null && otCorrect == PARTIAL) color = Color.parseColor(UtilityService.COLOR_CODE_PARTIAL_CORRECT);
            else color = Color.parseColor(UtilityService.COLOR_CODE_FAILED);
        }
        btnQuesNo.setBackgroundColor(color);
        btnQuesNo.setTextColor(Color.WHITE);
    }

    /**
     * Serves the two fragments created in onCreate: the question, then the question grid.
     */
    public static class RevisionPagerAdapter extends FragmentStatePagerAdapter {
        Fragment question, detail;

        public RevisionPagerAdapter(FragmentManager fm, Fragment question, Fragment detail) {
            super(fm);
            this.question = question;
            this.detail = detail;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? question : detail;
        }

        @Override
        public int getCount() {
            return 2;
        }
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
            String url = UrlHelper.getEisUrl(context) + "/rest/student/testRevision";
            if (PrefHelper.get(context).getPublicUser()) {
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/testRevision";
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
