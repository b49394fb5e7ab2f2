/*
 * Binds one student feedback item to a list row by putting the name in a text view, the rating in
 * a rating bar and the feedback text into a web view as HTML. Views are looked up again on every
 * bind rather than kept in the holder.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.studpane.dto.StudentFeedbackDto;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.UtilityService;

public class TestimonialItemListViewHolder extends RecyclerView.ViewHolder {

    View itemView;
    Context context;


    public TestimonialItemListViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
    }

    void bind(final StudentFeedbackDto dto) {
        TextView tvStudentName = (TextView) itemView.findViewById(R.id.tvStudentName);
        RatingBar ratingBar = itemView.findViewById(R.id.rbRating);
        WebView wvFeedback = itemView.findViewById(R.id.wvFeedback);

        tvStudentName.setText(dto.getStudentName());

        if(dto.getRating() > 0)
            ratingBar.setRating(dto.getRating());
        else
            ratingBar.setRating(dto.getRating());

        // Long clicks on the web view are turned off before the feedback is loaded into it.
        UtilityService.disableLongClickOnWebView(wvFeedback);
        // The feedback string is passed on as HTML, so any markup in it is rendered rather than
        // shown as text.
        UtilityService.setHtmlToWebView(context, dto.getFeedback(), wvFeedback);
    }
}
