/*
 * Shows a list of news and event items for the signed-in user. onCreate starts a
 * FetchNewsEventTask, which shows a progress dialog, posts a request with the stored access token
 * on a background thread, and hands the raw response string to successTaskHandler on the UI
 * thread. successTaskHandler either binds the parsed JSON objects to the list through
 * CustomAdapter or puts a not-found view in the list's place. Tapping a row opens
 * NoticeViewActivity with that item's date, id, news and subject. onDestroy cancels any running
 * task and dismisses the dialog if it is still showing.
 */
package net.selsavan.eisdigital.student.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.openlms.act.NoticeViewActivity;
import com.selsavan.openlms.dto.OpenLmsDashContentItem;
import com.selsavan.stud.dto.NewsNEventsDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.StringUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsEventActivity extends AppCompatActivity {
    Context context;
    ListView listView;
    ProgressDialog progress;
    /**
     * Kept so onDestroy can cancel the request in flight; only the task most recently started by
     * loadNewsEvents is held.
     */
    FetchNewsEventTask fetchTask;
    private final String LOG_TAG = "EISDIG" + "_NewsEventAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_news_event);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        listView = (ListView) findViewById(R.id.listViewNewsEvents);
        // The dialog must exist before loadNewsEvents runs, because the task's onPreExecute calls
        // showProgress(true) on it straight away.
        prepareProgressDialog();

        // Only errors raised while starting the task reach this catch and are printed; request
        // failures come back as response text and are handled in successTaskHandler.
        try {
            loadNewsEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so successTaskHandler
        // is not called on a list whose activity is being destroyed.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    void prepareProgressDialog() {
        progress = new ProgressDialog(this);
        progress.setTitle("Loading Data");
        progress.setMessage("Please wait...");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_page_help_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Help opens a dialog and the up arrow acts like Back; any other item goes to the
        // superclass, and its result is returned unchanged.
        switch (id) {
            case R.id.action_page_help:
                preparePageHelpDialog();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this,
                getResources().getString(R.string.page_help_news_event_title),
                getResources().getString(R.string.page_help_news_event_desc));
    }

    void loadNewsEvents() {
        fetchTask = new FetchNewsEventTask();
        fetchTask.execute();
    }

    public class FetchNewsEventTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(Void... params) {

            Map<String, Object> map = new HashMap<>();
            // Both values are fixed and sent as strings in the request map with every fetch.
            map.put("moredate", "180");
            map.put("limit", "30");


            // The "/newsEvent" path is appended to the role-specific REST base URL; the result is
            // the response body as a string, which HttpUtil.hasError later checks for an error.
            return HttpUtil.send(context,
                    UrlHelper.getEisRestUrlWithRole(context)+"/newsEvent",
                    "post", map, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String result) {
            // Both calls run on the UI thread; the list is filled before the dialog closes.
            successTaskHandler(result);
            showProgress(false);
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * There are three outcomes. An error response shows its message in the not-found view. An
     * empty body or an empty array shows the "not available" text. A non-empty array is copied
     * element by element into a list for CustomAdapter. For example, a body of "[]" parses to
     * length 0 and ends at the else branch below. A body that is not a JSON array throws, and the
     * catch shows the exception message instead.
     */
    private void successTaskHandler(String response) {
        try {
            if (HttpUtil.hasError(response)) {
                CommonService.addRecordNotFoundView(context, listView, response, "Sorry! Having trouble finding records");
                return;
            }

            if (StringUtility.isNotEmpty(response)) {
                JSONArray array = new JSONArray(response);

                List<JSONObject> activities = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    activities.add(object);
                }
                if (activities.size() > 0) {
                    // Passing the activity gives the adapter a Context for inflating rows and for
                    // starting NoticeViewActivity.
                    CustomAdapter myCustomAdapter = new CustomAdapter(this, activities);
                    listView.setAdapter(myCustomAdapter);
                } else {
                    CommonService.addRecordNotFoundView(context, listView, "", "News & Events not available");
                }
            } else {
                CommonService.addRecordNotFoundView(context, listView, "", "News & Events not available");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "" + e);
            CommonService.addRecordNotFoundView(context, listView, "Unable to load data, please try again.\n ERROR: " + e.getMessage(), "Sorry! Having trouble finding records");
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            progress.show();
        } else {
            progress.dismiss();
        }
    }

    /**
     * The -1 resource passed to super is never used to inflate anything, because getView inflates
     * news_list_item_layout itself.
     */
    class CustomAdapter extends ArrayAdapter<JSONObject> {

        private final Context context;
        private final List<JSONObject> items;

        public CustomAdapter(Context context, List<JSONObject> items) {

            super(context, -1, items);

            this.context = context;
            this.items = items;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView = inflater.inflate(R.layout.news_list_item_layout, parent, false);

            try {
                TextView textView = (TextView) rowView.findViewById(R.id.firstLine);
                RelativeLayout relativeLayout = (RelativeLayout) rowView.findViewById(R.id.idNewsEventListItemLayout);
                TextView dateTimeTv = (TextView) rowView.findViewById(R.id.newsDateTime);
                final TextView newsTv = (TextView) rowView.findViewById(R.id.secondLine);

                JSONObject item = items.get(position);
                // When the subject is empty, the title view keeps its layout default and only the
                // body is set. In both branches the news is cut to its first 250 characters plus
                // "..." before HTML rendering; a 300-character body shows 250 characters, then the
                // ellipsis.
                if (StringUtility.isNotEmpty(item.getString("subject"))) {
                    textView.setText(item.getString("subject"));
                    String news = item.getString("news");
                    newsTv.setText(Html.fromHtml((news.length() > 250) ? news.substring(0, 250)+"..." : news));
                } else {
                    String news = item.getString("news");
                    newsTv.setText(Html.fromHtml((news.length() > 250) ? news.substring(0, 250)+"..." : news));
                }
                // A new DTO is built for each row and captured by that row's click listener, so
                // each row opens its own item.
                final NewsNEventsDTO newsNEventsDTO = new NewsNEventsDTO();
                newsNEventsDTO.setDate(item.getString("date"));
			    newsNEventsDTO.setNneId(item.getInt("nneId"));
			    newsNEventsDTO.setNews(item.getString("news"));
			    newsNEventsDTO.setSubject(item.getString("subject"));
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenLmsDashContentItem openLmsDashContentItem = new OpenLmsDashContentItem();
                        openLmsDashContentItem.setNewsNEventsDTO(newsNEventsDTO);
                        Intent i = new Intent(context, NoticeViewActivity.class);
                        i.putExtra("item", openLmsDashContentItem);
                        context.startActivity(i);

                    }
                });
                Calendar calendar = Calendar.getInstance();
                // If the date string fails to parse, either by throwing or by returning null, the
                // catch skips the line below and the date view stays unset.
                calendar.setTimeInMillis(DateUtility.stringToDate(item.getString("date")).getTime());
                dateTimeTv.setText(item.getString("date"));


            } catch (Exception e) {
                // A missing JSON key or a parse error is only logged; the row is still returned
                // with whatever fields were set before the failure.
                Log.e(LOG_TAG, "" + e);
            }

            return rowView;
        }
    }
}
