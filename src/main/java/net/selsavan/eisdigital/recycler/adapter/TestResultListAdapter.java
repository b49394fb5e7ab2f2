/*
 * Shows TestResultDtoRest items, one row each. onCreateViewHolder inflates result_list_item_layout
 * and passes the context to TestResultListViewHolder, and onBindViewHolder hands the item at a
 * position to holder.bind. After that it tells the optional position handler of the bind. No tap
 * listener is attached in this adapter.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.mobile.domain.TestResultDtoRest;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;

/**
 * Lists test results, one TestResultListViewHolder per row; the holder sets what a row tap does.
 */
public class TestResultListAdapter extends RecyclerView.Adapter<TestResultListViewHolder> {
    Context context;
    List<TestResultDtoRest> list;
    MyRecyclerPositionHandler myRecyclerPositionHandler;

    public TestResultListAdapter(Context context, List<TestResultDtoRest> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public TestResultListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.result_list_item_layout, parent, false);
        return new TestResultListViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull TestResultListViewHolder holder, int position) {
        holder.bind(list.get(position));
        // The handler is null until setMyRecyclerPositionHandler is called. With 5 results,
        // binding the last row reports (4, 5).
        if (myRecyclerPositionHandler != null) myRecyclerPositionHandler.newRowAdded(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, since its size is read without a
        // check.
        return list.size();
    }

    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
        this.myRecyclerPositionHandler = myRecyclerPositionHandler;
    }
}
