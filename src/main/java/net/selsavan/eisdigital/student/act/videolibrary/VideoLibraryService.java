/*
 * Runs the video-playing screen of the video library. It shows the chosen video's title, tags,
 * collapsible HTML description and like/bookmark bar, fills a list of further videos below it, and
 * hands the playable URL to a VideoPlayActionListener. Each play request enters through
 * getVideoObjAndPlay, which clears the screen and starts either a server fetch or a local
 * offline-table lookup. Both paths end in videoToPlaySuccessHandler, which shows the details,
 * starts the matching below-list task and picks a player from the hosting type and URL. Tapping a
 * row in the list re-enters getVideoObjAndPlay, and the isOfflineVideo field set there decides
 * where the next list comes from.
 */
package net.selsavan.eisdigital.student.act.videolibrary;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.RenderersFactory;

import com.selsavan.videolib.videoliblogindetail.video.domain.Tag;
import com.selsavan.videolib.videoliblogindetail.videodto.VideoDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.dao.OfflineVideoDao;
import net.selsavan.eisdigital.base.dao.VideoPlayingTimeDao;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.lms.service.LikeBookmarkService;
import net.selsavan.eisdigital.pojo.OfflineVideo;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.ExoplayerDownloadTracker;
import net.selsavan.eisdigital.util.ExoplayerDownloadUtil;
import net.selsavan.eisdigital.util.ExoplayerVideoDownloadService;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Each instance is bound to the views found inside the one View given to its constructor, and
 * every later play request redraws those same views rather than inflating new ones.
 */
public class VideoLibraryService {
    private final String LOG_TAG = "VideoLibService";
    private Context context;
    private String role;
    private String batchIds;
    /**
     * Read from preferences once; it is sent as studentId in both server requests and is also
     * folded into each access token.
     */
    private Integer videoLibUserId;
    private LinearLayout layoutBelowList;
    private ProgressBar progressbarMoreBelow;
    private LayoutInflater layoutInflater;
    private UtilityService utilityService;
    private CustomDialogWithMsg customDialogWithMsg;
    private View layoutLikeBookmarksOption;
    private View layoutDescToggle;
    private TextView tvTitle;
    private TextView tvVideoTags;
    private View layoutDesc;
    private WebView wvVideoDesc;
    private ImageView ivExpand;
    /**
     * True when the description panel is hidden. expandDescription flips this flag, so code that
     * wants the panel shut sets it to false first and then calls expandDescription, as clear and
     * setPlayingVideoDetails do.
     */
    private boolean isCollapsed = true;
    /**
     * Starts as a placeholder that only shows a toast, and stays that way until
     * setVideoPlayActionListener replaces it; videoToPlaySuccessHandler calls whichever listener
     * is set at that moment.
     */
    private VideoPlayActionListener videoPlayActionListener;
    private ImageView iv_download, iv_download_check;
    /**
     * Set on every getVideoObjAndPlay call and read later by videoToPlaySuccessHandler. Only TRUE
     * selects offline mode; null and false both mean the server.
     */
    private Boolean isOfflineVideo;
    private OfflineVideoDao offlineVideoDao;
    private InstFormConfigDao instFormConfigDao;
    private ExoplayerDownloadTracker exoplayerDownloadTracker;
    private VideoPlayingTimeDao videoPlayingTimeDao;

