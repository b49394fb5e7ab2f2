/*
 * Lets a public user pick learning goals. On create it binds the views and starts a background
 * fetch of goal labels, which fills a horizontal list of the user's own goals and a vertical list
 * of all goals. The fetch runs in GetGoalDataAsyncTask, which sets the list and myGoals fields off
 * the main thread and returns an integer code. onPostExecute turns that code into adapters, or
 * into a jump to the dashboard. Pull-to-refresh reruns the same fetch, and the search bar, opened
 * from the options menu, is closed again after each successful load.
 */
package com.selsavan.openlms.act;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.lmsp.dto.PublicUserLmsLabelDto;
import com.selsavan.openlms.adapter.LmsChooseGoalListAdapter;
import com.selsavan.openlms.adapter.LmsMyGoalListAdapter;
import com.selsavan.openlms.service.AppNavigatorOpenLms;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DisableSwipeRefreshWhileScroll;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class ChooseGoalActivity extends AppCompatActivity {

    final String LOG_TAG = "ChooseGoalAct";

    RecyclerView rvList;
    RecyclerView rvMyGoals;
    EditText etSearch;
    LinearLayout layoutSearchLabel;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvLabelMyGoal;
    Context context;
    CustomDialogWithMsg customDialogWithMsg;
    MenuItem searchMenuItem;

    /**
     * Position the full list scrolls to after each load; it starts at the top.
     */
    public int lastScrolledItem = 0;
    /**
     * These keep the last fetched values: a response that omits one list leaves that list's
     * previous contents in place.
     */
    List<LmsLabelDtoRest> list;
    List<LmsLabelDtoRest> myGoals;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_goal);
        context = this;

        // initComponents must run before loadPage, because onPreExecute uses swipeRefreshLayout,
        // which stays null until it is looked up there.
        initComponents();
        loadPage();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lms_goal_selection_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menuSearch:
                // The item is saved so showHideSearchView can show it again later; it is null
                // before the first tap, which the null checks there allow for.
                searchMenuItem = item;
                showHideSearchView(true);
                return true;
            case R.id.menuLoadDashboard:
                AppNavigatorOpenLms.dashboard(context);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When showing, hides the search menu item and focuses the field with the keyboard open; when
     * hiding, restores the menu item, closes the keyboard and removes the bar.
     */
    private void showHideSearchView(boolean isToShow) {
        if (isToShow) {
            layoutSearchLabel.setVisibility(View.VISIBLE);
            if (searchMenuItem != null)
                searchMenuItem.setVisible(false);
            etSearch.requestFocus();
            UtilityService.showKeyboard(context, true);

        } else {
            etSearch.requestFocus();
            if (searchMenuItem != null)
                searchMenuItem.setVisible(true);
            UtilityService.showKeyboard(context, false);
            layoutSearchLabel.setVisibility(View.GONE);
        }
    }

    public void loadPage() {
        // A fresh task is created on every call, since an AsyncTask instance can execute only
        // once; each pull-to-refresh goes through here.
        new GetGoalDataAsyncTask().execute();
    }

    public class GetGoalDataAsyncTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner also appears on the
            // first load, not only after a pull.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getLmsLabelForPublicUser";

            // Posts with no request body and the stored access token.
            String jsonStr = HttpUtil.send(context, url, "post", null, PrefHelper.get(context).getAccessToken());
            try {
                if (HttpUtil.hasError(jsonStr)) {
                    return 2;
                }
                PublicUserLmsLabelDto dto = (PublicUserLmsLabelDto) JsonUtil.jsonToObject(jsonStr,
                        PublicUserLmsLabelDto.class);
                // Returns code 3 when the response parses to null or both lists are null or empty.
                // By Java precedence the && groups the two list checks, so one non-empty list is
                // enough to continue: an empty all-goals list with two saved goals still reaches
                // return 0.
                if (dto == null || (dto.getLmsLabelDtoRestsAll() == null || dto.getLmsLabelDtoRestsAll().isEmpty())
                        && (dto.getLmsLabelDtoRestsGoal() == null || dto.getLmsLabelDtoRestsGoal().isEmpty())) {
                    return 3;
                }

                if (dto.getLmsLabelDtoRestsAll() != null)
                    list = dto.getLmsLabelDtoRestsAll();

                if (dto.getLmsLabelDtoRestsGoal() != null)
                    myGoals = dto.getLmsLabelDtoRestsGoal();

                // Codes read by onPostExecute: 0 means data loaded, 2 an HTTP error, 3 no data,
                // and 4 a parse or other exception.
                return 0;
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                return 4;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The spinner is stopped before the switch, so it clears on every outcome.
            swipeRefreshLayout.setRefreshing(false);

            switch (result) {
                case 0:
                    if (myGoals != null && !myGoals.isEmpty()) {
                        LmsMyGoalListAdapter myGoalListAdapter = new LmsMyGoalListAdapter(myGoals, context);
                        rvMyGoals.setAdapter(myGoalListAdapter);
                        rvMyGoals.setVisibility(View.VISIBLE);
                        tvLabelMyGoal.setVisibility(View.VISIBLE);
                    } else {
                        tvLabelMyGoal.setVisibility(View.GONE);
                        rvMyGoals.setVisibility(View.GONE);
                    }

                    LmsChooseGoalListAdapter adapter = new LmsChooseGoalListAdapter(list, context);
                    rvList.setAdapter(adapter);
                    rvList.smoothScrollToPosition(lastScrolledItem);
                    // Closes the search bar and keyboard once fresh data is shown.
                    showHideSearchView(false);
                    break;
                case 1:
                // Each of these non-zero codes leaves the lists untouched and opens the dashboard
                // instead.
                case 2:
                    AppNavigatorOpenLms.dashboard(context);
                    break;
                case 3:
                    AppNavigatorOpenLms.dashboard(context);
                    break;
                case 4:
                    AppNavigatorOpenLms.dashboard(context);
                    break;

            }

        }
    }

    private void initComponents() {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        layoutSearchLabel = findViewById(R.id.layoutSearchLabel);
        etSearch = findViewById(R.id.etSearch);
        tvLabelMyGoal = findViewById(R.id.tvLabelMyGoal);
        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage();
            }
        });

        // rv my goals
        rvMyGoals = (RecyclerView) findViewById(R.id.rvMyGoals);
        // Horizontal and not reversed, so the user's goals scroll sideways in their given order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false);
        rvMyGoals.setLayoutManager(linearLayoutManager);
        // The listener is given swipeRefreshLayout so it can act on the refresh control while this
        // horizontal list is being touched.
        rvMyGoals.setOnTouchListener(new DisableSwipeRefreshWhileScroll(swipeRefreshLayout));

    }

    /**
     * Has the public void(View) shape that an android:onClick layout attribute requires; it only
     * shows a short toast and closes the search bar.
     */
    public void searchGoals(View v) {
        Toast.makeText(context, "Search not implemented", Toast.LENGTH_SHORT).show();
        showHideSearchView(false);

    }
}
