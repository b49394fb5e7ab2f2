/*
 * Shows the user's issued library items in a swipe-to-refresh list. Creating the activity builds
 * the views and starts a background GET to the role-based REST endpoint, sending the stored access
 * token; each pull-to-refresh starts the same request again. The response string then either
 * becomes a not-found message or is parsed into issue records. A nested adapter binds those
 * records row by row, including a penalty row that is hidden for absent or small amounts.
 */
package net.selsavan.eisdigital.library.act;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.library.dto.IssueRecordDto;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class LibraryActivity extends AppCompatActivity {

    SwipeRefreshLayout refreshLayoutLibrary;
    RecyclerView rvLibrary;
    /**
     * Set to this activity in initComponent and then passed to every helper and task call that
     * needs a Context; it stays null until initComponent runs.
     */
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after setContentView because initComponent looks up views in the inflated layout.
        initComponent();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_page_help_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, the home case falls out of the switch to the superclass call, while
        // the help case returns true to mark the item as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void initComponent() {
        // Assigned first because every later step here passes context on.
        context = this;
        refreshLayoutLibrary = findViewById(R.id.refreshLayoutLibrary);
        UtilityService.setSwipeRefreshColors(context, refreshLayoutLibrary);
        rvLibrary = findViewById(R.id.rvLibrary);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rvLibrary.setLayoutManager(manager);
        // The first load runs once on creation; the listener below repeats it on each swipe.
        loadLibraryList();
        refreshLayoutLibrary.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLibraryList();
            }
        });
    }
    private void loadLibraryList() {
        // Creates a new task on each call because an AsyncTask instance can only be executed once.
        new LoadLibraryAsyncTask().execute();
    }
    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this, getResources().getString(R.string.page_help_library_items_issued_title),
                getResources().getString(R.string.page_help_library_items_issued_desc));
    }

    class LoadLibraryAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Turns the spinner on for the first load; on a swipe, SwipeRefreshLayout has already
            // turned it on.
            refreshLayoutLibrary.setRefreshing(true);
        }
        @Override
        protected String doInBackground(Void... voids) {
            String url = UrlHelper.getEisRestUrlWithRole(context)+"/libIssuedItems";
            // Runs off the main thread, and the raw response text, whether it holds an error or
            // data, is handed to onPostExecute.
            return HttpUtil.send(context, url, "GET", null, PrefHelper.get(context).getAccessToken());
        }
        @Override
        protected void onPostExecute(String response) {
            // Stops the spinner before the response is judged, so it clears on failure as well as
            // on success.
            refreshLayoutLibrary.setRefreshing(false);
            getLibrarySuccessHandler(response);
        }

        private void getLibrarySuccessHandler(String response) {
            // An error and a failed result both lead to the same not-found view, which is given
            // the response text.
            if(HttpUtil.hasError(response) || HttpUtil.isFailed(response)) {
                CommonService.addRecordNotFoundView(context, rvLibrary, response,
                        "Failed to find issued library items");
            }
            else {
                List<IssueRecordDto> issueRecordDtos = JsonUtil.jsonToList(response, IssueRecordDto.class);
                // A null parse result and an empty list both show the no-items message. On success
                // a new adapter replaces any earlier one, so a refresh redraws the whole list.
                if(issueRecordDtos != null && !issueRecordDtos.isEmpty()) {
                    LibraryItemAdapter adapter = new LibraryItemAdapter(issueRecordDtos);
                    rvLibrary.setAdapter(adapter);
                }
                else {
                    CommonService.addRecordNotFoundView(context, rvLibrary,
                            "No library items issued to you", "Record not available");
                }
            }
        }


        class LibraryItemAdapter extends RecyclerView.Adapter<LibraryItemAdapter.LibraryItemVH> {

            List<IssueRecordDto> issueRecordDtos;
            public LibraryItemAdapter(List<IssueRecordDto> issueRecordDtos) {
                this.issueRecordDtos = issueRecordDtos;
            }

            @NonNull
            @Override
            public LibraryItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.layout_library_item_row, parent, false);
                return new LibraryItemVH(view);
            }

            @Override
            public void onBindViewHolder(@NonNull LibraryItemVH holder, int position) {
                IssueRecordDto issueRecordDto = issueRecordDtos.get(position);
                holder.tvName.setText(issueRecordDto.getItem().getName() + " ("+issueRecordDto.getItem().getItemCode()+")");
                holder.tvIssuedDate.setText(issueRecordDto.getIssueDate());
                holder.tvERD.setText(issueRecordDto.getExpectedReturnDate());
                holder.tvARD.setText(StringUtility.isNotEmpty(issueRecordDto.getReturnDate()) ? issueRecordDto.getReturnDate() : "N/A");
                // Casts the penalty text view's parent to LinearLayout so the whole penalty row,
                // not just the number, can be hidden.
                LinearLayout llPenalty = (LinearLayout) holder.tvPenalty.getParent();
                // Every branch sets the row's visibility because a recycled holder keeps whatever
                // the previous item left. A null amount or one below 1.0 hides the row; otherwise
                // the amount is rounded to the nearest whole number, so 12.6 shows as 13 and 0.8
                // is hidden.
                if(issueRecordDto.getLibraryissue().getPenalityAmount() != null) {
                    if(issueRecordDto.getLibraryissue().getPenalityAmount() < 1.0)
                        llPenalty.setVisibility(View.GONE);
                    else {
                        llPenalty.setVisibility(View.VISIBLE);
                        // The empty-string prefix turns the rounded number into text for setText.
                        holder.tvPenalty.setText(""+Math.round(issueRecordDto.getLibraryissue().getPenalityAmount()));
                    }
                }
                else llPenalty.setVisibility(View.GONE);
            }

            @Override
            public int getItemCount() {
                // Matches the list passed to the constructor, which the caller only builds when it
                // is non-empty.
                return issueRecordDtos.size();
            }

            /**
             * Looks up the five row views once per holder, so binding only sets text and
             * visibility.
             */
            class LibraryItemVH extends RecyclerView.ViewHolder {
                TextView tvName, tvIssuedDate, tvERD, tvARD, tvPenalty;
                public LibraryItemVH(@NonNull View itemView) {
                    super(itemView);
                    tvName = itemView.findViewById(R.id.tvName);
                    tvIssuedDate = itemView.findViewById(R.id.tvIssuedDate);
                    tvERD = itemView.findViewById(R.id.tvERD);
                    tvARD = itemView.findViewById(R.id.tvARD);
                    tvPenalty = itemView.findViewById(R.id.tvPenalty);
                }
            }
        }

    }
}
