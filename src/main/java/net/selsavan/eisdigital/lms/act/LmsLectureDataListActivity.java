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
import net.selsavan.eisdigital.lms.service.LmsService;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Lists every item of one lecture (videos, notes, tests) in the lecture's order. Downloadable notes
 * come back here from LmsService through downloadNoteAction: the note starts downloading at once
 * when storage may be written, else again from onRequestPermissionsResult once storage permission
 * is granted. LmsLectureNotesActivity is this screen for the notes only.
 */
public class LmsLectureDataListActivity extends AppCompatActivity {
    final String LOG_TAG;
    private final DownloadDataService downloadDataService = new DownloadDataService(this);
    private final PermissionUtility permissionUtility = new PermissionUtility(this);
    private LmsDataCommonDto toDownloadSelectedDto;
    /**
     * What the notes screen changes: the layout and its list, the server action and method, and
     * the failure and empty-list texts.
     */
    private final int layoutId, listId;
    private final String listAction, listMethod, failedTitle, emptyText;
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layoutDataList;

    Integer lmsLectureId;
    String lectureTitle;
    TextView tvLectureTitle;
    boolean lectureSubscribedAndFree = false;
    boolean isOpenLms = false;

    LmsService lmsService;

    public LmsLectureDataListActivity() {
        this("LectureDataList", R.layout.activity_lms_lecture_data_list, R.id.layoutDataList, "getAddedLectureData", "post",
                "Failed to load lecture contents", "No content added in this lecture yet");
    }

    LmsLectureDataListActivity(String logTag, int layoutId, int listId, String listAction, String listMethod, String failedTitle, String emptyText) {
        LOG_TAG = logTag;
        this.layoutId = layoutId;
        this.listId = listId;
        this.listAction = listAction;
        this.listMethod = listMethod;
        this.failedTitle = failedTitle;
        this.emptyText = emptyText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutId);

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

        new GetLectureDataAsyncTask().execute();
    }

    private void initComponent() {
        layoutDataList = (LinearLayout) findViewById(listId);
        swipeRefreshLayout = LmsScreenHelper.swipeToReload(this, () -> new GetLectureDataAsyncTask().execute());
        lmsService = new LmsService(context, lmsLectureId, lectureSubscribedAndFree);

        tvLectureTitle = (TextView) findViewById(R.id.tvLectureTitle);
        tvLectureTitle.setText(lectureTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 with paymentDone: the lecture was bought and the reloaded items come back unlocked
        // (isFree). 101: a player or test closed and view counts may have changed.
        if ((resultCode == 100 && data != null && data.getBooleanExtra("paymentDone", false)) || resultCode == 101) {
            new GetLectureDataAsyncTask().execute();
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

    /**
     * Called by LmsService for a downloadable note (or a file that is neither PDF nor image).
     */
    public void downloadNoteAction(LmsDataCommonDto dataNotes) {
        toDownloadSelectedDto = dataNotes;
        if (permissionUtility.isWriteStorageGranted())
            download();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE && toDownloadSelectedDto != null) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download();
            } else {
                Toast.makeText(this, "ERROR: Permission Denied", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void download() {
        downloadDataService.download(toDownloadSelectedDto.getUploadPath(), toDownloadSelectedDto.getDataName(), toDownloadSelectedDto.getRemark());
    }

    public class GetLectureDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        protected String doInBackground(Void... arg0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("lmsLectureId", lmsLectureId);
            return LmsScreenHelper.send(context, isOpenLms, listAction, listMethod, map);
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                if (HttpUtil.hasError(jsonResponse)) {
                    CommonService.addRecordNotFoundView(context, layoutDataList, jsonResponse, failedTitle);
                    return;
                }

                List<LmsDataCommonDto> lectureDataList = JsonUtil.jsonToList(jsonResponse, LmsDataCommonDto.class);
                if (lectureDataList != null && lectureDataList.size() > 0) {
                    lmsService.addLectureDataToView(lectureDataList, layoutDataList, null);
                } else {
                    CommonService.addRecordNotFoundView(context, layoutDataList, emptyText, "Record not available");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e + "");
                CommonService.addRecordNotFoundView(context, layoutDataList, e.getMessage(), failedTitle);
            }
        }
    }

}
