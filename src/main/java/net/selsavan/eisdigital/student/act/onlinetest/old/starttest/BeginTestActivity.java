/*
 * Runs a timed online test on the device. A background request starts or resumes the test on the
 * server, the returned questions are saved in a local store, and each question is then read from
 * and answered into that store through TestStartService. The first pager page shows a question and
 * takes its answer, while the second shows numbered buttons with status colors and counts. A
 * CountDownTimer in the first tab sets either a whole-test deadline or per-question limits.
 * Navigation posts a save of the current answer before it posts the next load, so both run in that
 * order on the main thread handler, and finishing uploads the collected results, deletes the local
 * data and opens the result screen.
 */
package net.selsavan.eisdigital.student.act.onlinetest.old.starttest;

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
import com.selsavan.mobile.domain.TestQuestionDataRest;
import com.selsavan.mobile.domain.TestResultDtoRest;
import com.selsavan.onlinetest.dto.OTTestQuestionNResultDTO;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottest;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.onlinetest.hib.Ottestquestionresult;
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
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

    /**
     * Shared state: current is the 1-based number of the shown question (0 before the first load),
     * testquestions maps index number-1 to a question-result id, and answeredOptions plus
     * answeredSingleValue hold the answer being edited until the next save. The answer-mandatory
     * setting picks one of three modes below: 0 needs some answer before moving on, 2 lets the
     * user skip, and 1 needs a correct answer and removes jumping by number.
     */
    public class BeginTestActivity extends AppCompatActivity {
    String LOG_TAG = "EISDig_BeginTest";
    /**
     * Static, so the value is shared by every instance of this screen; each timer tick stores the
     * milliseconds left, initComponent resets it to 0, and a failed finish request restarts the
     * timer from it.
     */
    static  long timerRemainingTime;
    ViewPager viewPager;
    TabLayout tabLayout;
    SectionsPagerAdapter sectionsPagerAdapter;
    FragmentQuestion fragmentQuestion;
    FragmentQuestionsDetail fragmentQuestionsDetail;

    EditText etEnteredAnswer;
    RadioButton rbTrue, rbFalse;

    Handler handler;         // Handler to load question
    LayoutInflater inflater; // Inflater to load layout of question ans options

    TextView tvTimer;
    CountDownTimer countDownTimer;

    /**
     * Debounce flag for Next and Prev; set on a click and cleared 1000 ms later, or 500 ms after a
     * question finishes loading, whichever comes first.
     */
    boolean isNextOrPrevClicked = false;
    /**
     * True while the shown question is the last one; Next then opens the finish confirmation
     * instead of loading, and an expired per-question timer finishes the test.
     */
    boolean finishNow = false;
    /**
     * Set once the number buttons have lost their click listeners, so the removal loop in
     * successHandlerLoadQuestion runs only one time.
     */
    boolean isButtonsDisabled = false;
    String answeredSingleValue = ""; // used for numerical ans and true false q type



    /**
     * noofque is the question count shown to the user: the configured question limit when
     * non-zero, else the number of stored question results.
     */
    Integer noofque, current, ottestResultId;
    List<Integer> testquestions;
    /**
     * Keys are the option tags "cb0" to "cb9", values the matching view ids 0 to 9;
     * getSelectedAnswer builds the MCQ answer from this map.
     */
    Map<String, Integer> answeredOptions;
    OTTestAssignDTO dto;
    OTTestQuestionNResultDTO questionDto;
    public Ottestconfig otconfig;
    String testName;
    /**
     * Indices used below, as named in the code's own comments: answer status 0 not visited, 1 not
     * answered, 2 answered, 3 marked for review, 4 answered and marked; question type 0 MCQ, 1
     * numeric, 2 true or false.
     */
    String[] answerStatusArr, questionTypeArr;

    Context context;
    TestSyncService testSyncService;
    TestStartService testStartService;

    /**
     * isTestResuming is true when the intent carries a non-zero result id; isContinueLocalTest
     * comes straight from the intent and means the question data is already in the local store.
     */
    boolean isTestResuming = false, isContinueLocalTest = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_begin_test);
        context=this;

        // initComponent must run before initListener, which attaches to the pager and tabs it
        // creates, and initServices must run before the active-test check below.
        initComponent();
        initServices();
        initListener();

        // A stored active test is sent to the server as finished first unless it is the one being
        // continued; FinishTestAsyncTask(true) then clears local data and starts the requested
        // test through LoadTestDataAsyncTask.
        Ottest activeTest=testStartService.getOttest();
        if(isContinueLocalTest==false && activeTest!=null) {
            // Some other active test already running
            new FinishTestAsyncTask(true).execute();
        } else {
            new LoadTestDataAsyncTask().execute();
        }
    }


    @Override
    public void onResume(){
        // Both services are opened on every resume.
        testSyncService.open();
        testStartService.open();
        UtilityService.secureToRecordAndScreenshot(context, getWindow());
        super.onResume();
    }


    /* Start - Bottom Navigation Tab Work  */
    private void showProgressQuestion(boolean show, String msg) {
        // The detail page always shows its finishing message while loading, whatever text the
        // question page gets.
        fragmentQuestion.showLoading(show, msg);
        fragmentQuestionsDetail.showLoading(show,"Please wait while finishing your test.");
    }


    @Override
    public void onBackPressed() {
        // Back on the question page asks before leaving; from the detail page it only returns to
        // the question page.
        if(viewPager.getCurrentItem() == 0) {
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setMessage("Are you sure to left "+testName+" test?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaving stops the timer and closes the screen without the finish
                            // request and without deleting the stored test data, so a later launch
                            // that does not continue the local test finds it through getOttest and
                            // finishes it first.
                            stopTimer();
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
                }
            });
            dialog.show();
        } else {
            viewPager.setCurrentItem(0);
        }
    }
    /* End  - Bottom Navigation Tab Work  */



    /* ========================== Start - Server Connectivity ============================= */
    public class LoadTestDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            BeginTestActivity.this.showProgressQuestion(true, "Please wait while configuring the test.\nThis may take few seconds.");
            super.onPreExecute();
        }

        /**
         * Returns the server JSON for a new or resumed test, an empty string when continuing the
         * local copy, or null when the request throws; onPostExecute passes the result to
         * HttpUtil.hasError to choose between the error dialog and successHandlerLoadTestData.
         */
        @Override
        protected String doInBackground(Void... params) {
            String resultJson;
            try {
                Map<String, Object> data = new HashMap<>();

                // Continuing locally only tells the server that the stored result is running
                // again; the question data comes from the local store later, so the response is
                // not kept.
                if(isContinueLocalTest) {
                    // Continue the locally stored test
                    data.put("otResultId", testStartService.getOttestResult().getOttestResultId());

                    String url = UrlHelper.getEisUrl(context) + "/rest/student/changeResultStatusToRunning";
                    // Public users are sent to the open endpoint instead of the student one;
                    // beginTest and finishTest make the same choice.
                    String actualUrl = PrefHelper.get(context).getPublicUser() ? UrlHelper.getEisUrl(context)+"/open_lms/changeResultStatusToRunning" : url;
                    HttpUtil.send(context, actualUrl, "post", data, PrefHelper.get(context).getAccessToken());
                    resultJson = "";
                } else {
                    // An assignment with a config starts a fresh attempt; otherwise the intent's
                    // result id asks the server to resume that attempt, and it is null when the
                    // intent carried 0.
                    if(dto!=null && dto.getOttestassign()!=null && dto.getConfigId()!=null) {
                        data.put("otTAssignId", dto.getOttestassign().getOtTestAssignId());
                        data.put("otTConfigId", dto.getConfigId());
                    } else {
                        data.put("ottestResultId", ottestResultId);
                    }
                    String url = UrlHelper.getEisUrl(context)+"/rest/student/beginTest";
                    String actualUrl = PrefHelper.get(context).getPublicUser() ? UrlHelper.getEisUrl(context)+"/open_lms/beginTest"
                        : url;
                    resultJson = HttpUtil.send(context, actualUrl, "post", data, PrefHelper.get(context).getAccessToken());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "===LoadTestDataAsyncTask{}.execute()-> doInBackground()==" + e.getMessage());
                resultJson = null;
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String resultJson) {
            if(HttpUtil.hasError(resultJson)) {
                BeginTestActivity.this.showProgressQuestion(false, "");
                Toast.makeText(context, "Unable to load test data, please try again.", Toast.LENGTH_LONG).show();

                // The dialog cannot be cancelled, so the only way out is Ok, which closes the
                // screen.
                try { // Show error dialog, closing the screen on Ok
                    final AlertDialog dialog = new AlertDialog.Builder(context)
                            .setTitle("Error")
                            .setMessage("Unable to load test. Please try again.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(BeginTestActivity.this.getResources().getColor(R.color.colorPrimary));
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(BeginTestActivity.this.getResources().getColor(R.color.btnCancelText));
                        }
                    });
                    dialog.show();
                } catch(Exception ex) {
                    Log.e(LOG_TAG, "===LoadTestDataAsyncTask{}.execute()-> onPostExecute()==" + ex.getMessage());
                }
            } else {
                try {
                    BeginTestActivity.this.successHandlerLoadTestData(resultJson);
                } catch(Exception ex) {
                    Log.e(LOG_TAG, "==successHandlerLoadTestData()==" + ex.getMessage());
                    Toast.makeText(context,"Failed to load data, try again",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public class FinishTestAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * When true, a successful finish is followed by loading the requested test instead of
         * showing a result; onCreate uses this to clear a leftover active test.
         */
        boolean isStartNewTest;

        public FinishTestAsyncTask(boolean isStartNewTest) {
            this.isStartNewTest = isStartNewTest;
        }

        @Override
        protected void onPreExecute() {
            BeginTestActivity.this.showProgressQuestion(true, "Please wait while generating your result.\nThis may take few seconds.");
            // The timer is stopped before the request so its onFinish cannot call
            // processFinishTest again while the finish is in progress.
            stopTimer();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> data = new HashMap<>();

            // The finish payload is built from the local store; without one the request still goes
            // out with no parameters.
            FinishTestDto dto = testSyncService.getFinishTestDto();
            if(dto!=null) {
                data.put("finishTestDtoJSON", JsonUtil.objectToJson(dto));
            }

            String url = UrlHelper.getEisUrl(context)+"/rest/student/finishTest";
            String actualUrl = PrefHelper.get(context).getPublicUser() ? UrlHelper.getEisUrl(context)+"/open_lms/finishTest" : url;
            return HttpUtil.send(context, actualUrl, "post", data, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String resultJson) {
            BeginTestActivity.this.showProgressQuestion(false, "");
            if(HttpUtil.hasError(resultJson)) {
                // On failure the timer restarts from the last tick value when more than two
                // seconds remain, letting the user keep working and retry; with 2000 ms or less
                // the screen closes. Because initComponent resets the static value to 0, a failure
                // before any tick, as for the leftover test finished from onCreate, closes the
                // screen.
                if(timerRemainingTime>2000) {
                    startTimerForMilliSec(timerRemainingTime);
                } else {
                    finish();
                }
                Toast.makeText(context, "Unable to finish test, please try again.", Toast.LENGTH_LONG).show();
            } else {
                // Local data is deleted only after the server accepted the results, so a failed
                // request leaves it available for the next attempt.
                testSyncService.deleteTestData();
                if(isStartNewTest) {
                    new LoadTestDataAsyncTask().execute();
                } else {
                    TestResultDtoRest testResultDtoRest =
                        (TestResultDtoRest) JsonUtil.jsonToObject(resultJson, TestResultDtoRest.class);
                    // The result id is read from the server response, and the test screen closes
                    // after opening the result screen.
                    AppNavigator.stud.openTestResult(context, testResultDtoRest.getOtTestResultId());
                    finish();
                }
            }
        }
    }
    /* ========================== End - Server Connectivity ============================= */




    private void initComponent() {

        // The assignment DTO is optional; without it the test is identified by the result id.
        if(this.getIntent().getSerializableExtra("dto")!=null) {
            dto = (OTTestAssignDTO) this.getIntent().getSerializableExtra("dto");
        }
        isContinueLocalTest = this.getIntent().getBooleanExtra("isContinueLocalTest", false);
        // 0 means no attempt to resume: the id becomes null and isTestResuming false, which later
        // selects the configured time instead of the stored remaining time.
        ottestResultId = this.getIntent().getIntExtra("ottestResultId", 0);
        if(ottestResultId==null || ottestResultId==0) {
            isTestResuming = false;
            ottestResultId = null;
        } else {
            isTestResuming = true;
        }

        handler = new Handler();
        inflater = LayoutInflater.from(context);

        // The first tab uses a custom view holding the countdown text, so tvTimer shows in the tab
        // bar on both pages.
        LinearLayout tabTimerLayout=(LinearLayout) inflater.inflate(R.layout.layout_tab_timer,null,false);
        tvTimer=(TextView) tabTimerLayout.findViewById(R.id.tvTimer);
        fragmentQuestion = new FragmentQuestion();
        fragmentQuestionsDetail = new FragmentQuestionsDetail();

        answeredOptions = new HashMap<>();
        tabLayout =(TabLayout)findViewById( R.id.tab_layout);

        // The selection listener compares against these tag strings; if a tag and the listener's
        // string differ, the timer color no longer changes.
        final TabLayout.Tab timerTab = tabLayout.newTab();
        timerTab.setTag("tabQuestion");
        timerTab.setCustomView(tabTimerLayout);
        final TabLayout.Tab questionsDetailsTab = tabLayout.newTab();
        questionsDetailsTab.setTag("tabQuestionDetails");
        questionsDetailsTab.setText("All Questions");
        tabLayout.addTab(timerTab);
        tabLayout.addTab(questionsDetailsTab);

        //Creating our pager adapter
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),tabLayout.getTabCount());
        //Adding adapter to pager
        viewPager = (ViewPager) findViewById(R.id.container);
        // The adapter returns the two fragments created above, in the same order as the tabs.
        viewPager.setAdapter(sectionsPagerAdapter);

        // Reset here because the field is static and may still hold the count left from an earlier
        // run of this screen.
        timerRemainingTime = 0;
        // These arrays give the string values compared against stored question types and answer
        // statuses; their order defines the indices listed on the fields.
        questionTypeArr = getResources().getStringArray(R.array.questionType);
        answerStatusArr = getResources().getStringArray(R.array.answerStatus);
    }

    private void initServices() {
        testSyncService = new TestSyncService(context);
        testStartService = new TestStartService(context);
    }

    private void initListener() {
        //Adding onTabSelectedListener to swipe views
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The page listener moves the tab when swiping, and this listener moves the page when
        // tapping; the timer text turns grey whenever the question tab is not selected.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if(tab.getTag().toString().equals("tabQuestion")) {
                    tvTimer.setTextColor(Color.BLACK);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getTag().toString().equals("tabQuestion")) {
                    tvTimer.setTextColor(Color.GRAY);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if(tab.getTag().toString().equals("tabQuestion")) {
                    tvTimer.setTextColor(Color.BLACK);
                }
            }
        });
    }


    /**
     * Works in two stages with separate error dialogs. The first gets the test data, either from
     * the local store when continuing or from the server JSON, which is saved into the store. The
     * second builds the buttons and timer from that data and loads the first question. The "Go
     * Back" choice on either dialog deletes the stored test data before closing; "CANCEL" only
     * dismisses and leaves the loading view up.
     */
    private void successHandlerLoadTestData(String resultJson) {
        TestQuestionDataRest dataRest = null;
        try {
            if(isContinueLocalTest) {
                dataRest = testStartService.prepareTestQuestionDataRest();
            } else {
                // Stored data from an earlier attempt is deleted before the new server data is
                // saved.
                testSyncService.deleteTestData();
                if (resultJson == null || resultJson.isEmpty()) {
                    Toast.makeText(context, "Test Data not found", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                dataRest = (TestQuestionDataRest) JsonUtil.jsonToObject(resultJson, TestQuestionDataRest.class);
                testSyncService.saveTestData(dataRest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(LOG_TAG, "ERROR in Sync test data: "+ ex);
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Sorry !")
                    .setMessage("EIS is unable to configure your test, please try again.")
                    .setCancelable(true)
                    .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            testSyncService.deleteTestData();
                            dialog.cancel();
                            stopTimer();
                            finish();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(BeginTestActivity.this.getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(BeginTestActivity.this.getResources().getColor(R.color.btnCancelText));
                }
            });
            dialog.show();
            return;
        }

        try {
            // Question-result ids are kept in server order; position i holds the question shown as
            // number i+1, and every later index lookup relies on that.
            if(dataRest.getOttestQuestionResults()!=null && dataRest.getOttestQuestionResults().size()>0){
                testquestions=new ArrayList<>();
                for(Ottestquestionresult questionResult:dataRest.getOttestQuestionResults()){
                    testquestions.add(questionResult.getOttestQuestionResultId());
                }
            }

            //Setting number of questions in Test
            if(dataRest.getOttestConfig().getQuestionLimit()!=null
                    && dataRest.getOttestConfig().getQuestionLimit() != 0) {
                // A non-zero limit overrides the count; e.g. 40 stored results with a limit of 25
                // give 25 buttons and headers reading "Question n of 25".
                noofque=dataRest.getOttestConfig().getQuestionLimit();
            }else{
                noofque=testquestions.size();
            }

            otconfig=dataRest.getOttestConfig();
            testName=dataRest.getOttest().getName();
            ottestResultId = dataRest.getOttestResult().getOttestResultId();
            current=0; // start question will be of index as, it loads next question
            // A resumed or continued attempt uses the time left stored for that result, and a
            // fresh one gets the configured test time; either value is in the minutes-and-seconds
            // form that startTimerForMinute parses.
            Double remTime = isContinueLocalTest || isTestResuming
                                ? testStartService.findRemainingTimeForResume(ottestResultId)
                                : testStartService.getRemainingTime(otconfig);

            //Adding question index nos as button to layout
            for (int i = 1; i <= noofque; i++) {
                // Each button container gets id i, and the text i is what loadQuestionByNum parses
                // back into the question number.
                View quesLayout = inflater.inflate(R.layout.layout_button_ques_no, null, false);
                quesLayout.setId(i);

                Button btnQuesNo = (Button) quesLayout.findViewById(R.id.btnQuesNo);
                btnQuesNo.setText("" + i);

                // In correct-answer mode the number buttons lose their listener, so questions can
                // only be taken in order through Next.
                if(otconfig.getAnsMandatory()==1) {
                    btnQuesNo.setOnClickListener(null);
                    isButtonsDisabled = true;
                }

                fragmentQuestionsDetail.addQuestionButtons(quesLayout);
            }

            // change colors of buttons if previous data found or test is resuming
            if(isTestResuming || isContinueLocalTest) {
                changeQuesBtnColorByLocalDB();
            }

            //Loading first Question
            loadFirstQuestion();
            //starting time
            if(otconfig.getCategoryWiseDisplay()==null || otconfig.getCategoryWiseDisplay()==0){
                // A whole-test timer runs only when questions are not shown by category; in
                // category mode successHandlerLoadQuestion starts a timer for each question
                // instead.
                startTimerForMinute(remTime);
            }
            // Test name
            fragmentQuestionsDetail.setTestName(testName);
        } catch(Exception e){
            e.printStackTrace();
            Log.e(LOG_TAG, "ERROR in Initialize test data: "+ e);
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Sorry !")
                    .setMessage("Unable to configure your test, please try again.")
                    .setCancelable(true)
                    .setPositiveButton("Go Back", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            testSyncService.deleteTestData();
                            dialog.cancel();
                            stopTimer();
                            finish();
                        }
                    })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface arg0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(BeginTestActivity.this.getResources().getColor(R.color.colorPrimary));
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(BeginTestActivity.this.getResources().getColor(R.color.btnCancelText));
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows one question built by loadQuestionByLocalDB. It rebuilds the option views, restores
     * any stored answer into both the views and the answer state, and sets the header, the Next
     * and Prev buttons and the hint icon. In category mode it also starts the per-question timer,
     * and it always refreshes the status buttons.
     */
    private void successHandlerLoadQuestion(OTTestQuestionNResultDTO questionNResultDTO) {
        questionDto=questionNResultDTO;
        // From here current is the 1-based number of the shown question, which the next navigation
        // call uses as the index of the following question.
        current = questionDto.getCurrentQUestion();

        fragmentQuestion.setQuestion(questionDto.getOtquestion().getQuestion());
        fragmentQuestion.removeAllOptions();
        // The answer state is reset before the option views are rebuilt, so the restore below
        // fills it with the stored answer only.
        answeredOptions.clear();
        answeredSingleValue = "";

        // A null type or type 0 is treated as MCQ; a non-null type matching neither 1 nor 2 gets
        // no option views.
        if(questionDto.getOtquestion().getQuestionType() != null && (!questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[0]))) {
            if(questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[1])) { // Numeric Question
                addOptionNumeric();
            } else if(questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[2])) { // True or False Question
                addOptionTrueFalse();
            }
        } else { // MCQ type Question
            // Options are added in the order of the stored sequence, so the order shown is the
            // same on every visit.
            for (String ans : questionDto.getAnswerList()) {
                addOptionMCQ(ans);
            }
        }

        // A not visited question becomes not answered once shown
        if(questionDto.getOttestquestionresult().getAnswerStatus().equals(answerStatusArr[0])) {
            testStartService.updateOTResultAnsStatus(
                    questionDto.getOttestquestionresult().getOttestQuestionResultId(),
                    answerStatusArr[1]
            );
        }

        if(questionDto.getOttestquestionresult().getOtAnsByUser()!=null && !questionDto.getOttestquestionresult().getOtAnsByUser().equals("")){
            String ansByUser=questionDto.getOttestquestionresult().getOtAnsByUser();
            if(questionDto.getOtquestion().getQuestionType() != null && (!questionDto.getOtquestion().getQuestionType().equals(questionTypeArr[0]))) {
                if(questionDto.getOtquestion().getQuestionType().equals(questionTypeArr[1])) {
                    answeredSingleValue = ansByUser;
                    fragmentQuestion.setNumericValue(ansByUser);
                } else if(questionDto.getOtquestion().getQuestionType().equals(questionTypeArr[2])) {
                    answeredSingleValue = ansByUser;
                    fragmentQuestion.setTrue_FalseValue(ansByUser);
                }
            } else {
                // If Checkbox or Radio (i.e. MCQ), Viz; checked CheckBox or RadioButton of answers option
                String[] list=ansByUser.split("#");
                // Stored MCQ answers look like "#cb2#cb5#": empty tokens are skipped and the last
                // character of each token is the option id, so this example checks options 2 and 5
                // and puts cb2→2 and cb5→5 into answeredOptions. Only ids 0 to 9 fit this
                // single-digit rule.
                for(String s:list){
                    if(StringUtility.isNotEmpty(s)){
                        String tmp=s.substring(s.length()-1);
                        int btnId=new Integer(tmp);

                        if(questionDto.getOtquestion().getSelectionType().equalsIgnoreCase("Single")) {
                            fragmentQuestion.checkRadioButton(btnId);
                        } else {
                            fragmentQuestion.checkCheckbox(btnId);
                        }
                        answeredOptions.put(s,btnId);
                    }
                }
            }
        }

        // E.g. the fourth of ten questions reads "Question 4 of 10", and on question 10 the Next
        // button becomes Finish.
        fragmentQuestion.setQuestionNo("Question "+current+" of "+noofque);
        if(questionDto.getCurrentQUestion().equals(noofque)){
            finishNow=true;
            fragmentQuestion.setNextBtnText("Finish");
            fragmentQuestion.setNextBtnVisible(true);
        }else {
            finishNow=false;
            fragmentQuestion.setNextBtnText("Next");
            fragmentQuestion.setNextBtnVisible(true);
        }

        // Prev is hidden on the first question, in correct-answer mode and under a per-question
        // time limit. The first time a per-question limit is seen, it also strips the number
        // buttons of their listeners, so a timed question cannot be left by jumping.
        if(questionDto.getCurrentQUestion()==1 || otconfig.getAnsMandatory()==1 || (questionDto.getGrpWisePerQuesTime()!=null && questionDto.getGrpWisePerQuesTime()>0)) {
            fragmentQuestion.setPrevBtnVisible(false);
            if (!isButtonsDisabled && questionDto.getGrpWisePerQuesTime() != null && questionDto.getGrpWisePerQuesTime()>0) {
                for(int i = 1; i <= noofque; i++) {
                    fragmentQuestionsDetail.removeBtnListener(i);
                }
                isButtonsDisabled = true;
            }
        } else {
            fragmentQuestion.setPrevBtnVisible(true);
        }

        // This button clicked to show popup dialog
        if(questionDto.getHint()!=null && !questionDto.getHint().isEmpty()) {
            fragmentQuestion.showHintIcon(true);
        } else {
            fragmentQuestion.showHintIcon(false);
        }

        fragmentQuestion.showQuestionMainLayout(true);
        // In category mode each question restarts the timer: with a per-question time it runs for
        // that time, and without one it runs 5005 ms before MyCountDownTimer.onFinish moves on.
        if(otconfig.getCategoryWiseDisplay()!=null && otconfig.getCategoryWiseDisplay()!=0){
            if(questionDto.getGrpWisePerQuesTime()!=null && questionDto.getGrpWisePerQuesTime()>0){
                // The sum is parsed by startTimerForMinute, so the added hundredth falls into its
                // seconds digits.
                Double time = questionDto.getGrpWisePerQuesTime() + .01;   // +.01 is here due to DOUBLE.TOSTRING() Implementation
                startTimerForMinute(time);
            }else{
                startTimerForMilliSec(5*1000+5L);
            }
        }
        BeginTestActivity.this.showProgressQuestion(false, "");
        // Clears the Next and Prev debounce 500 ms after a load, earlier than the 1000 ms reset
        // set by the click, so the user can move on once the question is visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNextOrPrevClicked=false;
            }
        }, 500);
        // Runs after each load so the button colors and status counts include the change from not
        // visited to not answered made above.
        changeQuesBtnColorByLocalDB();
    }

    /**
     * Called after each answer is stored. A "finish" command always ends the test, and other
     * commands matter only in correct-answer mode: there a correct answer moves on, or finishes on
     * the last question, and a wrong one keeps the user on the question. In the other modes the
     * caller has already posted the next load itself.
     */
    private void successHandlerSubmitQuestion(boolean ansResult,String command) {

        if(command.equals("finish")){
            new FinishTestAsyncTask(false).execute();
            return;
        }
        if(otconfig.getAnsMandatory()==1 ){
            if(ansResult==true){
                fragmentQuestionsDetail.setBtnColorByStatus(current, questionDto.getOttestquestionresult().getAnswerStatus());
                if(finishNow){
                    processFinishTest();
                    return;
                }
                // current is the shown question's number, which as an index is the next question;
                // e.g. after question 4 the load of index 4 shows question 5. For the "num"
                // command the index is current-1, so the load shows question 4 again.
                int currIndex=current;
                if(command.equals("num")){
                    currIndex=current-1;
                }
                loadQuestionWithHandler(currIndex, tvTimer.getText().toString(),"next");
            }else{
                Toast.makeText(context, "Wrong Answer. Please choose correct answer.", Toast.LENGTH_LONG).show();
                BeginTestActivity.this.showProgressQuestion(false, "");
                fragmentQuestion.setNextBtnVisible(true);
            }
        }
    }



    /**
     * Maps option names "opA" to "opJ" onto option ids 0 to 9 and keys "cb0" to "cb9"; names
     * outside that set add nothing. Single selection uses radio buttons, anything else checkboxes.
     */
    private void addOptionMCQ(String ans) {
        if(questionDto.getOtquestion().getSelectionType().equalsIgnoreCase("Single")){
            // Add RadioButton in case of Single Answer
            if(ans.equals("opA")){addRadioOption("cb0",questionDto.getOtquestion().getOpA(), 0);}
            if(ans.equals("opB")){addRadioOption("cb1",questionDto.getOtquestion().getOpB(), 1);}
            if(ans.equals("opC")){addRadioOption("cb2",questionDto.getOtquestion().getOpC(), 2);}
            if(ans.equals("opD")){addRadioOption("cb3",questionDto.getOtquestion().getOpD(), 3);}
            if(ans.equals("opE")){addRadioOption("cb4",questionDto.getOtquestion().getOpE(), 4);}
            if(ans.equals("opF")){addRadioOption("cb5",questionDto.getOtquestion().getOpF(), 5);}
            if(ans.equals("opG")){addRadioOption("cb6",questionDto.getOtquestion().getOpG(), 6);}
            if(ans.equals("opH")){addRadioOption("cb7",questionDto.getOtquestion().getOpH(), 7);}
            if(ans.equals("opI")){addRadioOption("cb8",questionDto.getOtquestion().getOpI(), 8);}
            if(ans.equals("opJ")){addRadioOption("cb9",questionDto.getOtquestion().getOpJ(), 9);}
        }else{
            // Add CheckBox in case of Multi/Many Answer
            if(ans.equals("opA")){addCheckboxOption("cb0",questionDto.getOtquestion().getOpA(), 0);}
            if(ans.equals("opB")){addCheckboxOption("cb1",questionDto.getOtquestion().getOpB(), 1);}
            if(ans.equals("opC")){addCheckboxOption("cb2",questionDto.getOtquestion().getOpC(), 2);}
            if(ans.equals("opD")){addCheckboxOption("cb3",questionDto.getOtquestion().getOpD(), 3);}
            if(ans.equals("opE")){addCheckboxOption("cb4",questionDto.getOtquestion().getOpE(), 4);}
            if(ans.equals("opF")){addCheckboxOption("cb5",questionDto.getOtquestion().getOpF(), 5);}
            if(ans.equals("opG")){addCheckboxOption("cb6",questionDto.getOtquestion().getOpG(), 6);}
            if(ans.equals("opH")){addCheckboxOption("cb7",questionDto.getOtquestion().getOpH(), 7);}
            if(ans.equals("opI")){addCheckboxOption("cb8",questionDto.getOtquestion().getOpI(), 8);}
            if(ans.equals("opJ")){addCheckboxOption("cb9",questionDto.getOtquestion().getOpJ(), 9);}
        }
    }

    /**
     * Shows an option as a checkbox with its HTML text in a WebView. The checkbox id is the option
     * id and its tag the key, and its listener keeps answeredOptions in step with the checked
     * state.
     */
    private void addCheckboxOption(String key, String ansText, final int btnId) {
        View ansConLayout = inflater.inflate(R.layout.layout_ans_option_checkbox, null, false);
        CheckBox checkAnsOption = (CheckBox) ansConLayout.findViewById(R.id.cbOption);
        WebView answerOptionText =(WebView) ansConLayout.findViewById(R.id.wvOption);
        UtilityService.setHtmlToWebView(context, ansText, answerOptionText);
        UtilityService.disableLongClickOnWebView(answerOptionText);
        answerOptionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Tapping the option text toggles the checkbox through the fragment; returning
                // false lets the WebView still handle the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    fragmentQuestion.doClickCheckbox(btnId);
                }
                return false;
            }
        });
        checkAnsOption.setTag(key);
        checkAnsOption.setId(btnId);
        checkAnsOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                String key = compoundButton.getTag().toString();
                if(checked){
                    answeredOptions.put(key,compoundButton.getId());
                }else{
                    answeredOptions.remove(key);
                }
            }
        });
        fragmentQuestion.addOption(ansConLayout);
    }

    /**
     * Radio version of addCheckboxOption: checking an option first unchecks every option recorded
     * in answeredOptions and clears the map, so one key remains for a single-selection question.
     */
    private void addRadioOption(String key, String ansText, final int btnId) {
        View ansConLayout = inflater.inflate(R.layout.layout_ans_option_radio, null, false);
        RadioButton rbAnsOption = (RadioButton) ansConLayout.findViewById(R.id.rbOption);
        WebView answerOptionText =(WebView) ansConLayout.findViewById(R.id.wvOption);
        UtilityService.setHtmlToWebView(context, ansText, answerOptionText);
        UtilityService.disableLongClickOnWebView(answerOptionText);
        answerOptionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    fragmentQuestion.doClickRadio(btnId);
                }
                return false;
            }
        });

        rbAnsOption.setTag(key);
        rbAnsOption.setId(btnId);
        rbAnsOption.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                String key = compoundButton.getTag().toString();
                if(checked){
                    uncheckAllRadio();
                    answeredOptions.put(key,compoundButton.getId());
                }else{
                    answeredOptions.remove(key);
                }
            }
        });
        fragmentQuestion.addOption(ansConLayout);
    }

    /**
     * Unchecks every radio recorded in answeredOptions through the fragment, then empties the map.
     */
    private void uncheckAllRadio(){
        for(String key : answeredOptions.keySet()){
            fragmentQuestion.uncheckRadioButton(answeredOptions.get(key).intValue());
        }
        answeredOptions.clear();
    }

    private void uncheckAllCheckbox(){
        // Keys are copied first and each is checked for null again, so entries the checkbox
        // listener removes while boxes are being unchecked do not disturb the loop.
        List<String> keys=new ArrayList<>(0);
        for(String key : answeredOptions.keySet()){
            keys.add(key);
        }
        for(String key : keys){
            if(answeredOptions.get(key)!=null){
                fragmentQuestion.uncheckCheckbox(answeredOptions.get(key).intValue());
            }
        }
        answeredOptions.clear();
    }

    /**
     * Numeric answers come from an on-screen keypad: copy, paste and the system keyboard are
     * switched off on the field, and each key gets a listener of one class bound to this field.
     * etEnteredAnswer is replaced for each numeric question shown.
     */
    private void addOptionNumeric() {
        View ansConLayout = inflater.inflate(R.layout.layout_ans_option_numeric, null, false);
        etEnteredAnswer = (EditText) ansConLayout.findViewById(R.id.etEnteredAnswer);
        UtilityService.disableCopyPasteOnEditText(etEnteredAnswer);
        UtilityService.disableKeyboardOnEditText(context, etEnteredAnswer);
        ((Button) ansConLayout.findViewById(R.id.btnBackSpace)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn0)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn1)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn2)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn3)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn4)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn5)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn6)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn7)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn8)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btn9)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btnDot)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btnMinus)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btnLeft)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btnRight)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));
        ((Button) ansConLayout.findViewById(R.id.btnClearAll)).setOnClickListener(new NumericAnsBtnClickListener(etEnteredAnswer));

        fragmentQuestion.addOption(ansConLayout);
    }

    /**
     * True or false is stored as the text "true" or "false" in answeredSingleValue; unchecking a
     * button does not clear it, which is why clearAnswer resets the value itself.
     */
    private void addOptionTrueFalse() {
        View ansConLayout = inflater.inflate(R.layout.layout_ans_option_true_false, null, false);

        rbTrue = (RadioButton) ansConLayout.findViewById(R.id.rbTrue);
        rbTrue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                if(checked){
                    answeredSingleValue = "true";
                }
            }
        });

        rbFalse = (RadioButton) ansConLayout.findViewById(R.id.rbFalse);
        rbFalse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked){
                if(checked){
                    answeredSingleValue = "false";
                }
            }
        });

        fragmentQuestion.addOption(ansConLayout);
    }

    /**
     * Clears the answer of the shown question using the same type dispatch as getSelectedAnswer,
     * so the next save sends an empty answer.
     */
    public void clearAnswer() {
        if (questionDto.getOtquestion().getQuestionType() != null && (!questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[0]))) {
            if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[1])) { // Numeric Question
                if (etEnteredAnswer != null) {
                    etEnteredAnswer.setText("");
                    answeredSingleValue = "";
                }
            } else if (questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[2])) { // True or False Question
                if(rbTrue != null && rbTrue.isChecked()) {
                    rbTrue.setChecked(false);
                }

                if(rbFalse != null && rbFalse.isChecked()) {
                    rbFalse.setChecked(false);
                }

                answeredSingleValue = "";
            }
        } else if (questionDto.getOtquestion().getSelectionType().equalsIgnoreCase("Single")) {
            uncheckAllRadio();
        } else {
            uncheckAllCheckbox();
        }
    }



    private void loadFirstQuestion() {
        // load data as if user pressed Next button.
        // next value refers to current question = 0 and select next question instantly
        loadQuestionWithHandler(0,tvTimer.getText().toString(),"next");
    }

    /**
     * Marks the shown question for review, with status 3 when it is unanswered and 4 when it is
     * answered. The empty command means successHandlerSubmitQuestion does not navigate. The next
     * question is then loaded, wrapping from the last question back to the first, and since both
     * steps are posted to the same handler the save runs first.
     */
    public void setQuestionMarkForReview() {
        String finalAns=getSelectedAnswer();
        if(finalAns.isEmpty()) {
            questionDto.getOttestquestionresult().setAnswerStatus(answerStatusArr[3]);
        }else{
            questionDto.getOttestquestionresult().setAnswerStatus(answerStatusArr[4]);
        }
        submitQuestionWithHandler(finalAns, "");

        if(questionDto.getCurrentQUestion().equals(noofque)){
            loadQuestionWithHandler(0,tvTimer.getText().toString(),"next");
        }else {
            loadQuestionWithHandler(current,tvTimer.getText().toString(), "next");
        }
    }

    /**
     * Handles Next, which the per-question timer also calls with null. After the debounce and the
     * last-question check, the action depends on the answer-mandatory mode.
     */
    public void loadQuestionByNext(View v) {
        if (isNextOrPrevClicked) {
            return;
        }
        isNextOrPrevClicked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNextOrPrevClicked = false;
            }
        }, 1000);

        // Buttons are hidden while the save and load run; successHandlerLoadQuestion shows them
        // again.
        if (!finishNow) {
            fragmentQuestion.setNextBtnVisible(false);
            fragmentQuestion.setPrevBtnVisible(false);
        }

        if(finishNow) {
            onFinishTest(null);
            return;
        }

        // Modes 0 and 2 store the answer, with status answered or not answered, before deciding.
        // With an answer, or in mode 2 without one, the next question is loaded. Mode 0 without an
        // answer stays on the question, already stored as not answered, and shows the buttons
        // again.
        if(otconfig.getAnsMandatory() == 2 || otconfig.getAnsMandatory() == 0) {
            String finalAns = getAnswerAndSubmitQuestion();
            if(!finalAns.isEmpty()) {
                loadQuestionWithHandler(current, tvTimer.getText().toString(), "next");
            } else {
                if(otconfig.getAnsMandatory()==2) {
                    loadQuestionWithHandler(current, tvTimer.getText().toString(), "next");
                    return;
                }

                Toast.makeText(context, "Please select answer", Toast.LENGTH_SHORT).show();
                fragmentQuestion.setNextBtnVisible(true);
                if(questionDto.getCurrentQUestion()==1 || otconfig.getAnsMandatory()==1 || (questionDto.getGrpWisePerQuesTime()!=null && questionDto.getGrpWisePerQuesTime()>0)) {
                    fragmentQuestion.setPrevBtnVisible(false);
                } else {
                    fragmentQuestion.setPrevBtnVisible(true);
                }
            }
        } else if(otconfig.getAnsMandatory() == 1) {
            // Mode 1 stores the answer with the "next" command; successHandlerSubmitQuestion then
            // moves on only if testMyAns rated it correct.
            String finalAns=getSelectedAnswer();
            if(!finalAns.isEmpty()) {
                questionDto.getOttestquestionresult().setAnswerStatus(answerStatusArr[2]);
                submitQuestionWithHandler(finalAns, "next");
            } else {
                Toast.makeText(context, "Please select answer", Toast.LENGTH_SHORT).show();
                fragmentQuestion.setNextBtnVisible(true);
            }
        }
    }

    /**
     * Stores the current answer, then loads "prev" with current-1; e.g. on question 4,
     * loadQuestionByLocalDB(3, "prev") reads index 2 and shows question 3. On question 1 the index
     * is out of range and only the loading view is hidden.
     */
    public void loadQuestionByPrev(View v) {
        if (isNextOrPrevClicked) {
            return;
        }
        isNextOrPrevClicked = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isNextOrPrevClicked = false;
            }
        }, 1000);
        fragmentQuestion.setNextBtnVisible(false);
        fragmentQuestion.setPrevBtnVisible(false);
        getAnswerAndSubmitQuestion();
        loadQuestionWithHandler(current - 1, tvTimer.getText().toString(), "prev");
    }

    /**
     * The button text is the 1-based number set when the buttons were created.
     */
    public void loadQuestionByNum(View v){
        String n=(String) ((Button) v).getText();
        int qNo=new Integer(n);
        loadQuestionByQuesNo(qNo);
    }

    /**
     * Jumps to a question number from the detail page. The switch to the question page happens
     * first, even when the number is the current one and nothing else changes.
     */
    public void loadQuestionByQuesNo(int qNo) {
        try {
            viewPager.setCurrentItem(0);

            if(current.equals(qNo)) {
                return;
            }

            if(otconfig.getAnsMandatory() == 2 || otconfig.getAnsMandatory() == 0) {
                String finalAns=getAnswerAndSubmitQuestion();
                if(!finalAns.isEmpty()) {
                    // Index qNo-1 with "num" shows question qNo; e.g. qNo 7 reads index 6.
                    loadQuestionWithHandler(qNo-1, tvTimer.getText().toString(),"num");
                } else {
                    // In mode 2 an unanswered question is stored as not answered and the jump
                    // still happens; "next" and "num" show the same question for the same index.
                    if(otconfig.getAnsMandatory()==2){
                        loadQuestionWithHandler(qNo-1, tvTimer.getText().toString(),"next");
                        return;
                    }
                    Toast.makeText(context, "Please select answer", Toast.LENGTH_SHORT).show();
                    fragmentQuestion.setNextBtnVisible(true);
                }
            } else if(otconfig.getAnsMandatory()==1) {
                // Mode 1 checks correctness through the "num" command;
                // successHandlerSubmitQuestion decides which question is shown afterwards.
                String finalAns=getSelectedAnswer();
                if(!finalAns.isEmpty()) {
                    questionDto.getOttestquestionresult().setAnswerStatus(answerStatusArr[2]);
                    submitQuestionWithHandler(finalAns, "num");
                } else {
                    Toast.makeText(context, "Please select answer", Toast.LENGTH_SHORT).show();
                    fragmentQuestion.setNextBtnVisible(true);
                }
            }
        } catch(Exception ex) {
            Log.e(LOG_TAG, "==loadQuestionByQuesNo()==" + ex.getMessage());
        }
    }



    /**
     * Asks for confirmation before finishing; Next calls it with null on the last question.
     */
    public void onFinishTest(View v) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Confirm")
                .setMessage("Are you sure to finish Test?")
                .setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        processFinishTest();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(BeginTestActivity.this.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(BeginTestActivity.this.getResources().getColor(R.color.btnCancelText));
            }
        });
        dialog.show();
    }

    /**
     * Stores the shown question with status answered or not answered, replacing any review mark,
     * under the "finish" command. Once the answer is stored, successHandlerSubmitQuestion starts
     * FinishTestAsyncTask(false), which uploads the results and opens the result screen. The timer
     * calls this method directly, without a confirmation.
     */
    public void processFinishTest() {
        // 1. If answered option then status=ans
        // 2. if NotVisited and not answered option then status=notans
        String finalAns=getSelectedAnswer();
        if(StringUtility.isEmpty(finalAns)){
            questionDto.getOttestquestionresult().setAnswerStatus(answerStatusArr[1]);
        }else{
            questionDto.getOttestquestionresult().setAnswerStatus(answerStatusArr[2]);
        }
        submitQuestionWithHandler(finalAns, "finish");
    }

    public void openHintDialog(View v) {
        // Opens only when the shown question has a non-empty hint, the same test that controls the
        // hint icon.
        if(questionDto.getHint()!=null && !questionDto.getHint().isEmpty()) {
            View hintDialogLayout = inflater.inflate(R.layout.hint_dialog_layout,null);
            WebView wvHint = (WebView) hintDialogLayout.findViewById(R.id.wvHint);
            UtilityService.setHtmlToWebView(context, questionDto.getHint(), wvHint);
            UtilityService.disableLongClickOnWebView(wvHint);

            new AlertDialog.Builder(context)
                    .setView(hintDialogLayout)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }



    /**
     * Sets status 2 or 1 depending on whether an answer exists and posts the save; the answer is
     * returned at once, before the posted save runs.
     */
    private String getAnswerAndSubmitQuestion() {
        String finalAns = getSelectedAnswer();
        if(StringUtility.isNotEmpty(finalAns)){
            questionDto.getOttestquestionresult().setAnswerStatus(answerStatusArr[2]);
        }else{
            questionDto.getOttestquestionresult().setAnswerStatus(answerStatusArr[1]);
        }

        submitQuestionWithHandler(finalAns, "");
        return finalAns;
    }

    /**
     * Builds the answer string for the shown question. Numeric and true or false questions return
     * answeredSingleValue. MCQ joins the checked keys between "#" marks, e.g. cb1 and cb3 give
     * "#cb1#cb3#" in HashMap iteration order, the same form the restore in
     * successHandlerLoadQuestion reads. With no option checked only "#" is left, and "" is
     * returned.
     */
    private String getSelectedAnswer() {
        if(questionDto.getOtquestion().getQuestionType() != null && (!questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[0]))) {
            if(questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[1])) {  // Numeric Question
                return answeredSingleValue;
            } else if(questionDto.getOtquestion().getQuestionType().equalsIgnoreCase(questionTypeArr[2])) {  // True or False Question
                return answeredSingleValue;
            }
        } else { // MCQ type Question
            String finalAns="#";
            // for check which answer are checked by user
            for(String key : answeredOptions.keySet()){
                finalAns+=key+"#";
            }
            if(finalAns.length()>1){
                return finalAns;
            }
        }
        return "";
    }

    /**
     * Posts the load so it runs after any save already posted to the same handler; a Throwable
     * from the load, including an index past the last question, hides the loading view and is
     * logged.
     */
    private void loadQuestionWithHandler(final Integer currQues, final String qTime, final String type) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    BeginTestActivity.this.showProgressQuestion(true, "Loading Question...");
                    loadQuestionByLocalDB(currQues, qTime, type);
                } catch (Throwable ex) {
                    BeginTestActivity.this.showProgressQuestion(false, "");
                    Log.e(LOG_TAG, "==loadQuestionWithHandler(3)==" + ex.getMessage());
                }
            }
        });
    }

    /**
     * Posted like loads, so a save and the load queued after it run in that order on the main
     * thread; failures are only logged.
     */
    private void submitQuestionWithHandler(final String ansByUser, final String command) {
        handler.post(new Runnable() {
            public void run() {
                try {
                    procQuestAnsSubmit(ansByUser, command);
                } catch (Throwable ex) {
                    Log.e(LOG_TAG, "==submitQuestionWithHandler(2)==" + ex.getMessage());
                }
            }
        });
    }




    /**
     * Reads one question from the local store by position and passes it to
     * successHandlerLoadQuestion. For "next", "num" and any other type the argument is the index
     * to show, and the display number is index+1. For "prev" the argument is the current number,
     * the index read is one less, and the number shown is the argument.
     */
    public void loadQuestionByLocalDB(Integer currentQuestion, String qTime, String type) {
        OTTestQuestionNResultDTO oTestQuestionNResultDTO=new OTTestQuestionNResultDTO();

        // get previous question by current
        Integer quesResultId;
        if(type.trim().equals("prev")) {
            int previousQues=currentQuestion-1;
            if(previousQues>=0 && previousQues<testquestions.size()){
                quesResultId=testquestions.get(previousQues);
            }else{
                BeginTestActivity.this.showProgressQuestion(false, "");
                return;
            }
        } else {
            // An index equal to or past the list size throws here.
            quesResultId=testquestions.get(currentQuestion);
        }
        Ottestquestionresult questionResult = null;
        Otquestion otquestion = null;
        String[] strList = new String[0];

        if(quesResultId!=null && quesResultId>0){
            questionResult = testStartService.getOttestQuestionResult(quesResultId);
            if(questionResult.getOptSequesnce()!=null) {
                // The option sequence is "#"-separated and blank parts are dropped below, so
                // "#opC#opA#" yields [opC, opA], which addOptionMCQ renders in that order.
                strList = questionResult.getOptSequesnce().split("#");
            }
            otquestion=testStartService.getOtQuestion(questionResult.getOtquestion().getOtQuestionId());

            // The start time saved for the question is the timer text at the moment of the load,
            // in HH:MM:SS.
            questionResult.setQueStartTime(qTime);
            testStartService.updateOtQuestiontestResultStartTm(questionResult);
        }

        List<String> optList = new ArrayList<>();
        for(String str : strList){
            if(str.trim().length()>0){
                optList.add(str);
            }
        }

        if(type.trim().equals("next")) {
            oTestQuestionNResultDTO.setCurrentQUestion(currentQuestion+1);
        } else if(type.trim().equals("num")) {
            oTestQuestionNResultDTO.setCurrentQUestion(currentQuestion+1);
        } else if(type.trim().equals("prev")) {
            oTestQuestionNResultDTO.setCurrentQUestion(currentQuestion);
        } else {
            oTestQuestionNResultDTO.setCurrentQUestion(currentQuestion+1);
        }
        oTestQuestionNResultDTO.setAnswerType(otquestion.getSelectionType()); //Single or Many
        oTestQuestionNResultDTO.setFinalAns(otquestion.getOtAns());
        oTestQuestionNResultDTO.setOttestquestionresult(questionResult);
        oTestQuestionNResultDTO.setOttqresultId(questionResult.getOttestQuestionResultId());
        oTestQuestionNResultDTO.setAnswerList(optList);
        oTestQuestionNResultDTO.setOtquestion(otquestion);
        oTestQuestionNResultDTO.setHint(otquestion.getHinttext());
        // Below if used to get question time in case of CATEGORY WISE
        if(otconfig.getCategoryWiseDisplay()!=null && otconfig.getCategoryWiseDisplay()!=0){
            Integer subId=testStartService.findSubjectIdByQuestion(otquestion.getOtQuestionId());
            Float queTime=testStartService.getQueTimeForGroupWise(subId, otconfig.getOttestConfigId());
            Log.e(LOG_TAG, "PER_QUESTION_TIME: "+queTime);
            oTestQuestionNResultDTO.setGrpWisePerQuesTime(queTime);
        }
        successHandlerLoadQuestion(oTestQuestionNResultDTO);
    }

    /**
     * Saves the answer for the shown question. It stamps the test result's end time with the
     * current time and scores the answer with testMyAns, where 1 counts as correct. It then writes
     * a partial question result holding the answer, status, correctness and the timer text as end
     * time. Finally successHandlerSubmitQuestion decides whether to navigate.
     */
    private void procQuestAnsSubmit(String finalAns,String command) {

        Ottestresult otTestResult = new Ottestresult(ottestResultId);

        otTestResult.setEndTest(new Date());
        testStartService.updateOttestResultEndTime(otTestResult);

        int ansResult=testStartService.testMyAns(finalAns, questionDto.getOtquestion().getOtQuestionId(), null);

        Ottestquestionresult otTestQuestionResult = new Ottestquestionresult();
        otTestQuestionResult.setOttestQuestionResultId(questionDto.getOttqresultId());
        otTestQuestionResult.setOtAnsByUser(finalAns);
        otTestQuestionResult.setAnswerStatus(questionDto.getOttestquestionresult().getAnswerStatus());
        otTestQuestionResult.setOtCorrect(new Byte(""+ansResult));
        otTestQuestionResult.setQueEndTime(tvTimer.getText().toString());
        testStartService.updateTQResult(otTestQuestionResult);

        successHandlerSubmitQuestion(ansResult == 1, command);
    }

    /**
     * Recolors each number button from the stored statuses and updates the five status counts on
     * the detail page. Buttons are numbered from 1 in the order the store returns, so that order
     * must match the question order. If the shown question has no stored answer, it is counted and
     * colored as not answered. Any exception is only logged, which leaves the colors and counts
     * unchanged.
     */
    private void changeQuesBtnColorByLocalDB() {
        try {
            int answeredCount = 0, notAnsweredCount = 0, notVisited = 0, ansAndMarked = 0, markForReview = 0;
            Integer startItr = 1;// when previous data will found them it will show in SORTED order from db.

            List<Ottestquestionresult> questionResults = testStartService.getAnswerStatusList(ottestResultId);
            if(questionResults!=null && questionResults.size()>0){
                for(Ottestquestionresult oTestQuestionResult:questionResults){
                    fragmentQuestionsDetail.setBtnColorByStatus(startItr, oTestQuestionResult.getAnswerStatus());
                    // if ottestQuestionResultId(oTestQuestionResult) equals previous ottestQuestionResultId(oTestQuestionResult)
                    if(oTestQuestionResult.getOttestQuestionResultId().equals(questionDto.getOttestquestionresult().getOttestQuestionResultId())){
                        if(StringUtility.isEmpty(oTestQuestionResult.getOtAnsByUser())){
                            fragmentQuestionsDetail.setBtnColorByStatus(startItr, answerStatusArr[1]);
                            oTestQuestionResult.setAnswerStatus(answerStatusArr[1]);
                        }
                    }
                    startItr++;

                    // A status that matches none of the five known values still colors its button
                    // but is not counted.
                    if(StringUtility.isNotEmpty(oTestQuestionResult.getAnswerStatus())){
                        String ansStatus=oTestQuestionResult.getAnswerStatus();
                        if(ansStatus.equals(answerStatusArr[0])){
                            // Not Visited
                            notVisited=notVisited+1;
                        }else if(ansStatus.equals(answerStatusArr[1])){
                            // Not Answered
                            notAnsweredCount=notAnsweredCount+1;
                        }else if(ansStatus.equals(answerStatusArr[2])){
                            // Answered
                            answeredCount=answeredCount+1;
                        }else if(ansStatus.equals(answerStatusArr[3])){
                            // Mark for review
                            markForReview=markForReview+1;
                        }else if(ansStatus.equals(answerStatusArr[4])){
                            // Answered and marked
                            ansAndMarked=ansAndMarked+1;
                        }
                    }
                }
            }
            fragmentQuestionsDetail.setAnswerStatusToView(answeredCount,notAnsweredCount,notVisited,markForReview,ansAndMarked);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error due to change color of buttons: "+ex);
        }
    }


    /**
     * Keypad listener: digits, dot and minus insert at the cursor, and the other keys delete, move
     * the cursor or clear. After every key the field's text is copied into answeredSingleValue, so
     * the stored answer matches what is shown.
     */
    class NumericAnsBtnClickListener implements View.OnClickListener{

        EditText etEnteredAnswer;

        public NumericAnsBtnClickListener(EditText etAns){
            etEnteredAnswer = etAns;
        }

        @Override
        public void onClick(View view){
            try{
                if(etEnteredAnswer == null) {
                    return;
                }

                switch(view.getId()){
                    case R.id.btn0:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '0');
                        break;
                    case R.id.btn1:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '1');
                        break;
                    case R.id.btn2:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '2');
                        break;
                    case R.id.btn3:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '3');
                        break;
                    case R.id.btn4:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '4');
                        break;
                    case R.id.btn5:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '5');
                        break;
                    case R.id.btn6:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '6');
                        break;
                    case R.id.btn7:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '7');
                        break;
                    case R.id.btn8:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '8');
                        break;
                    case R.id.btn9:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '9');
                        break;
                    case R.id.btnDot:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '.');
                        break;
                    case R.id.btnMinus:
                        UtilityService.addTextAtCursor(etEnteredAnswer, '-');
                        break;
                    case R.id.btnBackSpace:
                        UtilityService.removeCharAsBackspace(etEnteredAnswer);
                        break;
                    case R.id.btnLeft:
                        UtilityService.setCursorLeft(etEnteredAnswer);
                        break;
                    case R.id.btnRight:
                        UtilityService.setCursorRight(etEnteredAnswer);
                        break;
                    case R.id.btnClearAll:
                        etEnteredAnswer.setText("");
                        break;
                }
                answeredSingleValue = etEnteredAnswer.getText().toString();

            } catch(Exception ex){
                Log.e(LOG_TAG, "=NumericAnsBtnClickListener.onClick()="+ex.getMessage());
            }
        }
    }

    /**
     * Only cancels; timerRemainingTime keeps the last tick value.
     */
    private void stopTimer(){
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    /**
     * Any running timer is cancelled first so one countdown drives tvTimer and onFinish; ticks
     * come every 1000 ms.
     */
    private void startTimerForMilliSec(Long times) {
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }

        countDownTimer = new MyCountDownTimer(times, 1000);
        countDownTimer.start();
    }

    // Whole part is minutes, first two decimal digits are seconds
    private void startTimerForMinute(Double time) {
        // E.g. 2.0 gives 120000 ms. With a single fraction digit, 1.5 reads as 50 seconds, giving
        // 110000 ms.
        int minutes = time.intValue();
        // E.g. 2.25 gives 2 minutes and a fraction of 0.25, read as "25" and so 25 seconds, for a
        // total of 145000 ms.
        Double fraction = time - minutes;
        int seconds = 0;

        if(fraction.doubleValue()>0) {
            // The fraction is read from its decimal text rather than computed; only the first two
            // digits count, so 2.257 also gives 25 seconds.
            String fractionStr = (fraction + "").split("\\.")[1];
            String secondsStr = fractionStr.length() >= 2 ? fractionStr.substring(0, 2) : fractionStr + "0";
            seconds = new Integer(secondsStr);
        }

        startTimerForMilliSec((long) (seconds * 1000 + minutes * 60000));
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // In category mode (value 1), expiry moves to the next question, or finishes on the
            // last one; any other setting treats expiry as the end of the whole test.
            if(otconfig.getCategoryWiseDisplay()!=null && otconfig.getCategoryWiseDisplay()==1) {
                if(finishNow) {
                    processFinishTest();
                    return;
                }
                loadQuestionByNext(null);
            } else {
                Toast.makeText(getApplicationContext(), "Time Up !\nTest Finished", Toast.LENGTH_LONG).show();
                processFinishTest();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Stores the time left for FinishTestAsyncTask and shows it as HH:MM:SS; e.g. 3725000
            // ms gives 3725 s, 62 min and 1 h, shown as "01:02:05". Parts of 9 or less get a
            // leading zero.
            timerRemainingTime = millisUntilFinished;
            Long seconds = millisUntilFinished / 1000, minutes = seconds / 60, hours = minutes / 60;
            seconds = seconds % 60; minutes = minutes % 60;

            String h = hours+"";
            if(hours > 9) {
                h = hours+"";
            } else {
                h = "0"+hours;
            }

            String m = minutes+"";
            if(minutes > 9) {
                m = minutes+"";
            } else {
                m = "0"+minutes;
            }

            String s = seconds+"";
            if(seconds > 9) {
                s = seconds+"";
            } else {
                s = "0"+seconds;
            }

            tvTimer.setText(h+":"+m+":"+s);
        }
    }

    /**
     * Serves the two fragments held by the activity, so the pager shows the same instances the
     * activity calls directly; positions other than 0 and 1 return null.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter{

        int numOfTabs;
        public SectionsPagerAdapter(FragmentManager fm, int nOfTabs) {
            super(fm);
            this.numOfTabs = nOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return fragmentQuestion;
                case 1:
                    return fragmentQuestionsDetail;
            }
            return null;
        }

        @Override
        public int getCount() {
            return numOfTabs;
        }
    }
}
