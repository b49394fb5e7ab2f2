/*
 * Drives the doubt (question) panel of a live stream screen: it loads the stream's doubts into a
 * RecyclerView, reports when the user joins and leaves the stream, and lets the user add a text or
 * audio doubt. Each network call runs in an AsyncTask inner class whose doInBackground sends
 * liveStreamingId with the stored access token; where an onPostExecute exists, it updates views on
 * the main thread. The tasks share the service's fields: dto supplies the stream id and the cached
 * end time, doubtDtos and adapter back the list on screen, and newDoubtDialog holds the add-doubt
 * form. A text doubt flows through checkEndTimeAndShowDoubtPopup, CheckStreamingActualEndTime,
 * showDoubtDialog, SaveDoubtAsyncTask and finally doubtItemInsert.
 */
package net.selsavan.eisdigital.livestream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.livestream.dto.LiveStreamingDoubtDto;
import com.selsavan.livestream.dto.LiveStreamingDto;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.recycler.adapter.LiveStreamDoubtListAdapter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.MultipartUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.ValidationUtil;

/**
 * The context passed in must be an Activity, because showDoubtDialog casts it to Activity to get a
 * LayoutInflater.
 */
public class LivePlayerService {
    final String LOG_TAG = "EIS_LivePlayerService";

    Context context;
    /**
     * Backs the adapter. It is replaced by fetchDoubtsSuccessHandler, and by doubtItemInsert when
     * null or empty. Otherwise it is changed in place, so the existing adapter sees the edits.
     */
    List<LiveStreamingDoubtDto> doubtDtos;
    /**
     * Stays null until the first successful fetch or insert creates it.
     */
    LiveStreamDoubtListAdapter adapter;
    RecyclerView recyclerViewDoubts;
    LiveStreamingDto dto;
    /**
     * Kept as a field so the onShow listener and SaveDoubtAsyncTask can reach the dialog. Each
     * showDoubtDialog call overwrites it with the newest dialog.
     */
    AlertDialog newDoubtDialog;
    /**
     * Blocking loading dialog, shown only while CheckStreamingActualEndTime waits for the server.
     */
    CustomDialogWithMsg customDialogWithMsg;

    Handler handler;

    /**
     * True while the description is expanded; starts collapsed.
     */
    boolean flagShowDesc = false;


    public LivePlayerService(Context context, List<LiveStreamingDoubtDto> doubtDtos,
                             RecyclerView recyclerViewDoubts, LiveStreamingDto dto){
        this.context = context;
        this.doubtDtos = doubtDtos;
        this.recyclerViewDoubts = recyclerViewDoubts;
        this.dto = dto;
        this.customDialogWithMsg = new CustomDialogWithMsg(context,false);

        // The no-argument Handler binds to the calling thread's Looper, so the service must be
        // built on a thread that has one, such as the main thread.
        handler = new Handler();
    }
    
