/*
 * Builds the student home dashboard. It shows a greeting header, server-defined content sections
 * and a strip of subscribed LMS labels. Creating the view draws the sections from the static
 * contentTypes list when it is already filled; otherwise it shows local grid options and fetches
 * the section list. Drawing the sections also waits for the institute form config, polling if
 * needed, before it fetches the subscriptions. The four visibility helpers switch the subscription
 * area between progress, reload button, list and fully hidden.
 */
package net.selsavan.eisdigital.student.dashboard.home;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LmsLabelDashboardDto;
import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.openlms.enums.ContentType;
import com.selsavan.util.ParameterValueBean;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DisableSwipeRefreshWhileScroll;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentHome extends Fragment {

    private Context context;

    private CustomDialogWithMsg customDialogWithMsg;

    final String LOG_TAG = "LmsFragmentHome";

    LinearLayout linLayoutContents, linLayoutContentsLocal;
    /**
     * Static, so it outlives this fragment: a recreated fragment draws these sections without a
     * network call until the user swipes to refresh.
     */
    public static List<ParameterValueBean> contentTypes;
    SwipeRefreshLayout swipeRefreshLayout;

    private MasterService masterService;
    private InstFormConfigDao instFormConfigDao;

    LinearLayout layoutLmsSubscriptions, layoutSubscriptionProgress, layoutReloadSubscriptions, layoutLectureManagement;
    HorizontalScrollView hsLmsLabels;
    TextView tvInstNameDashboradTop, tvLmsLabelSearch, tvUserNameGreetingTop;
    Button btnReloadSubscription;

    ScrollView home_fragment_scrollview;
    private String list_font_color, heading_font_color;

    /**
     * Created in initComponents before onSwipeRefresh runs, because the first refresh may call it
     * to add the local grid.
     */
    private FragmentHomeService fragmentHomeService;

    /**
     * Runs the form-config polling on the thread that creates the fragment; onDestroyView clears
     * it so no poll outlives the view.
     */
    private final Handler formConfigHandler = new Handler();

    public FragmentHome() {
    }

    @Override
    public void onDestroyView() {
        // Passing null drops every pending poll runnable, so a late poll cannot touch views or a
        // context that are gone.
        formConfigHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public static FragmentHome newInstance() {
        return new FragmentHome();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_home, container, false);

        // Every helper below uses this context, so it must be set before initComponents.
        context = getContext();

        initComponents(view);

        // false means a first load: cached sections are reused if present, else local grid options
        // show while the list is fetched.
        onSwipeRefresh(false);

        // Footer errors, even Errors, are only printed, so the fragment view is still returned.
        try {
            UtilityService.setFooterTxt(context, view);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return view;
    }

    private void initComponents(View view) {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        masterService = new MasterService(context);
        instFormConfigDao = new InstFormConfigDao(context);

        tvUserNameGreetingTop = view.findViewById(R.id.tvUserNameGreetingTop);
        tvInstNameDashboradTop = view.findViewById(R.id.tvInstNameDashboradTop);
        setTopGreetingHeaderValues();

        // Must be looked up before FragmentHomeService is built, since that service receives it
        // for the local grid options.
        linLayoutContentsLocal = (LinearLayout) view.findViewById(R.id.linLayoutContentsLocal);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The cache is kept while refetching, so a failed fetch redraws the
                        // previously cached sections.
                        onSwipeRefresh(true);
                    }
                }
        );

        fragmentHomeService = new FragmentHomeService(context, swipeRefreshLayout, linLayoutContentsLocal);

        linLayoutContents = (LinearLayout) view.findViewById(R.id.linLayoutContents);

        home_fragment_scrollview = view.findViewById(R.id.home_fragment_scrollview);
        // ClassApps builds swap in their own dashboard background behind the scroll view.
        if (PrefHelper.isClassApps(context)) {
            home_fragment_scrollview.setBackground(getResources().getDrawable(R.drawable.image_bg_dash_classapps));
        }

        hsLmsLabels = view.findViewById(R.id.hsLmsLabels);
        hsLmsLabels.setOnTouchListener(new DisableSwipeRefreshWhileScroll(swipeRefreshLayout));

        layoutLmsSubscriptions = (LinearLayout) view.findViewById(R.id.layoutLmsSubscriptions);
        layoutSubscriptionProgress = view.findViewById(R.id.layoutSubscriptionProgress);
        layoutReloadSubscriptions = view.findViewById(R.id.layoutReloadSubscriptions);
        layoutLectureManagement = view.findViewById(R.id.layoutLectureManagement);
        btnReloadSubscription = view.findViewById(R.id.btnReloadSubscription);

        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);

        // Starts a fresh fetch; onPostExecute clears the old rows first, so repeated taps do not
        // duplicate them.
        btnReloadSubscription.setOnClickListener((View btnView) -> {
            new FetchSubscribedLabelsAsyncTask().execute();
        });

        tvLmsLabelSearch = (TextView) view.findViewById(R.id.tvLmsLabelSearch);
        // Opens the label search with the header's current text, which may have been replaced by
        // the server's LMS title, and no selected label.
        tvLmsLabelSearch.setOnClickListener((View txtView) -> {
            TextView tvLmsLabelSearch = (TextView) txtView;
            String lmsLabelName = tvLmsLabelSearch.getText().toString();
            AppNavigatorLib.lmsLabelSearchActivity(context, lmsLabelName, null);
        });
    }

    private void setTopGreetingHeaderValues() {
        // Greeting is "Welcome to " followed by the brand's institute name, and "Hello " followed
        // by the stored user name and " ! ".
        String instName = getResources().getString(com.ixvevo.brand.R.string._eis_footer_inst_name);
        tvInstNameDashboradTop.setText("Welcome to " + instName);
        String userName = PrefHelper.get(context).getUserName();
        tvUserNameGreetingTop.setText("Hello " + userName + " ! ");
    }

    /**
     * Boxed Boolean: null counts the same as false. With false and a filled cache it only redraws.
     * With true, or an empty cache, it fetches again, and only the non-refresh case first adds the
     * local grid.
     */
    private void onSwipeRefresh(Boolean isRefresh) {
        if (contentTypes != null && (isRefresh == null || !isRefresh)) {
            setContentTypes();
        } else {
            if (isRefresh == null || !isRefresh) {
                fragmentHomeService.addGridOptionsByLocal();
            }
            new GetContentTypesAsyncTask().execute();
        }
    }

    /**
     * Called on every section redraw. If the config is already stored it applies it at once;
     * otherwise it polls.
     */
    private void prepareSettingBasedData() {
        if (masterService.isFormConfigAvailable(PrefHelper.get(context).getInstId())) {
            applySettingBaseData();
        } else {
            long startTime = System.currentTimeMillis();
            // Poll every 500 ms for up to a minute until the form config is available
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (masterService.isFormConfigAvailable(PrefHelper.get(context).getInstId())) {
                            applySettingBaseData();
                        } else {
                            // Stops after 60000 ms. Checks start 500 ms apart, so roughly 120
                            // checks are made before giving up silently, with the subscription
                            // area left as it was.
                            if (System.currentTimeMillis() - startTime < 60000) {
                                formConfigHandler.postDelayed(this, 500);
                            }
                        }
                    } catch (Exception e) {
                        // A failing check is logged and not reposted, which ends this polling
                        // chain.
                        Log.e(LOG_TAG, "" + e);
                    }
                }
            };
            formConfigHandler.postDelayed(myRunnable, 500);
        }
    }

    /**
     * Needs the host to be a DynamicDashboardActivity, because the context is cast to it to
     * rebuild the left drawer menu.
     */
    private void applySettingBaseData() {
        ((DynamicDashboardActivity) context).prepareLeftDrawerMenu();

        // The heading color is kept for FetchSubscribedLabelsAsyncTask, which applies it to the
        // LMS header text.
        heading_font_color = instFormConfigDao.getConfigString(ConfigPropName.heading_font_color,
                ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
        list_font_color = instFormConfigDao.getConfigString(ConfigPropName.list_font_color,
                ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
        boolean showLms = instFormConfigDao.getConfigBoolean(ConfigPropName.show_lms_module,
                ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());

        boolean classSwitchEnabled = PrefHelper.get(context).getAllowStudentToSwitchInPublicLMS();

        // Subscriptions are fetched when the LMS module is enabled and the lecture layout exists,
        // or else when students may switch in public LMS; otherwise the area is left untouched.
        if (showLms && layoutLectureManagement != null) {
            new FragmentHome.FetchSubscribedLabelsAsyncTask().execute();
        } else if (classSwitchEnabled) {
            new FragmentHome.FetchSubscribedLabelsAsyncTask().execute();
        }

    }

    /**
     * Only the reload button is shown, so the user can retry after a failed or empty fetch.
     */
    private void showSubscriptionReloadBtn() {
        layoutSubscriptionProgress.setVisibility(View.GONE);
        layoutReloadSubscriptions.setVisibility(View.VISIBLE);
        layoutLectureManagement.setVisibility(View.GONE);
    }

    /**
     * Hides all three states, used when the server says the internal LMS should not be shown.
     */
    private void hideInternalLMSReloadBtn() {
        layoutSubscriptionProgress.setVisibility(View.GONE);
        layoutReloadSubscriptions.setVisibility(View.GONE);
        layoutLectureManagement.setVisibility(View.GONE);
    }

    private void showSubscriptionList() {
        layoutSubscriptionProgress.setVisibility(View.GONE);
        layoutReloadSubscriptions.setVisibility(View.GONE);
        layoutLectureManagement.setVisibility(View.VISIBLE);
    }

    private void showSubscriptionProgress() {
        layoutSubscriptionProgress.setVisibility(View.VISIBLE);
        layoutReloadSubscriptions.setVisibility(View.GONE);
        layoutLectureManagement.setVisibility(View.GONE);
    }

    /**
     * Inflated without a parent and appended to layoutLmsSubscriptions in list order.
     */
    private void addLmsSubscriptionRow(LmsLabelDtoRest dto) {
        View v = getLayoutInflater().inflate(R.layout.layout_lms_label_dashboard, null);

        ImageView ivLabelThumbnail = v.findViewById(R.id.ivLabelThumbnail);
        // The thumbnail URL is the upload access URL, then "/", then the label's thumbnail path;
        // the institute logo is the fallback image type.
        String accessUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getThumbnailPath();
        UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, accessUrl, UtilityService.DefImageType.INST_LOGO);

        TextView tvLabelName = v.findViewById(R.id.tvLabelName);
        tvLabelName.setText(dto.getLabelName());

        // Tapping a row opens the label search with the current header text and this row's label
        // preselected.
        v.setOnClickListener((View lmsSubView) -> {
            AppNavigatorLib.lmsLabelSearchActivity(context, tvLmsLabelSearch.getText().toString(), dto);
        });

        layoutLmsSubscriptions.addView(v);
    }

    /**
     * Clears and rebuilds the section container from contentTypes, in list order. Values matching
     * none of the seven ContentType names add nothing.
     */
    private void setContentTypes() {

        // Runs before the empty check, so the config and subscription logic runs even when no
        // sections come back.
        prepareSettingBasedData();

        linLayoutContents.removeAllViews(); //remove old values and set fresh from back end

        swipeRefreshLayout.setRefreshing(false);

        if (contentTypes == null || contentTypes.size() <= 0) return; //return if no data

        for (ParameterValueBean dto : contentTypes) {
            //Slider
            if (dto.getValue().equals(ContentType.SLIDER.toString())) {
                fragmentHomeService.addSliderView(linLayoutContents, dto.getId());
            }
            //Banner
            else if (dto.getValue().equals(ContentType.BANNER.toString())) {
                fragmentHomeService.addBannerView(linLayoutContents, dto.getId());
            }
            //Notice Board
            else if (dto.getValue().equals(ContentType.NOTICE_BOARD.toString())) {
                fragmentHomeService.addNoticeBoardView(linLayoutContents, dto.getId());
            }
            //H_SCROLL1
            else if (dto.getValue().equals(ContentType.H_SCROLL1.toString())) {
                fragmentHomeService.addHScroll1View(linLayoutContents, dto.getId());
            }
            //H_SCROLL2
            else if (dto.getValue().equals(ContentType.H_SCROLL2.toString())) {
                fragmentHomeService.addHScroll2View(linLayoutContents, dto.getId());
            }
            //GRID
            else if (dto.getValue().equals(ContentType.GRID.toString())) {
                fragmentHomeService.addGridOptions(linLayoutContents, dto.getId());
            }
            //TESTIMONIAL
            else if (dto.getValue().equals(ContentType.TESTIMONIAL.toString())) {
                fragmentHomeService.addTestimonialView(linLayoutContents, dto.getId());
            }
        }

    }

    /**
     * Fetches the ordered section list for the user's role. It always redraws afterwards, using
     * the old list when the request failed.
     */
    public class GetContentTypesAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sent as a GET with the stored access token; HttpUtil.hasError decides whether the
            // reply is an error text or JSON.
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/dashContentTypes";
            return HttpUtil.send(context, url, "GET",
                    null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String responseString) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                if (HttpUtil.hasError(responseString)) {
                    // The error is shown in a dialog and contentTypes keeps its previous value for
                    // the redraw below.
                    customDialogWithMsg.showFailMessage(responseString, false);
                } else {
                    contentTypes = JsonUtil.jsonToList(responseString, ParameterValueBean.class);
                }
                setContentTypes();

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, "" + e);
            }
        }
    }

    /**
     * Loads the student's subscribed labels and leaves the area in one of its states: list, reload
     * button or hidden.
     */
    public class FetchSubscribedLabelsAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            showSubscriptionProgress();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = UrlHelper.getEisUrl(context) + "/rest/student/getStudSubscribedLabel";
            return HttpUtil.send(context, url, "get",
                    null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String responseString) {
            try {
                // Old rows are removed before any outcome, so an error or empty reply never leaves
                // stale labels on screen.
                layoutLmsSubscriptions.removeAllViews();

                if (HttpUtil.hasError(responseString)) {
                    Toast.makeText(context, "Failed to load Subscriptions: " + responseString, Toast.LENGTH_SHORT).show();
                    showSubscriptionReloadBtn();
                    return;
                }

                LmsLabelDashboardDto lmsLabelDashboardDto = (LmsLabelDashboardDto)
                        JsonUtil.jsonToObject(responseString, LmsLabelDashboardDto.class);

                // Only an explicit false hides the area; a null flag falls through to the checks
                // below.
                if (lmsLabelDashboardDto != null && lmsLabelDashboardDto.getShowInternalLMS() != null && !lmsLabelDashboardDto.getShowInternalLMS()) {
                    hideInternalLMSReloadBtn();
                    return;
                }

                // With no usable list, a present dto whose flag is null or true gets the reload
                // button; a null dto gets the hidden state.
                if (lmsLabelDashboardDto == null || lmsLabelDashboardDto.getLmsLabelDtoRestList() == null || lmsLabelDashboardDto.getLmsLabelDtoRestList().isEmpty()) {
                    Toast.makeText(context, "Subscriptions not available", Toast.LENGTH_SHORT).show();

                    if (lmsLabelDashboardDto != null && (lmsLabelDashboardDto.getShowInternalLMS() == null || lmsLabelDashboardDto.getShowInternalLMS())) {
                        showSubscriptionReloadBtn();
                    } else {
                        hideInternalLMSReloadBtn();
                    }

                    return;
                }

                if (StringUtility.isNotEmpty(lmsLabelDashboardDto.getLmsTitle())) {
                    tvLmsLabelSearch.setText(lmsLabelDashboardDto.getLmsTitle());
                }
                // Applied only when exactly seven characters long, the "#RRGGBB" form
                // Color.parseColor accepts, e.g. "#1A2B3C"; other values keep the layout's color.
                if (StringUtility.isNotEmpty(heading_font_color) && heading_font_color.length() == 7) {
                    tvLmsLabelSearch.setTextColor(Color.parseColor(heading_font_color));
                }

                List<LmsLabelDtoRest> lmsLabelDtoRestList = lmsLabelDashboardDto.getLmsLabelDtoRestList();
                for (LmsLabelDtoRest dto : lmsLabelDtoRestList) {
                    // Null entries are skipped so one bad item does not stop the remaining rows.
                    if (dto == null) {
                        continue;
                    }
                    addLmsSubscriptionRow(dto);
                }
                // The list is revealed only after every row is added.
                showSubscriptionList();
            } catch (Exception e) {
                // Parse or view errors end like a failed request: a toast and the reload button.
                Log.e(LOG_TAG, "" + e);

                Toast.makeText(context, "Failed to load Subscriptions: " + e, Toast.LENGTH_SHORT).show();
                showSubscriptionReloadBtn();
            }
        }
    }


}
