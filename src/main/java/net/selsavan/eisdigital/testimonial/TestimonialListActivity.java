/*
 * Shows the institute's testimonials as a paged list that can be pulled to refresh. onCreate sets
 * the title from institute config and loads the first page at once. A swipe resets the offset to
 * zero, while loadMoreData sets it to the current row count before starting
 * FetchTestimonialsAsyncTask. That task's onPostExecute shows an error or empty view, or hands the
 * rows to prepareList. The shared start field decides throughout whether a response replaces the
 * list or is appended to it.
 */
package net.selsavan.eisdigital.testimonial;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.studpane.dto.StudentFeedbackDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.recycler.adapter.TestimonialItemListAdapter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Paged list of testimonials (student name, stars, HTML feedback) for students and public users.
 */
public class TestimonialListActivity extends AppCompatActivity {

    SwipeRefreshLayout testimonialItemsListParentLayout;
    RecyclerView recyclerTestimonialItemsList;
    /**
     * Replaced by the server's list on a first page and appended to on later pages; its size is
     * the offset for the next page.
     */
    List<StudentFeedbackDto> listDtos = new ArrayList<>(0);
    Context context;
    LoadMoreOptions loadMoreOptions;
    CustomDialogWithMsg customDialogWithMsg;
    /**
     * start is the row offset sent to the server; 0 means a fresh first page.
     */
    private int start = 0, noOfRecords = 25;
    /**
     * Default title, kept unless the config label is non-empty; the not-found and error messages
     * use it too.
     */
    String testimonialTitle = "Testimonials";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonial_items_availability);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The institute may rename the section, as the drawer entry does.
        String label = new InstFormConfigDao(context).getConfigString(ConfigPropName.testimonial_label, ConfigFormName.default_setting, PrefHelper.get(context).getInstId());
        // An empty label leaves both this field and the activity title unchanged.
        if (StringUtility.isNotEmpty(label)) {
            testimonialTitle = label.trim();
            setTitle(testimonialTitle);
        }
        initComponents();
        // Loads the first page straight away, so the list fills without a swipe.
        taskWhileSwipe();
    }

    private void initComponents() {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        loadMoreOptions = new LoadMoreOptions(context);
        recyclerTestimonialItemsList = (RecyclerView) findViewById(R.id.recyclerTestimonialItemsList);
        recyclerTestimonialItemsList.setLayoutManager(new LinearLayoutManager(context));

        testimonialItemsListParentLayout = (SwipeRefreshLayout) findViewById(R.id.testimonialItemsListParentLayout);
        UtilityService.setSwipeRefreshColors(context, testimonialItemsListParentLayout);
        testimonialItemsListParentLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                taskWhileSwipe();
            }
        });
    }

    private void taskWhileSwipe() {
        // Setting start to zero makes isLoadMore false, so the response replaces the list and
        // adapter instead of appending to them.
        start = 0;
        new FetchTestimonialsAsyncTask().execute();
    }

    private boolean isLoadMore() {
        // Read again in onPreExecute, onPostExecute and prepareList, so it reflects start at the
        // moment each of them runs.
        return start != 0;
    }

    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        // The offset is the number of rows already held; with 25 rows shown, start becomes 25 and
        // the server is asked for 25 rows from that offset.
        start = listDtos.size();
        new FetchTestimonialsAsyncTask().execute();
    }

    private void prepareList(List<StudentFeedbackDto> dtos) {
        if (isLoadMore()) {
            // The adapter wraps this same list object, so appending and then notifying is enough
            // to show the new rows.
            listDtos.addAll(dtos);
            recyclerTestimonialItemsList.getAdapter().notifyDataSetChanged();
            // Given the page size and the new row count.
            loadMoreOptions.setScrollToPosition(noOfRecords, listDtos.size(), recyclerTestimonialItemsList);
        } else {
            // The adapter built next holds this list, which is why later pages can simply add to
            // it.
            listDtos = dtos;
            TestimonialItemListAdapter adapter = new TestimonialItemListAdapter(context, listDtos);
            adapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
                @Override
                public void newRowAdded(int position, int itemCount) {
                    // The load-more footer is shown only when the row just bound is the last one.
                    loadMoreOptions.showLoadMoreLayout(position == itemCount - 1, itemCount, recyclerTestimonialItemsList);
                }
            });
            recyclerTestimonialItemsList.setAdapter(adapter);
        }
        // Runs for both first and further pages, with the page size and the updated row count.
        loadMoreOptions.setFooterMsgLimit(noOfRecords, listDtos.size(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Students call {eisRest}/getTestimonials, public users {openLms}/open_lms/getTestimonials.
     */
    class FetchTestimonialsAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Only one indicator is shown: the footer progress for a further page, the swipe
            // spinner for a first page.
            if (isLoadMore()) {
                loadMoreOptions.showLoadMoreProgress(true);
            } else {
                testimonialItemsListParentLayout.setRefreshing(true);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            params.put("start", start);
            params.put("noOfRecords", noOfRecords);
            String url;
            // The public-user preference picks the endpoint, and both requests carry the stored
            // access token with the same start and noOfRecords query values.
            if (PrefHelper.get(context).getPublicUser()) {
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getTestimonials";
            } else {
                url = UrlHelper.getEisRestUrlWithRole(context) + "/getTestimonials";
            }
            return HttpUtil.send(context, url, "GET", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            // Both indicators are cleared whatever the mode, before the response is checked.
            testimonialItemsListParentLayout.setRefreshing(false);
            loadMoreOptions.showLoadMoreProgress(false);
            // A failed further page keeps the rows already shown and reports the error in a
            // dialog. A failed first page puts a not-found view on the list and hides the footer.
            if (HttpUtil.hasError(response) || HttpUtil.isFailed(response)) {
                if (isLoadMore()) {
                    customDialogWithMsg.showDialogMessage("Unable to load more", response, false);
                } else {
                    CommonService.addRecordNotFoundView(context, recyclerTestimonialItemsList, response,
                            "Sorry! Having trouble finding " + testimonialTitle);
                    loadMoreOptions.hideLoadMoreLayout();
                }
                return;
            }
            List<StudentFeedbackDto> dtos = JsonUtil.jsonToList(response, StudentFeedbackDto.class);
            // A null parse result is handled the same way as an empty page.
            if (dtos == null || dtos.isEmpty()) {
                // An empty further page keeps the rows already shown.
                if (isLoadMore()) {
                    // No more rows came back, so the load-more button is disabled instead of the
                    // footer being hidden.
                    loadMoreOptions.enableBtnLoadMore(false);
                } else {
                    CommonService.addRecordNotFoundView(context, recyclerTestimonialItemsList, "", testimonialTitle + " not found");
                    loadMoreOptions.hideLoadMoreLayout();
                }
                return;
            }
            prepareList(dtos);
        }
    }
}
