/*
 * Runs a section-wise timed test on screen: it fetches or resumes the test data, keeps it in local
 * storage, shows one sub-section's questions at a time in a two-tab pager, saves every answer
 * locally and then submits the whole result. onCreate chooses between LoadTestDataAsyncTask, which
 * fetches and stores the questions, and FinishTestAsyncTask(true), which first submits a test
 * still held in storage and then loads a new one. Navigation works on testquestions, a list of
 * result-row ids for the selected sub-section. Each move posts a save of the shown answer
 * (submitQuestionWithHandler) and then a load of the target question (loadQuestionWithHandler →
 * loadQuestionByLocalDB) to the same main-thread Handler, so they run in that order. One
 * CountDownTimer drives either a single test-wide clock or per-sub-section clocks, whose remaining
 * time is written back to storage on every tick.
 */
package net.selsavan.eisdigital.student.act.onlinetest.sectionwise.starttest;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selsavan.mobile.domain.FinishTestDto;
import com.selsavan.mobile.domain.TestResultDtoRest;
import com.selsavan.onlinetest.dto.OTTestQuestionNResultDTO;
import com.selsavan.onlinetest.dto.SectionTestQuestionDataRest;
import com.selsavan.onlinetest.hib.OtLanguage;
import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.OtTestSectionSeq;
import com.selsavan.onlinetest.hib.OtTestSubSectionInstruction;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottest;
import com.selsavan.onlinetest.hib.OttestResultSection;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.onlinetest.hib.Ottestresult;
import com.selsavan.studpane.dto.OTTestAssignDTO;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.student.service.TestStartService;
import net.selsavan.eisdigital.student.service.TestSyncService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.TimeUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class BeginSectionWiseTestActivity extends AppCompatActivity {
    String LOG_TAG = "EISDig_BeginTest";
    Context context;

    /**
     * Assignment passed in the intent. It is optional: when it and its assignment and config ids
     * are all present, the begin request sends those ids; otherwise it sends ottestResultId.
     */
    public OTTestAssignDTO dto;
    /**
     * Set only in successHandlerLoadTestData. onSelectSection, the timer callbacks and the submit
     * runnable all read its section-timing and no-return flags, so none of them may run before the
     * test data has loaded.
     */
    public Ottestconfig otconfig;
    public Integer otTestassignId;
    String testName;

    /**
     * The language every question load starts from. loadQuestionByLocalDB swaps in translated text
     * only when this is non-null.
     */
    public OtLanguage preferredLanguage;
    /**
     * A per-question override picked from the language popup. loadQuestionWithHandler resets it to
     * null, so it lasts only until the next posted load.
     */
    public OtLanguage selectedLanguage;
    public String preferredLanguageName;

    LayoutInflater inflater;
    TabLayout tabLayout;
    FragmentSectionWiseQuestion sectionWiseQuestionFragment;
    FragmentSectionWiseQuestionsDetail sectionWiseQuestionsDetailFragment;
    ViewPager viewPager;
    SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Result-row ids of the selected sub-section, in service order. Index i holds question number
     * i+1, and the numbered buttons and the status loop in changeQuesBtnColorByLocalDB follow the
     * same order.
     */
    List<Integer> testquestions;
    /**
     * 1-based number of the question on screen, taken from the loaded DTO. onSelectSection resets
     * it to 0 before the first load. Because it is 1-based, it also equals the 0-based index of
     * the following question.
     */
    Integer current;
    Integer noofque;

    /**
     * Maps a selected option's tag ("cb0".."cb9") to its button id (0..9). The checkbox and radio
     * listeners keep it in step with the screen, and getSelectedAnswer builds the stored answer
     * from its keys.
     */
    Map<String, Integer> answeredOptions;
    EditText etEnteredAnswer;

    RadioButton rbTrue;
    RadioButton rbFalse;

    /**
     * Debounce flag. hideNextPrevMfrBtn sets it and clears it 1000 ms later, and Next and Prev
     * ignore taps while it is set.
     */
    boolean isNextOrPrevClicked = false;
    /**
     * True only while the last question of the last sub-section is shown. In that state Next opens
     * the finish dialog instead of moving on.
     */
    boolean finishNow = false;
    boolean isButtonsDisabled = false;
    /**
     * Both arrays are read purely by position, so the order of the string-array resources matters.
     * The code's own comments tie index 0 (handled together with a null type) to MCQ, 1 to
     * numeric, 2 to true/false and 4 to SCQ, and answer-status indexes 0 to 4 to not-visited,
     * unanswered, answered, review and answered plus review.
     */
    String[] questionTypeArr;
    String[] answerStatusArr;
    OTTestQuestionNResultDTO questionDto;
    Handler handler;
    TextView tvTimer;
    CountDownTimer countDownTimer;
    TestSyncService testSyncService;
    TestStartService testStartService;
    /**
     * Current answer for numeric and true/false questions. successHandlerLoadQuestion clears it on
     * every load and refills it from the stored answer.
     */
    String answeredSingleValue = "";
    /**
     * Sub-section whose timer and questions are active. The submit runnable and every timer tick
     * use it to choose which stored remaining time to update.
     */
    Integer selectedSubSectionId = 0;
    /**
     * True when the intent carried a non-zero result id. With section timing off, it makes
     * successHandlerLoadTestData take the resume remaining time instead of a fresh one.
     */
    boolean isTestResuming = false;
    boolean isContinueLocalTest = false;
    Integer ottestResultId;

    /**
     * Remaining milliseconds from the last timer tick. FinishTestAsyncTask uses it to restart the
     * clock after a failed submit. As a static field it is shared by every instance of this
     * activity, which is why initComponent zeroes it.
     */
    static long timerRemainingTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init order matters: initComponent builds the fragments, pager and timer view that
        // initListener and both tasks use, and the services must exist before the stored test is
        // queried below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_test);
        context = this;

        initComponent();
        initServices();
        initListener();

        // A stored test that is not being continued belongs to an earlier attempt. It is submitted
        // first, and on success FinishTestAsyncTask(true) clears storage and starts
        // LoadTestDataAsyncTask for the new one.
        Ottest ottest = testStartService.getOttest();

        if (isContinueLocalTest || ottest == null) {
            new LoadTestDataAsyncTask().execute();
        } else {
            new FinishTestAsyncTask(true).execute();
        }
    }

    @Override
    public void onResume() {
        // Both services are reopened on every resume rather than once in onCreate. The
        // window-level UtilityService call is also repeated on each resume.
        testSyncService.open();
        testStartService.open();

        UtilityService.secureToRecordAndScreenshot(context, getWindow());
        super.onResume();
    }

    private void showProgressQuestion(boolean show, String text) {
        // The detail tab always shows its own fixed text, whatever text the question tab receives.
        sectionWiseQuestionFragment.showLoading(show, text);
        sectionWiseQuestionsDetailFragment.showLoading(show, "Please wait while processing.");
    }

    @Override
    public void onBackPressed() {

        // On the question tab, Back asks for confirmation and then closes the activity after
        // stopping the timer. No answer is submitted here. On any other tab, Back only returns to
        // the question tab.
        if (viewPager.getCurrentItem() == 0) {
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setMessage("Are you sure to left " + testName + " test?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            stopTimer();
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
                }
            });

            dialog.show();

        } else {
            viewPager.setCurrentItem(0);
        }
    }

    private void initComponent() {

        // The DTO is read only when present, so dto stays null for launches without it. The begin
        // request then falls back to the result id.
        if (getIntent().getSerializableExtra("dto") != null) {
            dto = (OTTestAssignDTO) getIntent().getSerializableExtra("dto");
        }

        isContinueLocalTest = getIntent().getBooleanExtra("isContinueLocalTest", false);
        // getIntExtra returns 0 when the extra is missing. Below, 0 is turned into null, so null
        // means "no earlier result" for the rest of the class.
        ottestResultId = getIntent().getIntExtra("ottestResultId", 0);
        preferredLanguageName = getIntent().getStringExtra("languageName");

        if (ottestResultId != null && ottestResultId != 0) {
            isTestResuming = true;
        } else {
            isTestResuming = false;
            ottestResultId = null;
        }

        handler = new Handler();

        inflater = LayoutInflater.from(context);
        // The timer TextView sits inside the first tab's custom view, so the countdown is drawn as
        // that tab's label, and the tab listener greys it out while the other tab is shown.
        LinearLayout tabCustomView = (LinearLayout) inflater.inflate(R.layout.layout_tab_timer, null, false);
        tvTimer = tabCustomView.findViewById(R.id.tvTimer);

        sectionWiseQuestionFragment = new FragmentSectionWiseQuestion();
        sectionWiseQuestionsDetailFragment = new FragmentSectionWiseQuestionsDetail();
        answeredOptions = new HashMap();

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setTag("tabQuestion");
        tab1.setCustomView(tabCustomView);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setTag("tabQuestionDetails");
        tab2.setText("Questions");

        // add tabs to the tabLayout
        tabLayout.addTab(tab1);
        tabLayout.addTab(tab2);

        // The adapter gets the tab count (two), so the pager pages line up one to one with the two
        // tabs.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsPagerAdapter);

        // The static remaining time is cleared so that a value left over from an earlier instance
        // cannot restart a clock.
        timerRemainingTime = 0L;
        questionTypeArr = getResources().getStringArray(R.array.questionType);
        answerStatusArr = getResources().getStringArray(R.array.answerStatus);
    }

    private void initServices() {
        testSyncService = new TestSyncService(context);
        testStartService = new TestStartService(context);
    }

    private void initListener() {
        // Page swipes update the tab strip through this listener, and tab taps move the pager in
        // onTabSelected, so the two stay in sync both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Tags set in initComponent identify the timer tab. It is black while the question
                // tab is shown and grey while it is not.
                if (tab.getTag().toString().equals("tabQuestion")) {
                    tvTimer.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getTag().toString().equals("tabQuestion")) {
                    tvTimer.setTextColor(Color.GRAY);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getTag().toString().equals("tabQuestion")) {
                    tvTimer.setTextColor(Color.BLACK);
                }
            }
        });
    }

    /**
     * Works in two phases, each with its own error dialog. First it gets the question data: from
     * storage when continuing, otherwise by clearing storage, parsing the server JSON and saving
     * it. Then it sets up the sections, adopts the test and result ids and opens the first
     * sub-section. With a single test-wide clock it also starts that clock. Choosing "Go Back" in
     * either dialog clears storage and closes the activity.
     */
    private void successHandlerLoadTestData(String json) {
        SectionTestQuestionDataRest testQuestionDataRest;

        try {
            if (isContinueLocalTest) {
                testQuestionDataRest = testStartService.prepareSectionWiseTestQuestionDataRest();
                preferredLanguage = testStartService.getOtLanguageForResume();
            } else {
                // Storage is cleared before the empty check, so an empty response closes the
                // activity with no test data left stored.
                testSyncService.deleteTestData();

                if (StringUtility.isEmpty(json)) {
                    Toast.makeText(context, "Test Data not found", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                testQuestionDataRest = (SectionTestQuestionDataRest) JsonUtil.jsonToObject(json, SectionTestQuestionDataRest.class);
                testSyncService.saveSectionTestData(testQuestionDataRest, preferredLanguageName);

                // The preferred language is looked up by name only after the new data is saved,
                // just as the continuing branch reads its language from storage.
                preferredLanguage = testStartService.getOtLanguageByName(preferredLanguageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "ERROR in Sync test data: " + e);
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Sorry !")
                    .setMessage("Unable to configure your test, please try again.")
                    .setCancelable(true)
                    .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            testSyncService.deleteTestData();
                            dialog.cancel();
                            stopTimer();
                            finish();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
                }
            });

            dialog.show();
            return;
        }

        try {
            otconfig = testQuestionDataRest.getOttestConfig();

            // With the no-return option on, a warning is shown up front. onSelectSection later
            // refuses any sub-section that is already marked visited.
            if (otconfig.getNotBackOnPrevSection()) {
                new CustomDialogWithMsg(context, false).showDialogMessage(
                        "Be Careful",
                        "You have only one chance to visit a Section, You cannot visit again that is visited once.",
                        false
                );
            }

            List<OtTestSectionSeq> sectionList = testStartService.getAllOtTestSectionSeqs();
            sectionWiseQuestionFragment.addAllSectionViews(sectionList, testStartService, otconfig);

            testName = testQuestionDataRest.getOttest().getName();
            // These ids replace the intent values, so later submits, status queries and resume
            // timing all use the result id from the test data.
            otTestassignId = testQuestionDataRest.getOttestResult().getOttestassign().getOtTestAssignId();
            ottestResultId = testQuestionDataRest.getOttestResult().getOttestResultId();

            sectionWiseQuestionsDetailFragment.setTestName(testName);
            // Opens the first sub-section in the list. An empty list makes get(0) throw, and the
            // catch below shows the error dialog.
            onSelectSection(sectionList.get(0).getOtTestSectionSeqId());

            // The test-wide clock is started only when section timing is off; per-section clocks
            // start in onSelectSection. A fresh test takes getRemainingTime from the config, and a
            // resumed or continued one takes the stored resume value. Both are in the
            // minutes-dot-seconds form that startTimerForMinute expects.
            if (!otconfig.getSectionWiseTiming()) {
                Double remainingTime = (!(isContinueLocalTest || isTestResuming)) ? testStartService.getRemainingTime(otconfig)
                        : testStartService.findRemainingTimeForResume(ottestResultId);
                startTimerForMinute(remainingTime);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "ERROR in Initialize test data: " + e);
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Sorry !")
                    .setMessage("Unable to configure your test, please try again.")
                    .setCancelable(true)
                    .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            testSyncService.deleteTestData();
                            dialog.cancel();
                            stopTimer();
                            finish();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
                }
            });

            dialog.show();
        }
    }


    public void onSelectNextSection(View currentView) {
        saveCurrentQuesForSectionChange();
        // The fragment decides the neighbour. A null result means there is no further sub-section,
        // so the hidden buttons are simply shown again.
        Integer nextSectionId = sectionWiseQuestionFragment.getNextSubSectionId();

        if (nextSectionId != null) {
            onSelectSection(nextSectionId);
        } else {
            showNextMfrBtn();
        }
    }

    public void onSelectPrevSection(View currentView) {
        saveCurrentQuesForSectionChange();
        Integer prevSectionId = sectionWiseQuestionFragment.getPrevSubSectionId();

        if (prevSectionId != null) {
            onSelectSection(prevSectionId);
        } else {
            showNextMfrBtn();
        }
    }

    public void onSelectSection(Integer subSectionId) {

        // Under the no-return option, an already visited sub-section is refused before any state
        // changes, so the current question and timer stay as they were.
        if (otconfig.getNotBackOnPrevSection() && testStartService.isSectionVisited(subSectionId)) {
            Toast.makeText(context, "This section is already visited", Toast.LENGTH_SHORT).show();
            showNextMfrBtn();
            return;
        }

        // The section is marked visited before the time check, so a section that is entered and
        // found expired still counts as visited.
        testStartService.setSectionVisited(subSectionId);
        // questionDto still holds the question shown before the switch, so its answer is saved to
        // its own row before testquestions is rebuilt.
        saveCurrentQuesForSectionChange();

        selectedSubSectionId = subSectionId;

        if (otconfig.getSectionWiseTiming()) {

            // Stored section time is hh:mm:ss text written by the timer. Anything at or below 1000
            // ms counts as spent and hands over to onSectionTimeUp; otherwise the clock restarts
            // from the stored time.
            Long sectionRemTime = TimeUtility.hhmmssToLong(testStartService.getSubSectionRemainTime(subSectionId));

            if (sectionRemTime <= 1000L) {
                onSectionTimeUp();
                return;
            } else {
                startTimerForMilliSec(sectionRemTime);
            }
        }

        sectionWiseQuestionFragment.setSelectedSectionBackground(subSectionId, testStartService, otconfig);

        List<OtTestQuestionResultSection> questionResults = testStartService.getOttestQuestionResultBySubSection(subSectionId);

        // An empty sub-section keeps the previous question list and selection on screen and only
        // shows the buttons again.
        if (questionResults == null || questionResults.size() <= 0) {
            Toast.makeText(context, "No Questions in this section", Toast.LENGTH_SHORT).show();
            showNextMfrBtn();
            return;
        }

        testquestions = new ArrayList<>();
        for (OtTestQuestionResultSection section : questionResults) {
            testquestions.add(section.getOttestQuestionResultSectionId());
        }

        current = 0;
        noofque = testquestions.size();

        sectionWiseQuestionsDetailFragment.removeAllQuestionButtons();

        // Button views get ids 1..n and the same number as text. loadQuestionByNum later parses
        // that text back into the question number.
        for (int i = 1; i <= noofque; i++) {
            View ansView = inflater.inflate(R.layout.layout_button_ques_no, null, false);
            ansView.setId(i);
            Button btnQuesNo = ansView.findViewById(R.id.btnQuesNo);
            btnQuesNo.setText("" + i);
            sectionWiseQuestionsDetailFragment.addQuestionButtons(ansView);
        }

        // The first question is loaded through a posted Runnable, so the colour pass right after
        // it still sees the previous questionDto. successHandlerLoadQuestion runs the colour pass
        // again once the load is done.
        loadFirstQuestion();
        changeQuesBtnColorByLocalDB();
    }

    /**
     * Saves the shown question before a section change. A review or answered-plus-review mark is
     * kept, a null status stays null, and any other status is set from whether an answer is
     * present.
     */
    private void saveCurrentQuesForSectionChange() {
        if (questionDto == null) {
            return;
        }

        String ansByUser = getSelectedAnswer();
        if (questionDto.getOtTestQuestionResultSection().getAnswerStatus() != null &&
                !questionDto.getOtTestQuestionResultSection().getAnswerStatus().equals(answerStatusArr[3]) &&//is not Review
                !questionDto.getOtTestQuestionResultSection().getAnswerStatus().equals(answerStatusArr[4]) //is not Answered & Review
        ) {
            if (StringUtility.isEmpty(ansByUser)) {
                questionDto.getOtTestQuestionResultSection().setAnswerStatus(answerStatusArr[1]);//setAnswerStatus Un-answered
            } else {
                questionDto.getOtTestQuestionResultSection().setAnswerStatus(answerStatusArr[2]);//setAnswerStatus answered
            }
        }

        submitQuestionWithHandler(ansByUser, "");
    }

    /**
     * Looks through every stored section time for sections with more than 1000 ms left. It takes
     * the first such section whose id is above the current one, and failing that the first one
     * found. For example, with current id 12 and time left only in 10, 15 and 18: nextSectionId
     * starts at 10, 15 replaces it and sets afterCurrent, and 18 is skipped, giving 15. With time
     * left only in 10, it wraps back to 10. With none, the whole test is finished.
     */
    public void onSectionTimeUp() {
        Toast.makeText(context, "Section time up", Toast.LENGTH_SHORT).show();

        Integer nextSectionId = null;
        boolean any = false;
        boolean afterCurrent = false;

        // prefer the first section after the current one that still has time, else the first one with time
        for (OttestResultSection otTestResultSection : testStartService.getAllSubSectionRemainTime()) {
            if (TimeUtility.hhmmssToLong(otTestResultSection.getRemainTime()) > 1000L) {
                any = true;

                if (nextSectionId == null) {
                    nextSectionId = otTestResultSection.getOttestSectionSeqId();
                }

                if (afterCurrent) {
                    continue;
                }

                // "After" is judged by comparing ids numerically, not by position in the returned
                // list.
                if (otTestResultSection.getOttestSectionSeqId() > selectedSubSectionId) {
                    afterCurrent = true;
                    nextSectionId = otTestResultSection.getOttestSectionSeqId();
                }
            }
        }

        if (any) {
            onSelectSection(nextSectionId);
        } else {
            Toast.makeText(context, "Test Time up", Toast.LENGTH_SHORT).show();
            processFinishTest();
        }
    }

    /**
     * Renders a loaded question DTO. It rebuilds the option views for the question type and
     * restores the saved answer into both the views and answeredOptions or answeredSingleValue. It
     * then updates the heading, the Next/Finish label, the visibility of Prev and the hint icon,
     * and finally recolours the question buttons.
     */
    private void successHandlerLoadQuestion(OTTestQuestionNResultDTO dto) {
        questionDto = dto;

        current = questionDto.getCurrentQUestion();
        sectionWiseQuestionFragment.setQuestion(questionDto.getOtquestion().getQuestion());
        sectionWiseQuestionFragment.removeAllOptions();

        // Both answer holders are cleared before the option views are rebuilt, so choices from the
        // previous question cannot leak into this one.
        answeredOptions.clear();
        answeredSingleValue = "";

        // A null type is handled as index 0. A type matching none of these four entries gets no
        // option views at all.
        if (questionDto.getOtquestion().getQuestionType() == null || questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[0])) {
            for (String ans : questionDto.getAnswerList()) {
                addOptionMCQ(ans);
            }
        } else if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[4])) { //"SCQ"
            for (String ans : questionDto.getAnswerList()) {
                addOptionSCQ(ans);
            }
        } else if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[1])) { // "Numeric"
            addOptionNumeric();
        } else if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[2])) { // "True/False"
            addOptionTrueFalse();
        }

        // The first time a question is shown, a null or not-visited status is changed to index 1
        // in storage.
        if (questionDto.getOtTestQuestionResultSection().getAnswerStatus() == null ||
                questionDto.getOtTestQuestionResultSection().getAnswerStatus().equals(answerStatusArr[0])) {
            testStartService.updateOTResultAnsStatus(questionDto.getOtTestQuestionResultSection().getOttestQuestionResultSectionId(), answerStatusArr[1]);
        }

        if (StringUtility.isNotEmpty(questionDto.getOtTestQuestionResultSection().getOtAnsByUser())) {
            String ansByUser = questionDto.getOtTestQuestionResultSection().getOtAnsByUser();

            if (questionDto.getOtquestion().getQuestionType() == null || questionDto.getOtquestion().getQuestionType().equals(questionTypeArr[0]) || questionDto.getOtquestion().getQuestionType().equals(questionTypeArr[4])) { // MCQ Or SCQ
                // A stored choice answer has the form "#cb0#cb2#". Splitting it gives "", "cb0"
                // and "cb2"; the blank piece is skipped, and the last character of each tag gives
                // button ids 0 and 2. This works only because every tag ends in a single digit.
                String[] userOptions = ansByUser.split("#");
                for (String selectedAns : userOptions) {
                    if (StringUtility.isNotEmpty(selectedAns)) {
                        String optStr = selectedAns.substring(selectedAns.length() - 1);
                        Integer optId = new Integer(optStr);

                        if (questionDto.getOtquestion().getQuestionType().equals(questionTypeArr[0])) { // MCQ
                            sectionWiseQuestionFragment.checkCheckbox(optId);
                        } else { //SCQ
                            sectionWiseQuestionFragment.checkRadioButton(optId);
                        }
                        answeredOptions.put(selectedAns, optId);
                    }
                }
            } else if (questionDto.getOtquestion().getQuestionType().equals(questionTypeArr[1])) { // "Numeric"
                answeredSingleValue = ansByUser;
                sectionWiseQuestionFragment.setNumericValue(ansByUser);
            } else if (questionDto.getOtquestion().getQuestionType().equals(questionTypeArr[2])) { // "True/False"
                answeredSingleValue = ansByUser;
                sectionWiseQuestionFragment.setTrue_FalseValue(ansByUser);
            }
        }

        String sectionName = questionDto.getSectionName();
        String subSectionName = questionDto.getSubSectionName();
        String instruction = questionDto.getSectionInstruction();

        sectionWiseQuestionFragment.setQuestionNo(sectionName + " (" + subSectionName + ")  " + current + " of " + noofque);
        sectionWiseQuestionFragment.setSectionInstruction(instruction);
        sectionWiseQuestionFragment.scrollSectionTo(selectedSubSectionId);

        sectionWiseQuestionsDetailFragment.setSectionName(sectionName);
        sectionWiseQuestionsDetailFragment.setSubSectionName(subSectionName);

        // Next becomes Finish only on the last question of a sub-section that has no next
        // sub-section.
        if (sectionWiseQuestionFragment.getNextSubSectionId() == null && questionDto.getCurrentQUestion().equals(noofque)) {
            finishNow = true;
            sectionWiseQuestionFragment.setNextBtnText("Finish");
        } else {
            finishNow = false;
            sectionWiseQuestionFragment.setNextBtnText("Next");
        }

        boolean isCurrentFirstQue = questionDto.getCurrentQUestion() == 1;
        Integer prevSectionId = sectionWiseQuestionFragment.getPrevSubSectionId();

        // A previous id of 0 is treated the same as none.
        boolean isPrevSectionNotExists = prevSectionId == null || prevSectionId == 0;
        boolean isSectionWise = (otconfig.getSectionWiseTiming() != null && otconfig.getSectionWiseTiming());

        showNextMfrBtn();

        // Prev is hidden on the first question of the first sub-section. On a first question it is
        // also hidden when the no-return option is on, or when section timing is on and the
        // previous sub-section's time is spent. In every other case it is shown.
        if (isCurrentFirstQue && isPrevSectionNotExists) {
            sectionWiseQuestionFragment.setPrevBtnVisible(false);
        } else {
            boolean isPrevSectionTimeUp = isSectionWise && isCurrentFirstQue && prevSectionId != null &&
                    TimeUtility.hhmmssToLong(testStartService.getSubSectionRemainTime(prevSectionId)) <= 1000L;

            if (isCurrentFirstQue && otconfig.getNotBackOnPrevSection()) {
                sectionWiseQuestionFragment.setPrevBtnVisible(false);
            } else if (isCurrentFirstQue && isPrevSectionTimeUp) {
                sectionWiseQuestionFragment.setPrevBtnVisible(false);
            } else {
                sectionWiseQuestionFragment.setPrevBtnVisible(true);
            }
        }

        if (questionDto.getHint() != null && !questionDto.getHint().isEmpty()) {
            sectionWiseQuestionFragment.showHintIcon(true);
        } else {
            sectionWiseQuestionFragment.showHintIcon(false);
        }

        sectionWiseQuestionFragment.showQuestionMainLayout(true);
        changeQuesBtnColorByLocalDB();
    }

    /**
     * Called once per entry of the stored option sequence, so the options appear in that
     * sequence's order. Each key opA..opJ maps to tag cbN and id N for N from 0 to 9, and a key
     * outside that set adds nothing.
     */
    private void addOptionMCQ(String ans) {
         /*MCQ Default Ans Options*/
        if (ans.equals("opA"))
            addCheckboxOption("cb0", questionDto.getOtquestion().getOpA(), 0);

        if (ans.equals("opB"))
            addCheckboxOption("cb1", questionDto.getOtquestion().getOpB(), 1);

        if (ans.equals("opC"))
            addCheckboxOption("cb2", questionDto.getOtquestion().getOpC(), 2);

        if (ans.equals("opD"))
            addCheckboxOption("cb3", questionDto.getOtquestion().getOpD(), 3);

        if (ans.equals("opE"))
            addCheckboxOption("cb4", questionDto.getOtquestion().getOpE(), 4);

        if (ans.equals("opF"))
            addCheckboxOption("cb5", questionDto.getOtquestion().getOpF(), 5);

        if (ans.equals("opG"))
            addCheckboxOption("cb6", questionDto.getOtquestion().getOpG(), 6);

        if (ans.equals("opH"))
            addCheckboxOption("cb7", questionDto.getOtquestion().getOpH(), 7);

        if (ans.equals("opI"))
            addCheckboxOption("cb8", questionDto.getOtquestion().getOpI(), 8);

        if (ans.equals("opJ"))
            addCheckboxOption("cb9", questionDto.getOtquestion().getOpJ(), 9);
    }

    private void addOptionSCQ(String ans) {
         /*SCQ Default Ans Options*/
        if (ans.equals("opA"))
            addRadioOption("cb0", questionDto.getOtquestion().getOpA(), 0);

        if (ans.equals("opB"))
            addRadioOption("cb1", questionDto.getOtquestion().getOpB(), 1);

        if (ans.equals("opC"))
            addRadioOption("cb2", questionDto.getOtquestion().getOpC(), 2);

        if (ans.equals("opD"))
            addRadioOption("cb3", questionDto.getOtquestion().getOpD(), 3);

        if (ans.equals("opE"))
            addRadioOption("cb4", questionDto.getOtquestion().getOpE(), 4);

        if (ans.equals("opF"))
            addRadioOption("cb5", questionDto.getOtquestion().getOpF(), 5);

        if (ans.equals("opG"))
            addRadioOption("cb6", questionDto.getOtquestion().getOpG(), 6);

        if (ans.equals("opH"))
            addRadioOption("cb7", questionDto.getOtquestion().getOpH(), 7);

        if (ans.equals("opI"))
            addRadioOption("cb8", questionDto.getOtquestion().getOpI(), 8);

        if (ans.equals("opJ"))
            addRadioOption("cb9", questionDto.getOtquestion().getOpJ(), 9);
    }

    /**
     * The option text is drawn in a WebView next to the checkbox. A finger-up on the WebView
     * toggles the checkbox through the fragment. Returning false leaves the touch to the WebView
     * as well.
     */
    private void addCheckboxOption(String tag, String optionHtml, final int btnId) {
        View optionView          = inflater.inflate(R.layout.layout_ans_option_checkbox, null, false);
        CheckBox checkBoxOption  = (CheckBox) optionView.findViewById(R.id.cbOption);
        WebView wvOption         = (WebView) optionView.findViewById(R.id.wvOption);

        UtilityService.setHtmlToWebView(context, optionHtml, wvOption);
        UtilityService.disableLongClickOnWebView(wvOption);

        wvOption.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sectionWiseQuestionFragment.doClickCheckbox(btnId);
                }
                return false;
            }
        });

        checkBoxOption.setTag(tag);
        checkBoxOption.setId(btnId);

        // Keeps answeredOptions equal to the set of checked boxes, keyed by tag. That set is all
        // getSelectedAnswer reads.
        checkBoxOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

                String tag = compoundButton.getTag().toString();
                if (checked) {
                    answeredOptions.put(tag, compoundButton.getId());
                } else {
                    answeredOptions.remove(tag);
                }
            }
        });

        sectionWiseQuestionFragment.addOption(optionView);
    }

    /**
     * Builds the same option layout as addCheckboxOption, but with a radio button that allows only
     * one choice.
     */
    private void addRadioOption(String tag, String optionHtml, final int btnId) {

        View optionView          = inflater.inflate(R.layout.layout_ans_option_radio, null, false);
        RadioButton radioOption  = (RadioButton) optionView.findViewById(R.id.rbOption);
        WebView wvOption         = (WebView) optionView.findViewById(R.id.wvOption);

        UtilityService.setHtmlToWebView(context, optionHtml, wvOption);
        UtilityService.disableLongClickOnWebView(wvOption);

        wvOption.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sectionWiseQuestionFragment.doClickRadio(btnId);
                }
                return false;
            }
        });

        radioOption.setTag(tag);
        radioOption.setId(btnId);
        radioOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                String tag = compoundButton.getTag().toString();

                // Before a radio is recorded, every earlier pick is unchecked and the map is
                // emptied, so at most one choice remains in answeredOptions.
                if (checked) {
                    uncheckAllRadio();
                    answeredOptions.put(tag, compoundButton.getId());
                } else {
                    answeredOptions.remove(tag);
                }
            }
        });

        sectionWiseQuestionFragment.addOption(optionView);
    }

    private void uncheckAllRadio() {
        for (String tag : answeredOptions.keySet()) {
            sectionWiseQuestionFragment.uncheckRadioButton(answeredOptions.get(tag));
        }
        answeredOptions.clear();
    }

    /**
     * The keys are copied first because unchecking a box fires its listener, which removes that
     * key from answeredOptions. Iterating the map directly would change it mid-loop. The null
     * check covers entries that are already gone.
     */
    private void uncheckAllCheckbox() {
        List<String> keyList = new ArrayList(0);
        for (String key : answeredOptions.keySet()) {
            keyList.add(key);
        }

        for (String key : keyList) {
            if (answeredOptions.get(key) != null) {
                sectionWiseQuestionFragment.uncheckCheckbox(answeredOptions.get(key));
            }
        }

        answeredOptions.clear();
    }

    /**
     * Builds the numeric answer field with its on-screen keypad. Every key gets its own listener
     * bound to the same EditText, and each press copies the field's text into answeredSingleValue.
     */
    private void addOptionNumeric() {
        View optionView = inflater.inflate(R.layout.layout_ans_option_numeric, null, false);
        etEnteredAnswer = (EditText) optionView.findViewById(R.id.etEnteredAnswer);

        UtilityService.disableCopyPasteOnEditText(etEnteredAnswer);
        UtilityService.disableKeyboardOnEditText(context, etEnteredAnswer);

        Button btnBackSpace = (Button) optionView.findViewById(R.id.btnBackSpace);
        btnBackSpace.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn0 = (Button) optionView.findViewById(R.id.btn0);
        btn0.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn1 = (Button) optionView.findViewById(R.id.btn1);
        btn1.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn2 = (Button) optionView.findViewById(R.id.btn2);
        btn2.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn3 = (Button) optionView.findViewById(R.id.btn3);
        btn3.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn4 = (Button) optionView.findViewById(R.id.btn4);
        btn4.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn5 = (Button) optionView.findViewById(R.id.btn5);
        btn5.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn6 = (Button) optionView.findViewById(R.id.btn6);
        btn6.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn7 = (Button) optionView.findViewById(R.id.btn7);
        btn7.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn8 = (Button) optionView.findViewById(R.id.btn8);
        btn8.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btn9 = (Button) optionView.findViewById(R.id.btn9);
        btn9.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btnDot = (Button) optionView.findViewById(R.id.btnDot);
        btnDot.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btnMinus = (Button) optionView.findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btnLeft = (Button) optionView.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btnRight = (Button) optionView.findViewById(R.id.btnRight);
        btnRight.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        Button btnClearAll = (Button) optionView.findViewById(R.id.btnClearAll);
        btnClearAll.setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        sectionWiseQuestionFragment.addOption(optionView);
    }

    /**
     * The two listeners act only when a radio becomes checked. Unchecking never clears
     * answeredSingleValue, which is why clearAnswer resets it explicitly.
     */
    private void addOptionTrueFalse() {
        View optionView = inflater.inflate(R.layout.layout_ans_option_true_false, null, false);

        rbTrue = (RadioButton) optionView.findViewById(R.id.rbTrue);
        rbTrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    answeredSingleValue = "true";
                }
            }
        });

        rbFalse = (RadioButton) optionView.findViewById(R.id.rbFalse);
        rbFalse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    answeredSingleValue = "false";
                }
            }
        });

        sectionWiseQuestionFragment.addOption(optionView);
    }

    /**
     * For the choice types, the question's selection type ("Single" or not) decides whether radios
     * or checkboxes are cleared. Both paths empty answeredOptions. The change is only on screen
     * until the next save.
     */
    public void clearAnswer() {
        if (questionDto.getOtquestion().getQuestionType() == null || questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[0])) {
            if (questionDto.getOtquestion().getSelectionType().equalsIgnoreCase("Single")) {
                uncheckAllRadio();
            } else {
                uncheckAllCheckbox();
            }
        } else if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[1])) { // "Numeric"
            if (etEnteredAnswer != null) {
                etEnteredAnswer.setText("");
                answeredSingleValue = "";
            }
        } else if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[2])) { // "True/False"
            if (rbTrue != null && rbTrue.isChecked()) {
                rbTrue.setChecked(false);
            }
            if (rbFalse != null && rbFalse.isChecked()) {
                rbFalse.setChecked(false);
            }
            answeredSingleValue = "";
        }
    }

    /**
     * Index 0 with "next" makes loadQuestionByLocalDB show question number 1. The current timer
     * text becomes the question's start time.
     */
    private void loadFirstQuestion() {
        String time = tvTimer.getText().toString();
        loadQuestionWithHandler(0, time, "next");
    }

    /**
     * Marks the shown question for review: index 3 with no answer, index 4 with one. It saves the
     * question, then moves to the next question, or to the next sub-section when this was the last
     * one.
     */
    public void setQuestionMarkForReview(View currentBtnView) {
        String ansByUser = getSelectedAnswer();

        if (ansByUser.isEmpty()) {
            questionDto.getOtTestQuestionResultSection().setAnswerStatus(answerStatusArr[3]);
        } else {
            questionDto.getOtTestQuestionResultSection().setAnswerStatus(answerStatusArr[4]);
        }

        submitQuestionWithHandler(ansByUser, "");
        String time = tvTimer.getText().toString();

        if (questionDto.getCurrentQUestion().equals(noofque)) {
            onSelectNextSection(null);
        } else
            loadQuestionWithHandler(current, time, "next");

        Toast.makeText(context, "Marked for Review", Toast.LENGTH_SHORT).show();
    }

    /**
     * With finishNow set, Next only opens the confirmation dialog. Otherwise it saves the answer
     * and then loads by index current: showing question 3 (current 3) loads index 3, which is
     * question 4. On the last question of a sub-section it moves to the next sub-section instead.
     */
    public void loadQuestionByNext(View currentBtnView) {
        if (isNextOrPrevClicked)
            return;

        hideNextPrevMfrBtn();

        if (finishNow) {
            onFinishTest(null);
            return;
        }

        getAnswerAndSubmitQuestion();

        if (questionDto.getCurrentQUestion().equals(noofque)) {
            onSelectNextSection(null);
        } else
            loadQuestionWithHandler(current, tvTimer.getText().toString(), "next");
    }

    /**
     * Passes current - 1 with "prev", and loadQuestionByLocalDB subtracts one more. Showing
     * question 3 therefore passes 2, reads index 1, and labels it question 2. The first question
     * of a sub-section hands over to the previous sub-section instead.
     */
    public void loadQuestionByPrev(View currentBtnView) {
        if (isNextOrPrevClicked)
            return;

        hideNextPrevMfrBtn();

        getAnswerAndSubmitQuestion();

        if (questionDto.getCurrentQUestion() == 1) {
            onSelectPrevSection(null);
            return;
        }

        loadQuestionWithHandler(current - 1, tvTimer.getText().toString(), "prev");
    }

    public void loadQuestionByNum(View currentBtnView) {
        Button btn = (Button) currentBtnView;
        String questionNo = (String) btn.getText();
        // The button text is the question number that onSelectSection wrote, so it parses back to
        // an int from 1 to n.
        int quesNo = new Integer(questionNo);

        loadQuestionByQuesNo(quesNo);
    }

    /**
     * Switches to the question tab first. Asking for the question already shown does nothing, so
     * no extra save is made.
     */
    public void loadQuestionByQuesNo(int questionNo) {
        try {
            viewPager.setCurrentItem(0);

            if (current.equals(questionNo))
                return;

            getAnswerAndSubmitQuestion();
            loadQuestionWithHandler(questionNo - 1, tvTimer.getText().toString(), "num");

        } catch (Exception ex) {
            Log.e(LOG_TAG, "==loadQuestionByQuesNo()==" + ex.getMessage());
        }
    }

    /**
     * onSelectSection posts the load of the first question. The 1000 ms delay places this numbered
     * load after that one, so the requested question ends up on screen.
     */
    public void loadQuestionByAllQuesDialog(Integer subSectionId, final Integer questionNo) {
        onSelectSection(subSectionId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadQuestionByQuesNo(questionNo);
            }
        }, 1000);
    }

    /**
     * Next, Prev and review are hidden, and double taps are blocked for 1000 ms. The buttons come
     * back through showNextMfrBtn once a load or section change finishes.
     */
    private void hideNextPrevMfrBtn() {
        sectionWiseQuestionFragment.setNextBtnVisible(false);
        sectionWiseQuestionFragment.setPrevBtnVisible(false);
        sectionWiseQuestionFragment.setMfrBtnVisible(false);

        isNextOrPrevClicked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNextOrPrevClicked = false;
            }
        }, 1000);
    }

    private void showNextMfrBtn() {
        showProgressQuestion(false, "");
        sectionWiseQuestionFragment.setNextBtnVisible(true);
        sectionWiseQuestionFragment.setMfrBtnVisible(true);
    }

    public void onFinishTest(View currentBtnView) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Confirm")
                .setMessage("Are you sure to finish Test?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        processFinishTest();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
            }
        });
        dialog.show();

        // Next was hidden when this dialog opened, so the buttons are shown again right away,
        // whichever button the user picks.
        showNextMfrBtn();
        sectionWiseQuestionFragment.setPrevBtnVisible(true);
    }

    /**
     * The status is set only from whether an answer is present, so any review mark is replaced.
     * The "finish" command makes the posted save start FinishTestAsyncTask, even when the save
     * throws. For example, with no questionDto the save fails, but the finish request is still
     * sent.
     */
    public void processFinishTest() {
        String ansByUser = getSelectedAnswer();

        if (questionDto != null && StringUtility.isEmpty(ansByUser)) {
            questionDto.getOtTestQuestionResultSection().setAnswerStatus(answerStatusArr[1]);//setAnswerStatus Un-answered
        } else if (questionDto != null) {
            questionDto.getOtTestQuestionResultSection().setAnswerStatus(answerStatusArr[2]);//setAnswerStatus answered
        }

        submitQuestionWithHandler(ansByUser, "finish");
    }

    public void openHintDialog(View currentBtnView) {
        if (questionDto == null || StringUtility.isEmpty(questionDto.getHint()))
            return;

        View ansView = inflater.inflate(R.layout.hint_dialog_layout, null);
        WebView wvHint = ansView.findViewById(R.id.wvHint);

        UtilityService.setHtmlToWebView(context, questionDto.getHint(), wvHint);
        UtilityService.disableLongClickOnWebView(wvHint);

        new AlertDialog.Builder(context)
                .setView(ansView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    public void openLanguagePopup(View currentBtnView) {
        // current is 1-based, so current - 1 is the index of the row on screen.
        Integer resultSectionId = testquestions.get(current - 1);
        OtTestQuestionResultSection resultSection = testStartService.getOttestQuestionResultSection(resultSectionId);
        List<OtLanguage> languages = testStartService.getQuesLanguages(resultSection.getOtquestion().getOtQuestionId());

        if (languages != null && !languages.isEmpty()) {
            sectionWiseQuestionFragment.showLanguagePopup(languages);
        } else {
            Toast.makeText(context, "No other language available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the shown question directly instead of posting it, so selectedLanguage is not reset
     * and the translation stays until the next posted load. "num" with current - 1 keeps the same
     * question number.
     */
    public void changeQuesLanguage(Integer languageId) {
        selectedLanguage = testStartService.getLanguage(languageId);

        if (selectedLanguage != null) {
            loadQuestionByLocalDB(current - 1, tvTimer.getText().toString(), "num");
            sectionWiseQuestionFragment.setSelectedLanguage(selectedLanguage);
        }
    }

    /**
     * Unlike saveCurrentQuesForSectionChange, this always overwrites the status with answered or
     * unanswered, so Next, Prev and number jumps drop a review mark.
     */
    private String getAnswerAndSubmitQuestion() {
        String ansByUser = getSelectedAnswer();

        if (StringUtility.isNotEmpty(ansByUser)) {
            questionDto.getOtTestQuestionResultSection().setAnswerStatus(answerStatusArr[2]);//setAnswerStatus answered
        } else {
            questionDto.getOtTestQuestionResultSection().setAnswerStatus(answerStatusArr[1]);//setAnswerStatus Un-answered
        }

        submitQuestionWithHandler(ansByUser, "");

        return ansByUser;
    }

    /**
     * For choice types, it joins the selected tags as "#" + tag + "#": cb0 and cb2 give
     * "#cb0#cb2#", in HashMap order. With nothing selected only "#" remains, and its length of 1
     * turns it into "". Numeric and true/false return answeredSingleValue. Any other type returns
     * "".
     */
    private String getSelectedAnswer() {
        if (questionDto == null)
            return "";

        String ansByUser = "";

        if (questionDto.getOtquestion().getQuestionType() == null || questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[0]) || questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[4])) { //"MCQ"  "SCQ"
            ansByUser = "#";
            for (String tag : answeredOptions.keySet()) {
                ansByUser += tag + "#";
            }

            if (ansByUser.length() > 1) {
                return ansByUser;
            } else {
                return "";
            }
        } else if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[1])) { // "Numeric"
            ansByUser = answeredSingleValue;
            return ansByUser;
        } else if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[2])) { // "True/False"
            ansByUser = answeredSingleValue;
            return ansByUser;
        }

        return ansByUser;
    }

    private void loadQuestionWithHandler(final Integer questionNo, final String questionStartTime, final String reqType) {
        // Posting queues the load behind any save posted just before it. The save then still sees
        // the old questionDto, and the load replaces it afterwards. Any failure shows the buttons
        // again so the screen does not stay stuck.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    showProgressQuestion(true, "Loading Question...");
                    sectionWiseQuestionFragment.setSelectedLanguage(preferredLanguage);
                    selectedLanguage = null;
                    loadQuestionByLocalDB(questionNo, questionStartTime, reqType);

                } catch (Throwable ex) {
                    ex.printStackTrace();
                    showNextMfrBtn();
                    Log.e(LOG_TAG, "==loadQuestionWithHandler(3)==" + ex.getMessage());
                }
            }
        });
    }

    /**
     * Runs later on the handler thread, so it reads questionDto, the timer text and
     * selectedSubSectionId as they are when it runs, not when it was posted. It stamps the
     * result's end time, scores the answer and writes the answer, status, correctness and end time
     * back to storage.
     */
    private void submitQuestionWithHandler(final String ansByUser, final String command) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Ottestresult newOtResult = new Ottestresult(ottestResultId);
                    newOtResult.setEndTest(new Date());
                    testStartService.updateOttestResultEndTime(newOtResult);

                    Integer resultSectionId = questionDto.getOtTestQuestionResultSection().getOttestQuestionResultSectionId();
                    OtTestQuestionResultSection resultSection = testStartService.getOttestQuestionResultSection(resultSectionId);

                    int answerResult = testStartService.testMyAns(ansByUser, questionDto.getOtquestion().getOtQuestionId(), resultSection);

                    // A testMyAns result of 1 sets the per-question marks. A result of 2 sets
                    // minus the negative marks, when those are set. Any other result leaves the
                    // stored marks unchanged.
                    if (answerResult == 2 && resultSection.getNegativeMarks() != null) {
                        resultSection.setMarks(-resultSection.getNegativeMarks());
                    } else if (answerResult == 1) {
                        resultSection.setMarks(resultSection.getPerQuestMarks());
                    }

                    resultSection.setOttestQuestionResultSectionId(resultSectionId);
                    resultSection.setOtAnsByUser(ansByUser);
                    resultSection.setAnswerStatus(questionDto.getOtTestQuestionResultSection().getAnswerStatus());
                    resultSection.setOtCorrect(new Byte("" + answerResult));
                    resultSection.setQueEndTime(tvTimer.getText().toString());

                    testStartService.updateTQResultSection(resultSection);

                    // With section timing, the time left in the active sub-section is saved along
                    // with the answer, so a later switch or resume starts from it.
                    if (otconfig.getSectionWiseTiming()) {
                        testStartService.updateSectionRemainTime(selectedSubSectionId, tvTimer.getText().toString());
                    }

                    if (command.equals("finish")) {
                        new FinishTestAsyncTask(false).execute();
                    }

                } catch (Throwable ex) {
                    Log.e(LOG_TAG, "==submitQuestionWithHandler(2)==" + ex.getMessage());

                    // The finish request is still sent when saving fails, so the test is submitted
                    // with whatever was already stored.
                    if (command.equals("finish")) {
                        new FinishTestAsyncTask(false).execute();
                    }
                }
            }
        });
    }

    /**
     * Turns an index and a request type into a question DTO from storage. For "prev" the index is
     * reduced once more, and going below zero moves to the previous sub-section. For every other
     * type, an index past the end moves to the next sub-section. It updates selectedSubSectionId
     * when the row belongs to another sub-section, applies any translation, records the start time
     * and passes the DTO to successHandlerLoadQuestion.
     */
    public void loadQuestionByLocalDB(Integer currentQue, String questionStartTime, String reqType) {
        Integer resultSectionId;
        OtTestQuestionResultSection resultSection = null;
        OTTestQuestionNResultDTO dto = new OTTestQuestionNResultDTO();

        if (reqType.trim().equals("prev")) {
            int qno = currentQue - 1;
            if (qno < 0) {
                onSelectPrevSection(null);
                return;
            }

            resultSectionId = testquestions.get(qno);
        } else {
            if (currentQue >= testquestions.size()) {
                onSelectNextSection(null);
                return;
            }

            resultSectionId = testquestions.get(currentQue);
        }

        String[] optSequesnce = {};
        Otquestion question = null;
        if (resultSectionId != null && resultSectionId > 0) {
            resultSection = testStartService.getOttestQuestionResultSection(resultSectionId);

            boolean isNextSection = false;
            if (resultSection.getOtTestSectionSeqId() != selectedSubSectionId) {
                isNextSection = true;
                selectedSubSectionId = resultSection.getOtTestSectionSeqId(); // update subsection id for new question as per section change
            }

            // Section time is checked only when the loaded row belongs to a different sub-section.
            // Moving into a spent sub-section hands over to onSectionTimeUp instead of showing the
            // row.
            if (otconfig.getSectionWiseTiming() && isNextSection) { // On go to different section by NEXT/PREV clicked

                Long sectionRemTime = TimeUtility.hhmmssToLong(testStartService.getSubSectionRemainTime(selectedSubSectionId));
                if (sectionRemTime <= 1000L) {
                    onSectionTimeUp();
                    return;
                }
            }

            // The stored sequence looks like "#opC#opA#". Splitting and the blank filter below
            // turn it into [opC, opA], which then sets the order of the option views.
            if (resultSection.getOptSequesnce() != null) {
                optSequesnce = resultSection.getOptSequesnce().split("#");
            }

            question = testStartService.getOtQuestion(resultSection.getOtquestion().getOtQuestionId());

            // A translation replaces only the question, explanation, hint and option texts. The
            // type, selection type and correct answer stay those of the base question.
            if (preferredLanguage != null) {
                Integer languageId = (selectedLanguage != null) ?
                        selectedLanguage.getOtLanguageId() : preferredLanguage.getOtLanguageId();

                Otquestion newQuestion = testStartService.getOtQuestionByLanguage(resultSection.getOtquestion().getOtQuestionId(), languageId);

                if (newQuestion != null) {
                    question.setQuestion(newQuestion.getQuestion());
                    question.setExplainationText(newQuestion.getExplainationText());
                    question.setHinttext(newQuestion.getHinttext());
                    question.setOpA(newQuestion.getOpA());
                    question.setOpB(newQuestion.getOpB());
                    question.setOpC(newQuestion.getOpC());
                    question.setOpD(newQuestion.getOpD());
                    question.setOpE(newQuestion.getOpE());
                    question.setOpF(newQuestion.getOpF());
                    question.setOpG(newQuestion.getOpG());
                    question.setOpH(newQuestion.getOpH());
                    question.setOpI(newQuestion.getOpI());
                    question.setOpJ(newQuestion.getOpJ());
                }
            }

            resultSection.setQueStartTime(questionStartTime);
            testStartService.updateOtQuestiontestResultSectionStartTm(resultSection);
        }

        List<String> ansList = new ArrayList<>();
        for (String opt : optSequesnce) {
            if (opt.trim().length() > 0) {
                ansList.add(opt);
            }
        }

        // "prev" already reduced the index, so its number is currentQue. Every other type adds one
        // to the 0-based index: "next" with 3 gives question 4.
        if (reqType.trim().equals("next")) {
            dto.setCurrentQUestion(currentQue + 1);
        } else if (reqType.trim().equals("num")) {
            dto.setCurrentQUestion(currentQue + 1);
        } else if (reqType.trim().equals("prev")) {
            dto.setCurrentQUestion(currentQue);
        } else {
            dto.setCurrentQUestion(currentQue + 1);
        }

        dto.setAnswerType(question.getSelectionType());
        dto.setFinalAns(question.getOtAns());
        dto.setOtTestQuestionResultSection(resultSection);
        dto.setOttqresultId(resultSection.getOttestQuestionResultSectionId());
        dto.setAnswerList(ansList);
        dto.setOtquestion(question);
        dto.setHint(question.getHinttext());

        // Section, sub-section and instruction text are set only for a positive section id.
        // Otherwise they stay null and the heading shows them as such.
        Integer sectionSeqId = resultSection.getOtTestSectionSeqId();
        if (sectionSeqId != null && sectionSeqId > 0) {
            OtTestSubSectionInstruction subSectionInstruction = testStartService.getSubSectionInstruction(sectionSeqId);
            OtTestSectionSeq subSection = testStartService.getOtTestSectionSeq(sectionSeqId);

            dto.setSectionName(
                    testStartService.getOtTestSection(subSection.getOtTestSectionId()).getName()
            );

            dto.setSubSectionName(subSection.getName());
            if (subSectionInstruction != null) {
                dto.setSectionInstruction(subSectionInstruction.getInstruction());
            }
        }

        successHandlerLoadQuestion(dto);
    }

    /**
     * Recolours the numbered buttons of the selected sub-section from stored statuses, outlines
     * the shown question and counts the questions per status for the summary. It also enables the
     * next and previous section buttons depending on whether those neighbours exist. Any error is
     * only logged.
     */
    private void changeQuesBtnColorByLocalDB() {
        try {
            sectionWiseQuestionsDetailFragment.removeAllBtnSelectedBorder();

            Integer currentSectionId = sectionWiseQuestionFragment.getSelectedSubSectionId();
            if (currentSectionId == null)
                return;

            Integer nextSectionId = sectionWiseQuestionFragment.getNextSubSectionId();
            sectionWiseQuestionsDetailFragment.enableNextSectionBtn(nextSectionId != null);

            Integer prevSectionId = sectionWiseQuestionFragment.getPrevSubSectionId();
            sectionWiseQuestionsDetailFragment.enablePrevSectionBtn(prevSectionId != null);

            int notVisitedCount = 0;
            int unanswercount = 0;
            int answercount = 0;
            int markedForReviewCount = 0;
            int answedMarkedForReview = 0;
            // Numbers run from 1 in list order, matching the button ids and texts, provided the
            // service returns rows in the same order used to build testquestions.
            int queno = 1;
            List<OtTestQuestionResultSection> testResultList = testStartService.getAnswerStatusListOfSubSection(ottestResultId, currentSectionId);

            if (testResultList != null && testResultList.size() > 0) {
                for (OtTestQuestionResultSection testResult : testResultList) {

                    sectionWiseQuestionsDetailFragment.setBtnColorByStatus(queno, testResult.getAnswerStatus());

                    if (questionDto != null && testResult.getOttestQuestionResultSectionId().equals(questionDto.getOtTestQuestionResultSection().getOttestQuestionResultSectionId())) {

                        // The shown question is forced to unanswered, on screen and in storage,
                        // whenever its stored answer is empty, whatever status it had before.
                        if (StringUtility.isEmpty(testResult.getOtAnsByUser())) {

                            sectionWiseQuestionsDetailFragment.setBtnColorByStatus(queno, answerStatusArr[1]);
                            testResult.setAnswerStatus(answerStatusArr[1]);//setAnswerStatus Un-answered

                            testStartService.updateOTResultAnsStatus(testResult.getOttestQuestionResultSectionId(), answerStatusArr[1]);
                        }
                        sectionWiseQuestionsDetailFragment.setBtnSelectedBorder(queno);
                    }
                    queno++;

                    String answerStatus = testResult.getAnswerStatus();
                    // A null status and index 0 both count as not visited. A non-null status
                    // matching none of the indexes 1 to 4 is counted nowhere.
                    if (answerStatus != null && !answerStatus.equals(answerStatusArr[0])) {
                        if (answerStatus.equals(answerStatusArr[1])) { // StatusType - 'Unanswered'

                            unanswercount += 1;

                        } else if (answerStatus.equals(answerStatusArr[2])) { // StatusType - 'Answered'

                            answercount += 1;

                        } else if (answerStatus.equals(answerStatusArr[3])) { // StatusType - 'MarkedForReview'

                            markedForReviewCount += 1;

                        } else if (answerStatus.equals(answerStatusArr[4])) { // StatusType - 'Answered & MarkedForReview'

                            answedMarkedForReview += 1;
                        }
                    } else { // Default for 'NotVisited' (answerStatusArr[0])
                        notVisitedCount += 1;
                    }
                }
            }

            sectionWiseQuestionsDetailFragment.setAnswerStatusToView(answercount, unanswercount, notVisitedCount, markedForReviewCount, answedMarkedForReview);

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(LOG_TAG, "Error due to change color of buttons: " + ex);
        }
    }

    /**
     * One instance per keypad key. The click is dispatched on the key's view id. After any key,
     * answeredSingleValue is set to the field text, so the saved numeric answer always mirrors the
     * field.
     */
    class NumericAnsBtnClickListener implements View.OnClickListener {
        EditText etEnteredAnswer;

        public NumericAnsBtnClickListener(EditText etEnteredAnswer) {
            this.etEnteredAnswer = etEnteredAnswer;
        }

        @Override
        public void onClick(View currentView) {
            try {
                if (etEnteredAnswer == null)
                    return;

                switch (currentView.getId()) {
                    case R.id.btnBackSpace: {
                        UtilityService.removeCharAsBackspace(etEnteredAnswer);
                    }
                    break;
                    case R.id.btn0: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '0');
                    }
                    break;
                    case R.id.btn1: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '1');
                    }
                    break;
                    case R.id.btn2: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '2');
                    }
                    break;
                    case R.id.btn3: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '3');
                    }
                    break;
                    case R.id.btn4: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '4');
                    }
                    break;
                    case R.id.btn5: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '5');
                    }
                    break;
                    case R.id.btn6: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '6');
                    }
                    break;
                    case R.id.btn7: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '7');
                    }
                    break;
                    case R.id.btn8: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '8');
                    }
                    break;
                    case R.id.btn9: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '9');
                    }
                    break;
                    case R.id.btnLeft: {
                        UtilityService.setCursorLeft(etEnteredAnswer);
                    }
                    break;
                    case R.id.btnRight: {
                        UtilityService.setCursorRight(etEnteredAnswer);
                    }
                    break;
                    case R.id.btnDot: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '.');
                    }
                    break;
                    case R.id.btnMinus: {
                        UtilityService.addTextAtCursor(etEnteredAnswer, '-');
                    }
                    break;
                    case R.id.btnClearAll: {
                        etEnteredAnswer.setText("");
                    }
                    break;
                }

                answeredSingleValue = etEnteredAnswer.getText().toString();

            } catch (Exception ex) {
                Log.e(LOG_TAG, "=NumericAnsBtnClickListener.onClick()=" + ex.getMessage());
            }
        }
    }

    /**
     * Returns the two fragment instances the activity already holds, instead of creating new ones,
     * so the activity can call them directly. Positions above 1 never occur, because getCount is
     * the tab count of two.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        int numOfTabs;

        public SectionsPagerAdapter(FragmentManager fm, int numOfTabs) {
            super(fm);
            this.numOfTabs = numOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return sectionWiseQuestionFragment;
                case 1:
                    return sectionWiseQuestionsDetailFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return numOfTabs;
        }
    }

    private void stopTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * The old timer is cancelled before a new one starts, so only one clock ticks at a time. The
     * tick interval is one second.
     */
    private void startTimerForMilliSec(Long milliSeconds) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = new MyCountDownTimer(milliSeconds, 1000);
        countDownTimer.start();
    }

    // the fractional part holds seconds (mm.ss), not a fraction of a minute
    private void startTimerForMinute(Double minute) {
        // For example, 12.05 gives min 12, and the digits after the point start with "05", which
        // gives 5 s. The result is 12 × 60000 + 5 × 1000 = 725000 ms. Only the first two digits
        // after the point are used as seconds.
        int min = minute.intValue();
        double secDou = minute - min;
        int sec = 0;

        if (secDou > 0) {
            String secStr = ("" + secDou).split("\\.")[1];
            if (secStr.length() > 2) {
                secStr = secStr.substring(0, 2);
            }
            sec = new Integer(secStr);
        }

        startTimerForMilliSec(
                (min * 60L * 1000L) + (sec * 1000L)
        );
    }

    /**
     * Drives both timing modes. When section timing is on, each tick writes the remaining time to
     * storage for the active sub-section. When the time runs out it either moves to another
     * sub-section or finishes the whole test.
     */
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // With section timing, expiry hands over to onSectionTimeUp, which opens another
            // sub-section with time left or finishes the test. Without section timing, the test is
            // finished straight away.
            if (otconfig.getSectionWiseTiming()) {
                onSectionTimeUp();
                testStartService.updateSectionRemainTime(selectedSubSectionId, "00:00:00");
            } else {
                Toast.makeText(getApplicationContext(), "Time Up !\nTest Finished", Toast.LENGTH_LONG).show();
                processFinishTest();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // For example, 3723000 ms becomes 3723 s, which is 62 min 3 s and then 1 h 2 min 3 s,
            // shown as "01:02:03". Values below ten get a leading zero. The same text is stored as
            // a section's remaining time and read back by the hh:mm:ss parser.
            timerRemainingTime = millisUntilFinished;

            Long serconds = millisUntilFinished / 1000L;
            Long minitues = serconds / 60L;
            serconds = serconds % 60L;

            Long hours = minitues / 60L;
            minitues = minitues % 60L;

            String h = (hours > 9) ? hours + "" : ("0" + hours);
            String m = (minitues > 9) ? minitues + "" : ("0" + minitues);
            String s = (serconds > 9) ? serconds + "" : ("0" + serconds);
            String timeStr = h + ":" + m + ":" + s;

            tvTimer.setText(timeStr);

            if (otconfig.getSectionWiseTiming()) {
                testStartService.updateSectionRemainTime(selectedSubSectionId, timeStr);
            }
        }
    }

    /**
     * Prepares the test data on a background thread. When continuing a stored test, it only tells
     * the server the result is running again and returns "", and the success handler then reads
     * everything from storage. Otherwise it posts the begin request and returns the response.
     * Public users are sent to a different base URL. Any exception gives null, which goes to the
     * error check in onPostExecute.
     */
    public class LoadTestDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressQuestion(true, "Please wait while configuring the test.\nThis may take few seconds.");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String response = null;

            try {
                Map<String, Object> map = new HashMap<>();

                if (isContinueLocalTest) {
                    Ottestresult resultData = testStartService.getOttestResult();

                    map.put("otResultId", resultData.getOttestResultId());

                    String url = UrlHelper.getEisUrl(context) + "/rest/student/changeResultStatusToRunning";

                    if (PrefHelper.get(context).getPublicUser()) {
                        url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/changeResultStatusToRunning";
                    }

                    HttpUtil.send(context, url, "post", map, PrefHelper.get(context).getAccessToken());
                    return "";
                } else {
                    // The assignment and config ids are sent only when all three values are
                    // present. Otherwise only the result id is sent, which is null for a launch
                    // without one.
                    if (dto != null && dto.getOttestassign() != null && dto.getConfigId() != null) {
                        map.put("otTAssignId", dto.getOttestassign().getOtTestAssignId());
                        map.put("otTConfigId", dto.getConfigId());
                    } else {
                        map.put("ottestResultId", ottestResultId);
                    }

                    String url = UrlHelper.getEisUrl(context) + "/rest/student/beginTestSection";

                    if (PrefHelper.get(context).getPublicUser()) {
                        url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/beginTestSection";
                    }

                    response = HttpUtil.send(context, url, "post", map, PrefHelper.get(context).getAccessToken());

                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "===LoadTestDataAsyncTask{}.execute()-> doInBackground()==" + ex.getMessage());
                return null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // On error, a dialog that cannot be dismissed offers only "Ok", which closes the
            // activity. If building the dialog fails, the activity closes straight away.
            if (HttpUtil.hasError(response)) {
                Toast.makeText(context, "Unable to load test data, please try again.", Toast.LENGTH_LONG).show();
                try {
                    final AlertDialog alert = new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage("Unable to load test. Please try again.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).create();

                    alert.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialogInterface) {
                            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
                        }
                    });
                    alert.show();

                } catch (Exception ex) {
                    Log.e(LOG_TAG, "===LoadTestDataAsyncTask{}.execute()-> onPostExecute()==" + ex.getMessage());
                    finish();
                }
            } else {
                try {
                    successHandlerLoadTestData(response);
                    showProgressQuestion(false, "");
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "==successHandlerLoadTestData()==" + ex.getMessage());
                    Toast.makeText(context, "Failed to load data, try again", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Submits the stored test. isStartNewTest separates the startup case (clear storage and load
     * the next test) from a normal finish (open the result screen). The timer is stopped before
     * the request.
     */
    public class FinishTestAsyncTask extends AsyncTask<Void, Void, String> {
        boolean isStartNewTest;

        public FinishTestAsyncTask(boolean isStartNewTest) {
            this.isStartNewTest = isStartNewTest;
        }

        @Override
        protected void onPreExecute() {
            showProgressQuestion(true, "Please wait while generating your result.\nThis may take few seconds.");
            stopTimer();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> map = new HashMap<>();

            FinishTestDto finishTestDto = testSyncService.getFinishTestDto();

            // Without a stored finish object, the request is sent with an empty map.
            if (finishTestDto != null) {
                String json = JsonUtil.objectToJson(finishTestDto);
                map.put("finishTestDtoJSON", json);
            }

            String url = UrlHelper.getEisUrl(context) + "/rest/student/finishTestSection";

            if (PrefHelper.get(context).getPublicUser()) {
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/finishTestSection";
            }

            return HttpUtil.send(context, url, "post", map, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            showProgressQuestion(false, "");

            if (HttpUtil.hasError(response)) {
                // On failure, the clock restarts from the last tick when more than 2000 ms were
                // left, so the test goes on. Otherwise the activity closes. For example, 90000 ms
                // left restarts a 90-second clock.
                if (timerRemainingTime > (2L * 1000L)) {
                    startTimerForMilliSec(timerRemainingTime);
                } else { // too little time left to resume the test
                    finish();
                }
                Toast.makeText(context, "Unable to finish test, please try again.", Toast.LENGTH_LONG).show();
            } else {
                // Stored test data is cleared only after a successful submit, so a failed submit
                // keeps it. onCreate then finds it and submits it again on a later launch.
                testSyncService.deleteTestData();

                if (this.isStartNewTest) {
                    new LoadTestDataAsyncTask().execute();
                } else {
                    // The response is parsed as the result, and its id opens the result screen
                    // before this activity closes.
                    TestResultDtoRest testResultDtoRest = (TestResultDtoRest) JsonUtil.jsonToObject(response, TestResultDtoRest.class);
                    AppNavigator.stud.openTestResult(context, testResultDtoRest.getOtTestResultId());
                    finish();
                }
            }
        }
    }
}
