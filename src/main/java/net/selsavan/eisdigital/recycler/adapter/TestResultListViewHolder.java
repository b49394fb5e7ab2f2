/*
 * Binds one test result to a list row, filling the test name, the getDot value, the test mode and
 * a percentage cell, then wires a row click that either shows an absence message or opens that
 * result's screen. The constructor reads the percentage cell's colors once so that each bind can
 * restore them. Rows are reused, and without that reset the red used for an absent student would
 * stay on later rows.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.mobile.domain.TestResultDtoRest;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.StringUtility;

public class TestResultListViewHolder extends RecyclerView.ViewHolder {

    View itemView;
    Context context;

    CustomDialogWithMsg customDialogWithMsg;

    /**
     * Read from the layout before any bind changes the color. The else branch in bind restores
     * these, which undoes the red left by an absent item when this holder is reused.
     */
    private final ColorStateList percentageDefaultColors;

    public TestResultListViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        customDialogWithMsg = new CustomDialogWithMsg(context, true);
        percentageDefaultColors = ((TextView) itemView.findViewById(R.id.percentage)).getTextColors();
    }

    void bind(final TestResultDtoRest dto) {
        TextView tvFirstLine = (TextView) itemView.findViewById(R.id.firstLine);
        TextView tvSecondLine = (TextView) itemView.findViewById(R.id.secondLine);
        TextView tvPercentage = (TextView) itemView.findViewById(R.id.percentage);
        TextView tvTestMode = (TextView) itemView.findViewById(R.id.tvTestMode);

        tvFirstLine.setText(dto.getTestName());

        tvSecondLine.setText(dto.getDot());
        tvTestMode.setText(dto.getTestMode());

        // Attendance equal to "A" in any case marks the student absent, and a null or empty
        // attendance falls through to the percentage branch. Example: attendance "a" shows
        // "Absent" in red.
        if (StringUtility.isNotEmpty(dto.getAttendance()) && dto.getAttendance().equalsIgnoreCase("A")) {
            tvPercentage.setText("Absent");
            tvPercentage.setTextColor(Color.RED);
        } else {
            // A null percentage shows "N/A". Otherwise the value gets a percent sign appended, so
            // 72 becomes "72%".
            tvPercentage.setText(dto.getPercentage() != null ? dto.getPercentage() + "%" : "N/A");
            tvPercentage.setTextColor(percentageDefaultColors);
        }

        // A new listener is set on every bind and captures this dto, so a reused row acts on the
        // item it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same absence test used for the label, so absent rows show a dialog
                // and the return skips opening the result.
                if (StringUtility.isNotEmpty(dto.getAttendance()) && dto.getAttendance().equalsIgnoreCase("A")) {
                    customDialogWithMsg.showDialogMessage("Message", "Result not available, student absent in " + dto.getTestName() + " test.", true);
                    return;
                }
                AppNavigator.stud.openTestResult(context, dto.getOtTestResultId());
            }
        });
    }
}
