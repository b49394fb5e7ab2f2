/*
 * Resolves one lecture data item from the server and opens it as a video, notes or an online test
 * through LmsService. The fetch starts only when the intent sets isLectureData. The task posts the
 * ids to a role-based or public endpoint and parses an LmsDataCommonDto. The watch count then
 * decides whether to open the item directly, ask for confirmation, or finish. Each failure shows a
 * message, and the activity finishes when that message is dismissed. onResume counts resumes so
 * that returning from the opened screen closes this one too.
 */
package net.selsavan.eisdigital.base.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.lms.dto.LmsDataCommonDto;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.lms.service.LmsService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class ActivityDirector extends AppCompatActivity {

    Context context;
    View activityDirectorParentView;
    final String LOG_TAG = "ActivityDirector";
    CustomDialogWithMsg customDialogWithMsg;
    /**
     * The first resume is the initial launch. The second happens when the user comes back from the
     * screen LmsService opened, and it triggers finish.
     */
    int resumeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_director);
        context = this;

        activityDirectorParentView = findViewById(R.id.activityDirectorParentView);

        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        // Without this flag no task runs, and the activity remains until it is resumed a second
        // time.
        if (getIntent().getBooleanExtra("isLectureData", false)) {
            // Missing ids default to 0, which the task treats as absent and leaves out of the
            // request.
            Integer lessonDataId = getIntent().getIntExtra("lmsLectureDataId", 0);
            Integer videoId = getIntent().getIntExtra("videoId", 0);
            new FetchLmsDataCommonDtoAsyncTask(lessonDataId, videoId).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;

        if (resumeCount == 2) {
            finish();
        }

    }



    /**
     * Chooses the label from the first non-null id, in the order video, notes, test, falling back
     * to "Data".
     */
    private void showConfirmationToLectureDataViewCount(final LmsDataCommonDto lmsDataCommonDto) {
        String type = "Data";

        if (lmsDataCommonDto.getVideoId() != null) {
            type = "Video";
        } else if (lmsDataCommonDto.getNotesId() != null) {
            type = "Notes";
        } else if (lmsDataCommonDto.getTestId() != null) {
            type = "Online Test";
        }

        final AlertDialog cDialog = new AlertDialog.Builder(context)
                .setTitle("Confirm")
                .setMessage("This " + type + " has limited view.\nAre you sure to open right now ?")
                .setPositiveButton("Open", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming opens the item through the same dispatch used when there is
                        // no view limit.
                        openLectureData(lmsDataCommonDto);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling finishes the activity and returns the user to the caller.
                        finish();
                    }
                })
                .create();
        // AlertDialog.getButton returns null until the dialog is shown, so the button colours are
        // set in the show listener.
        cDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                cDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.blue_matte));
                cDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));

            }
        });

        cDialog.show();
    }


    /**
     * Checks video, then notes, then test. The first id that is non-null and non-zero is passed
     * with the dto to the matching LmsService action, and the method returns. When none qualifies,
     * nothing opens.
     */
    public void openLectureData(LmsDataCommonDto lmsDataCommonDto) {
        Integer lectureId = lmsDataCommonDto.getLectureId();
        boolean isFree = lmsDataCommonDto.getFree();
        // The service is built from the dto's lecture id and free flag, and the same free flag is
        // passed again to each action.
        LmsService lmsService = new LmsService(context, lectureId, isFree);
        if (lmsDataCommonDto.getVideoId() != null && lmsDataCommonDto.getVideoId() != 0) {
            lmsService.videoRowClickAction(lmsDataCommonDto, isFree, activityDirectorParentView);
            return;
        }


        if (lmsDataCommonDto.getNotesId() != null && lmsDataCommonDto.getNotesId() != 0) {
            lmsService.lectureNotesClickAction(lmsDataCommonDto, isFree, activityDirectorParentView);
            return;
        }

        if (lmsDataCommonDto.getTestId() != null && lmsDataCommonDto.getTestId() != 0) {
            lmsService.testRowClickAction(lmsDataCommonDto, isFree, activityDirectorParentView);
            return;
        }

    }


    /* fetches the lecture data details, then opens it or asks for confirmation when views are limited */
    class FetchLmsDataCommonDtoAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Ids come from intent extras, where 0 means not given.
         */
        Integer lmsLectureDataId;
        Integer videoId;

        public FetchLmsDataCommonDtoAsyncTask(Integer lmsLectureDataId,Integer videoId) {
            this.lmsLectureDataId = lmsLectureDataId;
            this.videoId=videoId;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request; onPostExecute either dismisses this dialog
            // or replaces it with a failure message.
            customDialogWithMsg.showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... params) {

            Map<String, Object> postDataMap = new HashMap<>();
            // Only non-zero ids are sent. For example, lmsLectureDataId 12 with videoId 0 posts
            // just {lmsLectureDataId: 12}.
            if (lmsLectureDataId != null && lmsLectureDataId != 0) {
                postDataMap.put("lmsLectureDataId", lmsLectureDataId);
            }

            if (videoId != null && videoId != 0) {
                postDataMap.put("videoId", videoId);
            }

            String urlStr = UrlHelper.getEisRestUrlWithRole(context) + "/getLmsDataCommonDto";
            // Public users call the open LMS base URL instead of the role-based one, with the same
            // path suffix.
            if (PrefHelper.get(context).getPublicUser()) {
                urlStr = UrlHelper.getOpenLmsUrl(context) + "/getLmsDataCommonDto";
            }

            return HttpUtil.send(context, urlStr, "POST", postDataMap,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                // The checks run in order: an empty response, then an error string from the
                // server, then a dto that failed to parse. Each shows its own message and finishes
                // the activity on dismiss.
                if (StringUtility.isEmpty(json)) {
                    customDialogWithMsg.showFailMessage("Failed to load, please try again.", false);
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    return;
                }

                if (HttpUtil.hasError(json)) {
                    customDialogWithMsg.showFailMessage(json, false);
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    return;
                }

                final LmsDataCommonDto lmsDataCommonDto = (LmsDataCommonDto) JsonUtil.jsonToObject(json, LmsDataCommonDto.class);

                if (lmsDataCommonDto == null) {
                    customDialogWithMsg.showFailMessage("Failed to get details, please try again.", false);
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });

                    return;
                }

                customDialogWithMsg.dismiss();

                // A count of 0 means no views remain, so the activity shows a toast and finishes
                // without opening anything.
                if (lmsDataCommonDto.getUserWatchCount() != null && lmsDataCommonDto.getUserWatchCount() == 0) {
                    Toast.makeText(context, "Watch count limit exceeded", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // A null count means views are not limited and the item opens at once. Any other
                // count, for example 3, asks for confirmation first.
                if (lmsDataCommonDto.getUserWatchCount() == null) {
                    openLectureData(lmsDataCommonDto);
                } else {
                    showConfirmationToLectureDataViewCount(lmsDataCommonDto);
                }

            } catch (Exception e) {
                // Any exception thrown while parsing or opening shows its message, and dismissing
                // it finishes the activity.
                Log.e(LOG_TAG, "==FetchVideoCommonDetailAsyncTask()===" + e.getMessage());
                customDialogWithMsg.showFailMessage("ERROR: " + e.getMessage(), false);
                customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        }

    }

}
