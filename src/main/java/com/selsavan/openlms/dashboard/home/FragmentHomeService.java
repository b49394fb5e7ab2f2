/*
 * Builds the sections of a home dashboard inside a LinearLayout. Each add*View method inflates a
 * section layout, shows its progress bar, appends it, and starts an AsyncTask that fetches that
 * section's content by id. GetDashboardDataAsyncTask parses the reply into OpenLmsDashContent and
 * dispatches on its content type to the matching init* method, which fills the views and hides the
 * progress bar. Courses go through FetchLmsCoursesAsyncTask instead. Taps on items in every
 * section go to handleClickAction, which picks a screen, browser, player, download or test from
 * the item's action. The slider timer state and the testimonial WebView live in instance fields
 * that each new slider or testimonial section overwrites.
 */
package com.selsavan.openlms.dashboard.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.selsavan.livestream.dto.LiveStreamingDto;
import com.selsavan.mobile.domain.Course;
import com.selsavan.openlms.act.NoticeViewActivity;
import com.selsavan.openlms.dashboard.DashboardActivity;
import com.selsavan.openlms.dto.OpenLmsDashContent;
import com.selsavan.openlms.dto.OpenLmsDashContentItem;
import com.selsavan.openlms.enums.ContentType;
import com.selsavan.openlms.service.AppNavigatorOpenLms;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.service.TestCommonService;
import net.selsavan.eisdigital.testimonial.TestimonialListActivity;
import net.selsavan.eisdigital.util.DisableSwipeRefreshWhileScroll;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentHomeService {
    final static String LOG_TAG = "Home_Service";
    Context context;
    /**
     * Passed to DisableSwipeRefreshWhileScroll as the touch listener of each horizontal scroll
     * section.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    Handler handler;
    /**
     * Page the slider timer is on. It is not reset when a new slider is built, so a rebuilt slider
     * continues from the previous value.
     */
    int currentIndex = 0;
    Runnable timeCounter;
    TestCommonService testCommonService;


    /**
     * Assigned by initTestimonial and read later by LoadCheckAsyncTask.onPostExecute. It therefore
     * always refers to the most recently built testimonial section.
     */
    WebView testimonialWebView;


    /**
     * The context inflates layouts, reads preferences and URLs, and starts activities. The
     * DOWNLOAD_DATA action also casts it to DashboardActivity, so it must be that activity when
     * that action is used.
     */
    public FragmentHomeService(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = context;
        this.swipeRefreshLayout = swipeRefreshLayout;
        testCommonService = new TestCommonService(context);
    }

    /**
     * Unlike the other sections, the testimonial WebView stays visible while loading. Its content
     * is only loaded after the dashboard reply and a second reachability check both succeed.
     */
    public void addTestimonialView(LinearLayout layoutItems, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_testimonial_dashbaord, layoutItems, false);
        layoutItems.addView(dataLayout);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        dataLayout.findViewById(R.id.testimonialView).setVisibility(View.VISIBLE);
        new GetDashboardDataAsyncTask(dataLayout, id).execute();
    }

    /**
     * The page URL is the upload access URL, then the institution code from preferences, then
     * "/static/testimonial/index.html". The WebView is not loaded here. LoadCheckAsyncTask first
     * requests the URL and loads it into the WebView only if the response is non-empty and has no
     * error.
     */
    private void initTestimonial(View dataLayout, OpenLmsDashContent dto) {
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
        testimonialWebView = dataLayout.findViewById(R.id.testimonialView);
        testimonialWebView.clearCache(true);
        String instCode = PrefHelper.get(context).getInstCode();
        String url = UrlHelper.getUploadAccessUrl(context) + "/" + instCode + "/static/testimonial/index.html";

        new LoadCheckAsyncTask(url).execute();
    }

    /**
     * The card stays hidden until initSlider has an adapter ready, so an empty pager is never
     * shown.
     */
    public void addSliderView(LinearLayout layoutItems, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_slider_view, layoutItems, false);
        layoutItems.addView(dataLayout);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        dataLayout.findViewById(R.id.cardView).setVisibility(View.GONE);
        new GetDashboardDataAsyncTask(dataLayout, id).execute();
    }

    /**
     * Resolves each image path before building the pager. A path starting with "http" (this also
     * covers "https") is kept as is. A path containing "default_dashboard_icon/" gets the plain
     * upload access URL prefix. Any other path gets the institution-coded upload URL. For example,
     * "img/a.png" becomes the institution upload URL + "/img/a.png". A null path falls through to
     * the else branch and adds null.
     */
    private void initSlider(View dataLayout, OpenLmsDashContent dto) {
        List<String> images = new ArrayList<>();
        for (OpenLmsDashContentItem item : dto.getItems()) {
            if(item.getImagePath() != null && !item.getImagePath().startsWith("http")){
                if(item.getImagePath().contains("default_dashboard_icon/")){
                    String imagePath = UrlHelper.getUploadAccessUrl(context) + "/" + item.getImagePath();
                    // The item itself is rewritten as well, so the adapter, which also receives
                    // dto, sees the full URL.
                    item.setImagePath(imagePath);
                    images.add(imagePath);
                }else{
                    String imagePath = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + item.getImagePath();
                    item.setImagePath(imagePath);
                    images.add(imagePath);
                }
            }else {
                images.add(item.getImagePath());
            }
        }
        String[] imagesArray = images.toArray(new String[images.size()]);

        ViewPager2Adapter viewPager2Adapter = new ViewPager2Adapter(context, imagesArray, dto, this);
        ViewPager2 viewPager2 = dataLayout.findViewById(R.id.viewpager);
        viewPager2.setAdapter(viewPager2Adapter);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
        dataLayout.findViewById(R.id.cardView).setVisibility(View.VISIBLE);

        // Auto-advance moves one page every 2000 ms until currentIndex reaches the array length,
        // then jumps back to page 0 and stops posting. With 3 images starting at 0, the ticks go
        // to 1, 2 and 3, and the fourth tick resets to 0 and ends the cycle. The slider therefore
        // plays through once rather than looping.
        handler = new Handler();
        timeCounter = new Runnable() {
            @Override
            public void run() {
                if (currentIndex + 1 > imagesArray.length) {
                    currentIndex = 0;
                    // The runnable reads the handler and timeCounter fields when it runs, not
                    // values captured at creation, so rebuilding a slider replaces what later
                    // ticks post.
                    handler.removeCallbacks(timeCounter);
                    viewPager2.setCurrentItem(currentIndex);
                    return;
                }
                currentIndex++;
                viewPager2.setCurrentItem(currentIndex);
                handler.postDelayed(timeCounter, 2000);
            }
        };
        handler.postDelayed(timeCounter, 2000);
    }

    /**
     * The card stays hidden and the progress bar shows until initBanner fills the image.
     */
    public void addBannerView(LinearLayout layoutItems, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_banner_view, layoutItems, false);
        layoutItems.addView(dataLayout);
        MaterialCardView bannerCardView = dataLayout.findViewById(R.id.bannerCardView);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        bannerCardView.setVisibility(View.GONE);
        new GetDashboardDataAsyncTask(dataLayout, id).execute();
    }

    /**
     * Only the first item is shown and made clickable. GetDashboardDataAsyncTask never calls this
     * with an empty item list. Unlike the slider, the path is always prefixed with the
     * institution-coded upload URL, even if it is already absolute.
     */
    private void initBanner(View dataLayout, OpenLmsDashContent dto) {


        ImageView ivBanner = dataLayout.findViewById(R.id.ivBanner);
        String imgLink = dto.getItems().get(0).getImagePath();
        String url = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + imgLink;
        UtilityService.setPictureToImageViewByURL(context, ivBanner, url, UtilityService.DefImageType.LECTURE);
        MaterialCardView bannerCardView = dataLayout.findViewById(R.id.bannerCardView);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
        bannerCardView.setVisibility(View.VISIBLE);

        ivBanner.setOnClickListener(v -> handleClickAction(dto.getItems().get(0), v));
    }


    /**
     * The title is cleared so no placeholder text from the layout shows before the server title
     * arrives.
     */
    public void addNoticeBoardView(LinearLayout layoutItems, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_notice_board, layoutItems, false);
        TextView tvTitle = dataLayout.findViewById(R.id.tvTitle);
        tvTitle.setText("");
        layoutItems.addView(dataLayout);
        MaterialCardView noticeCardView = dataLayout.findViewById(R.id.noticeCardView);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        noticeCardView.setVisibility(View.GONE);
        new GetDashboardDataAsyncTask(dataLayout, id).execute();
    }

    /**
     * Clearing the container first means a repeated call replaces the notice rows instead of
     * appending duplicates. Each row shows the item title and routes its click to
     * handleClickAction.
     */
    private void initNoticeBoard(View dataLayout, OpenLmsDashContent dto) {
        LinearLayout layoutNoticeBoard = dataLayout.findViewById(R.id.layoutNoticeBoard);
        TextView tvTitle = dataLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(dto.getTitle());
        MaterialCardView noticeCardView = dataLayout.findViewById(R.id.noticeCardView);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
        noticeCardView.setVisibility(View.VISIBLE);
        layoutNoticeBoard.removeAllViews();
        for (OpenLmsDashContentItem item : dto.getItems()) {
            View noticeBoardItem = LayoutInflater.from(context).inflate(R.layout.layout_notice_board_item, layoutNoticeBoard, false);
            TextView tvNotice = noticeBoardItem.findViewById(R.id.tvNotice);
            tvNotice.setText(item.getTitle());
            noticeBoardItem.setOnClickListener(v -> handleClickAction(item, v));
            layoutNoticeBoard.addView(noticeBoardItem);
        }

    }

    /**
     * Same loading pattern as the other sections: progress visible, card hidden, content filled by
     * initHScroll1.
     */
    public void addHScroll1View(LinearLayout layoutItems, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_contents_horizontal, layoutItems, false);
        TextView tvTitle = dataLayout.findViewById(R.id.tvTitle);
        tvTitle.setText("");
        layoutItems.addView(dataLayout);
        MaterialCardView scroll1CardView = dataLayout.findViewById(R.id.scroll1CardView);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        scroll1CardView.setVisibility(View.GONE);
        new GetDashboardDataAsyncTask(dataLayout, id).execute();
    }


    /**
     * One image tile per item, in server order. Each path is prefixed with the institution-coded
     * upload URL, and each tile's click goes to handleClickAction.
     */
    private void initHScroll1(View dataLayout, OpenLmsDashContent dto) {
        TextView tvTitle = dataLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(dto.getTitle());
        MaterialCardView scroll1CardView = dataLayout.findViewById(R.id.scroll1CardView);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
        scroll1CardView.setVisibility(View.VISIBLE);

        HorizontalScrollView horiScrollView = dataLayout.findViewById(R.id.horiScrollView);
        horiScrollView.setOnTouchListener(new DisableSwipeRefreshWhileScroll(swipeRefreshLayout));
        LinearLayout layoutHorizontal = dataLayout.findViewById(R.id.layoutHorizontal);
        layoutHorizontal.removeAllViews();
        for (OpenLmsDashContentItem item : dto.getItems()) {
            View lmsHeader = LayoutInflater.from(context).inflate(R.layout.layout_lms_image_item, layoutHorizontal, false);
            ImageView ivImage = lmsHeader.findViewById(R.id.ivImage);
            String url = item.getImagePath();
            url = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + url;
            UtilityService.setPictureToImageViewByURL(context, ivImage, url, UtilityService.DefImageType.LECTURE);
            layoutHorizontal.addView(lmsHeader);
            lmsHeader.setOnClickListener((v) -> handleClickAction(item, v));

        }
    }

    /**
     * The swipe-refresh touch listener is attached here at inflation, while initHScroll1 attaches
     * it when the data arrives. Either way, it is set before the user can scroll.
     */
    public void addHScroll2View(LinearLayout layoutItems, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_contents_horizontal_two_lines, layoutItems, false);
        HorizontalScrollView horiScrollView = dataLayout.findViewById(R.id.horiScrollView);
        horiScrollView.setOnTouchListener(new DisableSwipeRefreshWhileScroll(swipeRefreshLayout));
        TextView tvTitle = dataLayout.findViewById(R.id.tvTitle);
        ProgressBar progressBar = dataLayout.findViewById(R.id.progressBar);
        tvTitle.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        layoutItems.addView(dataLayout);
        new GetDashboardDataAsyncTask(dataLayout, id).execute();
    }

    /**
     * Both rows are cleared before refilling, so a repeat call does not duplicate tiles.
     */
    private void initHScroll2(View dataLayout, OpenLmsDashContent dto) {
        TextView tvTitle = dataLayout.findViewById(R.id.tvTitle);
        ProgressBar progressBar = dataLayout.findViewById(R.id.progressBar);
        tvTitle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvTitle.setText(dto.getTitle());
        LinearLayout layoutHorizontal = dataLayout.findViewById(R.id.layoutRow1);
        LinearLayout layoutHorizontal2 = dataLayout.findViewById(R.id.layoutRow2);
        layoutHorizontal.removeAllViews();
        layoutHorizontal2.removeAllViews();

        // Items go two to the first row, two to the second, then the pattern repeats
        int index = 0;
        for (OpenLmsDashContentItem item : dto.getItems()) {
            View lmsHeader = LayoutInflater.from(context).inflate(R.layout.layout_lms_image_item, index < 2 ? layoutHorizontal : layoutHorizontal2, false);
            ImageView ivImage = lmsHeader.findViewById(R.id.ivImage);
            String url = item.getImagePath();
            url = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + url;
            UtilityService.setPictureToImageViewByURL(context, ivImage, url, UtilityService.DefImageType.LECTURE);
            lmsHeader.setOnClickListener((v) -> handleClickAction(item, v));
            if (index < 2)
                layoutHorizontal.addView(lmsHeader);
            else
                layoutHorizontal2.addView(lmsHeader);
            if (index == 3) {
                index = 0;
                continue;
            }
            index++;
        }
    }

    /**
     * Dispatches on the item's action. Actions that depend on an attached DTO show "Data not
     * found" when that DTO is null. An action with no case does nothing.
     */
    public void handleClickAction(OpenLmsDashContentItem item, View rootView) {
        switch (item.getAction()) {
            case LMS_LECTURE:
                if (item.getLmsLectureDtoRest() != null) {
                    AppNavigatorLib.lmsLectureTabViewActivity(context, item.getLmsLectureDtoRest(), true);
                } else {
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case NEWS_EVENTS:
            case NOTICE_VIEW:
                // NEWS_EVENTS and NOTICE_VIEW share this branch. The whole item is passed under
                // the extra key "item" for NoticeViewActivity to read.
                Intent intent = new Intent(context, NoticeViewActivity.class);
                intent.putExtra("item", item);
                context.startActivity(intent);
                break;
            case BROWSER_LINK:
                // An empty link does nothing. If no installed app can handle ACTION_VIEW for the
                // URI, a toast is shown instead of a crash.
                if (StringUtility.isNotEmpty(item.getBrowserLink())) {

                    Intent openLinkInBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getBrowserLink()));
                    try {
                        context.startActivity(openLinkInBrowser);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Unable to open the link", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case LMS_TOPIC:
                if (item.getLmsLabelDtoRest() != null) {
                    AppNavigatorLib.lmsLabelSearchActivity(context, "", item.getLmsLabelDtoRest());
                } else {
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case TESTIMONIAL_LIST:
                try {
                    // The intent variable declared in the NOTICE_VIEW case is in scope for the
                    // whole switch, so it is reassigned here rather than redeclared. Any failure
                    // to start the activity is silently ignored.
                    intent = new Intent(context, TestimonialListActivity.class);
                    context.startActivity(intent);
                } catch (Exception e) {
                }
                break;
            case SHARE_LINKS:
                if (item.getRecommendBlogsDTO() != null) {
                    AppNavigatorLib.openRecommendedBlog(context, item.getRecommendBlogsDTO());

                } else {
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case LMS_VIDEO:
                if (item.getLmsLectureVideoDto() != null) {
                    Integer videoId = item.getLmsLectureVideoDto().getVideoId();
                    Boolean bookmarkAdded = item.getLmsLectureVideoDto().getBookmarkAdded();
                    Boolean isLike = item.getLmsLectureVideoDto().getLike();
                    // When a watch limit is set, the label is the watch count minus one. For
                    // example, a count of 3 gives "2 view left". Without a limit, the label is
                    // "Unlimited Watch".
                    String watchLimitText = item.getLmsLectureVideoDto().getUserWatchLimit() !=null ? (item.getLmsLectureVideoDto().getUserWatchCount() - 1) + " view left" : "Unlimited Watch";
                    AppNavigatorLib.playLmsVideoActivity(context, videoId,null,true , bookmarkAdded, isLike, watchLimitText);
                } else {
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;
            case ONLINE_TEST:
                // Assignment checking and test start are delegated to TestCommonService with the
                // item's assignment id.
                testCommonService.checkAssigneAndStartTest(context, item.getOtTestAsignId());
                break;
            case DOWNLOAD_DATA:
                if (item.getUploadBatchDataDTO() != null) {
                    UploadBatchDataDTO uploadBatchDataDTO = item.getUploadBatchDataDTO();
                    // Files flagged as not downloadable are opened in place. A URL ending in "pdf"
                    // in any letter case, such as "NOTES.PDF", goes to the PDF viewer, and
                    // anything else goes to a WebView. The break here leaves the switch so no
                    // download starts.
                    if (uploadBatchDataDTO.getNotDownloadable() != null && uploadBatchDataDTO.getNotDownloadable()) {

                        String url = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + uploadBatchDataDTO.getUploadPath();
                        if (url.toLowerCase().endsWith("pdf")) {
                            AppNavigatorLib.showPdf(context, url);
                        } else {
                            AppNavigatorLib.openWebView(context, url, false, false, "");
                        }
                        break;
                    }
                    ((DashboardActivity) context).uploadBatchDataDTO = uploadBatchDataDTO;
                    if (new PermissionUtility(context).isWriteStorageGranted()) {
                        new DownloadDataService(context).download(uploadBatchDataDTO.getUploadPath(), uploadBatchDataDTO.getFileName(), uploadBatchDataDTO.getDescription());
                    }
                } else {
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;

            case LIVE_STREAM:
                if (item.getLiveStreamingDto() != null) {
                    LiveStreamingDto liveStreamingDto = item.getLiveStreamingDto();
                    // The link type must equal "Zoom" exactly, case included. Any other or empty
                    // type is opened as an RTMP live stream.
                    if (StringUtility.isNotEmpty(liveStreamingDto.getLinkType()) && liveStreamingDto.getLinkType().equals("Zoom")) {
                        AppNavigatorLib.openZoomMeeting(context, liveStreamingDto);
                    } else {
                        AppNavigatorLib appNavigatorLib = new AppNavigatorLib();
                        appNavigatorLib.openRtmpLive(context, liveStreamingDto);
                    }
                } else {
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
        }
    }


    /**
     * showCoursesList and showCoursesProgress toggle between the courses container and the
     * progress bar of the same section.
     */
    private void showCoursesList(View dataLayout) {
        LinearLayout layoutCoursesManagement = dataLayout.findViewById(R.id.layoutCoursesManagement);
        layoutCoursesManagement.setVisibility(View.VISIBLE);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    private void showCoursesProgress(View dataLayout) {
        LinearLayout layoutCoursesManagement = dataLayout.findViewById(R.id.layoutCoursesManagement);
        layoutCoursesManagement.setVisibility(View.GONE);
        dataLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    /**
     * The label starts with a default text and a click handler that opens course registration.
     * FetchLmsCoursesAsyncTask replaces the text when the server sends a non-empty title.
     */
    public void addCoursesScrollView(LinearLayout layoutItems, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_courses_dashboard, layoutItems, false);
        layoutItems.addView(dataLayout);

        TextView tvSearchClick = dataLayout.findViewById(R.id.tvLmsCoursesSearch);
        tvSearchClick.setText("Courses Registration");
        tvSearchClick.setOnClickListener(v -> AppNavigatorOpenLms.courses(context));

        showCoursesProgress(dataLayout);

        new FetchLmsCoursesAsyncTask(dataLayout , id).execute();
    }

    /**
     * Inflated with a null parent, so the root element's layout_ attributes from the XML are not
     * used, and addView gives the tile default layout params. Tapping the tile opens the full view
     * of that course.
     */
    private void addLmsCoursesBox(Course dto, View rootView) {
        View view =  LayoutInflater.from(context).inflate(R.layout.layout_course, null);

        ImageView ivLabelThumbnail = view.findViewById(R.id.ivLabelThumbnail);
        String url = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getImgPath();
        UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, url, UtilityService.DefImageType.INST_LOGO);

        TextView textViewName = view.findViewById(R.id.tvLabelName);
        textViewName.setText(dto.getName());

        view.setOnClickListener((v) -> AppNavigatorOpenLms.lmsCourseFullviewActivity(context, dto));


        LinearLayout layoutLmsCourses = rootView.findViewById(R.id.layoutLmsCourses);

        layoutLmsCourses.addView(view);
    }


    /**
     * Fetches the course list for one dashboard section. Unlike GetDashboardDataAsyncTask, it uses
     * the EIS base URL and sends the id as "lms_sectionId".
     */
    public class FetchLmsCoursesAsyncTask extends AsyncTask<Void, Void, String> {

        View dataLayout;
        String lms_sectionId;

        public FetchLmsCoursesAsyncTask(View dataLayout, String id) {
            this.dataLayout = dataLayout;
            this.lms_sectionId = id;
        }

        @Override
        protected void onPreExecute() {
            // Repeats the progress state set in addCoursesScrollView, so the section shows
            // progress even if the task is started on its own.
            showCoursesProgress(dataLayout);
        }

        @Override
        protected String doInBackground(Void... v) {
            Map param = new HashMap<>();
            param.put("lms_sectionId", lms_sectionId);
            String url = UrlHelper.getEisUrl(context) + "/open_lms/getCourseListOfOpenLmsDashboard";
            return HttpUtil.send(context, url, "get", param, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            // The list is cleared before any check. On an error, an empty reply or an exception,
            // the container stays empty and hidden while the progress bar stays visible, because
            // only the success path calls showCoursesList.
            try {
                LinearLayout layoutLmsCourses = dataLayout.findViewById(R.id.layoutLmsCourses);
                layoutLmsCourses.removeAllViews();
                if (HttpUtil.hasError(response)) {
                    // The toast includes the raw response text.
                    Toast.makeText(context, "Failed to load Courses: " + response, Toast.LENGTH_SHORT).show();
                    return;
                }

                OpenLmsDashContent res = (OpenLmsDashContent) JsonUtil.jsonToObject(response, OpenLmsDashContent.class);
                if(res != null){
                    if(StringUtility.isNotEmpty(res.getTitle())) {
                        TextView tvSearchClick = dataLayout.findViewById(R.id.tvLmsCoursesSearch);
                        tvSearchClick.setText(res.getTitle());
                    }
                    if(res.getCourses() != null && !res.getCourses().isEmpty()){
                        for (Course lmsCourseDto : res.getCourses()) {
                            // Null entries in the course list are skipped. The list is shown as
                            // long as the reply held at least one entry, even if every entry was
                            // null.
                            if (lmsCourseDto != null) {
                                addLmsCoursesBox(lmsCourseDto, dataLayout);
                            }
                        }
                        showCoursesList(dataLayout);
                    } else
                        Toast.makeText(context, "Courses not available", Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(context, "Courses not available", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.e(LOG_TAG, ""+e);
                Toast.makeText(context, "Failed to load Courses: " + e, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches one section's content by id and hands it to the init* method matching the returned
     * content type. Every section except courses uses this task.
     */
    public class GetDashboardDataAsyncTask extends AsyncTask<Void, Void, String> {

        View dataLayout;
        String id;

        public GetDashboardDataAsyncTask(View dataLayout, String id) {
            this.dataLayout = dataLayout;
            this.id = id;
        }

        @Override
        protected String doInBackground(Void... param) {
            Map inputMap = new HashMap();
            inputMap.put("id", id);
            String url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getDashboardData";
            return HttpUtil.send(context, url, "GET", inputMap, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // A failed request hides the whole section rather than leaving a spinner. The
                // toast text says "slider" whatever the section type.
                if (HttpUtil.hasError(response)) {
                    Toast.makeText(context, "Failed to prepare slider " + id, Toast.LENGTH_SHORT).show();
                    dataLayout.setVisibility(View.GONE);
                    return;
                }
                OpenLmsDashContent res = (OpenLmsDashContent) JsonUtil.jsonToObject(response, OpenLmsDashContent.class);
                // A reply with no items normally hides the section. Testimonial replies are the
                // exception and go on to initTestimonial, because their content comes from a
                // static page, not from items.
                if (res == null || res.getItems() == null || res.getItems().isEmpty()) {
                    if(res != null && res.getContentType() != null && res.getContentType().equals(ContentType.TESTIMONIAL)){

                        initTestimonial(dataLayout,res);
                        return;
                    }
                    Log.e(LOG_TAG, "Failed to get data " + this.id);
                    dataLayout.setVisibility(View.GONE);
                    return;
                }

                // A content type not matched below leaves the section in its loading state, with
                // the progress bar shown and the content hidden.
                if (res.getContentType() == ContentType.SLIDER) {
                    initSlider(dataLayout, res);
                } else if (res.getContentType() == ContentType.BANNER) {
                    initBanner(dataLayout, res);
                } else if (res.getContentType() == ContentType.NOTICE_BOARD) {
                    initNoticeBoard(dataLayout, res);
                } else if (res.getContentType() == ContentType.H_SCROLL1) {
                    initHScroll1(dataLayout, res);
                }else if (res.getContentType() == ContentType.H_SCROLL2) {
                    initHScroll2(dataLayout, res);
                }else if (res.getContentType() == ContentType.TESTIMONIAL) {
                    initTestimonial(dataLayout, res);
                }


            } catch (Exception e) {
                // Exceptions, including failures while parsing JSON or filling views, are only
                // logged. The section may be left partly filled or still loading.
                Log.e(LOG_TAG, "" + e);
            }

        }
    }

    /**
     * Requests the testimonial page URL without parameters or an access token, and loads it into
     * testimonialWebView only on a usable response.
     */
    public class LoadCheckAsyncTask extends AsyncTask<Void, Void, String> {

        String url;

        public LoadCheckAsyncTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getUrlResponseMessage(context, url, "get", null, null);
        }

        @Override
        protected void onPostExecute(String response) {
            // On an empty or error response nothing changes, so the WebView made visible by
            // addTestimonialView stays blank.
            if (StringUtility.isEmpty(response) || HttpUtil.hasError(response)) {
                if (StringUtility.isEmpty(response)) {
                }
            } else {
                // JavaScript is enabled for the page. Caching is turned off so each load fetches
                // fresh content, and mixed HTTP content inside the page is never allowed.
                WebSettings webSettings = testimonialWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

                testimonialWebView.setVisibility(View.VISIBLE);
                testimonialWebView.setWebChromeClient(new WebChromeClient());

                testimonialWebView.loadUrl(url);
            }
        }
    }

}