    /**
     * Each call flips flagShowDesc. Collapsed means a single-line title, a hidden description and
     * a down arrow; expanded means a multi-line title, a visible description and an up arrow.
     */
    public void showDescription(final TextView tvTitle, final TextView tvDescription, final ImageView ivDescriptionMore){
        if (flagShowDesc) {
            flagShowDesc = false;
            tvTitle.setSingleLine(true);
            tvDescription.setVisibility(View.GONE);
            ivDescriptionMore.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_filled_down_24));
        }else{
            flagShowDesc = true;
            tvTitle.setSingleLine(false);
            tvDescription.setVisibility(View.VISIBLE);
            ivDescriptionMore.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_filled_up_24));
        }
    }

    public void showProgressBelowList(boolean flag, ProgressBar progressBar){
        if(flag)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Swaps in a new adapter over the fetched list. Its position handler does nothing, so loading
     * the list causes no scrolling, unlike the handler set in doubtItemInsert.
     */
    public void fetchDoubtsSuccessHandler(List<LiveStreamingDoubtDto> doubtDtos) {
        this.doubtDtos = doubtDtos;
        adapter = new LiveStreamDoubtListAdapter(this.doubtDtos, context);
        recyclerViewDoubts.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
            @Override
            public void newRowAdded(int positionStart, int itemCount) {

            }
        });
    }

    /**
     * Inserts or updates one doubt. For an empty list it builds a new list and adapter. For a
     * doubt equal to an existing one it replaces it in place. Otherwise it adds the doubt at the
     * top. Example: with [A,B,C] and a saved B' equal to B, indexOf gives 1, the list becomes
     * [A,B',C] and row 1 is refreshed; a new D gives [D,A,B,C] and a scroll to 0.
     */
    public void doubtItemInsert(LiveStreamingDoubtDto dto) {
        // A null list cannot be added to, so this branch also covers the first doubt when none
        // were loaded.
        if(doubtDtos==null || doubtDtos.isEmpty()){
            doubtDtos = new ArrayList<>(0);
            doubtDtos.add(dto);

            // The adapter is rebuilt here because the list object itself is new, so an older
            // adapter would still point at the old list.
            adapter = new LiveStreamDoubtListAdapter(doubtDtos,context);
            recyclerViewDoubts.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
                @Override
                public void newRowAdded(int positionStart, int itemCount) {
                    // Later row additions reported by the adapter scroll the view to the first new
                    // position.
                    recyclerViewDoubts.smoothScrollToPosition(positionStart);
                }
            });
            recyclerViewDoubts.smoothScrollToPosition(0);
            return;
        }
        // The match uses LiveStreamingDoubtDto's equals, so an updated copy of a shown doubt is
        // found rather than added twice.
        int index = doubtDtos.indexOf(dto);
        if(index>=0){
            // Removing and re-adding at the same index keeps the doubt in its original position.
            doubtDtos.remove(index);
            doubtDtos.add(index,dto);
            if(adapter==null)
                adapter = new LiveStreamDoubtListAdapter(doubtDtos,context);
            adapter.notifyDataSetChanged();
            adapter.notifyItemChanged(index);
            recyclerViewDoubts.smoothScrollToPosition(index);
            return;
        }

        // New doubts go to position 0, so the list reads newest first.
        doubtDtos.add(0,dto);
        if(adapter==null)
            adapter = new LiveStreamDoubtListAdapter(doubtDtos,context);

        adapter.notifyDataSetChanged();
        adapter.notifyItemChanged(0);
        recyclerViewDoubts.smoothScrollToPosition(0);
    }

    /**
     * Shows the progress bar, loads the doubts and fills the list; the result lands in
     * FindDoubtListAsyncTask.onPostExecute.
     */
    public void fetchDoubts(ProgressBar progressDoubts) {
        FindDoubtListAsyncTask findDoubtListAsyncTask = new FindDoubtListAsyncTask(progressDoubts);
        findDoubtListAsyncTask.execute();
    }

    /**
     * Runs without waiting. The server reply is only logged, and no view changes.
     */
    public void joinLiveStream() {
        JoinLiveStreamAsyncTask task = new JoinLiveStreamAsyncTask();
        task.execute();
    }

    /**
     * Runs without waiting, like joinLiveStream; the reply is only logged.
     */
    public void leftLiveStream() {
        LeftLiveStreamAsyncTask task = new LeftLiveStreamAsyncTask();
        task.execute();
    }
    
    /**
     * Uploads the recorded file at audioFilePath as a doubt. While sending, the given image is
     * hidden and the progress bar shown.
     */
    public void saveAudioComment(ImageView comment_ivImage, ProgressBar comment_progressBar,
                                 String audioFilePath) {
        SaveCommentAudioAsyncTask task = new SaveCommentAudioAsyncTask(comment_ivImage,comment_progressBar,audioFilePath);
        task.execute();
    }

    // Create and launch add video doubt dialog
    private void showDoubtDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.CustomAlertDialog);
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_video_doubt_form, null);

        final EditText etDoubtText = (EditText) dialogView.findViewById(R.id.etDoubtText);

        // The buttons get null listeners here; the real submit handler is attached once the dialog
        // is shown.
        builder.setView(dialogView)
                .setPositiveButton("Done",null)
                .setNegativeButton("Cancel", null);

        newDoubtDialog = builder.create();
        // getButton only returns the buttons after the dialog is shown, so the wiring lives in
        // OnShowListener. Replacing the positive button's click listener stops the dialog's
        // automatic dismiss, so a failed check keeps the form open with its text.
        newDoubtDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Initialize submit button
                Button btnSubmit = newDoubtDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnSubmit.setTextColor(context.getResources().getColor(R.color.colorPrimary));

                // override Submit Button default behaviour
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = etDoubtText.getText().toString();
                        // Emptiness is checked before special symbols. Either failure sets an
                        // error on the field and leaves the dialog open.
                        if(StringUtility.isEmpty(text)){
                            etDoubtText.setError("Required");
                            return;
                        }
                        if(ValidationUtil.isSpecialSymbolIn(text)){
                            etDoubtText.setError("Special Symbols not allowed");
                            return;
                        }
                        // The form closes before the request is sent, and the stale error is
                        // cleared in case the dialog view is reused.
                        newDoubtDialog.dismiss();
                        etDoubtText.setError(null);
                        SaveDoubtAsyncTask task = new SaveDoubtAsyncTask(etDoubtText.getText().toString());
                        task.execute();
                    }
                });

                // Initialize negative button
                Button btnNegative = newDoubtDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setTextColor(context.getResources().getColor(R.color.btnCancelText));

            }
        });
        // With outside taps disabled, the form closes only through Done, Cancel or the back key.
        newDoubtDialog.setCanceledOnTouchOutside(false);
        newDoubtDialog.show();
    }

    /**
     * Uses the cached end time when present: a stored value ends the flow with a toast and hides
     * the add button. Otherwise the server is asked. If the server returns a time, the task stores
     * it in dto and calls this method again, which then takes the first branch. An empty reply
     * opens the form instead.
     */
    public void checkEndTimeAndShowDoubtPopup(Button btnAddDoubt) {
        if(StringUtility.isNotEmpty(dto.getActualEndTimeStr())){
            Toast.makeText(context, "Live Streaming Ended", Toast.LENGTH_SHORT).show();
            btnAddDoubt.setVisibility(View.GONE);
        }else{
            CheckStreamingActualEndTime task = new CheckStreamingActualEndTime(btnAddDoubt);
            task.execute();
        }
    }

    /**
     * Runs the doubt list load. Progress shows before the request and hides first in
     * onPostExecute, whatever the outcome.
     */
    class FindDoubtListAsyncTask extends AsyncTask<Void,Void,String>{
        ProgressBar progressDoubts;
        public FindDoubtListAsyncTask(ProgressBar progressDoubts) {
            this.progressDoubts = progressDoubts;
        }

        @Override
        protected void onPreExecute() {
            showProgressBelowList(true,progressDoubts);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String,Object> postMap = new HashMap<>(0);
            postMap.put("liveStreamingId",dto.getLiveStreamingId());
            String fullUrl = UrlHelper.getEisRestUrlWithRole(context)+"/getLiveStreamDoubtsNew";
            return HttpUtil.send(context, fullUrl, "POST", postMap, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String doubtsJson) {
            try{
                showProgressBelowList(false,progressDoubts);
                // An empty reply returns quietly, leaving the list as it was.
                if(StringUtility.isEmpty(doubtsJson))
                    return;
                // A server error replaces the list area with a record-not-found view carrying the
                // error text.
                if(HttpUtil.hasError(doubtsJson)){
                    CommonService.addRecordNotFoundView(context,recyclerViewDoubts,doubtsJson,"Record not found");
                    return;
                }

                // The cast is unchecked; jsonToList is trusted to return items of the requested
                // class.
                List<LiveStreamingDoubtDto> doubtList = (List<LiveStreamingDoubtDto> )
                        JsonUtil.jsonToList(doubtsJson,LiveStreamingDoubtDto.class);
                // A null or empty parse shows the no-doubts message instead of an empty list.
                if(doubtList==null || doubtList.isEmpty()){
                    CommonService.addRecordNotFoundView(context,recyclerViewDoubts,
                            "No one raise any doubts on this Live video",
                            "Record not available");
                    return;
                }
                fetchDoubtsSuccessHandler(doubtList);
            }catch (Exception e){
                Log.e(LOG_TAG,"==FindDoubtListAsyncTask()==="+e.getMessage());
                CommonService.addRecordNotFoundView(context,recyclerViewDoubts,
                        ""+e.getMessage(),"Issue in loading doubts");
            }
        }
    }

    /**
     * There is no onPostExecute, so the result never reaches the UI. Exceptions are logged and
     * give null.
     */
    class JoinLiveStreamAsyncTask extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... voids) {
            try{
                Map<String,Object> postMap = new HashMap<>(0);
                postMap.put("liveStreamingId",dto.getLiveStreamingId());
                String fullUrl = UrlHelper.getEisRestUrlWithRole(context)+"/userJoinLiveStreaming";
                String jsonResult = HttpUtil.send(context, fullUrl, "POST", postMap, PrefHelper.get(context).getAccessToken());
                if(HttpUtil.hasError(jsonResult))
                    Log.e(LOG_TAG,"==JoinLiveStreamAsyncTask()=="+jsonResult);
                Log.i(LOG_TAG,"==Join Stream=="+jsonResult);
                return jsonResult;

            }catch (Exception e){
                Log.e(LOG_TAG,"==JoinLiveStreamAsyncTask()=="+e.getMessage());
                return null;
            }
        }
    }

    /**
     * This mirrors JoinLiveStreamAsyncTask but calls the leave endpoint.
     */
    class LeftLiveStreamAsyncTask extends AsyncTask<Void,Void,String>{
        @Override
        protected String doInBackground(Void... voids) {
            try{
                Map<String,Object> postMap = new HashMap<>(0);
                postMap.put("liveStreamingId",dto.getLiveStreamingId());
                String fullUrl = UrlHelper.getEisRestUrlWithRole(context)+"/userLeftLiveStreaming";
                String jsonResult = HttpUtil.send(context, fullUrl, "POST", postMap, PrefHelper.get(context).getAccessToken());
                if(HttpUtil.hasError(jsonResult))
                    Log.e(LOG_TAG,"==LeftLiveStreamAsyncTask()=="+jsonResult);
                Log.i(LOG_TAG,"==Left Stream=="+jsonResult);
                return jsonResult;

            }catch (Exception e){
                Log.e(LOG_TAG,"==LeftLiveStreamAsyncTask()=="+e.getMessage());
                return null;
            }
        }
    }

    /**
     * Uploads an audio doubt as a multipart request to the same save endpoint that
     * SaveDoubtAsyncTask uses for text.
     */
    class SaveCommentAudioAsyncTask extends AsyncTask<Void,Void,String>{
        String audioPath;
        ProgressBar progressBarSending;
        ImageView ivRecordAudioComment;

        public SaveCommentAudioAsyncTask(ImageView ivRecordAudioComment, ProgressBar progressBarSending, String audioPath) {
            this.ivRecordAudioComment = ivRecordAudioComment;
            this.progressBarSending = progressBarSending;
            this.audioPath = audioPath;
        }

        @Override
        protected void onPreExecute() {
            // The record icon is swapped for the progress bar. onPostExecute swaps them back
            // before checking the result.
            ivRecordAudioComment.setVisibility(View.GONE);
            progressBarSending.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String fullUrl = UrlHelper.getEisRestUrlWithRole(context)+"/saveLiveStreamDoubtNew";
            // This value is returned whenever finish is not reached. An IOException keeps it
            // unchanged, and other exceptions replace it with a near-identical message.
            String finalResult = "ERROR: Failed to save";
            try{
                MultipartUtility multipart = new MultipartUtility(fullUrl, "UTF-8", PrefHelper.get(context).getAccessToken());
                // The file part is added before the liveStreamingId form field; finish then sends
                // the request and returns the server's reply.
                multipart.addFilePart("uploadFile",new File(audioPath));
                multipart.addFormField("liveStreamingId",""+dto.getLiveStreamingId());
                finalResult = multipart.finish(); // response from server.
            }catch (IOException ep){
                // keeps the default error result
            }catch (Exception e){
                Log.e("Upload Answer-->", e.getMessage());
                finalResult = "ERROR: Failed to save.";
            }
            return finalResult;
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                ivRecordAudioComment.setVisibility(View.VISIBLE);
                progressBarSending.setVisibility(View.GONE);
                if(StringUtility.isEmpty(s)){
                    Toast.makeText(context, "Failed to add audio", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An error reply is shown to the user as it is, in a long toast.
                if(HttpUtil.hasError(s)){
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                    return;
                }
                // A successful reply is parsed as the saved doubt and merged into the list through
                // doubtItemInsert.
                LiveStreamingDoubtDto dtoNew = (LiveStreamingDoubtDto) JsonUtil.jsonToObject(s,LiveStreamingDoubtDto.class);
                if(dtoNew==null){
                    Toast.makeText(context, "Failed to Save", Toast.LENGTH_LONG).show();
                    return;
                }
                doubtItemInsert(dtoNew);
            }catch (Exception e){
                Log.e(LOG_TAG,"==SaveDoubtAsyncTask()==="+e.getMessage());
                Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the server whether the stream has ended. An empty reply means it is still running.
     */
    class CheckStreamingActualEndTime extends AsyncTask<Void,Void,String>{
        Button btnAddDoubt;
        public CheckStreamingActualEndTime(Button btnAddDoubt) {
            this.btnAddDoubt = btnAddDoubt;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog blocks input until onPostExecute dismisses it, which it does
            // first on every path.
            customDialogWithMsg.showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String,Object> postMap = new HashMap<>(0);
            postMap.put("liveStreamingId",dto.getLiveStreamingId());
            String fullUrl = UrlHelper.getEisRestUrlWithRole(context)+"/checkStreamingActualEndTime";
            return HttpUtil.send(context, fullUrl, "POST", postMap, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                customDialogWithMsg.dismiss();
                // The error check comes before the empty check, so an error reply never opens the
                // form.
                if(HttpUtil.hasError(s)){
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                    return;
                }
                if(StringUtility.isEmpty(s)){
                    // No end time means the stream is still live, so the add-doubt form opens.
                    showDoubtDialog();
                    return;
                }

                // The end time is stored before the recursive call, so the second pass takes the
                // cached branch and makes no new request.
                dto.setActualEndTimeStr(s);
                checkEndTimeAndShowDoubtPopup(btnAddDoubt);

            }catch (Exception e){
                Log.e(LOG_TAG,"==CheckVideoEndTime{}==="+e.getMessage());
                Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the text from the add-doubt form and merges the saved doubt into the list.
     */
    class SaveDoubtAsyncTask extends AsyncTask<Void,Void,String>{
        String doubtTxt;
        public SaveDoubtAsyncTask(String doubtTxt) {
            this.doubtTxt = doubtTxt;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String,Object> postMap = new HashMap<>(0);
            postMap.put("liveStreamingId",dto.getLiveStreamingId());
            // The text doubt posts doubtTxt as a plain field. The audio task posts to the same URL
            // as multipart with an uploadFile part.
            postMap.put("doubtTxt",doubtTxt);
            String fullUrl = UrlHelper.getEisRestUrlWithRole(context)+"/saveLiveStreamDoubtNew";
            return HttpUtil.send(context, fullUrl, "POST", postMap, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String s) {
            try{
                if(StringUtility.isEmpty(s)){
                    Toast.makeText(context, "Failed to save Question", Toast.LENGTH_LONG).show();
                }else if(HttpUtil.hasError(s)){
                    Toast.makeText(context, s, Toast.LENGTH_LONG).show();
                }else{
                    // This local dto is the parsed doubt and shadows the stream field of the same
                    // name inside this block.
                    LiveStreamingDoubtDto dto = (LiveStreamingDoubtDto) JsonUtil.jsonToObject(s,LiveStreamingDoubtDto.class);
                    if(dto==null){
                        Toast.makeText(context, "Failed to Save", Toast.LENGTH_LONG).show();
                    }else{
                        doubtItemInsert(dto);
                    }
                }

                // Dismiss runs after every outcome that doesn't throw, even though the submit
                // button already closed the form before sending.
                if(newDoubtDialog!=null)
                    newDoubtDialog.dismiss();
            }catch (Exception e){
                Log.e(LOG_TAG,"==SaveDoubtAsyncTask()==="+e.getMessage());
                Toast.makeText(context, ""+e.getMessage(), Toast.LENGTH_LONG).show();
            }


        }
    }
}