    /**
     * Role and user id are read from preferences once here, so later changes to those preferences
     * are not seen by this instance. The context must be an Activity, because initComponents casts
     * it, and it must be a FragmentActivity for the download button to work. batchIds is passed
     * unchanged to the server's below-list request.
     */
    public VideoLibraryService(Context context, View view, String batchIds,
                               ExoplayerDownloadTracker exoplayerDownloadTracker) {
        this.context = context;
        this.role = PrefHelper.get(context).getVidLibRole();
        this.batchIds = batchIds;
        this.exoplayerDownloadTracker = exoplayerDownloadTracker;
        this.videoLibUserId = PrefHelper.get(context).getVidLibUserId();

        // Placeholder for every callback, so a screen that never calls setVideoPlayActionListener
        // shows a toast instead of throwing a NullPointerException.
        this.videoPlayActionListener = new VideoPlayActionListener() {
            @Override
            public void onPlayExoPlayer(String url, Integer videoId) {
                Toast.makeText(context, "Action not implemented", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPlayVimeoPlayer(String url, Integer videoId) {
                Toast.makeText(context, "Action not implemented", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onVPlayPlayer(String url, Integer videId) {
                Toast.makeText(context, "Action not implemented", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void initVideoData(VideoDTO videoDTO) {
                Toast.makeText(context, "Action not implemented", Toast.LENGTH_SHORT).show();
            }
        };

        // initComponents must run before clear, because clear uses the views that initComponents
        // looks up.
        initComponents(view);
        clear();
    }

    public void setVideoPlayActionListener(VideoPlayActionListener videoPlayActionListener) {
        this.videoPlayActionListener = videoPlayActionListener;
    }

    /**
     * Creates the DAOs and helpers, then finds every view inside the given layout. If any of these
     * ids is missing, its field stays null and the first later use throws. The description toggle
     * is the only click listener wired here; the download listener is attached later per video.
     */
    private void initComponents(View view) {
        this.videoPlayingTimeDao = new VideoPlayingTimeDao(context);
        this.utilityService = new UtilityService(context);
        this.customDialogWithMsg = new CustomDialogWithMsg(context, false);
        this.offlineVideoDao = new OfflineVideoDao(context);
        this.instFormConfigDao = new InstFormConfigDao(context);
        // Uses the activity's own inflater, so the rows created in the two below-list builders are
        // inflated with that activity's theme.
        layoutInflater = ((Activity) context).getLayoutInflater();
        this.progressbarMoreBelow = (ProgressBar) view.findViewById(R.id.progressbarMoreBelow);
        this.layoutBelowList = (LinearLayout) view.findViewById(R.id.layoutBelowList);
        this.layoutLikeBookmarksOption = view.findViewById(R.id.layoutLikeBookmarksOption);
        this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        this.tvVideoTags = (TextView) view.findViewById(R.id.tvVideoTags);
        this.layoutDesc = view.findViewById(R.id.layoutDesc);
        this.wvVideoDesc = (WebView) view.findViewById(R.id.wvVideoDesc);
        this.iv_download = (ImageView) view.findViewById(R.id.iv_download);
        this.iv_download_check = (ImageView) view.findViewById(R.id.iv_download_check);
        this.ivExpand = (ImageView) view.findViewById(R.id.ivExpand);
        this.layoutDescToggle = view.findViewById(R.id.layoutDescToggle);
        layoutDescToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandDescription();
            }
        });
    }

    private void showProgressBelowList(boolean show) {
        if (show) {
            progressbarMoreBelow.setVisibility(View.VISIBLE);
        } else {
            progressbarMoreBelow.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header for the chosen video. An empty description is replaced by "N/A" so the
     * WebView always has content. Setting isCollapsed to false before calling expandDescription
     * makes that call collapse the panel, so each new video starts with its description hidden.
     */
    private void setPlayingVideoDetails(VideoDTO videoDTO) {
        tvTitle.setText(videoDTO.getVideoTitle());

        String videoTags = getTagsHashSep(videoDTO.getTags());
        if (StringUtility.isNotEmpty(videoTags)) {
            tvVideoTags.setText(videoTags);
            tvVideoTags.setVisibility(View.VISIBLE);
        } else {
            tvVideoTags.setVisibility(View.GONE);
        }

        // For example, a null or empty description becomes "N/A", while a non-empty one is passed
        // through as HTML.
        String aboutVideo = StringUtility.isEmpty(videoDTO.getAboutVideo()) ? "N/A" : videoDTO.getAboutVideo();
        UtilityService.setHtmlToWebView(context, aboutVideo, wvVideoDesc);
        UtilityService.disableLongClickOnWebView(wvVideoDesc);
        isCollapsed = false;
        expandDescription();

        // A new LikeBookmarkService is created for every video shown, bound to the same option
        // layout with the "video" type, and given the DTO's getVideoCount value.
        LikeBookmarkService likeBookmarkService = new LikeBookmarkService(context, false, layoutLikeBookmarksOption, "video");
        likeBookmarkService.regPlayVideoLibraryEvents(videoDTO.getVideoCount());

        //Hiding Download button
        iv_download.setVisibility(View.GONE);
        // Both download icons start hidden for every video; only CheckVideoDownlodedAsyncTask can
        // show one of them again, and only on the ExoPlayer path.
        iv_download_check.setVisibility(View.GONE);
    }

    /**
     * Toggles the description. When it is collapsed, this shows the panel with the up arrow;
     * otherwise it hides the panel with the down arrow. The state flips on every call, so two
     * calls in a row leave the panel where it began.
     */
    private void expandDescription() {
        if (isCollapsed) {
            ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_filled_up_24));
            isCollapsed = false;
            layoutDesc.setVisibility(View.VISIBLE);
        } else {
            ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_filled_down_24));
            isCollapsed = true;
            layoutDesc.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one "#name" entry per tag, followed by two spaces. For example, tags a and b give "#a
     * #b  ". A null or empty list gives the empty string, and setPlayingVideoDetails hides the
     * tags view in that case.
     */
    private String getTagsHashSep(List<Tag> tags) {
        String tagStr = "";
        if (tags != null && !tags.isEmpty()) {
            for (Tag tag : tags) {
                tagStr += "#" + tag.getTagName() + "  ";
            }
        }
        return tagStr;
    }

    /**
     * Resets the area before a new video loads. It removes all below-list rows, hides the spinner,
     * blanks the tags and forces the description collapsed with the same false-then-toggle step.
     */
    private void clear() {
        layoutBelowList.removeAllViews();
        showProgressBelowList(false);
        tvVideoTags.setText("");
        isCollapsed = false;
        expandDescription();
    }

    /**
     * Inflates one row per DTO and appends it to layoutBelowList in list order. For each row, the
     * first try block binds the click, title, description and date. The second try block loads the
     * thumbnail separately, so a thumbnail failure still leaves the row in the list.
     */
    private void addBelowVideoList(List<VideoDTO> list) {
        for (final VideoDTO dto : list) {
            LinearLayout layoutVideoRow = (LinearLayout) layoutInflater.inflate(R.layout.layout_video_row, null, false);
            try {
                layoutVideoRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the not-supported flag is on, the stored string is split on "###"
                        // and each piece is tested as a substring of the video path. Any match
                        // shows a dialog and skips playback. For example, a stored "abc###def"
                        // blocks every path containing abc or def.
                        if (PrefHelper.get(context).getVideoNotSupportedStatus()) {
                            String vidNotSupported = PrefHelper.get(context).getVideoNotSupportedStr();
                            if (vidNotSupported != null) {
                                String[] vidNotSup = vidNotSupported.split("###");
                                for (String str : vidNotSup) {
                                    if (dto.getVideoPath().contains(str)) {
                                        customDialogWithMsg.showDialogMessage("Can't play this video", "This video is not supported and video can’t play", false);
                                        return;
                                    }
                                }
                            }
                        }
                        // Passes null as the offline flag, so a row in the server list always
                        // fetches its video from the server again.
                        getVideoObjAndPlay(dto.getVideoId(), null);
                    }
                });

                TextView tvVideoTitle = (TextView) layoutVideoRow.findViewById(R.id.tvVideoTitle);
                TextView tvDesc = (TextView) layoutVideoRow.findViewById(R.id.tvDesc);
                TextView tvDate = (TextView) layoutVideoRow.findViewById(R.id.tvDate);

                // <br> and <br/> become newlines before the HTML is turned into text. Titles of 40
                // or more characters keep their first 40 and gain " ...". For example, a
                // 45-character title becomes 44 characters, and one of exactly 40 characters also
                // becomes 44.
                String title = UtilityService.htmlToText(dto.getVideoTitle().replace("<br>", "\n").replace("<br/>", "\n"), context).toString();
                if (title.length() >= 40) {    //Restricting
                    title = title.substring(0, 40) + " ...";
                }
                tvVideoTitle.setText(title);

                if (StringUtility.isEmpty(dto.getAboutVideo())) {
                    tvDesc.setVisibility(View.GONE);
                } else {
                    String desc = UtilityService.htmlToText(dto.getAboutVideo().replace("<br>", "\n").replace("<br/>", "\n"), context).toString();
                    // Same trimming as the title, but at 50 characters. For example, a
                    // 60-character description shows its first 50 characters followed by " ...".
                    if (desc.length() >= 50) {    //Restricting
                        desc = desc.substring(0, 50) + " ...";
                    }
                    tvDesc.setText(desc);
                }
                tvDate.setText(dto.getUploadDate());
            } catch (Exception e) {
                Log.e(LOG_TAG, "FetchVideoLibraryData - " + e);
                if (layoutVideoRow.getChildCount() > 0) {
                    layoutVideoRow.removeAllViews();
                }
                Toast.makeText(context, "Error : Failed to load videos", Toast.LENGTH_LONG).show();
                ((Activity) context).finish();
                layoutBelowList.addView(layoutVideoRow);
                continue;
            }

            try {
                ////Loading thumbnail
                String url = PrefHelper.get(context).getVidLibUrl();
                // The base URL is the library URL with everything from its last "/" removed; for
                // example, a/b/c becomes a/b. The upload context and the thumbnail path are then
                // appended. Any exception in this block only leaves the thumbnail unset.
                String vidLibBaseUrl = url.substring(0, url.lastIndexOf("/"));
                String thumnailUrl = vidLibBaseUrl + UrlHelper.getVidLibUploadContext(context) + "/" + dto.getThumbnailPath();

                ImageView ivThumnail = (ImageView) layoutVideoRow.findViewById(R.id.imVideoImage);
                UtilityService.setPictureToImageViewByURL(context, ivThumnail, thumnailUrl, UtilityService.DefImageType.VIDEO);
            } catch (Exception e) {
            }
            layoutBelowList.addView(layoutVideoRow);
        }
    }

