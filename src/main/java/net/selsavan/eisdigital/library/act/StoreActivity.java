/*
 * Shows the store items issued to the current user, fetched as JSON from the REST service with the
 * stored access token. The list loads once from initComponent and again on each pull to refresh,
 * each time through a new LoadStoreAsyncTask. Its result handler either shows an empty-state view
 * or sets a fresh StoreItemAdapter on the recycler. Each row shows the item name and code and the
 * issue date. Only records that carry a tracking id also get a tracking section, with a button
 * that opens the tracking URL.
 */
package net.selsavan.eisdigital.library.act;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import net.selsavan.eisdigital.util.UtilityService;

public class StoreActivity extends AppCompatActivity {

    /**
     * Assigned in initComponent, which onCreate calls before any task reads it.
     */
    Context context;
    SwipeRefreshLayout refreshLayoutStore;
    RecyclerView rvStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initComponent();

        // Set after initComponent has already started the first load, so this listener handles
        // only later pulls.
        refreshLayoutStore.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshLayoutStore.isRefreshing()) {
                    loadStoreList();
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_page_help_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item consumes the event; home falls through to the superclass.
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
        context = this;
        refreshLayoutStore = findViewById(R.id.refreshLayoutStore);
        UtilityService.setSwipeRefreshColors(context, refreshLayoutStore);
        rvStore = findViewById(R.id.rvStore);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        rvStore.setLayoutManager(layoutManager);
        // First load of the list, made while the activity is being created.
        loadStoreList();
    }

    private void preparePageHelpDialog() {

        new HelpDialogHelper().createDialog(this, getResources().getString(R.string.page_help_store_items_issued_title), getResources().getString(R.string.page_help_store_items_issued_desc));
    }


    //load store item list
    private void loadStoreList() {
        new LoadStoreAsyncTask().execute();
    }

    /**
     * Each execution makes one request: it turns the indicator on before the request, turns it off
     * when the request returns, then handles the response on the UI thread.
     */
    class LoadStoreAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            refreshLayoutStore.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole(context) + "/storeIssuedItems",
                    "GET", null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String resp) {
            refreshLayoutStore.setRefreshing(false);
            getStoreSuccessHandler(resp);
        }

        private void getStoreSuccessHandler(String resp) {
            // Error or failed responses put the raw response text into the empty-state view.
            if (HttpUtil.hasError(resp) || HttpUtil.isFailed(resp)) {
                CommonService.addRecordNotFoundView(context, rvStore, resp, "Failed to find issued library items");
                return;
            }
            List<IssueRecordDto> issueRecordDtos = JsonUtil.jsonToList(resp, IssueRecordDto.class);
            // A null or empty parse result is treated the same as having no issued items.
            if (issueRecordDtos == null || issueRecordDtos.isEmpty()) {
                CommonService.addRecordNotFoundView(context, rvStore, "No store items issued to you.", "Record not available");
                return;
            }
            // Each load gets a new adapter, so a refresh replaces all rows.
            final StoreItemAdapter storeItemAdapter = new StoreItemAdapter(issueRecordDtos);
            rvStore.setAdapter(storeItemAdapter);
        }

        /**
         * Binds the fetched records one per row, from the list parsed in getStoreSuccessHandler.
         */
        class StoreItemAdapter extends RecyclerView.Adapter<StoreItemAdapter.StoreItemVH> {

            List<IssueRecordDto> issueRecordDtos;

            public StoreItemAdapter(List<IssueRecordDto> issueRecordDtos) {
                this.issueRecordDtos = issueRecordDtos;
            }

            @Override
            public StoreItemVH onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = StoreActivity.this.getLayoutInflater().inflate(R.layout.layout_store_item_row, parent, false);
                return new StoreItemVH(view);
            }

            @Override
            public void onBindViewHolder(StoreItemVH holder, int position) {
                final IssueRecordDto issueRecordDto = issueRecordDtos.get(position);
                // Joins the item name and code, e.g. "Notebook (NB12)".
                holder.tvName.setText(issueRecordDto.getItem().getName() + " (" + issueRecordDto.getItem().getItemCode() + ")");
                holder.tvIssuedDate.setText(issueRecordDto.getIssueDate());
                // The tracking section is made visible or gone on every bind because row views are
                // recycled. Without the else branch, a row with no tracking id could keep the
                // section shown for an earlier row that had one.
                if (issueRecordDto.getTrackingId() != null) {
                    holder.tvTrackingId.setText(issueRecordDto.getTrackingId());
                    holder.tvTrackStatus.setText(issueRecordDto.getTrackingStatus());
                    holder.layoutTrackId.setVisibility(View.VISIBLE);

                    holder.btnTrackOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the record's tracking URL in whichever app handles ACTION_VIEW
                            // for it.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(issueRecordDto.getTrackUrl()));
                            startActivity(browserIntent);
                        }
                    });
                } else {
                    holder.layoutTrackId.setVisibility(View.GONE);
                }
            }


            @Override
            public int getItemCount() {
                return issueRecordDtos.size();
            }

            /**
             * Looks up the row's views once per holder, so binding does not search the layout
             * again.
             */
            class StoreItemVH extends RecyclerView.ViewHolder {

                TextView tvName, tvIssuedDate, tvTrackingId, tvTrackStatus;
                Button btnTrackOrder;
                LinearLayout layoutTrackId;

                public StoreItemVH(View itemView) {
                    super(itemView);
                    tvName = itemView.findViewById(R.id.tvName);
                    tvIssuedDate = itemView.findViewById(R.id.tvIssuedDate);
                    tvTrackingId = itemView.findViewById(R.id.tvTrackingId);
                    btnTrackOrder = itemView.findViewById(R.id.btnTrackOrder);
                    layoutTrackId = itemView.findViewById(R.id.layoutTrackId);
                    tvTrackStatus = itemView.findViewById(R.id.tvTrackStatus);
                }
            }
        }

    }

}
