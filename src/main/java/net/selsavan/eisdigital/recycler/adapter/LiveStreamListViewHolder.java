/*
 * Binds one live-stream row and decides what a tap does. bind loads the thumbnail, title,
 * description and start time, then installs the click listener. handleRowClick runs a chain of
 * checks, and any of them can stop with a dialog. playVideoForStudent picks a player from the
 * recording link type or the link type, and checkLiveStreamSession gates live joins on the
 * scheduled start and end. All messages go through the CustomDialogWithMsg passed to the
 * constructor.
 */
package net.selsavan.eisdigital.recycler.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.livestream.dto.LiveStreamingDto;
import com.selsavan.livestream.dto.RecordingLinkTypeEnum;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.livestream.LivePlayerService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class LiveStreamListViewHolder extends RecyclerView.ViewHolder {

    View itemView;
    Context context;
    /**
     * Shared dialog helper; handleRowClick may set a one-time dismiss listener on its dialog.
     */
    CustomDialogWithMsg customDialogWithMsg;

    public LiveStreamListViewHolder(View itemView, Context context, CustomDialogWithMsg customDialogWithMsg) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        this.customDialogWithMsg = customDialogWithMsg;
    }

    void bind(final LiveStreamingDto dto, final int position) {
        // Cleared first so a recycled row has no handler for the previous item while it is being
        // rebound.
        this.itemView.setOnClickListener(null);
        final ImageView imVideoImage = itemView.findViewById(R.id.imVideoImage);
        // Falls back to the logged-in institute code when the DTO has none. The URL joins the
        // upload base, institute code and thumbnail path with File.separator.
        String instCode = StringUtility.isEmpty(dto.getInstCode()) ? PrefHelper.get(context).getInstCode() : dto.getInstCode();
        String thumbnail_url = UrlHelper.getUploadAccessUrl(context) + File.separator
                + instCode + File.separator + dto.getThumbnailPath();
        UtilityService.setPictureToImageViewByURL(context, imVideoImage, thumbnail_url, UtilityService.DefImageType.VIDEO);

        TextView tvVideoTitle = itemView.findViewById(R.id.tvVideoTitle);
        tvVideoTitle.setText(dto.getTopicName());
        TextView tvDesc = itemView.findViewById(R.id.tvDesc);
        tvDesc.setText(dto.getDesc());
        TextView tvDate = itemView.findViewById(R.id.tvDate);
        tvDate.setText(dto.getStartDateTimeStr());

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleRowClick(dto);
            }
        });
    }

    /**
     * Only the "Student" role, matched case-insensitively, gets any action; a tap under any other
     * role does nothing.
     */
    private void handleRowClick(LiveStreamingDto item) {

        if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student")) {
            // When the flag is set, the stored string is split on "###", and any piece found
            // inside the stream URL blocks playback; for example, "a###b" blocks URLs containing
            // "a" or "b". A stored empty string yields one empty piece, which every URL contains.
            if (PrefHelper.get(context).getVideoNotSupportedStatus()) {
                String videoNotSupportedStr = PrefHelper.get(context).getVideoNotSupportedStr();
                if (videoNotSupportedStr != null) {
                    String[] words = videoNotSupportedStr.split("###");
                    for (String word : words) {
                        if (item.getUrl().contains(word)) {
                            customDialogWithMsg.showDialogMessage(
                                    "Can't play this video", "This video is not supported and video can\u2019t play",false);
                            return;
                        }
                    }
                }
            }
            // Link types containing "custom" or equal to "zoom" (both case-insensitive) stop here
            // when they have a start time, isBirthday is false for it, and no mp4 backup is set.
            if (StringUtility.isNotEmpty(item.getLinkType()) && (item.getLinkType().toLowerCase().contains("custom") || item.getLinkType().equalsIgnoreCase("zoom")) &&
                    StringUtility.isNotEmpty(item.getStartDateTimeStr()) &&
                    !DateUtility.isBirthday(DateUtility.stringToDate(item.getStartDateTimeStr(), "dd/MM/yyyy hh:mm a")) &&
                    StringUtility.isEmpty(item.getMp4Url()) ) {
                customDialogWithMsg.showDialogMessage(
                        "Can't play this video", "Backup video yet not added",false);
                return;
            }
            // With an actual end time and no mp4, the ended message is shown and playback starts
            // only after the dialog is dismissed. The listener then removes itself, so later
            // dialogs from this helper do not replay this item.
            if(StringUtility.isNotEmpty(item.getActualEndTimeStr()) && StringUtility.isEmpty(item.getMp4Url())){
                customDialogWithMsg.showDialogMessage(
                        "Session Ended", "This Live Streaming Session is ended at " + item.getActualEndTimeStr(),false);
                customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        playVideoForStudent(item);
                        customDialogWithMsg.dialog.setOnDismissListener(null);
                    }
                });
                return;
            }

            // Reached only when no check above returned early.
            playVideoForStudent(item);
        }
    }

    /**
     * A non-empty recording link type takes priority: Youtube shows a toast, and any other value
     * opens the RTMP player without the session-time check. Otherwise an exact, case-sensitive
     * "Zoom" joins through LivePlayerService and opens the Zoom meeting, and any other link type
     * joins and opens RTMP; both of those join paths need checkLiveStreamSession to pass.
     */
    private void playVideoForStudent(LiveStreamingDto item) {
        if (item.getRecordingLinkType() != null && StringUtility.isNotEmpty(item.getRecordingLinkType())) {
            // Compares against the enum constant's toString, so the stored value must match it
            // exactly, including case.
            if(item.getRecordingLinkType().equals(RecordingLinkTypeEnum.Youtube.toString())){
                Toast.makeText(context, "Video Player Not Supported", Toast.LENGTH_LONG).show();
                return;
            }
            AppNavigatorLib appNavigatorLib = new AppNavigatorLib();
            appNavigatorLib.openRtmpLive(context, item);
            return;
        }
        if (StringUtility.isNotEmpty(item.getLinkType()) && item.getLinkType().equals("Zoom")) {
            //zoom
            if (checkLiveStreamSession(item)) {
                // joinLiveStream runs before the player opens in both join paths.
                LivePlayerService livePlayerService = new LivePlayerService(context, null, null, item);
                livePlayerService.joinLiveStream();
                AppNavigatorLib.openZoomMeeting(context,item);
            }
        } else {
            if (checkLiveStreamSession(item)) {
                LivePlayerService livePlayerService = new LivePlayerService(context, null, null, item);
                livePlayerService.joinLiveStream();
                AppNavigatorLib appNavigatorLib = new AppNavigatorLib();
                appNavigatorLib.openRtmpLive(context, item);
            }
        }
    }

    /**
     * Joining opens 150000 ms (2*60*1000+30000, two and a half minutes) before the start. A null
     * start parse becomes 0, which always passes the start check. An empty end string means no
     * upper bound, while a null end parse becomes 0 and counts as ended. Both blocking cases show
     * a dialog and return false.
     */
    private Boolean checkLiveStreamSession(LiveStreamingDto item) {
        Date startDateTime = DateUtility.stringToDate(item.getStartDateTimeStr(), "dd/MM/yyyy hh:mm a");
        long startDateTimeMillis = startDateTime !=null ? startDateTime.getTime() : 0L;
        if ((startDateTimeMillis-(2*60*1000+30000)) <= System.currentTimeMillis()) {
            if(StringUtility.isNotEmpty(item.getEndDateTimeStr())){
                Date endDateTime = DateUtility.stringToDate(item.getEndDateTimeStr(), "dd/MM/yyyy hh:mm a");
                long endDateTimeMillis = endDateTime !=null ? endDateTime.getTime() : 0L;
                if(endDateTimeMillis >= System.currentTimeMillis()){
                    return true;
                }else{
                    // The message pairs the scheduled end with device-local time, the default
                    // zone's short name and the zone id, so the user can compare them.
                    String currentTimeStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    TimeZone tz = TimeZone.getDefault();
                    customDialogWithMsg.showDialogMessage(
                            "Live Streaming Session ended"
                            , "This session ended at " + item.getEndDateTimeStr() + " & current time is" + (currentTimeStr) + " TimeZone   " +
                                    tz.getDisplayName(false, TimeZone.SHORT) + " Timezone id :: " + tz.getID(),false);

                    return false;
                }
            }
            return true;
        } else {
            customDialogWithMsg.showDialogMessage(
                    "Live Streaming Session not started"
                    , "This session is not yet available, it\u2019s scheduled at " + item.getStartDateTimeStr(),false);
            return false;
        }
    }
}
