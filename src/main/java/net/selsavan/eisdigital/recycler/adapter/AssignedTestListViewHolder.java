/*
 * Binds one assigned-test row. It shows the test name and date, shows a result button that opens
 * the most recent result when one exists, and shows a paused label and icon when an unfinished
 * result id is present. The context given at construction is used for navigation from the button.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.studpane.dto.OTTestAssignDTO;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.util.StringUtility;

public class AssignedTestListViewHolder extends RecyclerView.ViewHolder {

    View itemView;
    Context context;

    public AssignedTestListViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
    }

    /**
     * Views are looked up on each call, and every view touched here is set on both branches,
     * because a recycled row keeps whatever the previous item left on it.
     */
    void bind(final OTTestAssignDTO dto) {
        TextView tvTestName = itemView.findViewById(R.id.tvTestName);
        TextView tvTestDate = itemView.findViewById(R.id.tvTestDate);
        TextView tvTestStatus = itemView.findViewById(R.id.tvTestStatus);
        ImageView ivResultPaused = itemView.findViewById(R.id.tvIconResultPaused);
        Button btnResult = itemView.findViewById(R.id.btnResult);

        tvTestName.setText(dto.getOttest().getName());
        // A null or empty date shows as a blank label instead of reusing stale text.
        tvTestDate.setText(StringUtility.isNotEmpty(dto.getOttest().getDot()) ? dto.getOttest().getDot() : "");
        // The old listener is cleared first so a recycled row never opens an earlier item's
        // result.
        btnResult.setOnClickListener(null);
        // Only a positive id counts; null or 0 hides the button.
        if(dto.getRecentResultId()!=null && dto.getRecentResultId()>0){
            btnResult.setVisibility(View.VISIBLE);
            btnResult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppNavigator.stud.openTestResult(context,dto.getRecentResultId());
                }
            });
        }else{
            btnResult.setVisibility(View.GONE);
        }

        // Any non-null ottestResultId, including 0, marks the row paused, and the label and icon
        // always toggle together.
        if(dto.getOttestResultId()!=null){
            tvTestStatus.setText("Paused");
            tvTestStatus.setVisibility(View.VISIBLE);
            ivResultPaused.setVisibility(View.VISIBLE);
        }else{
            tvTestStatus.setVisibility(View.GONE);
            ivResultPaused.setVisibility(View.GONE);
        }
    }
}
