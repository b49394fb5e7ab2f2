/*
 * Feeds a list of label DTOs into single goal tiles, handing all binding to
 * LmsMyGoalListViewHolder. After each bind it reports the position and total count to an optional
 * position handler. It follows the same pattern as the choose-goal adapter, but the holder's bind
 * takes no index.
 */
package com.selsavan.openlms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.lms.dto.LmsLabelDtoRest;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;

public class LmsMyGoalListAdapter extends RecyclerView.Adapter<LmsMyGoalListViewHolder> {
    Context context;
    List<LmsLabelDtoRest> dtoList;
    MyRecyclerPositionHandler myRecyclerPositionHandler;

    public LmsMyGoalListAdapter(List<LmsLabelDtoRest> dtoList, Context context) {
        this.context = context;
        this.dtoList = dtoList;
    }

    @NonNull
    @Override
    public LmsMyGoalListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Uses the same tile layout as the child goals in the choose-goal rows; attachToRoot is
        // false because RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.layout_lms_goal, viewGroup, false);
        return new LmsMyGoalListViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull LmsMyGoalListViewHolder viewHolder, int index) {
        viewHolder.bind(dtoList.get(index));
        // With no handler set, nothing is reported; for example, position 0 of 3 reports (0, 3).
        if (myRecyclerPositionHandler != null) myRecyclerPositionHandler.newRowAdded(index, getItemCount());
    }

    @Override
    public int getItemCount() {
        // Count comes from the list kept by reference; a null list would throw.
        return dtoList.size();
    }

    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler h) {
        this.myRecyclerPositionHandler = h;
    }

}
