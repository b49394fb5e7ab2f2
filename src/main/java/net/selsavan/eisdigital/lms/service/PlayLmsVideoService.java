/*
 * Loads one lecture video from the video library server, fills in its title, tags, description and
 * like/bookmark bar, then routes playback to a VideoPlayActionListener by video type. A call to
 * getVideoObjAndPlay clears the screen, then GetVideoToPlayAsyncTask posts the video id and hands
 * the parsed VideoDTO to videoToPlaySuccessHandler. That handler shows the details and starts
 * FindVideoRelatedData when a lecture id is set, which lists the lecture's other data below the
 * player. For player-played videos only, it may run CheckVideoDownlodedAsyncTask to show either a
 * download button or a downloaded mark. The context must be an Activity, and a FragmentActivity
 * for downloads, because error paths and downloads cast it.
 */
package net.selsavan.eisdigital.lms.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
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

import com.selsavan.lms.dto.LmsDataCommonDto;
import com.selsavan.videolib.videoliblogindetail.video.domain.Tag;
import com.selsavan.videolib.videoliblogindetail.videodto.VideoDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.dao.OfflineVideoDao;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.pojo.OfflineVideo;
import net.selsavan.eisdigital.student.act.videolibrary.VideoPlayActionListener;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.ExoplayerDownloadTracker;
import net.selsavan.eisdigital.util.ExoplayerDownloadUtil;
import net.selsavan.eisdigital.util.ExoplayerVideoDownloadService;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Each instance is bound to one lecture id and one root view, and can load several videos in turn
 * through getVideoObjAndPlay.
 */
public class PlayLmsVideoService {
	private final String LOG_TAG = "EIS_VideoLibService";

	private Context context;
	private Integer lmsLectureId;

	private UtilityService utilityService;
	private CustomDialogWithMsg customDialogWithMsg;
	private LmsService lmsService;

	private LinearLayout layoutBelowList;
	private ProgressBar progressbarMoreBelow;
	private View layoutLikeBookmarksOption;

	private WebView wvVideoDesc;
	private TextView tvTitle, tvVideoTags;
	private View layoutDesc, layoutDescToggle;
	private ImageView ivExpand;
	/**
	 * Tracks the description panel state; expandDescription flips it, so whoever sets it decides
	 * whether the next toggle shows or hides the panel.
	 */
	private boolean isCollapsed = true;

	private ImageView iv_download;
	private ImageView iv_download_check;

	private OfflineVideoDao offlineVideoDao;

	private InstFormConfigDao instFormConfigDao;

	private ExoplayerDownloadTracker exoplayerDownloadTracker;

	/**
	 * Written by FindVideoRelatedData on its background thread and read in its onPostExecute; a
	 * new load replaces the list.
	 */
	private List<LmsDataCommonDto> lectureDataList;

	private VideoPlayActionListener videoPlayActionListener;

	/**
	 * Chooses between the open-LMS and the institute endpoint for lecture data, and which
	 * download-visibility setting is read.
	 */
	private boolean isOpenLms;

	/**
	 * Passed on unchanged to LikeBookmarkService each time a video's details are shown.
	 */
	private Boolean isLike, isBookmark;

	private String leftCount;

	private boolean lectureSubscribedAndFree;

