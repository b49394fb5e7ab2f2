/*
 * Shows a list of OTTestAssignDTO items in a RecyclerView, one row each. onCreateViewHolder
 * inflates a row and attaches its tap listener once per holder. onBindViewHolder fills the holder
 * for a position and then reports that position to an optional position handler. Both handlers are
 * set after construction through the setters and stay null until then, so every use checks for
 * null. The list is kept by reference, so changes the caller makes to it show up on the next count
 * or bind.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.adapter.MyRowClickHandler;

/**
 * Lists assigned tests, one AssignedTestListViewHolder per row. A row tap is handed to the row
 * click handler with the row's current position.
 */
public class AssignedTestListAdapter extends RecyclerView.Adapter<AssignedTestListViewHolder> {
    Context context;
    List<OTTestAssignDTO> list;
    MyRecyclerPositionHandler myRecyclerPositionHandler;
    MyRowClickHandler rowClickHandler;

    public AssignedTestListAdapter(Context context, List<OTTestAssignDTO> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public AssignedTestListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assigned_test_list_item_layout, parent, false);
        final AssignedTestListViewHolder holder = new AssignedTestListViewHolder(view, context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not when the holder is created, because one
                // holder is reused for many rows; it is NO_POSITION while the row is being removed
                // or the data is changing, and such taps are dropped.
                int position = holder.getAdapterPosition();
                if (rowClickHandler != null && position != RecyclerView.NO_POSITION) {
                    rowClickHandler.onClicked(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull AssignedTestListViewHolder holder, int position) {
        holder.bind(list.get(position));
        // With 10 items, binding the last row reports (9, 10), which lets the handler tell when
        // the end of the list has been reached.
        if (myRecyclerPositionHandler != null) myRecyclerPositionHandler.newRowAdded(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return list.size();
    }

    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
        this.myRecyclerPositionHandler = myRecyclerPositionHandler;
    }

    public void setRowClickListener(MyRowClickHandler rowClickHandler) {
        this.rowClickHandler = rowClickHandler;
    }
}
