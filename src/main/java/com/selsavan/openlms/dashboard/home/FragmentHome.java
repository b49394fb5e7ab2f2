/*
 * Builds the open LMS home dashboard: a server-provided list of content types is rendered as a
 * stack of sections, and a separate panel shows the student's subscribed labels.
 * GetContentTypesAsyncTask fetches the content types, or the static cache supplies them, and
 * setContentTypes hands each section to FragmentHomeService. After a network load, a polling
 * Runnable waits for the institute form settings, reads LMS display flags and colors into fields,
 * and may start FetchSubscribedLabelsAsyncTask. That task's result puts the subscription panel
 * into one of four states: progress, reload button, label list or fully hidden.
 */
package com.selsavan.openlms.dashboard.home;

import android.app.Fragment;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LmsLabelDashboardDto;
import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.openlms.dashboard.DashboardActivity;
import com.selsavan.openlms.enums.ContentType;
import com.selsavan.openlms.service.OpenLmsCommonService;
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
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DisableSwipeRefreshWhileScroll;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentHome extends Fragment {


    final String LOG_TAG = "LmsFragmentHome";
    /**
     * Static, so the last fetched list outlives this fragment instance and lets a recreated
     * fragment render without a network call until a forced refresh replaces it.
     */
    public static List<ParameterValueBean> contentTypes;
    Context context;
    MasterService masterService;
    public SwipeRefreshLayout swipeRefreshLayout;

    LinearLayout linLayoutContents;

    LinearLayout layoutLmsSubscriptions;
    LinearLayout layoutSubscriptionProgress;
    LinearLayout layoutReloadSubscriptions;
    LinearLayout layoutLectureManagement;
    Button btnReloadSubscription;
    TextView tvLmsLabelSearch;
    HorizontalScrollView hsLmsLabels;
    CustomDialogWithMsg customDialogWithMsg;
    FragmentHomeService fragmentHomeService;
    /**
     * Set when the first reconfigure request is sent and never reset here, so the polling loop
     * asks for reconfiguration at most once per fragment instance.
     */
    boolean reconfCalled = false;
    /**
     * These four fields are filled from lms_module_setting only when the settings poll finds the
     * form ready. Until then the defaults apply, so both color strings stay empty.
     */
    boolean allow_open_lms = false;
    boolean hide_choose_goal_subscription = true;
    String heading_font_color="";
    String list_font_color="";
    InstFormConfigDao instFormConfigDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        context = getActivity();
        initComponents(view);
        // A footer failure of any kind is only printed, so the inflated view is still returned.
        try {
            UtilityService.setFooterTxt(context, view);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return view;
    }


    private void initComponents(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        fragmentHomeService = new FragmentHomeService(context, swipeRefreshLayout);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        masterService = new MasterService(context);
        linLayoutContents = view.findViewById(R.id.linLayoutContents);
        tvLmsLabelSearch = view.findViewById(R.id.tvLmsLabelSearch);

        hsLmsLabels = view.findViewById(R.id.hsLmsLabels);
        // Keeps horizontal drags on the label strip from being taken as pull-to-refresh gestures.
        hsLmsLabels.setOnTouchListener(new DisableSwipeRefreshWhileScroll(swipeRefreshLayout));
        layoutLmsSubscriptions = view.findViewById(R.id.layoutLmsSubscriptions);
        layoutSubscriptionProgress = view.findViewById(R.id.layoutSubscriptionProgress);
        layoutReloadSubscriptions = view.findViewById(R.id.layoutReloadSubscriptions);
        layoutLectureManagement = view.findViewById(R.id.layoutLectureManagement);
        btnReloadSubscription = view.findViewById(R.id.btnReloadSubscription);
        instFormConfigDao = new InstFormConfigDao(context);

        if (StringUtility.isEmpty(PrefHelper.get(context).getVidLibUrl())) {
            // fetch if not available
            new OpenLmsCommonService(context, false).fetchVidLibDetails();
        }


        // Initial load: with a cached contentTypes list this only re-renders it; otherwise it
        // starts the network fetch.
        onSwipeRefresh(false);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh(true);
            }
        });

        btnReloadSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user retry after the reload button was shown for a failed or empty
                // subscription load.
                new FetchSubscribedLabelsAsyncTask().execute();
            }
        });
        tvLmsLabelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens label search with the heading's current text as title and no preselected
                // label.
                AppNavigatorLib.lmsLabelSearchActivity(context, ((TextView) view).getText().toString(),null);
            }
        });
        if (PrefHelper.get(context).getAllowStudentToSwitchInPublicLMS()) {
            // Starts a subscription fetch right away; the settings poll may start another once the
            // form configuration is ready, and each one clears the panel before adding its rows.
            new FetchSubscribedLabelsAsyncTask().execute();
        }

    }

    /**
     * A null or false flag reuses the cached list when one exists, and true always refetches. For
     * example, swipe-refresh passes true, so GetContentTypesAsyncTask runs even with cached types.
     * Only the network path goes on to checkSettingLoadLmsSubscription.
     */
    private void onSwipeRefresh(Boolean forceRefresh) {
        if (contentTypes != null && (forceRefresh == null || !forceRefresh)) {
            setContentTypes();
        } else {
            new GetContentTypesAsyncTask().execute();
        }

    }


    private void checkSettingLoadLmsSubscription() {
        // Created on the UI thread, because onPostExecute calls this method, so the Runnable and
        // its view updates run there too.
        final Handler handler = new Handler();
        // Captured once outside the Runnable, so every retry measures elapsed time from the first
        // scheduling, not from the previous attempt.
        long startTime = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    // Wait if form is not ready
                    boolean isReady = masterService.isFormConfigAvailable(PrefHelper.get(context).getInstId());
                    // The cast requires the host activity to be a DashboardActivity.
                    if (isReady) {
                        ((DashboardActivity) context).prepareMenu();

                        allow_open_lms = instFormConfigDao.getConfigBoolean(ConfigPropName.allow_open_lms, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
                        hide_choose_goal_subscription = instFormConfigDao.getConfigBoolean(ConfigPropName.hide_choose_goal_subscription, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
                        heading_font_color= instFormConfigDao.getConfigString(ConfigPropName.heading_font_color, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
                        list_font_color= instFormConfigDao.getConfigString(ConfigPropName.list_font_color, ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
                        // The subscription fetch needs allow_open_lms true and
                        // hide_choose_goal_subscription false; the null check on
                        // layoutLectureManagement skips it when that view is not bound.
                        if (allow_open_lms) {
                            if (!hide_choose_goal_subscription && layoutLectureManagement != null) {
                                new FetchSubscribedLabelsAsyncTask().execute();
                            }
                        }
                    } else {
                        // wait and retry
                        if (!reconfCalled) {
                            reconfCalled = true;
                            new OpenLmsCommonService(context, false).openLmsReconfigure(false);
                        }
                        // Once more than 60000 ms (60 s, roughly 120 tries at 500 ms) have passed,
                        // the loop stops without rescheduling and the flags keep their defaults.
                        if (System.currentTimeMillis() - startTime > 60000)
                            return;
                        handler.postDelayed(this, 500);
                    }
                } catch (Exception e) {
                    // Nothing reschedules after an exception, so any error ends the polling loop.
                    Log.e(LOG_TAG, "" + e);
                }
            }
        }, 500);
    }

    /**
     * The four helpers below keep the subscription panel in a single state: at most one of
     * progress, reload button or label list is visible, and hideInternalLMSReloadBtn hides all
     * three.
     */
    private void showSubscriptionReloadBtn() {
        layoutSubscriptionProgress.setVisibility(View.GONE);
        layoutReloadSubscriptions.setVisibility(View.VISIBLE);
        layoutLectureManagement.setVisibility(View.GONE);
    }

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

    public class FetchSubscribedLabelsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showSubscriptionProgress();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String retVal = "";
            // Public users read from the open LMS server and other roles from the EIS REST
            // endpoint; both requests send the stored access token.
            if (PrefHelper.get(context).getRole().equals("Public_User")) {
                String getStudSubscribedLabelUrl = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getStudSubscribedLabel";
                retVal = HttpUtil.send(context, getStudSubscribedLabelUrl, "GET", null, PrefHelper.get(context).getAccessToken());

            } else {
                String getStudSubscribedLabelUrl = UrlHelper.getEisUrl(context) + "/rest/student/getStudSubscribedLabel";
                retVal = HttpUtil.send(context, getStudSubscribedLabelUrl, "get", null, PrefHelper.get(context).getAccessToken());

            }
            return retVal;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            try {

                // Old rows are cleared before any branch runs, so the error and empty cases never
                // leave a stale list behind.
                swipeRefreshLayout.setRefreshing(false);
                layoutLmsSubscriptions.removeAllViews();
                if (HttpUtil.hasError(jsonString)) {
                    Toast.makeText(context, "Failed to load Subscriptions: " + jsonString, Toast.LENGTH_SHORT).show();
                    showSubscriptionReloadBtn();
                } else {
                    LmsLabelDashboardDto lmsLabelDashboardDto = (LmsLabelDashboardDto) JsonUtil.jsonToObject(jsonString,LmsLabelDashboardDto.class);
                    // An explicit false for showInternalLMS hides the panel even when labels were
                    // returned; a null flag falls through to the list check.
                    if(lmsLabelDashboardDto != null && lmsLabelDashboardDto.getShowInternalLMS() != null && lmsLabelDashboardDto.getShowInternalLMS() == false) {
                        hideInternalLMSReloadBtn();
                    }
                    else if(lmsLabelDashboardDto != null && lmsLabelDashboardDto.getLmsLabelDtoRestList() != null && !lmsLabelDashboardDto.getLmsLabelDtoRestList().isEmpty()) {
                        if(StringUtility.isNotEmpty(lmsLabelDashboardDto.getLmsTitle())) {
                            tvLmsLabelSearch.setText(lmsLabelDashboardDto.getLmsTitle());
                        }
                        // Only seven-character values such as #1A2B3C reach Color.parseColor, so
                        // an empty value, a color name or #801A2B3C keeps the default color. The
                        // field stays empty until the settings poll has run, so fetches started
                        // earlier never apply it.
                        if(StringUtility.isNotEmpty(heading_font_color)&&heading_font_color.length()==7) {
                            tvLmsLabelSearch.setTextColor(Color.parseColor(heading_font_color));
                        }
                        for (LmsLabelDtoRest dto : lmsLabelDashboardDto.getLmsLabelDtoRestList()) {
                            addLmsSubscriptionRow(dto);
                        }
                        showSubscriptionList();
                    }
                    else {

                        Toast.makeText(context, "Subscriptions not available", Toast.LENGTH_SHORT).show();

                        // Reached with a null DTO, or with a DTO whose label list is null or
                        // empty. For example, a DTO with showInternalLMS null or true shows the
                        // reload button, while a null DTO shows the toast and then hides the whole
                        // panel.
                        if(lmsLabelDashboardDto != null && (lmsLabelDashboardDto.getShowInternalLMS() == null || lmsLabelDashboardDto.getShowInternalLMS())) {
                            showSubscriptionReloadBtn();
                        }
                        else {
                            hideInternalLMSReloadBtn();
                        }
                    }
                }
            } catch (Exception e) {
                // Parse or view errors fall back to the reload button so the user can retry.
                Log.e(LOG_TAG,""+e);
                Toast.makeText(context, "Failed to load Subscriptions:  " + e, Toast.LENGTH_SHORT).show();
                showSubscriptionReloadBtn();
            }

        }
    }

    private void addLmsSubscriptionRow(LmsLabelDtoRest dto) {

        /**
         * Getting the layout inflator from the activity
         * and inflating the label row layout with it.
         */
        if (getActivity() == null) {
            // Reached when the fragment is no longer attached; the row is skipped because there is
            // no activity to inflate from.
            return;
        }
        LayoutInflater li = getActivity().getLayoutInflater();
        View rowView = li.inflate(R.layout.layout_lms_label_dashboard, null);
        ImageView ivLabelThumbnail = rowView.findViewById(R.id.ivLabelThumbnail);

        // The thumbnail URL is the institute upload base, a slash and the DTO's relative thumbnail
        // path.
        String fileNamePath = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getThumbnailPath();
        UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, fileNamePath, UtilityService.DefImageType.INST_LOGO);

        TextView tvLabelName = rowView.findViewById(R.id.tvLabelName);
        tvLabelName.setText(dto.getLabelName());
        // The click reads the heading text at tap time, so a title set later from the LMS title
        // still applies, and it passes this row's DTO so the label is preselected.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open label search by passing the label dto
                AppNavigatorLib.lmsLabelSearchActivity(context, tvLmsLabelSearch.getText().toString(), dto);
            }
        });
        layoutLmsSubscriptions.addView(rowView);

    }

    public class GetContentTypesAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Get dashboard content types
            String openLmsDashContentItemsUrl = UrlHelper.getOpenLmsUrl(context) + "/open_lms/dashContentTypes";
            // Runs off the UI thread; the raw response, or an error string that HttpUtil.hasError
            // recognizes, goes to onPostExecute.
            return HttpUtil.send(context, openLmsDashContentItemsUrl, "GET", null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String json) {
            try {

                // Settings polling starts on every content-type result, errors included, so the
                // menu and subscription panel still load when the content list fails.
                checkSettingLoadLmsSubscription();
                linLayoutContents.removeAllViews();
                swipeRefreshLayout.setRefreshing(false);
                if (HttpUtil.hasError(json)) {
                    customDialogWithMsg.showFailMessage(json, false);
                } else {
                    // The static cache is replaced only on success, so a failed refresh keeps the
                    // previous list for later non-forced loads.
                    contentTypes = JsonUtil.jsonToList(json, ParameterValueBean.class);
                    setContentTypes();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG,""+e);
            }

        }
    }

    /**
     * Rebuilds the section stack from scratch in the server's order, passing each entry's id to
     * the matching FragmentHomeService builder. Values that match no ContentType are skipped, and
     * a null or empty list leaves the container empty.
     */
    private void setContentTypes() {
        linLayoutContents.removeAllViews();
        // Also stops the spinner on the cached path, which runs no async task.
        swipeRefreshLayout.setRefreshing(false);
        if (contentTypes != null && contentTypes.size() > 0) { //Loop For Contents
            for (ParameterValueBean paramValue : contentTypes) {
                if (paramValue.getValue().equals(ContentType.SLIDER.toString())) {
                    fragmentHomeService.addSliderView(linLayoutContents, paramValue.getId());
                } else if (paramValue.getValue().equals(ContentType.BANNER.toString())) {
                    fragmentHomeService.addBannerView(linLayoutContents, paramValue.getId());
                } else if (paramValue.getValue().equals(ContentType.NOTICE_BOARD.toString())) {
                    fragmentHomeService.addNoticeBoardView(linLayoutContents, paramValue.getId());
                } else if (paramValue.getValue().equals(ContentType.H_SCROLL1.toString())) {
                    fragmentHomeService.addHScroll1View(linLayoutContents, paramValue.getId());
                } else if (paramValue.getValue().equals(ContentType.H_SCROLL2.toString())) {
                    fragmentHomeService.addHScroll2View(linLayoutContents, paramValue.getId());
                } else if (paramValue.getValue().equals(ContentType.TESTIMONIAL.toString())) {
                    fragmentHomeService.addTestimonialView(linLayoutContents, paramValue.getId());
                } else if (paramValue.getValue().equals(ContentType.COURSES.toString())) {
                    fragmentHomeService.addCoursesScrollView(linLayoutContents, paramValue.getId());
                }
            }
        }
    }

}
