package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.livestream.dto.LiveStreamingDto;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;

/**
 * Lists live classes, one LiveStreamListViewHolder per row. The holders share one dialog, so the
 * row checks (not supported, session window, ended) show their messages in the same popup.
 */
public class LiveStreamListAdapter extends RecyclerView.Adapter<LiveStreamListViewHolder> {
    Context context;
    List<LiveStreamingDto> list;
    MyRecyclerPositionHandler myRecyclerPositionHandler;
    CustomDialogWithMsg customDialogWithMsg;

    public LiveStreamListAdapter(List<LiveStreamingDto> list, Context context) {
        this.context = context;
        this.list = list;
        this.customDialogWithMsg = new CustomDialogWithMsg(context, false);
    }

    @Override
    public LiveStreamListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_row, parent, false);
        return new LiveStreamListViewHolder(view, context, customDialogWithMsg);
    }

    @Override
    public void onBindViewHolder(@NonNull LiveStreamListViewHolder holder, int position) {
        holder.bind(list.get(position), position);
        // The handler is told of every bind, so the list screen can offer "load more" at the last
        // row.
        if (myRecyclerPositionHandler != null) myRecyclerPositionHandler.newRowAdded(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
        this.myRecyclerPositionHandler = myRecyclerPositionHandler;
    }
}
