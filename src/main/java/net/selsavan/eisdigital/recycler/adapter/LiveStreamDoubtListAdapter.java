package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.livestream.dto.LiveStreamingDoubtDto;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.util.RecordingPlayService;
import net.selsavan.eisdigital.util.StringUtility;

/**
 * Lists the doubts of one live class: the doubt (text or recording), its status and the answer
 * (text or recording). Recordings are played from the institute's upload folder by
 * RecordingPlayService.
 */
public class LiveStreamDoubtListAdapter extends RecyclerView.Adapter<LiveStreamDoubtListAdapter.DoubtViewHolder> {
    Context context;
    List<LiveStreamingDoubtDto> list;
    MyRecyclerPositionHandler myRecyclerPositionHandler;

    public LiveStreamDoubtListAdapter(List<LiveStreamingDoubtDto> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public DoubtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_doubt_row, parent, false);
        return new DoubtViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DoubtViewHolder holder, int position) {
        LiveStreamingDoubtDto dto = list.get(position);

        setTextOrHide(holder.tvDoubt, dto.getDoubtTxt());
        setAudio(holder.layoutDoubtAudio, dto.getDoubtAudioPath());

        setTextOrHide(holder.tvStatus, dto.getStatus());

        setTextOrHide(holder.tvReply, dto.getAnsTxt());
        // An answer recording is offered only when the answer format says so.
        setAudio(holder.layoutReplyAudio,
                "Audio".equalsIgnoreCase(dto.getAnsFormat()) ? dto.getAnsAudioPath() : null);

        if (myRecyclerPositionHandler != null) myRecyclerPositionHandler.newRowAdded(position, getItemCount());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
        this.myRecyclerPositionHandler = myRecyclerPositionHandler;
    }

    private void setTextOrHide(TextView textView, String text) {
        if (StringUtility.isNotEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the player row for a recording, or hides it when there is none. The player is built
     * only on the first tap, because RecordingPlayService loads the file while it is constructed.
     */
    private void setAudio(final LinearLayout layoutAudio, final String audioPath) {
        if (StringUtility.isEmpty(audioPath)) {
            layoutAudio.setVisibility(View.GONE);
            return;
        }
        layoutAudio.setVisibility(View.VISIBLE);

        final ImageView ivPlay = layoutAudio.findViewById(R.id.ivPlay);
        final SeekBar seekBar = layoutAudio.findViewById(R.id.seekBar);
        ProgressBar progressDownload = layoutAudio.findViewById(R.id.progressDownload);
        TextView tvPlayStatus = layoutAudio.findViewById(R.id.tvPlayStatus);
        // A recycled row may still show the state of the recording it held before.
        ivPlay.setImageResource(R.drawable.ic_media_play_24);
        ivPlay.setVisibility(View.VISIBLE);
        progressDownload.setVisibility(View.GONE);
        seekBar.setProgress(0);
        tvPlayStatus.setText("00:00/00:00");

        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // RecordingPlayService takes over this button's clicks and sets the seek bar's
                    // maximum to the duration only when the file was loaded, so a maximum still 0
                    // afterwards means the recording could not be loaded.
                    seekBar.setMax(0);
                    new RecordingPlayService(context, layoutAudio, audioPath);
                    if (seekBar.getMax() > 0) {
                        ivPlay.performClick();
                        return;
                    }
                } catch (Exception e) {
                    Log.e("DoubtListAdapter", "" + e);
                }
                // Puts the row back to its first state, so a later tap tries again.
                Toast.makeText(context, "Unable to load audio", Toast.LENGTH_SHORT).show();
                setAudio(layoutAudio, audioPath);
            }
        });
    }

    class DoubtViewHolder extends RecyclerView.ViewHolder {
        TextView tvDoubt, tvStatus, tvReply;
        LinearLayout layoutDoubtAudio, layoutReplyAudio;

        DoubtViewHolder(View itemView) {
            super(itemView);
            tvDoubt = itemView.findViewById(R.id.tvDoubt);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvReply = itemView.findViewById(R.id.tvReply);
            layoutDoubtAudio = itemView.findViewById(R.id.layoutDoubtAudio);
            layoutReplyAudio = itemView.findViewById(R.id.layoutReplyAudio);
        }
    }
}
