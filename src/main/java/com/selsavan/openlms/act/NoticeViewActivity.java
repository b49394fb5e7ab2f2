/*
 * Shows one dashboard item passed in the intent and offers a single action button for it.
 * setDataToView and the button's click listener check the item's payload fields in the same order:
 * lecture, label, lecture video, news, live stream, test, blog, upload. Each acts on the first
 * non-null one, so the button label and the click handler pick the same branch. Plain text appears
 * in a scroll view, while news is rendered as HTML in a WebView with the button hidden. An item
 * with none of these payloads closes the activity. A download that waits on storage permission is
 * started again from onRequestPermissionsResult.
 */
package com.selsavan.openlms.act;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.livestream.dto.LiveStreamingDto;
import com.selsavan.openlms.dto.OpenLmsDashContentItem;
import com.selsavan.stud.dto.UploadBatchDataDTO;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.service.TestCommonService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class NoticeViewActivity extends AppCompatActivity {

    final String LOG_TAG = "NoticeViewActivity";

    Context context;
    Button btnAction;
    OpenLmsDashContentItem item;
    WebView webView;

    ScrollView scrollView;
    TextView textView;

    CustomDialogWithMsg customDialogWithMsg;
    TestCommonService testCommonService;
    /**
     * Set by the click handler before the permission check so that onRequestPermissionsResult can
     * still reach the file details after a permission prompt.
     */
    UploadBatchDataDTO uploadBatchDataDTO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_view);
        context = this;
        // The up arrow is enabled only when an action bar exists; its clicks arrive in
        // onOptionsItemSelected as android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The order matters: initComponents reads item from the intent, and both registerAction
        // and setDataToView read its fields.
        initComponents();
        registerAction();
        setDataToView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void initComponents() {
        // The caller must put a serializable OpenLmsDashContentItem under the key "item"; every
        // later step assumes it is present.
        item = (OpenLmsDashContentItem) getIntent().getSerializableExtra("item");

        btnAction = findViewById(R.id.btnAction);



        webView = findViewById(R.id.webView);

        scrollView = findViewById(R.id.scrollView);
        textView = findViewById(R.id.textView);

        customDialogWithMsg = new CustomDialogWithMsg(context, false);


        testCommonService = new TestCommonService(context);

    }


    private void registerAction() {
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch order matches setDataToView, so a click does what the button text
                // announced.
                if (item.getLmsLectureDtoRest() != null) {
                    AppNavigatorLib.lmsLectureDetailsActivity(context,item.getLmsLectureDtoRest());
                } else if (item.getLmsLabelDtoRest() != null) {

                    AppNavigatorLib.lmsLabelSearchActivity(context, "",item.getLmsLabelDtoRest());
                } else if (item.getLmsLectureVideoDto() != null) {

                    // The same video id is passed both as the video id and as the lecture video
                    // id.
                    Integer videoId = item.getLmsLectureVideoDto().getVideoId(); // videoId
                    Integer lmsLectureVideoDtoId = item.getLmsLectureVideoDto().getVideoId(); //videoId
                    String videoPath = item.getLmsLectureVideoDto().getVideoPath(); //no needed
                    String videoLibUrl = PrefHelper.get(context).getVidLibUrl(); // not needed
                    Boolean isAddedInBookmark = item.getLmsLectureVideoDto().getBookmarkAdded(); // bookmark
                    Boolean isLiked = item.getLmsLectureVideoDto().getLike(); // like
                    // This default label is used when no watch limit is set.
                    String viewLeft = "Unlimited Watch";
                    if (item.getLmsLectureVideoDto().getUserWatchLimit() != null) {
                        // With a limit set, the label is the watch count minus one followed by "
                        // view left"; a count of 3 gives "2 view left".
                        viewLeft = (item.getLmsLectureVideoDto().getUserWatchCount()) - 1+" view left";
                    }

                    AppNavigatorLib.playLmsVideoActivity(context, videoId, lmsLectureVideoDtoId, true, isAddedInBookmark, isLiked, viewLeft);
                } else if (item.getNewsNEventsDTO() != null) {

                } else if (item.getLiveStreamingDto() != null) {

                    LiveStreamingDto liveStreamingDto = item.getLiveStreamingDto();

                    // zoom links open in a zoom meeting, all others as an rtmp live stream
                    if (liveStreamingDto.getLinkType() != null && liveStreamingDto.getLinkType().toLowerCase().contains("zoom")) {
                        AppNavigatorLib.openZoomMeeting(context,liveStreamingDto);
                    } else {
                        new AppNavigatorLib().openRtmpLive(context,liveStreamingDto);
                    }

                } else if (item.getOtTestAsignId() != null) {
                    // Only the assignment id is passed; checking the assignment and starting the
                    // test is left to TestCommonService.
                    testCommonService.checkAssigneAndStartTest(context, item.getOtTestAsignId());
                } else if (item.getRecommendBlogsDTO() != null) {

                    AppNavigatorLib.openRecommendedBlog(context, item.getRecommendBlogsDTO());

                } else if (item.getUploadBatchDataDTO()!=null){
                    uploadBatchDataDTO = item.getUploadBatchDataDTO();


                    PermissionUtility permissionUtility = new PermissionUtility(context);
                    // Without write-storage permission nothing is downloaded here; the download
                    // can still run from onRequestPermissionsResult if a later grant arrives.
                    if (permissionUtility.isWriteStorageGranted()) {
                        new DownloadDataService(context).download(uploadBatchDataDTO.getUploadPath(), uploadBatchDataDTO.getFileName(), uploadBatchDataDTO.getDescription());

                    }


                }
            }
        });

    }


    private void setDataToView() {

        // Each branch sets the body and the button label; every branch except news shows the
        // item's title as plain text.
        if (item.getLmsLectureDtoRest() != null) {

            setTextViewData(item.getTitle());
            btnAction.setText("View Lecture");
        } else if (item.getLmsLabelDtoRest() != null) {

            setTextViewData(item.getTitle());
            btnAction.setText("View Topics");

        } else if (item.getLmsLectureVideoDto() != null) {
            setTextViewData(item.getTitle());
            btnAction.setText("View Lecture Video");
        } else if (item.getNewsNEventsDTO() != null) {
            // News has no click action, so the button is hidden.
            btnAction.setVisibility(View.GONE);

            StringBuilder stringBuilder = new StringBuilder();
            // The bold subject header is added only when the subject is non-empty. With subject
            // "Exam" and news "Tomorrow", the HTML is a bold "Subject" line, then a bold "News &
            // Events" label followed by "Tomorrow". Without a subject, only the news text is
            // shown.
            if (StringUtility.isNotEmpty(item.getNewsNEventsDTO().getSubject())) {
                stringBuilder.append("<span style=\"font-weight: bold;\">Subject</span>: ").append(item.getNewsNEventsDTO().getSubject()).append("<br/><span style=\"font-weight: bold;\">News & Events</span>: ");
            }
            stringBuilder.append(item.getNewsNEventsDTO().getNews());

            setWebViewData(stringBuilder.toString());
        } else if (item.getLiveStreamingDto() != null) {

            setTextViewData(item.getTitle());
            btnAction.setText("Join Live Stream");

        } else if (item.getOtTestAsignId() != null) {
            setTextViewData(item.getTitle());
            btnAction.setText("Start Test");
        } else if (item.getRecommendBlogsDTO() != null) {
            setTextViewData(item.getTitle());
            btnAction.setText("Open Link");
        } else if (item.getUploadBatchDataDTO() != null) {

            setTextViewData(item.getTitle());
            btnAction.setText("Download");


        } else {
            // An item with none of the known payloads cannot be shown, so the screen closes.
            Toast.makeText(context, "Data Not found", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * The scroll view and the web view are never visible together; each setter shows one and hides
     * the other.
     */
    private void setTextViewData(String str) {
        scrollView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        textView.setText(str);
    }

    private void setWebViewData(String str) {
        webView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);


        // HTML rendering into the WebView is done by UtilityService.
        UtilityService.setHtmlToWebView(context, str, webView);
    }





    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Only the write-storage request code is handled; any other code is ignored here
            // beyond the super call.
            case PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the uploadBatchDataDTO saved by the click handler, so the grant resumes
                    // the same download with the same path, file name and description.
                    new DownloadDataService(context).download(uploadBatchDataDTO.getUploadPath(), uploadBatchDataDTO.getFileName(), uploadBatchDataDTO.getDescription());

                } else {

                    Toast.makeText(context, "ERROR: Permission Denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }


}
