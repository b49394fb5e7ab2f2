/*
 * Shows the tests of one lecture. onCreate reads the lecture id, title, open-LMS flag and
 * subscription flag from the launching intent, and initComponent builds an LmsService from them.
 * GetTestsAsyncTask fetches the tests on create, on each swipe-to-refresh and after a payment
 * result. It picks one of two server endpoints by isOpenLms, sends the lecture id with the stored
 * access token, and has LmsService draw the parsed list into layoutTestsList. On an error
 * response, an empty list or an exception it shows a not-found view instead. Leaving the screen
 * sets result code 101 for the caller.
 */
package net.selsavan.eisdigital.lms.act;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.lms.service.LmsService;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class LmsLectureTestsActivity extends AppCompatActivity {
    final String LOG_TAG = "LectureTests";
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layoutTestsList;

    /**
     * Read from the "lmsLectureId" extra, which falls back to 0 when absent; that value is still
     * sent to the server as is.
     */
    Integer lmsLectureId;
    String lectureTitle;
    TextView tvLectureTitle;
    /**
     * Passed unchanged into LmsService, which uses it when it builds the rows.
     */
    boolean lectureSubscribedAndFree = false;
    boolean isOpenLms = false;

    LmsService lmsService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lms_lecture_tests);

        context = this;

        UtilityService.secureToRecordAndScreenshot(this, getWindow());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        isOpenLms = getIntent().getBooleanExtra("isOpenLms", false);
        lmsLectureId = getIntent().getIntExtra("lmsLectureId", 0);
        lectureTitle = getIntent().getStringExtra("lectureTitle");
        lectureSubscribedAndFree = getIntent().getBooleanExtra("lectureSubscribedAndFree", false);
        // initComponent must run after the intent extras are read, because it builds LmsService
        // from them. It must also run before the task and the refresh listener, which use the
        // views and the service it assigns; otherwise they would hit null fields.
        initComponent();

        new GetTestsAsyncTask().execute();

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new GetTestsAsyncTask().execute();
                    }
                }
        );
    }

    /**
     * Initialize all required components
     */
    private void initComponent() {
        layoutTestsList = (LinearLayout) findViewById(R.id.layoutTestsList);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        lmsService = new LmsService(context, lmsLectureId, lectureSubscribedAndFree);

        // add lecture title into screen
        tvLectureTitle = (TextView) findViewById(R.id.tvLectureTitle);
        tvLectureTitle.setText(lectureTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; requestCode is ignored, so any child that returns 100
        // with paymentDone true triggers a reload.
        if (resultCode == 100) {
            boolean paymentDone = data.getBooleanExtra("paymentDone", false);
            if (paymentDone) {
                // here we have to load tests again if user performed payment and return to this activity by pressing ok
                new GetTestsAsyncTask().execute();
            }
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
    @Override
    public void onBackPressed() {
        // For forward data into previous activity in which from this activity we have navigate in forward manner
        Intent resultIntent = new Intent();
        // 101 is the code that LmsLectureVideosActivity.onActivityResult treats as a request to
        // reload its list and mark its caller for refresh.
        setResult(101, resultIntent);

        finish();
    }

    /**
     * Call controller to get test data
     * */
    public class GetTestsAsyncTask extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            // The spinner stays on for the whole request and is cleared as the first step of
            // onPostExecute.
            swipeRefreshLayout.setRefreshing(true);
        }

        protected String doInBackground(Void... arg0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("lmsLectureId", lmsLectureId);

            String eisControllerUrl = UrlHelper.getEisUrl(context) + "/rest/student/getLectureTest";
            String openLmsControllerUrl = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getLectureTest";
            // Defaults to the EIS endpoint; the open LMS endpoint replaces it only when the
            // "isOpenLms" extra was true.
            String controller = eisControllerUrl;
            if (isOpenLms)
                controller = openLmsControllerUrl;

            // A "get" request with the lecture id as its only parameter; the raw response string
            // goes to onPostExecute.
            return HttpUtil.send(context, controller, "get", map, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonResponse){
            try {
                // Stopping the spinner before any branch means it is cleared on the error return
                // and the not-found paths too.
                swipeRefreshLayout.setRefreshing(false);
                // On an error response, the response text itself becomes the message of the
                // not-found view.
                if (HttpUtil.hasError(jsonResponse)) {
                    CommonService.addRecordNotFoundView(context, layoutTestsList, jsonResponse, "Failed to load Test");
                    return;
                }

                List<LmsDataCommonDto> lectureDataList = JsonUtil.jsonToList(jsonResponse, LmsDataCommonDto.class);
                // A null list or a zero-size list both lead to the "Test not available" view
                // rather than an empty layout.
                if (lectureDataList != null && lectureDataList.size() > 0) {
                    lmsService.addLectureDataToView(lectureDataList, layoutTestsList, null);
                } else {
                    CommonService.addRecordNotFoundView(context, layoutTestsList, "Test not available in this lecture", "Record not available");
                }
            } catch (Exception e) {
                // A parse or view failure is both logged and shown to the user with the exception
                // message.
                Log.e(LOG_TAG, e + "");
                CommonService.addRecordNotFoundView(context, layoutTestsList, e.getMessage(), "Failed to load tests");
            }
        }
    }

}
