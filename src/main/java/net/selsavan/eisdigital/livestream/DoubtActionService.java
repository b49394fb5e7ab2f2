/*
 * Shows a popup of actions for one live-stream doubt and sends the chosen status change or answer
 * to the server. Menu picks lead to a status-only task, a text-answer dialog or an audio recorder,
 * and every path posts to the same updateDoubtsStatus endpoint in the background. On success both
 * tasks parse the returned doubt and pass it to the hosting activity when that is a
 * RtmpPlayLiveActivity. The answer dialog's button, progress bar and dialog are kept in fields so
 * that either task's onPostExecute can restore and close them; customDialogWithMsg is shared by
 * all tasks for loading and failure messages.
 */
package net.selsavan.eisdigital.livestream;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.selsavan.livestream.dto.LiveStreamingDoubtDto;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.MultipartUtility;
import net.selsavan.eisdigital.util.RecordingService;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.ValidationUtil;

public class DoubtActionService {

    /**
     * Set only by addAnswerToDoubt and null until it first runs; each later call overwrites them,
     * so tasks always touch the most recent answer dialog.
     */
    Button btnReplyDone;
    Context context;
    ProgressBar dialogProgress;
    CustomDialogWithMsg customDialogWithMsg;
    AlertDialog alertDialog;

    /**
     * The context inflates dialogs, supplies the URL and access token, and is checked against
     * RtmpPlayLiveActivity to deliver updated doubts.
     */
    public DoubtActionService(Context context) {
        this.context = context;
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
    }

    /**
     * Hides menu entries by the doubt's state. For example, status null and isDoubt null skip the
     * first two checks and fall into the else branch, so only "not a doubt" is hidden.
     */
    public void showDoubtOptions(LiveStreamingDoubtDto doubtDto, View imageViewPress, View rowItemView) {
        PopupMenu popup = new PopupMenu(context, imageViewPress);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.doubt_option, popup.getMenu());

        // The match ignores case, and a null status leaves all three status entries visible.
        if (doubtDto.getStatus() != null && doubtDto.getStatus().equalsIgnoreCase("Resolved")) {
            popup.getMenu().findItem(R.id.menu_make_resolved).setVisible(false);
            popup.getMenu().findItem(R.id.menu_not_a_doubt).setVisible(false);
            popup.getMenu().findItem(R.id.menu_make_a_doubt).setVisible(false);
        }


        // An audio answer hides both the text and the audio answer entries, so neither kind of
        // answer can be given again from this menu.
        if (doubtDto.getAnsFormat() != null && doubtDto.getAnsFormat().equalsIgnoreCase("Audio")) {
            popup.getMenu().findItem(R.id.menu_give_answer_audio).setVisible(false);
            popup.getMenu().findItem(R.id.menu_give_answer).setVisible(false);
        }

