/*
 * Shows the videos of one lecture and works only when a video library URL is stored in PrefHelper.
 * If that URL is empty, the activity finishes, AppNavigator.vidLibNotConf is called, and nothing
 * is fetched. Otherwise GetVideosAsyncTask loads the video list on create and on each
 * swipe-to-refresh. It picks the EIS or open LMS endpoint by isOpenLms and hands the parsed list
 * to LmsService to draw into layoutVideosList. A payment result (code 100 with paymentDone) or a
 * 101 from a child screen reloads the list and sets isNeedRefreshPrevActivity. That flag makes
 * back return 101 to this screen's own caller; without it, back behaves normally.
 */
package net.selsavan.eisdigital.lms.act;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LmsDataCommonDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.lms.service.LmsService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class LmsLectureVideosActivity extends AppCompatActivity {
    final String LOG_TAG = "LectureVideos";
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layoutVideosList;
    CustomDialogWithMsg customDialogWithMsg;

    Integer lmsLectureId;
    String lectureTitle;
    TextView tvLectureTitle;
    boolean isOpenLms = false;
    boolean lectureSubscribedAndFree = false;
    boolean rowClickedStatus = false;
    /**
     * Assigned in initComponent and checked in onCreate to decide whether the screen loads at all.
     */
    String videoLibPath; // video library URL

    LmsService lmsService;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lms_lecture_videos);

        context = this;

        UtilityService.secureToRecordAndScreenshot(this, getWindow());

        isOpenLms = getIntent().getBooleanExtra("isOpenLms", false);
        lmsLectureId = getIntent().getIntExtra("lmsLectureId", 0);
        lectureTitle = getIntent().getStringExtra("lectureTitle");
        lectureSubscribedAndFree = getIntent().getBooleanExtra("lectureSubscribedAndFree", false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Must run before the videoLibPath check, because this is where videoLibPath gets its
        // value.
        initComponent();

        // In this branch no task runs and no refresh listener is attached; finish only schedules
        // closing, so the navigator call after it still runs.
        if (StringUtility.isEmpty(videoLibPath)) {
            finish();
            AppNavigator.vidLibNotConf(context);
        } else {
            // Load videos only when video url is not empty
            new GetVideosAsyncTask().execute();

            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            new GetVideosAsyncTask().execute();
                        }
                    }
            );
        }
    }

    /**
     * Initialize all required components
     */
    private void initComponent() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        layoutVideosList = (LinearLayout) findViewById(R.id.layoutVideosList);
        tvLectureTitle = (TextView) findViewById(R.id.tvLectureTitle);
        tvLectureTitle.setText(lectureTitle);
        videoLibPath = PrefHelper.get(context).getVidLibUrl();

        lmsService = new LmsService(context, lmsLectureId, lectureSubscribedAndFree);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
    }
    @Override
    public void onBackPressed()
    {
        // For forward data into previous activity in which from this activity we have navigate in forward manner
        if (isNeedRefreshPrevActivity) {
            Intent resultIntent = new Intent();
            setResult(101, resultIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts false and becomes true only in onActivityResult; once true, it stays true for the
     * life of the activity.
     */
    boolean isNeedRefreshPrevActivity;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 100 and 101 checks are separate ifs; for example, returning from
        // LmsLectureTestsActivity by back gives 101, which reloads the videos and flags the
        // caller.
        if (resultCode == 100) {
            boolean paymentDone = data.getBooleanExtra("paymentDone", false);
            if (paymentDone) {
                // here we have to refresh the page to load videos again if user performed payment and return to this activity by pressing ok
                isNeedRefreshPrevActivity = true;
                new GetVideosAsyncTask().execute();
            }
        }
        if (resultCode == 101) {
            isNeedRefreshPrevActivity = true;
            new GetVideosAsyncTask().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class GetVideosAsyncTask extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        protected String doInBackground(Void... arg0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("lmsLectureId", lmsLectureId);

            String eisControllerUrl = UrlHelper.getEisUrl(context) + "/rest/student/getLectureVideoCommon";
            String openLmsControllerUrl = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getLectureVideoCommon";
            String controller = eisControllerUrl;
            // The open LMS endpoint replaces the EIS one only when the "isOpenLms" extra was true.
            if (isOpenLms) controller = openLmsControllerUrl;

            return HttpUtil.send(context, controller, "get", map, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonResponse){
            try {
                // Cleared before any branch so that the early error return also stops the spinner.
                swipeRefreshLayout.setRefreshing(false);
                if (HttpUtil.hasError(jsonResponse)) {
                    CommonService.addRecordNotFoundView(context, layoutVideosList, jsonResponse, "Failed to load records");
                    return;
                }

                // Unlike the tests screen, there is no not-found view for an empty result; the
                // parsed list goes straight to LmsService.
                List<LmsDataCommonDto> lectureDataList = JsonUtil.jsonToList(jsonResponse, LmsDataCommonDto.class);
                lmsService.addLectureDataToView(lectureDataList, layoutVideosList, null);
            } catch (Exception e) {
                // A parse or view failure is logged and shown in the list area with the exception
                // message.
                Log.e(LOG_TAG, e + "");
                CommonService.addRecordNotFoundView(context, layoutVideosList, e.getMessage(), "Failed to load videos");
            }
        }
    }

}