	public PlayLmsVideoService(Context context, View rootView, Integer lmsLectureId,
							   boolean isOpenLms, boolean isLike, boolean isBookmark,
							   boolean lectureSubscribedAndFree,
							   String leftCount,
							   ExoplayerDownloadTracker exoplayerDownloadTracker) {
		this.context = context;

		this.lmsLectureId = lmsLectureId;

		this.isOpenLms = isOpenLms;

		this.isLike = isLike;

		this.isBookmark = isBookmark;

		this.leftCount = leftCount;

		this.lectureSubscribedAndFree = lectureSubscribedAndFree;

		this.exoplayerDownloadTracker = exoplayerDownloadTracker;

		/*
			Init listener
		 */
		videoPlayActionListener = new VideoPlayActionListener() {
			@Override
			public void onPlayExoPlayer(String url, Integer videoId) {
				Toast.makeText(context, "Action not implemented", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPlayVimeoPlayer(String url, Integer videoId) {
				Toast.makeText(context, "Action not implemented", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onVPlayPlayer(String url, Integer videoId) {
				Toast.makeText(context, "Action not implemented", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void initVideoData(VideoDTO videoDTO) {
				Toast.makeText(context, "Action not implemented", Toast.LENGTH_SHORT).show();
			}
		};

		// Views must be bound before clear(), which resets the list, progress bar, tags and
		// description views.
		initComponents(rootView);
		clear();
	}

	private void initComponents(View rootView) {
		// LmsService gets the same lecture id and subscription flag and later draws the related
		// lecture data into layoutBelowList.
		lmsService = new LmsService(context, lmsLectureId, lectureSubscribedAndFree);
		utilityService = new UtilityService(context);
		customDialogWithMsg = new CustomDialogWithMsg(context, false);

		//Dao
		offlineVideoDao = new OfflineVideoDao(context);
		instFormConfigDao = new InstFormConfigDao(context);

		//UI
		progressbarMoreBelow = rootView.findViewById(R.id.progressbarMoreBelow);

		layoutBelowList = rootView.findViewById(R.id.layoutBelowList);
		layoutLikeBookmarksOption = rootView.findViewById(R.id.layoutLikeBookmarksOption);

		tvTitle = rootView.findViewById(R.id.tvTitle);
		tvVideoTags = rootView.findViewById(R.id.tvVideoTags);
		layoutDesc = rootView.findViewById(R.id.layoutDesc);
		wvVideoDesc = rootView.findViewById(R.id.wvVideoDesc);
		ivExpand = rootView.findViewById(R.id.ivExpand);
		layoutDescToggle = rootView.findViewById(R.id.layoutDescToggle);

		layoutDescToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandDescription();
			}
		});


		iv_download = rootView.findViewById(R.id.iv_download);
		iv_download_check = rootView.findViewById(R.id.iv_download_check);
	}

	/**
	 * Resets the per-video UI before a new load; because isCollapsed is set to false and then
	 * toggled, the description always ends up hidden.
	 */
	private void clear() {
		layoutBelowList.removeAllViews();
		showProgressBelowList(false);
		tvVideoTags.setText("");
		isCollapsed = false;
		expandDescription();
	}

	public void setVideoPlayActionListener(VideoPlayActionListener videoPlayActionListener) {
		this.videoPlayActionListener = videoPlayActionListener;
	}

	/**
	 * Clears the screen first so stale related data and tags from the previous video are not shown
	 * while the request runs.
	 */
	public void getVideoObjAndPlay(Integer videoId){
		clear();
		new GetVideoToPlayAsyncTask(videoId).execute();
	}

	/**
	 * Fetches a single video's details; any failure shows a message and finishes the hosting
	 * Activity.
	 */
	private class GetVideoToPlayAsyncTask extends AsyncTask<Void, Void, String> {

		Integer videoId;
		String token;
		String role;
		Integer studentId;

		public GetVideoToPlayAsyncTask(Integer videoId) {
			this.videoId = videoId;
		}

		/**
		 * Runs on the UI thread, so the role, user id and token are read here and only used later
		 * in doInBackground.
		 */
		@Override
		protected void onPreExecute() {
			customDialogWithMsg.showLoading("Please wait..");
			role = PrefHelper.get(context).getRole();
			studentId = PrefHelper.get(context).getUserId();

			// The token is built from the current time in milliseconds, the user id, institute id
			// and role, so each request gets a fresh one.
			token = utilityService.generateVideoLibAccessToken(
					System.currentTimeMillis(),
					studentId,
					PrefHelper.get(context).getInstId(),
					role
			);
		}

		@Override
		protected String doInBackground(Void... voids) {
			// The endpoint is the stored video library base URL plus the student play path.
			String url = PrefHelper.get(context).getVidLibUrl() + "/rest/student/playVideo";

			Map<String, Object> params = new HashMap();
			params.put("videoId", videoId);
			params.put("role", role);
			params.put("studentId", studentId);

			// Sent with the video library token, not the account access token used for lecture
			// data.
			return HttpUtil.send(context, url, "post", params, token);
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				customDialogWithMsg.dismiss();
				// An error response is shown as is in a long toast before the Activity closes.
				if (HttpUtil.hasError(response)) {
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
					((Activity) context).finish();
					return;
				}

				// A null parse result takes the same exit as a network error: a toast and
				// finishing the Activity.
				VideoDTO videoDTO = (VideoDTO) JsonUtil.jsonToObject(response, VideoDTO.class);
				if (videoDTO != null) {
					videoToPlaySuccessHandler(videoDTO);
				} else {
					Toast.makeText(context, "Unable to load data, try again.", Toast.LENGTH_SHORT).show();
					((Activity) context).finish();
				}

			} catch (Exception ex) {
				Log.e(LOG_TAG, "" + ex);
				Toast.makeText(context, "Unable to load data, try again.", Toast.LENGTH_SHORT).show();
				((Activity) context).finish();
			}

		}
	}

	/*
		ProgressBar
	 */
	private void showProgressBelowList(boolean show) {
		if (show) {
			progressbarMoreBelow.setVisibility(View.VISIBLE);
		} else {
			progressbarMoreBelow.setVisibility(View.GONE);
		}
	}

	/*
		Expand desc
	 */
	private void expandDescription() {
		// Toggle: collapsed shows the panel with an up arrow, otherwise it hides the panel with a
		// down arrow.
		if (isCollapsed) {
			//Expand
			ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_filled_up_24));
			isCollapsed = false;
			layoutDesc.setVisibility(View.VISIBLE);
		} else {
			//Collapse
			ivExpand.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_filled_down_24));
			isCollapsed = true;
			layoutDesc.setVisibility(View.GONE);
		}
	}

	/*
		Get tags hash
	 */
	private String getTagsHashSep(List<Tag> tagList) {
		// Joins tag names as hashtags, each followed by two spaces; tags "java" and "ui" give
		// "#java  #ui  ", and a null or empty list gives "".
		String tagHashSep = "";
		if (tagList != null && !tagList.isEmpty()) {
			for (Tag t : tagList) {
				tagHashSep += "#" + t.getTagName() + "  ";
			}
		}

		return tagHashSep;
	}


	/*
		Playing video details
	 */
	private void setPlayingVideoDetails(VideoDTO videoDTO) {
		tvTitle.setText(videoDTO.getVideoTitle());

		// Hides the tag row when no tags came back, so an empty line is not shown.
		String tags = getTagsHashSep(videoDTO.getTags());
		if (StringUtility.isNotEmpty(tags)) {
			tvVideoTags.setText(tags);
			tvVideoTags.setVisibility(View.VISIBLE);
		} else {
			tvVideoTags.setVisibility(View.GONE);
		}

		//Desc
		String videoDesc = StringUtility.isEmpty(videoDTO.getAboutVideo())
				? "N/A" : videoDTO.getAboutVideo();
		// The description is rendered as HTML in a WebView, with "N/A" standing in when the server
		// sends none.
		UtilityService.setHtmlToWebView(context, videoDesc, wvVideoDesc);
		UtilityService.disableLongClickOnWebView(wvVideoDesc);

		//Force expand
		isCollapsed = false;
		// With isCollapsed just set to false, this toggle hides the description, so each new video
		// starts collapsed.
		expandDescription();

		/**
		 * Like, bookmarks
		 */

		LikeBookmarkService likeBookmarkService;
		// A new LikeBookmarkService is created for every loaded video and wired to the shared
		// like/bookmark layout.
		likeBookmarkService = new LikeBookmarkService(
				context,
				isOpenLms,
				layoutLikeBookmarksOption,
				"video"
		);
		// The video count and leftCount are passed along with the like and bookmark state given to
		// the constructor.
		likeBookmarkService.regPlayVideoEvents(lmsLectureId, videoDTO.getVideoId(), videoDTO.getVideoCount(),
				isLike, isBookmark, leftCount);

		// Both download icons start hidden; CheckVideoDownlodedAsyncTask reveals one only when
		// downloads are enabled.
		iv_download.setVisibility(View.GONE);
		iv_download_check.setVisibility(View.GONE);
	}

	/*
		Fetch data, works like add on to Playing video
	 */
	private class FindVideoRelatedData extends AsyncTask<Void, Void, Integer> {

		/**
		 * Passed to LmsService so it can tell which entry in the lecture data is the video now
		 * playing.
		 */
		Integer videoId;

		public FindVideoRelatedData(Integer videoId) {
			this.videoId = videoId;
		}

		@Override
		protected void onPreExecute() {
			// Shows the spinner under the list until onPostExecute hides it, whatever the outcome.
			showProgressBelowList(true);
		}

		@Override
		protected Integer doInBackground(Void... voids) {

			// Only the lecture id is sent; the server returns all data attached to that lecture.
			Map<String, Object> params = new HashMap();
			params.put("lmsLectureId", lmsLectureId);

			String url = UrlHelper.getEisUrl(context) + "/rest/student/getAddedLectureData";
			// Open-LMS users hit a separate host and path, but with the same request body and
			// access token.
			if (isOpenLms) {
				url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getAddedLectureData";
			}

			String response = HttpUtil.send(context,
					url,
					"post",
					params,
					PrefHelper.get(context).getAccessToken());

			// Reset before parsing so a failed request never leaves the previous lecture's list in
			// place.
			lectureDataList = new ArrayList<>();

			try {
				if (HttpUtil.hasError(response)) {
					return 2;
				}

				// Status codes: 0 for a non-empty list, 2 for an HTTP error, 3 for a null or empty
				// list, 4 for a parse exception.
				lectureDataList = JsonUtil.jsonToList(response, LmsDataCommonDto.class);
				if (lectureDataList != null && !lectureDataList.isEmpty()) {
					return 0;
				} else {
					return 3;
				}

			} catch (Exception e) {
				Log.e(LOG_TAG, "" + e);
				return 4;
			}
		}

		@Override
		protected void onPostExecute(Integer status) {
			showProgressBelowList(false);

			// Each non-success status draws a "not found" view into the list area with its own
			// title and message.
			switch (status) {
				case 0:
					//Load data in main thread
					lmsService.addLectureDataToView(lectureDataList, layoutBelowList, videoId);
					break;
				case 1:
				case 2:
					CommonService.addRecordNotFoundView(context, layoutBelowList, "Unable to find videos", "Videos not available");
					break;
				case 3:
					CommonService.addRecordNotFoundView(context, layoutBelowList,
							"There is no record found in this lecture", "Record not available");
					break;
				case 4:
					CommonService.addRecordNotFoundView(context, layoutBelowList, "Videos not found", "Issue in loading data");
					break;
			}
		}
	}

	/**
	 * Checks the local offline store for the video and shows either the downloaded mark or a
	 * download button.
	 */
	public class CheckVideoDownlodedAsyncTask extends AsyncTask<Void, Void, String> {
		VideoDTO videoDTO;
		/**
		 * Set on the background thread from the offline DAO and read on the UI thread after it
		 * finishes.
		 */
		Boolean isVideoDownloaded = false;
		public CheckVideoDownlodedAsyncTask(VideoDTO videoDTO) {
			this.videoDTO = videoDTO;
		}

		@Override
		protected void onPreExecute() {
			customDialogWithMsg.showLoading("Please wait..");
		}

		@Override
		protected String doInBackground(Void... voids) {
			isVideoDownloaded = offlineVideoDao.checkVideoIdOffline(videoDTO.getVideoId());
			return "SUCCESS";
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				customDialogWithMsg.dismiss();

				if (HttpUtil.hasError(response)) {
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
					((Activity) context).finish();
					return;
				}

				// An already saved video gets only the check mark and no click handler, so it
				// cannot be queued again.
				if (isVideoDownloaded){
					iv_download.setVisibility(View.GONE);
					iv_download_check.setVisibility(View.VISIBLE);
				}else{

					iv_download.setVisibility(View.VISIBLE);
					iv_download_check.setVisibility(View.GONE);
					iv_download.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The download service is given both icons so it can switch them as
							// the download runs.
							ExoplayerVideoDownloadService videoDownloadService = new ExoplayerVideoDownloadService();
							videoDownloadService.setPlayingVideoActivity(iv_download,iv_download_check);
							String downloadPath = videoDTO.getVideoPath();
							// A relative path is resolved like the playback URL: the last segment
							// of the library URL is dropped and the upload context and path are
							// appended, so a base ending "/a/lib" becomes ".../a" plus context
							// plus "/" plus path.
							if (!downloadPath.contains("http")) {
								String libUrl = PrefHelper.get(context).getVidLibUrl();
								downloadPath = libUrl.substring(0, libUrl.lastIndexOf("/"))
										+ UrlHelper.getVidLibUploadContext(context) + "/" + downloadPath;
							}
							Uri videoUri = Uri.parse(downloadPath);

							// The content type is inferred from the URI with "mp4" as the
							// extension hint, and its adaptive MIME type is set on the media item.
							int handlerType = Util.inferContentType(videoUri, "mp4");
							String mimeType = Util.getAdaptiveMimeTypeForContentType(handlerType);

							MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
							mediaItemBuilder.setUri(videoUri);
							mediaItemBuilder.setMediaMetadata(new MediaMetadata.Builder().setTitle(videoDTO.getVideoTitle()).build());
							mediaItemBuilder.setMimeType(mimeType);

							RenderersFactory rf = ExoplayerDownloadUtil.buildRenderersFactory(context, true);
							FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

							// The offline record is saved right after the download is toggled,
							// without waiting for the download to finish. The download tracker
							// deletes it again if the download fails or is removed.
							exoplayerDownloadTracker.toggleDownload(fm, mediaItemBuilder.build(), rf);

							// The saved record keeps the resolved absolute link, not the raw path
							// from the server.
							OfflineVideo offlineVideo = new OfflineVideo();
							offlineVideo.setVideoId(videoDTO.getVideoId());
							offlineVideo.setUploadDate(videoDTO.getUploadDate());
							offlineVideo.setThumbnail(videoDTO.getThumbnailPath());
							offlineVideo.setDescription(videoDTO.getAboutVideo());
							offlineVideo.setVideoLink(downloadPath);
							offlineVideo.setTitle(videoDTO.getVideoTitle());
							offlineVideoDao.save(offlineVideo);

						}
					});
				}

			} catch (Exception ex) {
				Log.e(LOG_TAG, "" + ex);
				Toast.makeText(context, "Unable to load data, try again.", Toast.LENGTH_SHORT).show();
				((Activity) context).finish();
			}

		}
	}

	/**
	 * Shows the details first, then picks a player; only the player path goes on to initVideoData
	 * and the download check.
	 */
	private void videoToPlaySuccessHandler(VideoDTO videoDTO) {
		setPlayingVideoDetails(videoDTO);

		/*
			Find video related data
		 */
		if (lmsLectureId != null) {
			// Related lecture data is fetched only when this service was created with a lecture
			// id.
			new FindVideoRelatedData(videoDTO.getVideoId()).execute();
		}

		String uploadType = videoDTO.getUploadType();
		String url = videoDTO.getVideoPath();

		// Routing: an upload type containing "youtube" in any case goes to onVPlayPlayer; a URL
		// without "vimeo.com", or with ".mp4", goes to the player; "vimeo.com/123" goes to Vimeo
		// while "vimeo.com/x.mp4" goes to the player.
		if (StringUtility.isNotEmpty(uploadType) && uploadType.toLowerCase().contains("youtube")) {
			//youtube
			videoPlayActionListener.onVPlayPlayer(url, videoDTO.getVideoId());
			return;
		} else if (!url.contains("vimeo.com") || url.contains(".mp4")) {
			// if not vimeo, or a direct .mp4 link, play in exoplayer

			if (!url.contains("http")) {
				// Relative paths become absolute by replacing the library URL's last segment with
				// the upload context and the path.
				String libUrl = PrefHelper.get(context).getVidLibUrl();
				url = libUrl.substring(0, libUrl.lastIndexOf("/"))
						+ UrlHelper.getVidLibUploadContext(context) + "/" + url;

			}
			//exoplayer
			videoPlayActionListener.onPlayExoPlayer(url, videoDTO.getVideoId());
		} else {
			//vimeo without .mp4
			videoPlayActionListener.onPlayVimeoPlayer(url, videoDTO.getVideoId());
			return;
		}

		// Reached only on the player branch, because the YouTube and Vimeo branches return early.
		videoPlayActionListener.initVideoData(videoDTO);

		/*-------For Download check-------*/
		Boolean showDownload = false;
		// Download is allowed by a per-institute setting in the LMS module config, read separately
		// for public and institute users.
		if (isOpenLms) {
			showDownload = instFormConfigDao.getConfigBoolean(
					ConfigPropName.show_downloaded_video_public_user,
					ConfigFormName.lms_module_setting,
					PrefHelper.get(context).getInstId());

		} else {
			showDownload = instFormConfigDao.getConfigBoolean(
					ConfigPropName.show_downloaded_video_eis_user,
					ConfigFormName.lms_module_setting,
					PrefHelper.get(context).getInstId());

		}
		// When the setting is off, both download icons stay hidden from setPlayingVideoDetails.
		if (showDownload){
			new CheckVideoDownlodedAsyncTask(videoDTO).execute();
		}

	}
}