        // A null isDoubt counts as false here, hiding "not a doubt" and keeping "make a doubt".
        if (doubtDto.getIsDoubt() != null && doubtDto.getIsDoubt()) {
            popup.getMenu().findItem(R.id.menu_make_a_doubt).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.menu_not_a_doubt).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Handled ids return true to consume the click; any other id returns false.
                switch (item.getItemId()) {
                    case R.id.menu_give_answer:
                        addAnswerToDoubt(doubtDto);
                        return true;
                    case R.id.menu_give_answer_audio:
                        // The recorder layout is looked up inside the tapped row; a null result is
                        // handled by the callee returning early.
                        addAnswerAudioToDoubt(doubtDto, rowItemView.findViewById(R.id.layoutAudioRecordReply));
                        return true;
                    case R.id.menu_make_a_doubt:
                        makeADoubt(doubtDto);
                        return true;
                    case R.id.menu_make_resolved:
                        makeResolved(doubtDto);
                        return true;
                    case R.id.menu_not_a_doubt:
                        makeNotDoubt(doubtDto);
                        return true;
                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

    public void makeNotDoubt(LiveStreamingDoubtDto doubtDto) {
        // The status strings are sent as-is. A null answer text also makes onPreExecute show the
        // blocking loading dialog.
        new ChangeDoubtStatusAsyncTask("NotDoubt",null,doubtDto.getLiveStreamingDoubtId()).execute();
    }

    public void makeADoubt(LiveStreamingDoubtDto doubtDto) {
        new ChangeDoubtStatusAsyncTask("Doubt",null,doubtDto.getLiveStreamingDoubtId()).execute();
    }

    public void makeResolved(LiveStreamingDoubtDto doubtDto) {
        new ChangeDoubtStatusAsyncTask("Resolved",null,doubtDto.getLiveStreamingDoubtId()).execute();
    }

    /**
     * Reveals the row's recorder layout and starts recording at once. Sending hides the layout and
     * uploads the file; cancelling only hides it. A null parentView does nothing.
     */
    public void addAnswerAudioToDoubt(final LiveStreamingDoubtDto doubtDto,final View parentView) {

        if (parentView == null) {

            return;
        }
        parentView.setVisibility(View.VISIBLE);

        RecordingService recordingService = new RecordingService(context, parentView, new RecordingService.RecordingSendListener() {
            @Override
            public void onSendRecording(String recordFilePath) {
                parentView.setVisibility(View.GONE);
                ChangeDoubtStatusWithAudioAsyncTask doubtStatusWithAudioAsyncTask = new ChangeDoubtStatusWithAudioAsyncTask(recordFilePath,doubtDto.getLiveStreamingDoubtId());
                doubtStatusWithAudioAsyncTask.execute();
            }

            @Override
            public void onCancel() {
                parentView.setVisibility(View.GONE);
            }
        });

        recordingService.startRecording();
    }

    /**
     * Opens a dialog prefilled with the doubt's current answer text. Only Cancel or a successful
     * update closes it, because back and outside taps are disabled.
     */
    public void addAnswerToDoubt(final LiveStreamingDoubtDto doubtDto) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.layout_reply_to_doubt, null, false);
        final EditText etAnswerText = (EditText) dialogView.findViewById(R.id.etAnswerText);
        etAnswerText.setText(doubtDto.getAnsTxt());
        // Stored in fields rather than locals so the task's onPostExecute can show the button
        // again and hide the progress bar.
        btnReplyDone = (Button) dialogView.findViewById(R.id.btnReplyDone);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        dialogProgress = (ProgressBar) dialogView.findViewById(R.id.dialogProgress);
        alertDialogBuilder.setView(dialogView);

        alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        btnReplyDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String answerText = etAnswerText.getText().toString();
                // Empty input is checked before special symbols. Either failure marks the field
                // and sends no request.
                if (StringUtility.isEmpty(answerText)) {
                    etAnswerText.setError("Required");
                } else if (ValidationUtil.isSpecialSymbolIn(answerText)) {
                    etAnswerText.setError("Special Symbol not allowed");
                } else {
                    etAnswerText.setError(null);
                    // Hiding the button blocks another tap until onPostExecute makes it visible
                    // again.
                    btnReplyDone.setVisibility(View.GONE);
                    dialogProgress.setVisibility(View.VISIBLE);
                    // A text answer always marks the doubt Resolved in the same request.
                    ChangeDoubtStatusAsyncTask doubtStatusAsyncTask = new ChangeDoubtStatusAsyncTask("Resolved",answerText,doubtDto.getLiveStreamingDoubtId());
                    doubtStatusAsyncTask.execute();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Posts a status change, with an optional answer, and routes the parsed result back to the
     * activity.
     */
    class ChangeDoubtStatusAsyncTask extends AsyncTask<Void, Void, String> {

        String status;
        String answerText;
        Integer liveStreamingDoubtId;

        public ChangeDoubtStatusAsyncTask(String status, String answerText,Integer liveStreamingDoubtId) {
            this.status = status;
            this.answerText = answerText;
            this.liveStreamingDoubtId = liveStreamingDoubtId;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog is shown only for status-only calls; the text-answer path shows
            // the inline progress bar instead.
            if (StringUtility.isEmpty(answerText)) {
                customDialogWithMsg.showLoading("Please wait...");
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            // answerText is added only when non-empty, so status-only calls send just the id and
            // the status.
            Map<String, Object> map = new HashMap<>(0);
            map.put("liveStreamingDoubtId", liveStreamingDoubtId);
            map.put("status", status);
            if (StringUtility.isNotEmpty(answerText)) {

                map.put("answerText", answerText);
            }
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/updateDoubtsStatus";
            // Returns the raw response string; all interpretation happens in onPostExecute.
            return HttpUtil.send(context, url, "POST", map, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String responseStr) {
            // The order is: restore the answer dialog's views, then fail on an empty response,
            // show the server's text on an error response, fail when parsing yields null, and
            // otherwise deliver the doubt and close both dialogs. Any exception shows the generic
            // failure message.
            try {
                if (btnReplyDone != null) {

                    btnReplyDone.setVisibility(View.VISIBLE);
                }

                if (dialogProgress != null) {
                    dialogProgress.setVisibility(View.GONE);
                }

                if (StringUtility.isEmpty(responseStr)) {
                    customDialogWithMsg.showFailMessage("Failed to update", false);
                    return;
                }

                if (HttpUtil.hasError(responseStr)) {
                    customDialogWithMsg.showFailMessage(responseStr, false);
                    return;
                }
                LiveStreamingDoubtDto doubtDto = (LiveStreamingDoubtDto) JsonUtil.jsonToObject(responseStr, LiveStreamingDoubtDto.class);
                if (doubtDto == null) {
                    customDialogWithMsg.showFailMessage("Failed to update", false);
                    return;
                }
                // With any other context the update is not pushed into a list here; only the
                // dialogs are closed.
                if (context instanceof RtmpPlayLiveActivity) {
                    RtmpPlayLiveActivity rtmpPlayLiveActivity = (RtmpPlayLiveActivity) context;
                    rtmpPlayLiveActivity.doubtItemInsert(doubtDto);
                }

                customDialogWithMsg.dismiss();
                // alertDialog is dismissed whenever it is set, even when this task came from a
                // menu item rather than the answer dialog.
                if (alertDialog != null)
                    alertDialog.dismiss();
            } catch (Exception e) {
                Log.e("BO_D", "==FindDoubtListAsyncTask()===" + e.getMessage());
                customDialogWithMsg.showFailMessage("Failed to update", false);
            }
        }
    }

    /**
     * Uploads a recorded answer file as multipart form data and handles the response the same way
     * as the text task.
     */
    class ChangeDoubtStatusWithAudioAsyncTask extends AsyncTask<Void, Void, String> {

        Integer liveStreamingDoubtId;
        String filePath;

        public ChangeDoubtStatusWithAudioAsyncTask(String filePath,Integer liveStreamingDoubtId) {
            this.liveStreamingDoubtId = liveStreamingDoubtId;
            this.filePath = filePath;
        }

        @Override
        protected void onPreExecute() {

            // Unlike the text task, this always shows the blocking loading dialog.
            customDialogWithMsg.showLoading("Audio replying...");

        }

        @Override
        protected String doInBackground(Void... voids) {

            String charset = "UTF-8";
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/updateDoubtsStatus";
            // An IOException leaves this default in place. Other exceptions are logged and
            // replaced by the same message with a trailing period.
            String responseStr = "ERROR: Failed to save";
            try {
                MultipartUtility multipart = new MultipartUtility(url, charset, PrefHelper.get(context).getAccessToken());


                // The file goes under the part name uploadFile. The status is fixed to Resolved
                // and no answerText field is sent.
                multipart.addFilePart("uploadFile", new File(filePath));

                multipart.addFormField("liveStreamingDoubtId", liveStreamingDoubtId + "");
                multipart.addFormField("status", "Resolved");

                // The value returned by finish becomes the response string checked in
                // onPostExecute.
                responseStr = multipart.finish();
                return responseStr;
            } catch (IOException e) {
            } catch (Exception e) {
                Log.e("Upload Answer-->", e.getMessage());
                responseStr = "ERROR: Failed to save.";
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            // This matches the text task's handling. The button and progress bar restored here
            // belong to any answer dialog opened earlier, not to the audio recorder.
            try {
                if (btnReplyDone != null) {

                    btnReplyDone.setVisibility(View.VISIBLE);
                }

                if (dialogProgress != null) {
                    dialogProgress.setVisibility(View.GONE);
                }

                if (StringUtility.isEmpty(responseStr)) {
                    customDialogWithMsg.showFailMessage("Failed to update", false);
                    return;
                }

                if (HttpUtil.hasError(responseStr)) {
                    customDialogWithMsg.showFailMessage(responseStr, false);
                    return;
                }
                LiveStreamingDoubtDto doubtDto = (LiveStreamingDoubtDto) JsonUtil.jsonToObject(responseStr, LiveStreamingDoubtDto.class);
                if (doubtDto == null) {
                    customDialogWithMsg.showFailMessage("Failed to update", false);
                    return;
                }
                if (context instanceof RtmpPlayLiveActivity) {
                    RtmpPlayLiveActivity rtmpPlayLiveActivity = (RtmpPlayLiveActivity) context;
                    rtmpPlayLiveActivity.doubtItemInsert(doubtDto);
                }

                customDialogWithMsg.dismiss();
                if (alertDialog != null)
                    alertDialog.dismiss();
            } catch (Exception e) {
                Log.e("BO_D", "==FindDoubtListAsyncTask()===" + e.getMessage());
                customDialogWithMsg.showFailMessage("Failed to update", false);
            }
        }
    }
}
