/*
 * Renders a student's offline assignments in a RecyclerView. onCreateViewHolder inflates a row,
 * and the holder resolves its views once. onBindViewHolder fills them from the DTO at that
 * position, handing the download buttons, batch names and deadline to AssignmentHelperUtil. It
 * also reads an institute setting to decide whether the answer-sheet button may show before the
 * end time. An optional MyRecyclerPositionHandler is told each bound position and the item count.
 * The list reference is kept as given, so later changes to it must be followed by the adapter's
 * notify calls.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.assignment.dto.OfflineAssignmentDto;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.assignment.service.AssignmentHelperUtil;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.StringUtility;

public class AssignmentListStudentAdapter extends RecyclerView.Adapter<AssignmentListStudentAdapter.AssignmentViewHolder> {

    private MyRecyclerPositionHandler myRecyclerPositionHandler;
    Context context;
    List<OfflineAssignmentDto> list;
    List<Uri> uriPdfList;
    /**
     * Overwritten on every bind from the stored config, so it holds the last value read, not a
     * per-row setting.
     */
    private boolean showAnswerPaperAfterEndTime = false;
    /**
     * Built once from the constructor context and used only to inflate submission-button views.
     */
    private LayoutInflater layoutInflater;

    public AssignmentListStudentAdapter(List<OfflineAssignmentDto> list, List<Uri> uriPdfList, Context context) {
        this.context = context;
        this.list = list;
        this.uriPdfList = uriPdfList;
        instFormConfigDao = new InstFormConfigDao(context);
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Created in the constructor and queried on every bind.
     */
    InstFormConfigDao instFormConfigDao;

    @Override
    public void onBindViewHolder(final AssignmentViewHolder holder, int position) {
        final OfflineAssignmentDto dto = list.get(position);
        AssignmentHelperUtil.resetBtnDownloadQuesPaper(context, holder.btnDownloadQuesPaper, dto);

        AssignmentHelperUtil.resetBtnDownloadAnswerSheet(context, holder.btnDownloadAnsSheet, dto);
        // The setting is keyed by the current institute id from PrefHelper and re-read for each
        // row, so a changed setting takes effect on the next bind.
        showAnswerPaperAfterEndTime = instFormConfigDao.getConfigBoolean(ConfigPropName.show_answer_paper_after_end_time,
            ConfigFormName.assignment_setting, PrefHelper.get(context).getInstId());
        // This runs after resetBtnDownloadAnswerSheet, so hiding the button is the final
        // visibility whenever the setting is on and the end time has not passed.
        if(showAnswerPaperAfterEndTime && (!AssignmentHelperUtil.isEndTimePassed(dto)) ){
            holder.btnDownloadAnsSheet.setVisibility(View.GONE);
        }

        AssignmentHelperUtil.resetBatchName(context, holder.tvBatchNames, dto);

        // Null or zero hides the label; for example, 3 shows "3 Reevaluation Requested".
        if(dto.getTotalPendingReevaluation()!=null && dto.getTotalPendingReevaluation()>0){
            holder.tvReevaluationRequested.setVisibility(View.VISIBLE);
            String text = dto.getTotalPendingReevaluation() + " Reevaluation Requested";
            holder.tvReevaluationRequested.setText(text);
        }else{
            holder.tvReevaluationRequested.setVisibility(View.GONE);
        }

        // Concatenating with "" passes a String to setText rather than an int that TextView would
        // treat as a resource id; a null count shows as "null".
        holder.tvTotalQuestion.setText("" + dto.getQuestionCount());

        holder.tvTotalMarks.setText("" + dto.getTotalMark());

        holder.tvAssignmentName.setText(dto.getName());
        // A null or empty faculty name shows "N/A".
        holder.tvFacultyName.setText(StringUtility.isEmpty(dto.getFacultyName()) ? "N/A": dto.getFacultyName());
        if(dto.getStartDateTime()!=null){
            holder.tvStartTime.setVisibility(View.VISIBLE);
            // The start time goes on a second line in day/month/year order with a 12-hour clock
            // and an AM/PM marker.
            holder.tvStartTime.setText("Start at\n"+
                DateUtility.dateToString(dto.getStartDateTime(), "dd/MM/yyyy hh:mm a"));
        }else{
            holder.tvStartTime.setVisibility(View.GONE);
        }

        AssignmentHelperUtil.resetDeadline(context, holder.tvDeadLine, dto);


        // Recycled rows still hold buttons from their previous item, so the container is emptied
        // before any are added again.
        holder.layout_view_buttons.removeAllViews();
        boolean visibleStatus = false;

        // A submission slot is considered only when both counts are non-null and resubmissionCount
        // exceeds totalSubmission; for example, 2 against 1 qualifies, while 1 against 1 does not.
        if(dto.getTotalSubmission()!=null && dto.getResubmissionCount()!=null &&
            dto.getResubmissionCount() > dto.getTotalSubmission()){
            //submission
            addSubmissionButton(holder.layout_view_buttons, dto);
            visibleStatus = true;
        }

        // visibleStatus reflects only the count test above; the end-time check inside
        // addSubmissionButton does not change it.
        if(visibleStatus){
            holder.layout_view_buttons.setVisibility(View.VISIBLE);
        }else{
            holder.layout_view_buttons.setVisibility(View.GONE);
        }


        // Called on every bind, including rebinds of positions already shown.
        if (myRecyclerPositionHandler != null) {
            myRecyclerPositionHandler.newRowAdded(position, getItemCount());
        }

        // The grace period is shown in minutes; for example, 15 gives "Grace: 15 min".
        if(dto.getGracePeriod()!=null){
            holder.tvGrace.setText("Grace: " +
                    dto.getGracePeriod() + " min");
            holder.tvGrace.setVisibility(View.VISIBLE);
        }else{
            holder.tvGrace.setVisibility(View.GONE);
        }
    }

    /**
     * Adds nothing once the end time has passed. Otherwise it inflates the submission layout,
     * hides its inner button and appends the view to the container.
     */
    private void addSubmissionButton(LinearLayout layoutButtons, final OfflineAssignmentDto dto) {
        if(AssignmentHelperUtil.isEndTimePassed(dto)){return;	}
        // With a null root and attachToRoot false, the XML root's layout attributes are dropped,
        // so addView gives the view the LinearLayout's default layout params.
        View view = layoutInflater.inflate(R.layout.layout_button_submission_view, null,false);
        Button button = view.findViewById(R.id.button);
        button.setVisibility(View.GONE);
        layoutButtons.addView(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public AssignmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_assignment_item, parent, false);
        return new AssignmentViewHolder(view);
    }


    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
        this.myRecyclerPositionHandler = myRecyclerPositionHandler;
    }

    /**
     * Resolves every row view once when the holder is created, so binds only set values.
     */
    class AssignmentViewHolder extends RecyclerView.ViewHolder {
        public TextView tvAssignmentName;
        public TextView tvStartTime;
        public TextView tvDeadLine;
        public TextView tvFacultyName;
        public TextView tvGrace;
        public TextView tvBatchNames;
        public TextView tvTotalQuestion;
        public TextView tvTotalMarks;
        public LinearLayout layout_view_buttons;
        public Button btnDownloadQuesPaper;
        public Button btnDownloadAnsSheet;
        public TextView tvReevaluationRequested;

        public AssignmentViewHolder(View itemView) {
            super(itemView);
            this.tvAssignmentName = itemView.findViewById(R.id.tvAssignmentName);
            this.tvStartTime = itemView.findViewById(R.id.tvStartTime);
            this.tvDeadLine = itemView.findViewById(R.id.tvDeadLine);
            this.tvFacultyName = itemView.findViewById(R.id.tvFacultyName);
            this.tvGrace = itemView.findViewById(R.id.tvGrace);
            this.tvBatchNames = itemView.findViewById(R.id.tvBatchNames);
            this.tvTotalQuestion = itemView.findViewById(R.id.tvTotalQuestion);
            this.tvTotalMarks = itemView.findViewById(R.id.tvTotalMarks);
            this.layout_view_buttons = itemView.findViewById(R.id.layout_view_buttons);
            this.btnDownloadQuesPaper = itemView.findViewById(R.id.btnDownloadQuesPaper);
            this.btnDownloadAnsSheet = itemView.findViewById(R.id.btnDownloadAnswerSheet);
            this.tvReevaluationRequested = itemView.findViewById(R.id.tvReevaluationRequested);

            // The inner layout is made neither focusable nor clickable, so it takes neither focus
            // nor click events.
            LinearLayout layoutClickable = itemView.findViewById(R.id.layoutClickable);
            layoutClickable.setFocusable(false);
            layoutClickable.setClickable(false);
        }
    }
}
