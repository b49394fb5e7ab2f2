/*
 * Lists the leave applications of the signed-in user, fetched from the server. onCreate builds the
 * views and starts a fetch; a swipe runs the same task, which shows a progress dialog, posts to a
 * role-based URL and passes the response to successTaskHandler. That handler shows a
 * record-not-found view for an error or empty result, or sets an adapter that builds one row per
 * leave. Tapping a row's date area expands or collapses its details, with the state kept as text
 * in a view inside the row. The destroyed flag stops a late result from touching a screen that is
 * gone.
 */
package net.selsavan.eisdigital.student.act;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.base.dto.LeaveDto;

import java.util.Calendar;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class MyLeaves extends AppCompatActivity {

	private final String LOG_TAG = "EISDIG_MyLeaves";
	SwipeRefreshLayout myLeavesSwipeRefLayout;
	ListView myLeavesListView;
	Context context;
	/**
	 * Holds the last fetched list; the adapter reads rows from this field, so it must be set
	 * before the adapter is created.
	 */
	List<LeaveDto> leaveDtoList;
    Animation slideUp;
    View oldRowView;
	
	ProgressDialog progress;
	/**
	 * Set in onDestroy so a task that finishes afterwards drops its result.
	 */
	boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_leaves);
		context = MyLeaves.this;
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		
		this.initComponent();
		this.renderResult();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if (progress != null) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_myleaves, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.actionApplyLeave:
			AppNavigator.leave(MyLeaves.this);
			// Finishing removes this list from the back stack, so leaving the apply screen does
			// not return here.
			this.finish();
			return true;
		case R.id.action_page_help:
			preparePageHelpDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	public void initComponent() {
		progress = new ProgressDialog(this);
        
		myLeavesSwipeRefLayout = (SwipeRefreshLayout) findViewById(R.id.activity_my_leaves);
		UtilityService.setSwipeRefreshColors(context, myLeavesSwipeRefLayout);

		myLeavesListView = (ListView) myLeavesSwipeRefLayout.findViewById(R.id.myLeavesListView);
		
		myLeavesSwipeRefLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The swipe spinner is stopped at once because the progress dialog shows loading
				// instead.
				if (myLeavesSwipeRefLayout.isRefreshing()) {
					myLeavesSwipeRefLayout.setRefreshing(false);
					taskWhileSwipe();
				}
			}
		});
        
		slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
	}
	
    private void preparePageHelpDialog(){   	    
      new HelpDialogHelper().createDialog(MyLeaves.this, 
      		getResources().getString(R.string.page_help_my_leaves_title), getResources().getString(R.string.page_help_my_leaves_desc));
    }

	public void renderResult() {
		new FetchResultAsyncTask().execute();
	}

	public void taskWhileSwipe() {
		renderResult();
	}

	public void successTaskHandler(String response) {
		try {
			

			// The error text from the response is shown in place of the list.
			if (HttpUtil.hasError(response)) {
				CommonService.addRecordNotFoundView(context, myLeavesListView, response,
						"Sorry! " + "Having trouble finding records");
				
				return;
			}
			
			List<LeaveDto> list = (List<LeaveDto>) JsonUtil.jsonToList(response,
					LeaveDto.class);
			leaveDtoList = list;
			if (leaveDtoList  == null || leaveDtoList.isEmpty()) {
				// A successful but empty result gets its own message, distinct from the error
				// case.
				CommonService.addRecordNotFoundView(context, myLeavesListView, "You haven't applied for leave.",
						"Record not available");
				return;
			}
			// A new adapter on each load replaces all previous rows.
			myLeavesListView.setAdapter(new CustomAdapterLeaves(this));
		} catch (Exception e) {
			// The exception message is appended to the shown text and also logged.
			CommonService.addRecordNotFoundView(
					context,
					myLeavesListView,
					"Unable to load data, please try again.\n ERROR: " + e.getMessage(),
					"Sorry! " + "Having trouble finding records");
			Log.e(LOG_TAG, "" + e);
		}
	}

	private void showProgress(boolean show) {
		if (progress != null) {
			if (show) {
				progress.show();
				// The message is set after show, on the dialog already displayed.
				progress.setMessage("Loading...");
			} else {
				progress.dismiss();
				progress.hide();
			}
		}
	}

	class FetchResultAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = UrlHelper.getEisRestUrlWithRole(context) + "/getMyLeaves";
			return HttpUtil.send(context, url, "post", null,
					PrefHelper.get(context).getAccessToken());
		}

		@Override
		protected void onPostExecute(String response) {
			// Runs after the handler, which catches all its own errors, so the dialog is always
			// dismissed. A screen that is already destroyed has dismissed it itself.
			if (destroyed) {
				return;
			}
			// The handler catches its own exceptions, so the dialog is always hidden after it.
			successTaskHandler(response);
			showProgress(false);
		}
	}

	class CustomAdapterLeaves extends ArrayAdapter<LeaveDto> {

		private final Context context;
		private final List<LeaveDto> items;

		public CustomAdapterLeaves(Context context) {
			// -1 is passed as the row layout because getView inflates its own layout for each row.
			super(context, -1, leaveDtoList);
			this.context = context;
			this.items = leaveDtoList;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is not reused, so each call builds a fresh row and an expanded row comes
			// back collapsed after scrolling out and back.
			View myLeavesRowView = inflater.inflate(R.layout.activity_my_leaves_header, parent,
					false);

			try {
				
				TextView tvDate = (TextView) myLeavesRowView.findViewById(R.id.tvDate);
				TextView tvReason = (TextView) myLeavesRowView.findViewById(R.id.tvReason);
				TextView tvBatch = (TextView) myLeavesRowView.findViewById(R.id.tvBatch);
				TextView tvBatchTitle = (TextView) myLeavesRowView.findViewById(R.id.tvBatchTitle);
				TextView tvStatus = (TextView) myLeavesRowView.findViewById(R.id.tvStatus);
				TextView tvResonShort = (TextView) myLeavesRowView.findViewById(R.id.tvResonShort);
				LinearLayout layoutDate = (LinearLayout) myLeavesRowView.findViewById(R.id.layoutDate);
				
				LeaveDto leaveDto = leaveDtoList.get(position);

				String dateRange = "";
				// With an end date the text is "from - to", e.g. X and Y give "X - Y"; without one
				// it is just the start date.
				if (leaveDto.getDateTo() != null) {
					dateRange = leaveDto.getDateFrom() + " - " + leaveDto.getDateTo();
				}

				else {
					dateRange = leaveDto.getDateFrom();
				}
				
				tvDate.setText(dateRange);
				tvReason.setText(leaveDto.getReason());
				tvBatch.setText(leaveDto.getBatchName());
				
				// For any role other than student, the batch title and the detail block are
				// hidden.
				if(!PrefHelper.get(context).getRole().equalsIgnoreCase("student")){
					tvBatchTitle.setVisibility(View.GONE);
					
					myLeavesRowView.findViewById(R.id.layoutHide).setVisibility(View.GONE);
				}
				else{
					if(!PrefHelper.get(context).getRole().equalsIgnoreCase("student")){
						tvBatchTitle.setText("Batch");
					}
				}
				
				// Approved is green, Rejected red, any other status a third color; a null status
				// throws, caught below, leaving the row partly filled.
				if(leaveDto .getStatus().equalsIgnoreCase("Approved")){
					tvStatus.setTextColor(getResources().getColor(R.color.green_matte));
				}
				else if(leaveDto.getStatus().equalsIgnoreCase("Rejected")){
					tvStatus.setTextColor(getResources().getColor(R.color.red));
				}
				else{
					tvStatus.setTextColor(getResources().getColor(R.color.enq_status_notinterested));
				}
				tvStatus.setText(leaveDto.getStatus());
					
				
				Calendar cal = Calendar.getInstance();
				if (leaveDto.getDoe() != null) {
					if (leaveDto.getDoe() == null) {
						cal.setTimeInMillis(DateUtility.stringToMilisec(leaveDto.getDoe()));
					} else {
						cal.setTimeInMillis(DateUtility.stringToMilisec2(leaveDto.getDoe()));
					}
				}
				
				tvResonShort.setText(leaveDto.getReason());

				// Only the date area toggles the row; the listener keeps this row and its short
				// reason view.
				layoutDate.setOnClickListener(new MyRowClickListener(myLeavesRowView, tvResonShort));
				

			} catch (Exception e) {
				// Any failure is logged and the row is returned as far as it was filled.
				Log.e(LOG_TAG, "" + e);
			}

			return myLeavesRowView;
		}
	}
	
	/**
	 * Toggles a row between collapsed and expanded, using the text of the hidden status view as
	 * the state. On "hide" it shows the detail block, hides the short reason and stores
	 * "showLoading"; on "showLoading" it does the reverse and stores "hide". Any other text leaves
	 * the row as it is.
	 */
	class MyRowClickListener implements View.OnClickListener {

		View rowView;
		TextView tvResonShort; 
		
		public MyRowClickListener(View rowView,TextView tvResonShort) {
			this.rowView = rowView;
			this.tvResonShort=tvResonShort;
		}

		@Override
		public void onClick(View v) {

			TextView tvBatchStatus = (TextView) rowView.findViewById(R.id.tvBatchStaus);
			String status = tvBatchStatus.getText().toString();
			
			
			if (status.equals("hide")) {
				
				((LinearLayout) rowView.findViewById(R.id.layoutHide)).setVisibility(View.VISIBLE);
				tvBatchStatus.setText("showLoading");
				tvResonShort.setVisibility(View.GONE);
				

			} else if (status.equals("showLoading")) {
				
				((LinearLayout) rowView.findViewById(R.id.layoutHide)).setVisibility(View.GONE);
				tvBatchStatus.setText("hide");
				tvResonShort.setVisibility(View.VISIBLE);
				
				
			}

		}
	}

}