    /**
     * Public entry point for playing a video, used both by the host screen and by row taps. It
     * clears the screen, records the offline flag for the success handler, and starts the matching
     * load task. Only Boolean.TRUE selects the local table; null and false both go to the server.
     */
    public void getVideoObjAndPlay(Integer videoId, Boolean isOfflineVideo) {
        clear();
        this.isOfflineVideo = isOfflineVideo;
        if (isOfflineVideo != null && isOfflineVideo) {
            new GetOfflineVideoToPlayAsyncTask(videoId).execute();
        } else {
            new GetVideoToPlayAsyncTask(videoId).execute();
        }
    }

    /**
     * Runs in this order: show the details, start the below-list task, then choose the player. An
     * upload type containing "youtube" in any case goes to onVPlayPlayer. Otherwise, a path
     * containing "vimeo.com" but not ".mp4" goes to the Vimeo player. Everything else goes to
     * ExoPlayer, so a vimeo.com link ending in .mp4 plays through ExoPlayer.
     */
    private void videoToPlaySuccessHandler(VideoDTO videoDTO) {
        setPlayingVideoDetails(videoDTO);
        if (isOfflineVideo != null && isOfflineVideo) {
            new FindBelowVideos_offline().execute();
        } else {
            new FindBelowVideos(videoDTO.getVideoId()).execute();
        }

        String hostingMode = videoDTO.getUploadType();
        String videoPath = videoDTO.getVideoPath();
        if (StringUtility.isNotEmpty(hostingMode) && hostingMode.toLowerCase().contains("youtube")) {
            videoPlayActionListener.onVPlayPlayer(videoPath, videoDTO.getVideoId());
        } else if (videoPath.contains("vimeo.com") && !videoPath.contains(".mp4")) {
            videoPlayActionListener.onPlayVimeoPlayer(videoPath, videoDTO.getVideoId());
        } else {
            // A path without "http" is treated as relative and gets the same base URL and upload
            // context used for thumbnails. For example, base a/b plus the context, then "/", then
            // the stored path.
            if (!videoPath.contains("http")) {
                String url = PrefHelper.get(context).getVidLibUrl();
                String vidLibBaseUrl = url.substring(0, url.lastIndexOf("/"));
                videoPath = vidLibBaseUrl + UrlHelper.getVidLibUploadContext(context) + "/" + videoPath;
                Log.i(LOG_TAG, "Video Lib - Video Url: " + videoPath);
            }

            long bookmarkSeekTime = videoPlayingTimeDao.getSeekTime(videoDTO.getVideoId());
            videoPlayActionListener.onPlayExoPlayer(videoPath, videoDTO.getVideoId());

            videoPlayActionListener.initVideoData(videoDTO);

            // The download UI appears only on the ExoPlayer path, and only when this institution's
            // LMS config flag is set; otherwise the icons stay hidden as setPlayingVideoDetails
            // left them.
            boolean isDownloadedVideoEisUser = instFormConfigDao.
                    getConfigBoolean(ConfigPropName.show_downloaded_video_eis_user,
                            ConfigFormName.lms_module_setting,
                            PrefHelper.get(context).getInstId());
            if (isDownloadedVideoEisUser) {
                new CheckVideoDownlodedAsyncTask(videoDTO).execute();
            }
        }
    }

