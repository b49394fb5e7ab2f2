/*
 * Fills the report header's batch and duration labels from the search criteria, finding the views
 * through the activity passed in as context. The duration label reads "All" when either bound is
 * empty. It reads "Today" or "Yesterday" when both bounds equal that day's date string, and
 * otherwise shows the literal range.
 */
package net.selsavan.eisdigital.att.report;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.selsavan.attendance.dto.AttSummarySearchCriteria;

import java.util.Date;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.StringUtility;

public class AttSummaryService {
    /**
     * This must be an Activity whose content view is already set, because it is cast and searched
     * with findViewById.
     */
    Context context;

    public AttSummaryService(Context context) {
        this.context = context;
    }

    public void setDateCriteriaOnView(AttSummarySearchCriteria attSummarySearchCriteria) {
        TextView tvBatches = (TextView) ((Activity)context).findViewById(R.id.tvSelectedBatches);
        // The batch label may be missing from the layout, so it is set only when it is found.
        if (tvBatches != null) {
            tvBatches.setText(attSummarySearchCriteria.getBatchNames());
        }
        TextView tvSelectedDuration = (TextView) ((Activity)context).findViewById(R.id.tvSelectedDuration);

        // An open-ended range on either side is shown as "All".
        if (StringUtility.isEmpty(attSummarySearchCriteria.getDateFrom())
                || StringUtility.isEmpty(attSummarySearchCriteria.getDateTo())) {
            tvSelectedDuration.setText("All");
        } else {
            // Dates are compared as strings, so Today and Yesterday are recognised only when the
            // criteria use the same format as DateUtility.dateToString. A range from today to
            // yesterday falls through to the "from to to" text.
            String today = DateUtility.dateToString(new Date());
            String yesterday = DateUtility.getBackDateStr(new Date(), 1);
            if (today.equals(attSummarySearchCriteria.getDateFrom())
                    && today.equals(attSummarySearchCriteria.getDateTo())) {
                tvSelectedDuration.setText("Today " + today);
            } else if (yesterday.equals(attSummarySearchCriteria.getDateFrom())
                    && yesterday.equals(attSummarySearchCriteria.getDateTo())) {
                tvSelectedDuration.setText("Yesterday " + yesterday);
            } else {
                String dateRange = attSummarySearchCriteria.getDateFrom() + " to "
                        + attSummarySearchCriteria.getDateTo();
                tvSelectedDuration.setText(dateRange);
            }
        }
    }
}
