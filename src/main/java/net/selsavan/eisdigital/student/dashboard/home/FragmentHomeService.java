/*
 * Builds the student home dashboard from server-defined sections and routes every tap on a section
 * item to the screen or action it names. Each add method inflates a section layout into a
 * container and shows a progress bar. It then renders from the static cache when the section id is
 * already there, or starts GetDashboardDataAsyncTask, which fetches, caches and hands the content
 * to initContentData. initContentData picks an init method by content type, and every clickable
 * row, image or grid cell ends in handleClickAction. A fetched GRID section is also saved through
 * DashboardContentItemDao, so addGridOptionsByLocal can rebuild that grid from local storage
 * before the network answers.
 */
package net.selsavan.eisdigital.student.dashboard.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.selsavan.livestream.dto.LiveStreamingDto;
import com.selsavan.openlms.act.NoticeViewActivity;
import com.selsavan.openlms.dao.DashboardContentItemDao;
import com.selsavan.openlms.dto.OpenLmsDashContent;
import com.selsavan.openlms.dto.OpenLmsDashContentItem;
import com.selsavan.openlms.enums.ContentAction;
import com.selsavan.openlms.enums.ContentType;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.testimonial.TestimonialListActivity;
import net.selsavan.eisdigital.util.DisableSwipeRefreshWhileScroll;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.PhotoFullPopupWindow;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentHomeService {
    Context context;
    /**
     * Keyed by section id and static, so content fetched by one instance is reused by every later
     * instance in the same process. Entries are put here only by GetDashboardDataAsyncTask after a
     * successful parse, and nothing in this class removes them.
     */
    public static Map<String, OpenLmsDashContent> cachedData = new HashMap<>();
    private String LOG_TAG = "StudFragHomeServ";
    /**
     * Set by initTestimonial and read later by LoadCheckAsyncTask, so the page is loaded into
     * whichever testimonial view was initialised last.
     */
    WebView testimonialWebView;
    /**
     * Handed to DisableSwipeRefreshWhileScroll on the horizontal scroll sections, so sideways
     * drags there are not taken as pull-to-refresh.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the grid rebuilt from local storage; it is emptied when a fresh GRID section arrives
     * from the server, so the two grids do not show together.
     */
    LinearLayout linLayoutContentsLocal;

    /**
     * The context is used for inflation, preferences, URLs and starting activities.
     * handleClickAction casts it to DynamicDashboardActivity for downloads, so it must be that
     * activity when download items can be tapped.
     */
    public FragmentHomeService(Context context, SwipeRefreshLayout swipeRefreshLayout, LinearLayout linLayoutContentsLocal) {
        this.context = context;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.linLayoutContentsLocal = linLayoutContentsLocal;
    }

    /**
     * Unlike the other sections, the web view is made visible before any data arrives. Only the
     * progress bar is hidden later, by initTestimonial.
     */
    public void addTestimonialView(LinearLayout container, String id) {

        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_testimonial_dashbaord, container, false);
        container.addView(dataLayout);

        dataLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        dataLayout.findViewById(R.id.testimonialView).setVisibility(View.VISIBLE);

        // A cache hit renders synchronously from the earlier response with no network call; a miss
        // renders once the async task returns.
        if(cachedData!=null && cachedData.containsKey(id)){
            initContentData(dataLayout, cachedData.get(id));
        }else {
            new GetDashboardDataAsyncTask(dataLayout, id).execute();
        }

    }

    /**
     * Testimonial sections take no item data. The page comes from a fixed path under the
     * institute's upload area; with institute code "abc" the URL is the upload access URL followed
     * by "/abc/static/testimonial/index.html". The URL is first probed by LoadCheckAsyncTask, and
     * the web view only loads it in that task's onPostExecute.
     */
    private void initTestimonial(View dataLayout, OpenLmsDashContent dto) {

        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);


        testimonialWebView = (WebView)  dataLayout.findViewById(R.id.testimonialView);
        // Clearing the cache here, together with LOAD_NO_CACHE in LoadCheckAsyncTask, makes each
        // dashboard build fetch the page again.
        testimonialWebView.clearCache(true);

        String instCode = PrefHelper.get(context).getInstCode();

        String url = UrlHelper.getUploadAccessUrl(context)+"/"+instCode+"/static/testimonial/index.html";
        new LoadCheckAsyncTask(url, dto).execute();





    }

    /**
     * The card stays hidden until initSlider has given the pager its adapter, so an empty pager is
     * never shown.
     */
    public void addSliderView(LinearLayout container, String id) {

        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_slider_view,container, false);
        container.addView(dataLayout);

        dataLayout.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        dataLayout.findViewById(R.id.cardView).setVisibility(View.GONE);

        if(cachedData!=null && cachedData.containsKey(id)){
            initContentData(dataLayout, cachedData.get(id));
        }else {
            new GetDashboardDataAsyncTask(dataLayout, id).execute();
        }

    }

    /**
     * Makes every image path absolute before the adapter sees it, writing the result back into the
     * item so anything reading body's items later gets the same URL.
     */
    private void initSlider(View dataLayout, OpenLmsDashContent body) {
        List<String> imagePathList = new ArrayList<>();

        for (OpenLmsDashContentItem dto : body.getItems()) {
            // Relative paths under "default_dashboard_icon/" sit at the shared upload root; every
            // other relative path sits under the institute-specific root. For example,
            // "banners/a.png" becomes the with-institute-code base URL plus "/banners/a.png".
            if(dto.getImagePath()!=null && !dto.getImagePath().startsWith("http") ){
                if(dto.getImagePath().contains("default_dashboard_icon/")){
                    String url = UrlHelper.getUploadAccessUrl(context)+"/"+dto.getImagePath();
                    dto.setImagePath(url);
                    imagePathList.add(url);
                }else {
                    String url = UrlHelper.getUploadAccessUrlWithIcode(context)+"/"+dto.getImagePath();
                    dto.setImagePath(url);
                    imagePathList.add(url);
                }
            }else {
                // Paths already starting with "http", and null paths, are passed through
                // unchanged, so the images array keeps one entry per item, in item order.
                imagePathList.add(dto.getImagePath());
            }

        }

        // The pager adapter gets both the URL array and the content, so page positions line up
        // with body's items.
        String[] images = imagePathList.toArray(new String[imagePathList.size()]);

        ViewPager2Adapter sliderAdapter = new ViewPager2Adapter(context, images, body, FragmentHomeService.this);

        ViewPager2 viewPager2 = (ViewPager2) dataLayout.findViewById(R.id.viewpager);
        viewPager2.setAdapter(sliderAdapter);

        dataLayout.findViewById(R.id.progressBar).setVisibility(View.GONE);
        CardView cardView = (CardView) dataLayout.findViewById(R.id.cardView);
        cardView.setVisibility(View.VISIBLE);

        // Auto-advance runs through the pages once and then stops on the first page. With 3
        // images, ticks at 2, 4 and 6 seconds set indices 1, 2 and 3. At 8 seconds, 3 + 1 > 3, so
        // the index goes back to 0, the pager shows page 0 and nothing is posted again.
        handler = new Handler();
        timeCounter = new Runnable() {
            @Override
            public void run() {
                // The reposting in the else branch is what keeps the cycle going. The if branch
                // posts nothing, so the loop ends after the reset.
                if (currentIndex + 1 > images.length) {
                    currentIndex = 0;
                    handler.removeCallbacks(timeCounter);
                    viewPager2.setCurrentItem(currentIndex);
                } else {
                    currentIndex++;
                    viewPager2.setCurrentItem(currentIndex);
                    handler.postDelayed(timeCounter, 2000);
                }
            }
        };

        handler.postDelayed(timeCounter,2000);


    }

    /**
     * Slider timer state lives on the instance rather than per section, so each initSlider call
     * replaces the handler and runnable.
     */
    Handler handler;
    Runnable timeCounter;
    /**
     * Holds the last full-screen image popup opened by a DOWNLOAD_DATA item that is not
     * downloadable.
     */
    PhotoFullPopupWindow photoFullPopupWindow;
    int currentIndex = 0;

    /**
     * The card starts hidden behind the progress bar; initBanner reveals it once the image URL is
     * set.
     */
    public void addBannerView(LinearLayout container, String id) {

        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_banner_view,container, false);
        container.addView(dataLayout);

        MaterialCardView cardView = (MaterialCardView) dataLayout.findViewById(R.id.bannerCardView);
        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);

        if(cachedData!=null && cachedData.containsKey(id)){
            initContentData(dataLayout, cachedData.get(id));
        }else {
            new GetDashboardDataAsyncTask(dataLayout, id).execute();
        }

    }

    /**
     * Uses only the first item. A fetched banner reaches here only with a non-empty item list,
     * because GetDashboardDataAsyncTask rejects empty lists for every type except TESTIMONIAL.
     */
    private void initBanner(View dataLayout, OpenLmsDashContent dto) {

        ImageView ivBanner = (ImageView) dataLayout.findViewById(R.id.ivBanner);
        // The path is always joined to the institute-specific root, unlike slider and grid icons,
        // which may use the shared root.
        String imagePath = dto.getItems().get(0).getImagePath();
        String url = UrlHelper.getUploadAccessUrlWithIcode(context)+"/"+imagePath;

        UtilityService.setPictureToImageViewByURL(context, ivBanner,  url,UtilityService.DefImageType.VIDEO);

        MaterialCardView cardView = (MaterialCardView) dataLayout.findViewById(R.id.bannerCardView);
        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);

        // The whole banner image triggers the first item's action.
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleClickAction(dto.getItems().get(0), view);
            }
        });


    }

    /**
     * The title is blanked so the layout's placeholder text does not show while loading.
     */
    public void addNoticeBoardView(LinearLayout container, String id) {

        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_notice_board,container, false);
        container.addView(dataLayout);

        TextView tvTitle = (TextView) dataLayout.findViewById(R.id.tvTitle);

        tvTitle.setText("");
        MaterialCardView cardView = (MaterialCardView) dataLayout.findViewById(R.id.noticeCardView);
        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);
        // This section skips the cache check and starts a fetch each time it is added, even when
        // cachedData already holds the id.
        new GetDashboardDataAsyncTask(dataLayout, id).execute();
    }

    /**
     * One row per item, in server order, with the item title as the only text. Tapping a row runs
     * that item's action.
     */
    private void initNoticeBoard(View dataLayout, OpenLmsDashContent body) {


        LinearLayout layoutNoticeBoard = (LinearLayout) dataLayout.findViewById(R.id.layoutNoticeBoard);

        TextView tvTitle = (TextView) dataLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(body.getTitle());
        MaterialCardView cardView = (MaterialCardView) dataLayout.findViewById(R.id.noticeCardView);
        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);


        // Removing old rows first means rendering the same content twice into this layout replaces
        // the rows instead of appending them.
        layoutNoticeBoard.removeAllViews();


        for (OpenLmsDashContentItem dto : body.getItems()) {
            View rowView = LayoutInflater.from(context).inflate(R.layout.layout_notice_board_item,layoutNoticeBoard, false);

            final TextView tvNotice = (TextView) rowView.findViewById(R.id.tvNotice);
            tvNotice.setText(dto.getTitle());

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    handleClickAction(dto, view);
                }
            });

            layoutNoticeBoard.addView(rowView);

        }


    }

    /**
     * Builds a single scrolling row of image tiles; the title stays empty until the data arrives.
     */
    public void addHScroll1View(LinearLayout container, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_contents_horizontal,container, false);

        TextView tvTitle = (TextView) dataLayout.findViewById(R.id.tvTitle);
        tvTitle.setText("");

        container.addView(dataLayout);



        MaterialCardView cardView = (MaterialCardView) dataLayout.findViewById(R.id.scroll1CardView);
        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        cardView.setVisibility(View.GONE);

        if(cachedData!=null && cachedData.containsKey(id)){
            initContentData(dataLayout, cachedData.get(id));
        }else {
            new GetDashboardDataAsyncTask(dataLayout, id).execute();
        }

    }

    /**
     * Each tile shows the item's image from the institute-specific root, with the LECTURE
     * placeholder type, and opens the item's action on tap.
     */
    private void initHScroll1(View dataLayout, OpenLmsDashContent body) {

        TextView tvTitle = (TextView) dataLayout.findViewById(R.id.tvTitle);
        tvTitle.setText(body.getTitle());
        MaterialCardView cardView = (MaterialCardView) dataLayout.findViewById(R.id.scroll1CardView);
        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        cardView.setVisibility(View.VISIBLE);


        HorizontalScrollView horiScrollView = dataLayout.findViewById(R.id.horiScrollView);

        // Without this listener, a sideways drag on the strip could start the surrounding
        // pull-to-refresh.
        horiScrollView.setOnTouchListener(new DisableSwipeRefreshWhileScroll(swipeRefreshLayout));

        LinearLayout layoutHorizontal = (LinearLayout) dataLayout.findViewById(R.id.layoutHorizontal);
        layoutHorizontal.removeAllViews();

        for (OpenLmsDashContentItem dto : body.getItems()) {

            View rowView = LayoutInflater.from(context).inflate(R.layout.layout_lms_image_item,
                    layoutHorizontal, false);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.ivImage);

            String imagePath = dto.getImagePath();
            String url = UrlHelper.getUploadAccessUrlWithIcode(context)+"/"+imagePath;

            UtilityService.setPictureToImageViewByURL(context,imageView, url, UtilityService.DefImageType.LECTURE);

            layoutHorizontal.addView(rowView);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClickAction(dto, view);
                }
            });
        }

    }


    /**
     * A two-row variant of the horizontal strip. Here the whole title view is hidden while
     * loading, instead of being blanked.
     */
    public void addHScroll2View(LinearLayout container, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_contents_horizontal_two_lines,container, false);

        HorizontalScrollView horiScrollView = dataLayout.findViewById(R.id.horiScrollView);

        horiScrollView.setOnTouchListener(new DisableSwipeRefreshWhileScroll(swipeRefreshLayout));

        TextView tvTitle = (TextView) dataLayout.findViewById(R.id.tvTitle);
        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);


        // Only the title and progress bar are toggled here; the rows become visible when
        // initHScroll2 fills them.
        tvTitle.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        container.addView(dataLayout);



        if(cachedData!=null && cachedData.containsKey(id)){
            initContentData(dataLayout, cachedData.get(id));
        }else {
            new GetDashboardDataAsyncTask(dataLayout, id).execute();
        }

    }

    /**
     * Splits items between two rows that scroll together. Within each group of four, the first two
     * go to the top row and the next two to the bottom row.
     */
    private void initHScroll2(View dataLayout, OpenLmsDashContent body) {

        TextView tvTitle = (TextView) dataLayout.findViewById(R.id.tvTitle);
        ProgressBar progressBar = (ProgressBar) dataLayout.findViewById(R.id.progressBar);


        tvTitle.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        tvTitle.setText(body.getTitle());

        LinearLayout layoutRow1 = (LinearLayout) dataLayout.findViewById(R.id.layoutRow1);
        LinearLayout layoutRow2 = (LinearLayout) dataLayout.findViewById(R.id.layoutRow2);

        layoutRow1.removeAllViews();
        layoutRow2.removeAllViews();

        // i is the position inside the current group of four (0 to 3). With 6 items, the top row
        // gets items 1, 2, 5 and 6 and the bottom row gets items 3 and 4.
        int i = 0;
        for (OpenLmsDashContentItem dto : body.getItems()) {

            View rowView = LayoutInflater.from(context).inflate(R.layout.layout_lms_image_item,
                    i<2? layoutRow1: layoutRow2, false);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.ivImage);
            String imagePath = dto.getImagePath();
            String url = UrlHelper.getUploadAccessUrlWithIcode(context)+"/"+imagePath;

            UtilityService.setPictureToImageViewByURL(context,imageView, url,UtilityService.DefImageType.LECTURE);



            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleClickAction(dto, view);
                }
            });



            if(i < 2 ){
                layoutRow1.addView(rowView);
            }else {
                layoutRow2.addView(rowView);
            }

            // every group of four items starts again with two in the first row
            if(i == 3){
                i = 0;
                continue;
            }

            i++;
        }

    }

    /**
     * Rebuilds the grid from items saved by an earlier GRID fetch. It adds nothing when the table
     * is empty or the DAO returns null, so a first launch shows only the server sections.
     */
    public void addGridOptionsByLocal() {

        DashboardContentItemDao contentItemDao = new DashboardContentItemDao(context);
        List<OpenLmsDashContentItem> items = contentItemDao.findAll();

        if(items == null || items.isEmpty()){
            return;
        }

        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_student_dashboard_grid_options, linLayoutContentsLocal, false);

        linLayoutContentsLocal.addView(dataLayout);

        initGridOptions(dataLayout, items);

    }

    /**
     * Unlike the other sections there is no progress bar. The grid is simply empty until data
     * arrives from the cache or the fetch.
     */
    public void addGridOptions(LinearLayout container, String id) {
        View dataLayout = LayoutInflater.from(context).inflate(R.layout.layout_student_dashboard_grid_options,container, false);

        container.addView(dataLayout);



        if(cachedData!=null && cachedData.containsKey(id)){
            initContentData(dataLayout, cachedData.get(id));
        }else {
            new GetDashboardDataAsyncTask(dataLayout, id).execute();
        }

    }

    /**
     * Both the server path and the local path end here; the item list is filtered by library
     * preferences, set on the grid, and the grid height is then fixed by measuring.
     */
    private void initGridOptions(View dataLayout, List<OpenLmsDashContentItem> items) {



        final GridView gridview = (GridView) dataLayout.findViewById(R.id.gridView);
        // Four columns by default and two for class apps. The same count is passed to the height
        // calculation, so rows are summed correctly.
        int columsSize = 4;

        if(PrefHelper.isClassApps(context)){
            columsSize = 2;
        }
        gridview.setNumColumns(columsSize);

        boolean showAllLibraryStoreItems = PrefHelper.get(context).getShowAllLibraryStoreItems();
        boolean showLibItemList = PrefHelper.get(context).getShowLibItemList();

        // Library entries are removed in both of the first two branches. The full list is shown
        // only when getShowLibItemList is true, whatever getShowAllLibraryStoreItems says.
        if( !showAllLibraryStoreItems && !showLibItemList){

            List<OpenLmsDashContentItem> tempItems = new ArrayList<>();

            // Items go into a new list, so the list passed in, which may be a cached server list,
            // is not changed.
            for(OpenLmsDashContentItem item: items){
                // Both the typed action and the raw string are checked, and a null string is
                // treated as not the library.
                if(item.getAction() != ContentAction.GRID_LIBRARY && !"GRID_LIBRARY".equals(item.getContentAction())){
                    tempItems.add(item);
                }
            }


            gridview.setAdapter(new GridOptionsAdapter(tempItems));


        }else if(showAllLibraryStoreItems && !showLibItemList){

            List<OpenLmsDashContentItem> tempItems = new ArrayList<>();

            for(OpenLmsDashContentItem item: items){
                if(item.getAction() != ContentAction.GRID_LIBRARY && !"GRID_LIBRARY".equals(item.getContentAction())){
                    tempItems.add(item);
                }
            }

            gridview.setAdapter(new GridOptionsAdapter(tempItems));

        }else{
            gridview.setAdapter(new GridOptionsAdapter(items));
        }

        // The GridView is sized to fit all of its rows, instead of scrolling inside the dashboard.
        setGridViewHeightBasedOnChildren(gridview, columsSize);


        // measure again after a delay
        int finalColumsSize = columsSize;
        // The copy in finalColumsSize exists because Java lets the inner Runnable capture only
        // effectively final locals, and columsSize is reassigned above. The second pass one second
        // later repeats the same row-by-row calculation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                setGridViewHeightBasedOnChildren(gridview, finalColumsSize);
            }
        }, 1000);


    }

    /**
     * Inner class, so it reads the outer context and routes taps to the outer handleClickAction.
     */
    class GridOptionsAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        List<OpenLmsDashContentItem> items;

        public GridOptionsAdapter(List<OpenLmsDashContentItem> items) {
            this.items = items;
            layoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        // create a new grid option view for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored and a fresh view is inflated for each call.
            // setGridViewHeightBasedOnChildren depends on this when it calls getView with no view
            // and measures the result. The class-apps layout replaces the default one when that
            // preference is set.
            View itemView = layoutInflater.inflate(R.layout.layout_student_grid_option_item_eis, null, false);

            if(PrefHelper.isClassApps(context)){
                itemView = layoutInflater.inflate(R.layout.layout_student_grid_option_item_classapps,
                        null, false);
            }

            itemView.setDrawingCacheEnabled(true);


            final OpenLmsDashContentItem item = items.get(position);

            ImageView icon = (ImageView) itemView.findViewById(R.id.imageView);

            String imageUrl;
            // A null isDefaultIcon counts as false, so such an icon is loaded from the
            // institute-specific root.
            if(item.getIsDefaultIcon()!=null && item.getIsDefaultIcon()){
                imageUrl = UrlHelper.getUploadAccessUrl(context)+"/"+item.getImagePath();
            }else {
                imageUrl = UrlHelper.getUploadAccessUrlWithIcode(context)+"/"+item.getImagePath();
            }

            UtilityService.setPictureToImageViewByURL(context,icon, imageUrl, UtilityService.DefImageType.CIRCLE);

            TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvTitle.setText(item.getTitle());


            itemView.setOnClickListener(null);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    handleClickAction(item, view);

                }
            });


            icon.setOnClickListener(null);
            // The icon gets its own listener with the same action, so a tap anywhere on the cell
            // behaves the same.
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    handleClickAction(item, view);

                }
            });

            return itemView;
        }

    }

    /**
     * Resolves the item's action and dispatches on it. Most cases open a screen; some first check
     * that the needed payload is present and show "Data not found" when it is not.
     */
    public void handleClickAction(OpenLmsDashContentItem item, View view) {

        ContentAction action = item.getAction();
        // When the typed action is missing, the raw string is parsed by enum name. A null string
        // makes valueOf throw NullPointerException and an unknown name makes it throw
        // IllegalArgumentException; both are caught, so the tap silently does nothing.
        if(action == null){
            try{
                 action = ContentAction.valueOf(item.getContentAction());
                 if(action == null){
                     return;
                 }
            }catch (Exception e){
                return;
            }
         }

        switch (action) {

            case LMS_LECTURE:

                if(item.getLmsLectureDtoRest() != null) {
                    AppNavigatorLib.lmsLectureTabViewActivity(context, item.getLmsLectureDtoRest()
                            , PrefHelper.get(context).getPublicUser());
                }else{
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;

            case LMS_TOPIC:

                if(item.getLmsLabelDtoRest() != null) {
                    AppNavigatorLib.lmsLabelSearchActivity(context, "" , item.getLmsLabelDtoRest());
                }else{
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;

            case LMS_VIDEO:

                if(item.getLmsLectureVideoDto() != null) {

                    Integer vid = item.getLmsLectureVideoDto().getVideoId();
                    Boolean bookmarkAdded = item.getLmsLectureVideoDto().getBookmarkAdded();
                    Boolean like =  item.getLmsLectureVideoDto().getLike();

                    // The label is "Unlimited Watch" when the video has no watch limit. Otherwise
                    // it uses the watch count minus one: a count of 3 gives "2 view left".
                    String userWatchLimitLabel = "Unlimited Watch";

                    if (item.getLmsLectureVideoDto().getUserWatchLimit() != null) {
                        Integer limit = item.getLmsLectureVideoDto().getUserWatchCount() - 1;
                        userWatchLimitLabel = limit+ " view left";
                    }
                    AppNavigatorLib.playLmsVideoActivity(context, vid, null, true, bookmarkAdded, like,userWatchLimitLabel);
                }else{
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                }
                break;

            case NOTICE_VIEW:
            case NEWS_EVENTS:

                // Notice and news items open the same viewer, with the whole item passed as the
                // "item" extra.
                Intent intent = new Intent(context, NoticeViewActivity.class);
                intent.putExtra("item",  item);
                context.startActivity(intent);
                break;

            case LIVE_STREAM:

                if(item.getLiveStreamingDto() != null){

                    LiveStreamingDto liveStreamingDto = item.getLiveStreamingDto();

                    // Only a link type of exactly "Zoom" opens the Zoom path; any other type, or
                    // an empty one, goes to the RTMP player.
                    if(StringUtility.isNotEmpty(liveStreamingDto.getLinkType())
                            && liveStreamingDto.getLinkType().equals("Zoom")){

                        AppNavigatorLib.openZoomMeeting(context, liveStreamingDto);
                        return;
                    }

                    new AppNavigatorLib().openRtmpLive(context, liveStreamingDto);
                    return;
                }

                Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                break;

            case ONLINE_TEST:

                Toast.makeText(context, "Sorry! Development in progress, Online Test", Toast.LENGTH_SHORT).show();

                break;
            case DOWNLOAD_DATA:

                if(item.getUploadBatchDataDTO() == null){
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                    return;
                }

                UploadBatchDataDTO uploadBatch = item.getUploadBatchDataDTO();

                // Items marked not downloadable are shown in place, not saved. A URL ending in
                // "pdf" in any letter case opens the PDF viewer; anything else opens as a
                // full-screen photo popup anchored to the tapped view.
                if(uploadBatch.getNotDownloadable()!=null && uploadBatch.getNotDownloadable()){

                    String url = UrlHelper.getUploadAccessUrlWithIcode(context)+"/"+uploadBatch.getUploadPath();

                    if(url.toLowerCase().endsWith("pdf")){
                        AppNavigator.stud.showPdf(context, url);
                        return;
                    }

                    photoFullPopupWindow = new PhotoFullPopupWindow(context,view,url, null, null);
                    return;

                }

                // Downloading needs write-storage permission. Without it, the batch is stored on
                // the hosting activity's uploadBatchDataDTO field, and the cast there throws
                // ClassCastException if the context is not a DynamicDashboardActivity.
                boolean writeStorageGranted = new PermissionUtility(context).isWriteStorageGranted();

                if(writeStorageGranted){
                    DownloadDataService downloadDataService = new DownloadDataService(context);
                    downloadDataService.download(uploadBatch.getUploadPath()
                            , uploadBatch.getFileName()
                            , uploadBatch.getDescription());
                }else{
                    ((DynamicDashboardActivity)context).uploadBatchDataDTO = uploadBatch;
                }

                break;
            // The Toast branch returns early and the success branch breaks, so both leave the
            // method with nothing more to run.
            case SHARE_LINKS:

                if(item.getRecommendBlogsDTO()!=null){

                    AppNavigatorLib.openRecommendedBlog(context,item.getRecommendBlogsDTO());

                }else{
                    Toast.makeText(context, "Data not found", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case TESTIMONIAL_LIST:
                Intent testimonialListIntent = new Intent(context, TestimonialListActivity.class);
                context.startActivity(testimonialListIntent);
                break;

            case BROWSER_LINK:

            // An empty link does nothing. If no installed app can handle the URI,
            // ActivityNotFoundException is caught and a toast is shown instead of crashing.
            if(StringUtility.isNotEmpty(item.getBrowserLink())){
                Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getBrowserLink()));
                try {
                    context.startActivity(intent2);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Unable to open the link", Toast.LENGTH_SHORT).show();
                }
            }

                break;
            case GRID_ATTENDANCE:
                AppNavigator.openAttSummary(context, null);
                break;
            case GRID_FEEDBACK:
                AppNavigator.openStudentFeedbackActivity(context);
                break;
            case GRID_INBOX:
                AppNavigator.inbox(context);
                break;
            case GRID_VIDEO_LIBRARY:

                AppNavigator.videoLibrary(context, null);
                break;
            case GRID_LIVE_STREAM_LIST:
                AppNavigator.stud.openLiveStreamList(context);
                break;
            case GRID_STUDY_MATERIAL:
                AppNavigator.stud.openDownloads(context, null, null);
                break;
            case GRID_PAYMENT:

                AppNavigatorLib.stud.paymentInfo(context);
                break;
            case GRID_RESULT:
                AppNavigator.stud.openTestResultList(context);
                break;
            case GRID_EXAM:
                AppNavigator.stud.assignedTestList(context, null, null);
                break;
            case GRID_BATCH_SCHEDULE:
                AppNavigator.studBatchSchedule(context);
                break;
            case GRID_SHARE_LINKS:
                AppNavigatorLib.stud.study(context,null);
                break;
            // This case can still be reached from non-grid sections, or when the grid filter keeps
            // library items.
            case GRID_LIBRARY:
                AppNavigator.libraryItemsAvailability(context);
                break;

            case GRID_LMS:
                AppNavigatorLib.lmsLabelSearchActivity(context, null, null);
                break;

            // Actions with no case here, such as any added to the enum later, are ignored without
            // feedback.
            default:
                break;

        }

    }

    /**
     * Dispatches on the content type. A null or unlisted type matches no branch, leaving the
     * section's progress bar as it was.
     */
    private void initContentData(View dataLayout, OpenLmsDashContent body) {

        if (body.getContentType() == ContentType.SLIDER) {
            initSlider(dataLayout, body);
        }else if (body.getContentType() == ContentType.BANNER) {
            initBanner(dataLayout, body);
        }
        else if (body.getContentType() == ContentType.NOTICE_BOARD) {
            initNoticeBoard(dataLayout, body);
        }
        else if (body.getContentType() == ContentType.H_SCROLL1) {
            initHScroll1(dataLayout, body);
        }else if (body.getContentType() == ContentType.H_SCROLL2) {
            initHScroll2(dataLayout, body);
        }
        else if (body.getContentType() == ContentType.GRID) {
            initGridOptions(dataLayout, body.getItems());
        }else if (body.getContentType() == ContentType.TESTIMONIAL) {
            initTestimonial(dataLayout, body);
        }

    }

    /**
     * Fetches one section by id. It runs the network call off the main thread and does the
     * parsing, caching, rendering and local saving in onPostExecute on the main thread.
     */
    public class GetDashboardDataAsyncTask extends AsyncTask<Void, Void, String> {

        String id;
        View dataLayout;

        public GetDashboardDataAsyncTask(View dataLayout, String id) {
            this.dataLayout = dataLayout;
            this.id = id;
        }


        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> param = new HashMap<>();
            param.put("id", id);

            String url = UrlHelper.getEisRestUrlWithRole(context) + "/getDashboardData";

            // GET to the role-specific REST endpoint, with the section id as the "id" parameter
            // and the user's access token.
            return HttpUtil.send(context, url, "GET", param, PrefHelper.get(context).getAccessToken());

        }

        /**
         * The whole body is wrapped in a catch, so a parse or render failure only hides this
         * section instead of crashing the dashboard.
         */
        @Override
        protected void onPostExecute(String response) {

            try {

            // On a transport or server error the section's layout is removed from view. The toast
            // text says "slider" whatever the section type is.
            if (HttpUtil.hasError(response)) {
                Toast.makeText(context, "Failed to prepare slider " + id, Toast.LENGTH_SHORT).show();
                dataLayout.setVisibility(View.GONE);
                return;
            }

            OpenLmsDashContent body = (OpenLmsDashContent) JsonUtil
                    .jsonToObject(response, OpenLmsDashContent.class);

            // A null body or an empty item list is accepted only for TESTIMONIAL, whose content
            // comes from a web page rather than items. Every other type is logged and hidden.
            if(body == null || body.getItems() == null || body.getItems().isEmpty()){
                // equals on the enum gives the same result as ==, and the null check before it
                // prevents a NullPointerException.
                if(body!=null && body.getContentType()!=null && body.getContentType().equals(ContentType.TESTIMONIAL)){



                    cachedData.put(id, body);
                    initContentData(dataLayout, body);

                    // Only a GRID response replaces the locally saved grid (as below); a
                    // testimonial must leave the saved grid and the local grid container alone.
                    if (body.getContentType() == ContentType.GRID) {

                        DashboardContentItemDao contentItemDao = new DashboardContentItemDao(context);
                        contentItemDao.deleteAll();
                        linLayoutContentsLocal.removeAllViews();

                        int index = 0;
                        for (OpenLmsDashContentItem item : body.getItems()) {

                            // local save
                            contentItemDao.save(item, index++);
                            // end local save

                        }

                    }






                    return;
                }else{
                    Log.e(LOG_TAG, "Failed to get data " + id);
                    dataLayout.setVisibility(View.GONE);
                    return;
                }
            }

            // Caching comes before rendering, so a section re-added with this id later renders
            // straight from cachedData.
            cachedData.put(id, body);
            initContentData(dataLayout, body);

            // A GRID response replaces the local copy. The table is cleared, the local grid is
            // removed from the screen, and each item is saved in order.
            if (body.getContentType() == ContentType.GRID) {

                DashboardContentItemDao contentItemDao = new DashboardContentItemDao(context);
                contentItemDao.deleteAll();
                linLayoutContentsLocal.removeAllViews();

                int index = 0;
                // index++ stores each item's position (0, 1, 2, …) with it, so the saved order can
                // follow the server order.
                for (OpenLmsDashContentItem item : body.getItems()) {

                    // local save
                    contentItemDao.save(item, index++);
                    // end local save

                }

            }



            }catch (Exception e){
                Log.e(LOG_TAG,""+e);
                dataLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the grid's layout height to the sum of its row heights. Each row is as tall as its
     * tallest cell plus 3 pixels. The adapter must be a GridOptionsAdapter, and getView must
     * return a LinearLayout, or the casts throw.
     */
    public void setGridViewHeightBasedOnChildren(GridView gridView, int numColumns) {
        GridOptionsAdapter listAdapter = (GridOptionsAdapter) gridView.getAdapter();

        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int gridViewHeight = 0;

        int count = listAdapter.getCount();

        if(count==0){
            return;
        }

        int rowHeight =  0;

        // Each cell is inflated again and measured with unspecified width and height, so its
        // natural size is used.
        for (int i = 0; i < count; i++) {
            LinearLayout convertView = (LinearLayout) listAdapter.getView(i, null, gridView);
            convertView.measure(0, 0);

            int measuredHeight = convertView.getMeasuredHeight();

            PrefHelper.isClassApps(context);
            // should facilitate last line bottom margin
            measuredHeight+=3;

            if(rowHeight < measuredHeight){
                rowHeight = measuredHeight;
            }

            // A row is closed after every numColumns cells. With 4 columns and 6 cells, the row
            // closes at i = 3, adding the tallest of cells 0 to 3, and the running maximum
            // restarts for cells 4 and 5.
            if(i!=0 && (i+1) % numColumns == 0){
                gridViewHeight += rowHeight;
                rowHeight = 0;
            }

        }

        // Adds the last, partly filled row. In the 6-cell, 4-column example, 6 % 4 = 2, so cells 4
        // and 5 add their row; with all cells 100 high the total is 2 × 103 = 206.
        if (count % numColumns != 0) {
            gridViewHeight += rowHeight;
        }

        // The height is written straight into the existing layout params, so the grid must already
        // be attached with params set. Here that holds, because each caller adds the layout to its
        // container first.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = gridViewHeight;
        gridView.invalidateViews();
        gridView.invalidate();

    }

    /**
     * Checks that the testimonial page answers before pointing the web view at it.
     */
    public class LoadCheckAsyncTask extends AsyncTask<Void, Void, String>{
        String url;
        OpenLmsDashContent dto;
        List<OpenLmsDashContentItem> items;

        public LoadCheckAsyncTask(String url, OpenLmsDashContent dto) {
            this.url = url;
            this.dto = dto;
            this.items = dto.getItems();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A plain GET with no parameters or token, since the page is a static file.
            return HttpUtil.getUrlResponseMessage(context, url, "get", null, null);
        }

        @Override
        protected void onPostExecute(String response) {
            // On an empty or failed response nothing is loaded. The web view stays visible but
            // blank, and its progress bar has already been hidden by initTestimonial.
            if(StringUtility.isEmpty(response) || HttpUtil.hasError(response)){
                if(StringUtility.isEmpty(response)){
                }
                return;
            }
            WebView webView = testimonialWebView;

            // JavaScript is turned on for the page. No-cache mode and a UTF-8 default encoding
            // make each load read fresh page text, and mixed content is refused, so an HTTPS page
            // cannot pull in HTTP resources.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);

            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);



            webView.setVisibility(View.VISIBLE);

            // A plain WebChromeClient is set before loading, so the page's JavaScript dialogs and
            // progress callbacks have a handler.
            webView.setWebChromeClient(new WebChromeClient());
            webView.loadUrl(url);

            if(items!=null && !items.isEmpty()){
                OpenLmsDashContentItem indexItem = this.items.get(0);
            }

        }

    }

}
