/*
 * Adapts a list of StudentFeedbackDto to RecyclerView rows: each row is inflated from
 * testimonial_item_layout into a TestimonialItemListViewHolder that also gets the adapter's
 * context, and the holder's bind fills it with the item at its position. An optional position
 * handler hears of each bind.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.studpane.dto.StudentFeedbackDto;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;

/**
 * Testimonial rows (testimonial_item_layout), each bound by TestimonialItemListViewHolder.
 */
public class TestimonialItemListAdapter extends RecyclerView.Adapter<TestimonialItemListViewHolder> {

    /**
     * Optional; when set, it is told each bound position together with the current item count.
     */
    private MyRecyclerPositionHandler myRecyclerPositionHandler;
    Context context;
    List<StudentFeedbackDto> list;

    public TestimonialItemListAdapter(Context context, List<StudentFeedbackDto> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public TestimonialItemListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.testimonial_item_layout, parent, false);
        return new TestimonialItemListViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(TestimonialItemListViewHolder holder, int position) {
        holder.bind(list.get(position));
        if (myRecyclerPositionHandler != null) {
            // Called after binding. For example, position 9 with a count of 10 is the last row.
            // With no handler set, binding does nothing more.
            myRecyclerPositionHandler.newRowAdded(position, getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list passed in as it is now, so the caller shares it, and the rows only change
        // after a RecyclerView notify call.
        return list.size();
    }

    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
        this.myRecyclerPositionHandler = myRecyclerPositionHandler;
    }
}
