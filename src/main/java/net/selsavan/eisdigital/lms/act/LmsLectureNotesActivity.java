package net.selsavan.eisdigital.lms.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LmsDataCommonDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.lms.service.LmsService;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Lists the notes of one lecture. PDFs and pictures open in place (LmsService); downloadable notes
 * and other files come back here through downloadNoteAction.
 */
public class LmsLectureNotesActivity extends AppCompatActivity {
    final String LOG_TAG = "LectureNotes";
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layoutNotesList;

    Integer lmsLectureId;
    String lectureTitle;
    TextView tvLectureTitle;
    boolean lectureSubscribedAndFree = false;
    boolean isOpenLms = false;

    LmsService lmsService;
    DownloadDataService downloadDataService;
    PermissionUtility permissionUtility;
    LmsDataCommonDto toDownloadSelectedDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lms_lecture_notes);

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
        initComponent();

        new GetNotesAsyncTask().execute();

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new GetNotesAsyncTask().execute();
                    }
                }
        );
    }

    private void initComponent() {
        layoutNotesList = (LinearLayout) findViewById(R.id.layoutNotesList);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        lmsService = new LmsService(context, lmsLectureId, lectureSubscribedAndFree);
        downloadDataService = new DownloadDataService(context);
        permissionUtility = new PermissionUtility(context);

        tvLectureTitle = (TextView) findViewById(R.id.tvLectureTitle);
        tvLectureTitle.setText(lectureTitle);
    }

    /**
     * Called by LmsService for a downloadable note (or a file that is neither PDF nor image). The
     * download starts again from onRequestPermissionsResult once storage permission is granted.
     */
    public void downloadNoteAction(LmsDataCommonDto dataNotes) {
        toDownloadSelectedDto = dataNotes;
        if (permissionUtility.isWriteStorageGranted())
            downloadDataService.download(toDownloadSelectedDto.getUploadPath(), toDownloadSelectedDto.getDataName(), toDownloadSelectedDto.getRemark());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE && toDownloadSelectedDto != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadDataService.download(toDownloadSelectedDto.getUploadPath(), toDownloadSelectedDto.getDataName(), toDownloadSelectedDto.getRemark());
            } else {
                Toast.makeText(context, "ERROR: Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 with paymentDone: the lecture was bought and the reloaded items come back unlocked
        // (isFree). 101: a player or test closed and view counts may have changed.
        if ((resultCode == 100 && data != null && data.getBooleanExtra("paymentDone", false)) || resultCode == 101) {
            new GetNotesAsyncTask().execute();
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
        // 101 tells the lecture screen to reload its contents.
        setResult(101, new Intent());
        finish();
    }

    public class GetNotesAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        protected String doInBackground(Void... arg0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("lmsLectureId", lmsLectureId);

            String controller = UrlHelper.getEisUrl(context) + "/rest/student/getLectureNotes";
            if (isOpenLms)
                controller = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getLectureNotes";

            return HttpUtil.send(context, controller, "get", map, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                if (HttpUtil.hasError(jsonResponse)) {
                    CommonService.addRecordNotFoundView(context, layoutNotesList, jsonResponse, "Failed to load notes");
                    return;
                }

                List<LmsDataCommonDto> lectureDataList = JsonUtil.jsonToList(jsonResponse, LmsDataCommonDto.class);
                if (lectureDataList != null && lectureDataList.size() > 0) {
                    lmsService.addLectureDataToView(lectureDataList, layoutNotesList, null);
                } else {
                    CommonService.addRecordNotFoundView(context, layoutNotesList, "Notes not available in this lecture", "Record not available");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e + "");
                CommonService.addRecordNotFoundView(context, layoutNotesList, e.getMessage(), "Failed to load notes");
            }
        }
    }

}