    /**
     * Fetches the full VideoDTO for one id from the server. The token is built on the UI thread in
     * onPreExecute, and a POST carries videoId, role and studentId. An error response, a null
     * parse result or an exception each shows a toast and finishes the activity, because the
     * screen has nothing to show without its main video.
     */
    private class GetVideoToPlayAsyncTask extends AsyncTask<Void, Void, String> {
        Integer videoId;
        String token;

        public GetVideoToPlayAsyncTask(Integer videoId) {
            this.videoId = videoId;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait..");
            // The token uses the current time, user id, institute id and role, so each request
            // gets a freshly built token.
            token = utilityService.generateVideoLibAccessToken(System.currentTimeMillis(), videoLibUserId, PrefHelper.get(context).getInstId(), role);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = PrefHelper.get(context).getVidLibUrl() + "/rest/student/playVideo";

            Map<String, Object> parmsMap = new HashMap<>();
            parmsMap.put("videoId", videoId);
            parmsMap.put("role", role);
            parmsMap.put("studentId", videoLibUserId);

            return HttpUtil.send(context, url, "post", parmsMap, token);
        }

        @Override
        protected void onPostExecute(String responseStr) {
            try {
                customDialogWithMsg.dismiss();
                if (HttpUtil.hasError(responseStr)) {
                    Toast.makeText(context, responseStr, Toast.LENGTH_LONG).show();
                    ((Activity) context).finish();
                    return;
                }
                // The response body is parsed straight into a VideoDTO. A body that parses to null
                // takes the "Unable to load data" branch below.
                VideoDTO videoDTO = (VideoDTO) JsonUtil.jsonToObject(responseStr, VideoDTO.class);
                if (videoDTO != null) {
                    videoToPlaySuccessHandler(videoDTO);
                } else {
                    Toast.makeText(context, "Unable to load data, try again.", Toast.LENGTH_SHORT).show();
                    ((Activity) context).finish();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                Toast.makeText(context, "Unable to load data, try again.", Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Loads the other videos for the given batches, sending the current videoId with them. Unlike
     * the main fetch, a failure here only adds a not-found view in the list area and leaves the
     * activity open. An error response, an empty or null list, and an exception each get their own
     * message.
     */
    private class FindBelowVideos extends AsyncTask<Void, Void, String> {
        Integer videoId;
        String token;

        public FindBelowVideos(Integer videoId) {
            this.videoId = videoId;
        }

        @Override
        protected void onPreExecute() {
            showProgressBelowList(true);
            token = utilityService.generateVideoLibAccessToken(System.currentTimeMillis(), videoLibUserId, PrefHelper.get(context).getInstId(), role);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = PrefHelper.get(context).getVidLibUrl() + "/rest/student/getRestVideos";

            Map<String, Object> parmsMap = new HashMap<>();
            parmsMap.put("batchIds", batchIds);
            parmsMap.put("role", role);
            parmsMap.put("videoId", videoId);
            parmsMap.put("studentId", videoLibUserId);

            return HttpUtil.send(context, url, "post", parmsMap, token);
        }

        @Override
        protected void onPostExecute(String responseStr) {
            showProgressBelowList(false);
            try {
                if (HttpUtil.hasError(responseStr)) {
                    CommonService.addRecordNotFoundView(context, layoutBelowList, "Unable to find videos", "Videos not available");
                    return;
                }
                List<VideoDTO> videos = JsonUtil.jsonToList(responseStr, VideoDTO.class);
                if (videos != null && !videos.isEmpty()) {
                    addBelowVideoList(videos);
                } else {
                    CommonService.addRecordNotFoundView(context, layoutBelowList, "Videos not found related to batch", "Videos not available");
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                CommonService.addRecordNotFoundView(context, layoutBelowList, "Issue while loading videos", "Unable to Load");
            }
        }
    }

    /**
     * Reads the saved OfflineVideo by id off the UI thread. It then copies the title, id,
     * thumbnail, description, date and link into a new VideoDTO, so the video goes through the
     * same success handler as a server video. The upload type and tags are not copied.
     */
    private class GetOfflineVideoToPlayAsyncTask extends AsyncTask<Void, Void, String> {
        Integer videoId;
        String token;
        OfflineVideo offlineVideo = null;

        public GetOfflineVideoToPlayAsyncTask(Integer videoId) {
            this.videoId = videoId;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait..");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The DAO call runs in doInBackground, so the database read stays off the UI thread;
            // the fixed "SUCCESS" result only marks that the read finished.
            offlineVideo = offlineVideoDao.findById(videoId);
            return "SUCCESS";
        }

        @Override
        protected void onPostExecute(String responseStr) {
            try {
                customDialogWithMsg.dismiss();
                if (HttpUtil.hasError(responseStr)) {
                    Toast.makeText(context, responseStr, Toast.LENGTH_LONG).show();
                    ((Activity) context).finish();
                    return;
                }

                VideoDTO videoDTO = new VideoDTO();
                videoDTO.setVideoTitle(offlineVideo.getTitle());
                videoDTO.setVideoId(offlineVideo.getVideoId());
                videoDTO.setThumbnailPath(offlineVideo.getThumbnail());
                videoDTO.setAboutVideo(offlineVideo.getDescription());
                videoDTO.setUploadDate(offlineVideo.getUploadDate());
                videoDTO.setVideoPath(offlineVideo.getVideoLink());

                videoToPlaySuccessHandler(videoDTO);
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                Toast.makeText(context, "Unable to load data, try again.", Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Fills the list from the local offline table instead of the server. No video id is passed to
     * the query, so this code does not exclude the video that is playing.
     */
    private class FindBelowVideos_offline extends AsyncTask<Void, Void, String> {
        List<OfflineVideo> offlineVideos = null;

        @Override
        protected void onPreExecute() {
            showProgressBelowList(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            offlineVideos = offlineVideoDao.findAll();
            return "SUCCESS";
        }

        @Override
        protected void onPostExecute(String responseStr) {
            showProgressBelowList(false);
            try {
                // A null list from the DAO would throw here, and the catch below turns that into
                // the "Unable to Load" view.
                if (offlineVideos.isEmpty()) {
                    CommonService.addRecordNotFoundView(context, layoutBelowList, "Unable to find videos", "Videos not available");
                    return;
                }
                addBelowVideoList_offline(offlineVideos);
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                CommonService.addRecordNotFoundView(context, layoutBelowList, "Issue while loading videos", "Unable to Load");
            }
        }
    }

    /**
     * Builds the offline rows with the same title and description trimming as addBelowVideoList,
     * but without the not-supported check. The thumbnail path saved with each record is prefixed
     * with the base URL here.
     */
    private void addBelowVideoList_offline(List<OfflineVideo> list) {
        for (final OfflineVideo dto : list) {
            LinearLayout layoutVideoRow = (LinearLayout) layoutInflater.inflate(R.layout.layout_video_row, null, false);
            try {
                layoutVideoRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes true, so tapping a row in offline mode plays from the local table
                        // and the next list also comes from the local table.
                        getVideoObjAndPlay(dto.getVideoId(), true);
                    }
                });

                TextView tvVideoTitle = (TextView) layoutVideoRow.findViewById(R.id.tvVideoTitle);
                TextView tvDesc = (TextView) layoutVideoRow.findViewById(R.id.tvDesc);
                TextView tvDate = (TextView) layoutVideoRow.findViewById(R.id.tvDate);

                String title = UtilityService.htmlToText(dto.getTitle().replace("<br>", "\n").replace("<br/>", "\n"), context).toString();
                if (title.length() >= 40) {    //Restricting
                    title = title.substring(0, 40) + " ...";
                }
                tvVideoTitle.setText(title);

                if (StringUtility.isEmpty(dto.getDescription())) {
                    tvDesc.setVisibility(View.GONE);
                } else {
                    String desc = UtilityService.htmlToText(dto.getDescription().replace("<br>", "\n").replace("<br/>", "\n"), context).toString();
                    if (desc.length() >= 50) {    //Restricting
                        desc = desc.substring(0, 50) + " ...";
                    }
                    tvDesc.setText(desc);
                }
                tvDate.setText(dto.getUploadDate());
            } catch (Exception e) {
                Log.e(LOG_TAG, "FetchVideoLibraryData - " + e);
                if (layoutVideoRow.getChildCount() > 0) {
                    layoutVideoRow.removeAllViews();
                }
                Toast.makeText(context, "Error : Failed to load videos", Toast.LENGTH_LONG).show();
                ((Activity) context).finish();
                layoutBelowList.addView(layoutVideoRow);
                continue;
            }

            try {
                ////Loading thumbnail
                String url = PrefHelper.get(context).getVidLibUrl();
                String vidLibBaseUrl = url.substring(0, url.lastIndexOf("/"));
                String thumnailUrl = vidLibBaseUrl + UrlHelper.getVidLibUploadContext(context) + "/" + dto.getThumbnail();

                ImageView ivThumnail = (ImageView) layoutVideoRow.findViewById(R.id.imVideoImage);
                UtilityService.setPictureToImageViewByURL(context, ivThumnail, thumnailUrl, UtilityService.DefImageType.VIDEO);
            } catch (Exception e) {
            }
            layoutBelowList.addView(layoutVideoRow);
        }
    }

    /**
     * Checks whether the video id already has an offline record, then shows either the check mark
     * or a download button. The button's listener builds and saves the record when it is tapped.
     */
    public class CheckVideoDownlodedAsyncTask extends AsyncTask<Void, Void, String> {
        Boolean isVideoDownloaded = false;
        VideoDTO videoDTO;

        public CheckVideoDownlodedAsyncTask(VideoDTO videoDTO) {
            this.videoDTO = videoDTO;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait..");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The offline-table lookup runs in the background; the fixed "SUCCESS" result only
            // marks that it finished.
            isVideoDownloaded = offlineVideoDao.checkVideoIdOffline(videoDTO.getVideoId());
            return "SUCCESS";
        }

        @Override
        protected void onPostExecute(String responseStr) {
            try {
                customDialogWithMsg.dismiss();
                if (HttpUtil.hasError(responseStr)) {
                    Toast.makeText(context, responseStr, Toast.LENGTH_LONG).show();
                    ((Activity) context).finish();
                    return;
                }
                if (isVideoDownloaded) {
                    iv_download.setVisibility(View.GONE);
                    iv_download_check.setVisibility(View.VISIBLE);
                } else {

                    iv_download.setVisibility(View.VISIBLE);
                    iv_download_check.setVisibility(View.GONE);

                    // Resolves the download URL the same way as the play URL. It infers the
                    // content type with "mp4" as the extension hint and maps it to an adaptive
                    // MIME type, which is null for a plain file and then leaves the item's MIME
                    // type unset. The MediaItem, with its title, then goes to the tracker's
                    // toggleDownload.
                    iv_download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast.makeText(context, "Downloading...", Toast.LENGTH_SHORT).show();
                            ExoplayerVideoDownloadService exoplayerVideoDownloadService = new ExoplayerVideoDownloadService();
                            exoplayerVideoDownloadService.setPlayingVideoActivity(iv_download, iv_download_check);

                            String downloadPath = videoDTO.getVideoPath();
                            if (!downloadPath.contains("http")) {
                                String libUrl = PrefHelper.get(context).getVidLibUrl();
                                String libBaseUrl = libUrl.substring(0, libUrl.lastIndexOf("/"));
                                downloadPath = libBaseUrl + UrlHelper.getVidLibUploadContext(context) + "/" + downloadPath;
                            }
                            Uri contentUri = Uri.parse(downloadPath);
                            int contentType = Util.inferContentType(contentUri, "mp4");
                            String mimeType = Util.getAdaptiveMimeTypeForContentType(contentType);

                            MediaItem.Builder builder = new MediaItem.Builder();
                            builder.setUri(contentUri)
                                    .setMediaMetadata(new MediaMetadata.Builder().setTitle(videoDTO.getVideoTitle()).build())
                                    .setMimeType(mimeType);

                            final RenderersFactory renderersFactory =
                                    ExoplayerDownloadUtil.buildRenderersFactory(context, true);
                            // This cast needs the context to be a FragmentActivity, because the
                            // tracker is given that activity's support fragment manager.
                            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                            exoplayerDownloadTracker.toggleDownload(fragmentManager, builder.build(), renderersFactory);

                            // The offline record is saved as soon as the button is tapped, without
                            // waiting for the download, so the offline list shows it at once. The
                            // download tracker deletes it again if the download fails or is removed.
                            OfflineVideo saveOfflineVideo = new OfflineVideo();
                            // The record stores the resolved downloadPath rather than the raw
                            // path, but keeps the raw thumbnail path, which
                            // addBelowVideoList_offline prefixes with the base URL when it builds
                            // the rows.
                            saveOfflineVideo.setVideoId(videoDTO.getVideoId());
                            saveOfflineVideo.setUploadDate(videoDTO.getUploadDate());
                            saveOfflineVideo.setThumbnail(videoDTO.getThumbnailPath());
                            saveOfflineVideo.setDescription(videoDTO.getAboutVideo());
                            saveOfflineVideo.setVideoLink(downloadPath);
                            saveOfflineVideo.setTitle(videoDTO.getVideoTitle());

                            // Runs on every tap, right after toggleDownload, on the UI thread.
                            offlineVideoDao.save(saveOfflineVideo);
                        }
                    });
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                Toast.makeText(context, "Unable to load data, try again.", Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            }
        }
    }

}
