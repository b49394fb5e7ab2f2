/*
 * Shows a student's attendance summary as a list. onCreate reads an optional enquiryId extra and
 * starts FetchAttendanceItemsTask, which posts to the role-based attendanceSummary endpoint. The
 * task then hands the reply to successTaskHandler on the main thread. That handler parses the
 * reply as a JSON array and fills the ListView through CustomAdapter. For an error reply, an empty
 * reply or one that cannot be parsed, it puts a not-found view in place of the list. CustomAdapter
 * builds one table per entry with the batch name, the present, absent and leave counts, their sum
 * as total classes, and the last present date.
 */
package net.selsavan.eisdigital.student.act;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.StringUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity {
    Context context;

    private final String LOG_TAG = "EISDIG_AttendanceAct";

    ListView listView;

    /**
     * Holds 0 when the intent has no such extra. A zero id is left out of the request.
     */
    Long enquiryId;
    CustomDialogWithMsg customDialogWithMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_attendance);

        context = this;

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // getLongExtra returns the 0L default when the extra is missing, so enquiryId is never
        // null after this line.
        enquiryId = getIntent().getLongExtra("enquiryId",0L);

        listView = findViewById(R.id.listViewStudyItems);

        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        //****** Fetch Items using Access Token ******
        new FetchAttendanceItemsTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The action bar's up arrow acts the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onPostExecute on the main thread, so it can change the list view directly.
     */
    private void successTaskHandler(String submitResult) {
        try {
            // An error reply replaces the list with a not-found view whose message is the reply
            // text itself.
            if(HttpUtil.hasError(submitResult)){
                CommonService.addRecordNotFoundView(context, listView, submitResult, "Sorry! Having trouble finding attendance");
                return;
            }

            // A null or empty reply and an empty array such as "[]" both lead to the same "not
            // marked yet" view.
            if(StringUtility.isNotEmpty(submitResult)){
                JSONArray jsonArray = new JSONArray(submitResult);

                List<JSONObject> listJsonObject = new ArrayList<>();

                // Every element must be a JSON object. Any other element throws and goes to the
                // catch below.
                for(int i=0; i<jsonArray.length(); i++){
                    listJsonObject.add(jsonArray.getJSONObject(i));
                }

                if(listJsonObject.size()>0){
                    CustomAdapter customAdapter = new CustomAdapter(this,listJsonObject);
                    listView.setAdapter(customAdapter);
                }else{
                    CommonService.addRecordNotFoundView(context, listView, "Your attendance is not marked yet.", "Attendance not available");

                }
            }else {
                CommonService.addRecordNotFoundView(context, listView, "Your attendance is not marked yet.", "Attendance not available");
            }
        } catch (Exception e) {
            // Any parse failure logs the exception and shows a retry message that includes the
            // exception text.
            Log.e(LOG_TAG,""+e);
            CommonService.addRecordNotFoundView(context, listView, "Unable to load data, please try again.\n ERROR: "+e.getMessage(), "Sorry! Having trouble finding attendances");
        }
    }

    public class FetchAttendanceItemsTask extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            String requestUrl = UrlHelper.getEisRestUrlWithRole(context) +"/attendanceSummary";
            Map<String,Object> params = new HashMap<>();

            // moredate and limit are always sent as the strings "7" and "20". enquiryId is added
            // only when it is non-zero.
            params.put("moredate","7");
            params.put("limit","20");

            if(enquiryId != null && enquiryId != 0L)
                params.put("enquiryId",enquiryId);

            return HttpUtil.send(context,requestUrl,"post",params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String result) {
            // The handler runs before dismiss, so the loader stays up until the list or the
            // not-found view is in place.
            successTaskHandler(result);
            customDialogWithMsg.dismiss();
        }
    }

    /**
     * Adapter over the parsed objects. The -1 layout id passed to the superclass is never used,
     * because getView inflates its own layout.
     */
    class CustomAdapter extends ArrayAdapter<JSONObject> {

        private final Context context;
        private final List<JSONObject> items;

        public CustomAdapter(Context context, List<JSONObject> list) {
            super(context, -1, list);
            this.context = context;
            this.items = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no reused view
            // carries values from another entry.
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.attendance_item_table_layout, parent, false);

            try {
                TableRow row1 = rowView.findViewById(R.id.row1);
                JSONObject jsonObject = items.get(position);
                TextView textViewBatchName = row1.findViewById(R.id.textViewBatchName);
                textViewBatchName.setText(jsonObject.getString("batchDispName"));

                TableRow row2 = rowView.findViewById(R.id.row2);
                TextView textViewTotalPresent = row2.findViewById(R.id.textViewTotalPresent);
                textViewTotalPresent.setText("" + jsonObject.getInt("totalPresent"));

                TableRow row3 = rowView.findViewById(R.id.row3);
                TextView textViewTotalAbsent = row3.findViewById(R.id.textViewTotalAbsent);
                textViewTotalAbsent.setText("" + jsonObject.getInt("totalAbsent"));

                TableRow rowLeave = rowView.findViewById(R.id.rowLeave);
                TextView textViewTotalLeave = rowLeave.findViewById(R.id.textViewTotalLeave);
                textViewTotalLeave.setText("" + jsonObject.getInt("totalLeave"));

                TableRow row4 = rowView.findViewById(R.id.row4);
                TextView textViewTotalClasses = row4.findViewById(R.id.textViewTotalClasses);
                // Total classes is the sum of the three counts. For example, 12 present, 2 absent
                // and 1 leave gives 15.
                textViewTotalClasses.setText(""+(jsonObject.getInt("totalPresent")+jsonObject.getInt("totalAbsent")+jsonObject.getInt("totalLeave")));

                TableRow row5 = rowView.findViewById(R.id.row5);
                TextView textViewLastPresentOn = row5.findViewById(R.id.textViewLastPresentOn);
                // Android's org.json getString returns the text "null" for a JSON null, so that
                // text is mapped to "N/A" along with a real null.
                String attendanceHistoryDate = jsonObject.getString("lastPresentDate") != null && !"null".equals(jsonObject.getString("lastPresentDate")) ? jsonObject.getString("lastPresentDate") : "N/A";
                textViewLastPresentOn.setText(attendanceHistoryDate);

            } catch (Exception e) {
                // A missing key or wrong type stops filling at that field and is logged. The
                // partly filled row is still returned.
                Log.e(LOG_TAG, "" + e);
            }

            return rowView;
        }
    }
}
