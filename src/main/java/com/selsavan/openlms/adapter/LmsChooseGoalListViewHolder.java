/*
 * Shows one parent goal label with its child labels as tiles spread over two rows, and lets the
 * user add the parent or any child as a goal after a confirmation. bind looks up the views on each
 * call, clears the rows, and inflates one tile per child. A confirmed tap starts
 * AddToMyGoalAsyncTask and records the row index in ChooseGoalActivity.lastScrolledItem. On
 * success the task calls ChooseGoalActivity.loadPage, so the context passed in must be that
 * activity for the casts to succeed.
 */
package com.selsavan.openlms.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

public class LmsChooseGoalListViewHolder extends RecyclerView.ViewHolder {

    Context context;
    LayoutInflater inflater;


    LinearLayout layoutCategoryName;
    ImageView ivLabelThumbnail, ivCheckCategory;
    public TextView tvLabelName;

    LinearLayout layoutRow1, layoutRow2;
    View itemView;
    CustomDialogWithMsg customDialogWithMsg;

    public LmsChooseGoalListViewHolder(@NonNull View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        // The context must be an Activity, or this cast throws while the holder is being built.
        inflater = ((Activity) context).getLayoutInflater();
        // One dialog per holder is shared by the confirmation, loading and failure messages.
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
    }

    /**
     * Views are looked up again on every bind; index is the adapter position, which the listeners
     * below capture.
     */
    void bind(LmsLabelDtoRest dto, int index) {
        layoutCategoryName = (LinearLayout) itemView.findViewById(R.id.layoutCategoryName);
        ivLabelThumbnail = (ImageView) itemView.findViewById(R.id.ivLabelThumbnail);
        tvLabelName = (TextView) itemView.findViewById(R.id.tvLabelName);
        ivCheckCategory = (ImageView) itemView.findViewById(R.id.ivCheckCategory);

        layoutRow1 = (LinearLayout) itemView.findViewById(R.id.layoutRow1);
        layoutRow2 = (LinearLayout) itemView.findViewById(R.id.layoutRow2);
        // Set Picture
        String picUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getThumbnailPath();
        UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, picUrl, UtilityService.DefImageType.CIRCLE);

        tvLabelName.setText(dto.getLabelName());
        // A new listener is set on each bind, so a recycled holder acts on its current label.
        layoutCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogWithMsg.showConfirmationDialog("Are you sure to add " + dto.getLabelName()
                        + " as My Goal ?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs from the confirmation dialog and posts this parent label's id as
                        // the new goal.
                        new AddToMyGoalAsyncTask(dto.getLmsLabelId()).execute();
                        ((ChooseGoalActivity) context).lastScrolledItem = index;
                    }
                });
            }
        });

        tvLabelName.setText(dto.getLabelName());
        // A recycled holder still has the previous row's child tiles; removing them first stops
        // tiles from piling up across binds.
        ivCheckCategory.setImageDrawable(null);
        layoutRow1.removeAllViews();
        layoutRow2.removeAllViews();

        // A null or empty child list leaves both rows empty.
        if (dto.getChildLabels() != null && dto.getChildLabels().isEmpty() == false) {
            int i = 0;
            for (LmsLabelDtoRest childDto : dto.getChildLabels()) {
                // Inflated with no parent, so the tile's root layout_ attributes are not applied
                // when it is added to a row.
                View view = inflater.inflate(R.layout.layout_lms_goal, null);

                // These locals hide the holder fields of the same name, so the parent row's views
                // are left unchanged.
                ImageView ivLabelThumbnail = (ImageView) view.findViewById(R.id.ivLabelThumbnail);
                ImageView ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
                TextView tvLabelName = (TextView) view.findViewById(R.id.tvLabelName);
                TextView tvLabelDesc = (TextView) view.findViewById(R.id.tvLabelDesc);

                // Picture
                String picUrlChild = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + childDto.getThumbnailPath();
                UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, picUrlChild, UtilityService.DefImageType.CIRCLE);

                // Label
                tvLabelName.setText(childDto.getLabelName());
                tvLabelDesc.setText(childDto.getSuperLabelNames());
                ivCheck.setImageDrawable(null);
                // Only the check icon, not the whole tile, opens the confirmation for this child.
                ivCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customDialogWithMsg.showConfirmationDialog("Are you sure to add " + childDto.getLabelName()
                                + " as My Goal ?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new AddToMyGoalAsyncTask(childDto.getLmsLabelId()).execute();
                                ((ChooseGoalActivity) context).lastScrolledItem = index;
                            }
                        });
                    }
                });

                // First two children go in row 1, next two in row 2
                if (i < 2) {
                    layoutRow1.addView(view);
                } else {
                    layoutRow2.addView(view);
                }
                i++;
                // The counter cycles 0 to 3, so with 6 children the 1st, 2nd, 5th and 6th go in
                // row 1 and the 3rd and 4th in row 2.
                if (i == 4) i = 0;
            }
        }
    }

    /**
     * Posts one label id to assign it to the current public user, using the holder's dialog for
     * progress and errors.
     */
    public class AddToMyGoalAsyncTask extends AsyncTask<Void, Void, String> {
        Integer lmsLabelId;

        public AddToMyGoalAsyncTask(Integer lmsLabelId) {
            this.lmsLabelId = lmsLabelId;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading...");

        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> paras = new HashMap<String, Object>();
            paras.put("lmsLabelId", lmsLabelId);
            // Uses the EIS base URL, unlike the registration calls, which use the open LMS URL.
            String url = UrlHelper.getEisUrl(context) + "/open_lms/assignLabelToPublicUser";
            return HttpUtil.send(context, url, "post", paras,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            try {
                // On error the loading dialog is replaced by the failure message; on success it is
                // dismissed and the activity reloads its page.
                if (HttpUtil.hasError(jsonResponse)) {
                    customDialogWithMsg.showFailMessage("Failed to add Goal, " + jsonResponse, false);
                } else {
                    customDialogWithMsg.dismiss();
                    ((ChooseGoalActivity) context).loadPage();
                }
            } catch (Exception e) {
                // Also catches a failed cast to ChooseGoalActivity or an exception thrown by
                // loadPage.
                e.printStackTrace();
                customDialogWithMsg.showFailMessage("Failed to add Goal, " + e.getMessage(), false);
            }
        }
    }
}
