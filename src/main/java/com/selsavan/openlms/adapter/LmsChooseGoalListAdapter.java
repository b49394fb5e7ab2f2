/*
 * Feeds a list of label DTOs into goal rows and hands all per-row binding and tapping to
 * LmsChooseGoalListViewHolder. It passes its own context so holders can reach the hosting screen.
 * After each bind it reports the position and total count to an optional position handler set
 * through setMyRecyclerPositionHandler; with no handler set, binding works the same.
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

public class LmsChooseGoalListAdapter extends RecyclerView.Adapter<LmsChooseGoalListViewHolder> {
    Context context;
    List<LmsLabelDtoRest> dtoList;
    MyRecyclerPositionHandler myRecyclerPositionHandler;

    public LmsChooseGoalListAdapter(List<LmsLabelDtoRest> dtoList, Context context) {
        this.context = context;
        this.dtoList = dtoList;
    }

    @Override
    public LmsChooseGoalListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.layout_lms_goal_row, viewGroup, false);
        // Passes the adapter's context rather than the parent's, because the holder casts it to
        // Activity and ChooseGoalActivity.
        return new LmsChooseGoalListViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull LmsChooseGoalListViewHolder viewHolder, int index) {
        viewHolder.bind(dtoList.get(index), index);
        // For example, binding position 4 of a 10-item list reports (4, 10).
        if (myRecyclerPositionHandler != null) myRecyclerPositionHandler.newRowAdded(index, getItemCount());
    }

    @Override
    public int getItemCount() {
        return dtoList.size();
    }

    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler h) {
        this.myRecyclerPositionHandler = h;
    }

}
