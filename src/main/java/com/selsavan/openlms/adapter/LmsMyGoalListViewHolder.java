/*
 * Shows one goal row (thumbnail, label name, parent label names) and lets the user remove that
 * label from their goals. Tapping the check icon opens a confirmation, and a positive answer
 * starts RemoveFromMyGoalAsyncTask, which posts the label id to the server on a background thread.
 * The bind step and the task share one dialog helper for the confirmation, the loading message and
 * the failures. A body of "true" dismisses the loading message and tells the hosting
 * ChooseGoalActivity to reload its page.
 */
package com.selsavan.openlms.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.openlms.act.ChooseGoalActivity;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class LmsMyGoalListViewHolder extends RecyclerView.ViewHolder{

    View itemView;
    Context context;
    public TextView tvLabelName, tvLabelDesc;
    ImageView ivLabelThumbnail, ivCheck;
    CustomDialogWithMsg customDialogWithMsg;

    public LmsMyGoalListViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        // One dialog helper per holder, so the loading message shown in onPreExecute is the same
        // one that onPostExecute later dismisses or replaces with a failure message.
        customDialogWithMsg=new CustomDialogWithMsg(context, false);
    }

    /**
     * Views are looked up again on every bind. The final dto is captured by the click listener, so
     * a rebind replaces the listener and later taps act on the newly bound label.
     */
    void bind(final LmsLabelDtoRest dto) {
        ivLabelThumbnail =  itemView.findViewById(R.id.ivLabelThumbnail);
        tvLabelName = itemView.findViewById(R.id.tvLabelName);
        tvLabelDesc = itemView.findViewById(R.id.tvLabelDesc);
        ivCheck = itemView.findViewById(R.id.ivCheck);

        // The dto's relative thumbnail path is joined to the upload base URL with a single slash
        // before it is loaded as a circular image.
        String thumbnailPath = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getThumbnailPath();
        UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, thumbnailPath, UtilityService.DefImageType.CIRCLE);
        tvLabelName.setText(dto.getLabelName());
        tvLabelDesc.setText(dto.getSuperLabelNames());

        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogWithMsg.showConfirmationDialog("Are you sure to remove " + dto.getLabelName() + " from My Goal ?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal request starts only from the positive button of the
                        // confirmation, and each confirmation creates a new task instance.
                        new RemoveFromMyGoalAsyncTask(dto.getLmsLabelId()).execute();
                    }
                });
            }
        });
    }

    /**
     * Inner (non-static) class, so it reads the enclosing holder's context and dialog helper.
     */
    public class RemoveFromMyGoalAsyncTask extends AsyncTask<Void, Void, String> {

        Integer lmsLabelId;

        public RemoveFromMyGoalAsyncTask(Integer lmsLabelId) {
            this.lmsLabelId = lmsLabelId;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading...");
        }

        @Override
        protected String doInBackground(Void... params) {

            Map<String, Object> parameters = new HashMap<>();
            parameters.put("lmsLabelId", lmsLabelId);

            String url = UrlHelper.getEisUrl(context) + "/open_lms/removeLabelFromPublicUser";

            // Runs off the UI thread and sends the label id with the stored access token; the
            // returned string goes unchanged to onPostExecute.
            return HttpUtil.send(context, url, "post", parameters, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if(HttpUtil.hasError(response)) {
                    customDialogWithMsg.showFailMessage("Failed to add Goal, " + response, false);
                } else {
                    // Only the literal body "true", compared ignoring case, counts as success; any
                    // other body shows the generic failure. A null response that passes the error
                    // check throws here and is handled by the catch below.
                    if(response.equalsIgnoreCase("true")) {
                        // The loading message is dismissed before the reload. The reload casts the
                        // context, so a host other than ChooseGoalActivity throws into the catch
                        // below.
                        customDialogWithMsg.dismiss();
                        ((ChooseGoalActivity)context).loadPage();
                    } else {
                        customDialogWithMsg.showFailMessage("Failed to add Goal, please try again.", false);
                    }
                }
            } catch (Exception ex) {
                // Any exception, including one raised by the reload, ends in a failure message
                // carrying the exception's text.
                ex.printStackTrace();
                customDialogWithMsg.showFailMessage("Failed to add Goal, " + ex.getMessage(), false);
            }
        }
    }
}
