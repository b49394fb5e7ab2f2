/*
 * Lets a student apply for leave for one batch. On creation it fetches a batch list from the REST
 * service and fills a picker dialog that opens from the batch field. It also collects a date range
 * and a reason. Tapping a picker row stores the batch id in batchIdOrLeaveTypeId. Validation
 * copies the form into from, to and leaveReason, which the submit task then posts. Both network
 * calls run on AsyncTasks that show a loading dialog and pass the response string back to handlers
 * on the UI thread.
 */
package net.selsavan.eisdigital.student.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.emp.hib.Leavetype;
import com.selsavan.stud.enums.BatchStatus;
import com.selsavan.stud.hib.Batch;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.TimeUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class LeaveForm extends AppCompatActivity {	

    private final String LOG_TAG = "EISDIG_ApplyLeave";
	private final String batchTextDefault = "Select Batch : Tap here";
	private final String leaveTypeTextDefault = "Select Leave Type : Tap here";
	TextView search_batch_textview, tvMessage;
	/**
	 * Rebuilt by prepareBatchSelectionDialog whenever the batch list changes. The batch field's
	 * click listener reads this field at click time, so it always shows the latest instance.
	 */
	AlertDialog batchOrLeaveTypeDialog;
	List<Batch> batchList = new ArrayList<Batch>();
	List<Leavetype> leaveTypeList;
	EditText etDateFrom, etDateTo, reason;
	Button btnApplyLeave;
	/**
	 * Copy of the form inputs taken during validation; the submit task reads these on its
	 * background thread instead of the views.
	 */
	String from, to, leaveReason;
	/**
	 * Id of the chosen batch; null until a picker row is tapped, and validation blocks submission
	 * while it is null.
	 */
	Integer batchIdOrLeaveTypeId;
	ListView listViewBatchesOrLeaveTypes;
	CustomDialogWithMsg customDialogWithMsg;
	Context context;
	TextInputLayout layout_etDateFrom, layout_etDateTo,
			layout_reason, layout_search_batch_textview;
	InstFormConfigDao instFormConfigDao;
	/**
	 * Whether date pickers may offer days before today. It stays true for non-student roles; for
	 * students it is replaced by the institute setting read in initComponent.
	 */
	boolean isPastDateApply = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_form);

		context = this;
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		UtilityService.showKeyboard(context, false);
		initComponent();
		loadLeaveForm();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_leave_form, menu);
		return true;
	}

	//handler for menu item actions
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_page_help:
				preparePageHelpDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void initComponent() {
		customDialogWithMsg = new CustomDialogWithMsg(context, false);
        instFormConfigDao = new InstFormConfigDao(context);
        search_batch_textview = (TextView) findViewById(R.id.batch_spinner);
		layout_search_batch_textview = (TextInputLayout) findViewById(R.id.layout_batch_spinner);
		
		search_batch_textview.requestFocus();
		search_batch_textview.setCursorVisible(true);
		// Built now with the still-empty list, so tapping the field before the fetch completes
		// shows an empty picker rather than touching a null dialog.
		prepareBatchSelectionDialog();
		search_batch_textview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				batchOrLeaveTypeDialog.show();
			}
		});
		etDateFrom = (EditText) findViewById(R.id.dateFrom);
		etDateTo = (EditText) findViewById(R.id.dateTo);
		reason = (EditText) findViewById(R.id.edtReason);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		btnApplyLeave = (Button) findViewById(R.id.btnApplyLeave);
		layout_etDateFrom= (TextInputLayout) findViewById(R.id.layout_dateFrom);
		layout_etDateTo= (TextInputLayout) findViewById(R.id.layout_dateTo);
		layout_reason= (TextInputLayout) findViewById(R.id.layout_edtReason);

		// The role is compared ignoring case here; only students get the batch prompt and the
		// institute's past-date setting.
		if(PrefHelper.get(context).getRole().equalsIgnoreCase("student")) {
			search_batch_textview.setText(batchTextDefault);
			isPastDateApply = instFormConfigDao.getConfigBoolean("stud_apply_leave_in_past_date",
					"student_app_setting", PrefHelper.get(context).getInstId());
		} else {
			search_batch_textview.setText(leaveTypeTextDefault);
		}
		etDateFrom.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// A chosen To date becomes the From picker's upper bound, so From cannot be picked
				// after To.
				Long dateToLong = DateUtility.stringToMilisec2(etDateTo.getText().toString());
				if (isPastDateApply) { // past dates allowed
					TimeUtility.openDatePicker(etDateFrom, context, null, dateToLong);
				} else { // before today not allowed
					// Passing the current time as the lower bound keeps days before today out of
					// the picker.
					Long minDate = new Date().getTime();
					TimeUtility.openDatePicker(etDateFrom, context, minDate, dateToLong);
				}
			}
		});

		etDateTo.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Long dateFromLong = DateUtility.stringToMilisec2(etDateFrom.getText().toString());
				if (isPastDateApply) { // past dates allowed
					TimeUtility.openDatePicker(etDateTo, context, dateFromLong, null);
				} else { // before today not allowed
					// A chosen From date becomes the lower bound so To cannot precede it; with no
					// From date, today is used instead.
					if (dateFromLong != null && dateFromLong > 0) {
						TimeUtility.openDatePicker(etDateTo, context, dateFromLong, null);
					} else {
						Long minDate = new Date().getTime();
						TimeUtility.openDatePicker(etDateTo, context, minDate, null);
					}
				}
			}
		});
		
		btnApplyLeave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Submission is wired only for the student role; for other roles the button does
				// nothing.
				if(PrefHelper.get(context).getRole().equalsIgnoreCase("student")) {
					validateStudentLeaveFormAndSubmit();
				}
			}
		});
	}

	private void preparePageHelpDialog() {
		HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
		helpDialogHelper.createDialog(this,
				getResources().getString(R.string.page_help_apply_leave_title),
				getResources().getString(R.string.page_help_apply_leave_desc));
	}

	/**
	 * Every check runs before deciding, so all missing fields are flagged at once. The To date is
	 * not required and is sent as typed, possibly empty.
	 */
	public void validateStudentLeaveFormAndSubmit() {
		boolean error = false;
		from = etDateFrom.getText().toString().trim();
		leaveReason = reason.getText().toString().trim();
		to = etDateTo.getText().toString().trim();

		if (batchIdOrLeaveTypeId == null) {
			layout_search_batch_textview.setError("Batch required");
			error = true;
		}
		if (from.length() == 0) {
			layout_etDateFrom.setError("Date from required");
			error = true;
		}
		if (leaveReason.length() == 0) {
			layout_reason.setError("Reason required");
			error = true;
		}
		if (error == false) {
			applyForLeave();
		}
	}

	public void applyForLeave() {
		new ApplyStudentLeaveAsyncTask().execute();
	}

	public void loadLeaveForm() {
		// Compared case-sensitively, unlike the role checks in initComponent, so only the exact
		// value "Student" starts the fetch.
		if (PrefHelper.get(context).getRole().equals("Student")) {
			new FetchStudentBatchsAsyncTask().execute();
		}
	}

	public void successTaskHandlerStudentBatchList(String jsonStr) {
		try {
			// A service error shows its message and closes the form, since there is nothing to
			// pick from. A parse failure keeps the form open with the old list.
			if (HttpUtil.hasError(jsonStr)) {
				Toast.makeText(getApplicationContext(),
						jsonStr, Toast.LENGTH_LONG).show();
				finish();
			} else {
				try {
					batchList = JsonUtil.jsonToList(jsonStr,
							Batch.class);
					// The adapter gets its row count from the list object it was built with. After
					// batchList is replaced, the dialog must be rebuilt so the new entries appear.
					prepareBatchSelectionDialog();
				} catch (Exception e) {
		    		Log.e(LOG_TAG, "" + e);
		    		Toast.makeText(this, "Unable to load data, try again.",
		    				Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Unable to load data, try again.", Toast.LENGTH_SHORT).show();
			Log.e(LOG_TAG, ""+e);
		}
	}

	/**
	 * prepare leave type or batch component for popup
	 */
	private void prepareBatchSelectionDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater inflater = getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.batch_dialog_layout, null);

			listViewBatchesOrLeaveTypes = (ListView) dialogView.findViewById(R.id.batchListView);
			CustomAdapterBatch adapterBatch = new CustomAdapterBatch(this);
			listViewBatchesOrLeaveTypes.setAdapter(adapterBatch);

			builder.setView(dialogView).
					setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// nothing to do, the dialog closes itself
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.setTitle("Select Batch");
			batchOrLeaveTypeDialog = builder.create();

			// color the dialog buttons once they exist
			batchOrLeaveTypeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// Dialog buttons only exist once the dialog is shown, which is why colouring
					// happens in this listener.
					Button btnOk = batchOrLeaveTypeDialog.getButton(AlertDialog.BUTTON_POSITIVE);
					btnOk.setTextColor(getResources().getColor(R.color.colorPrimary));

					Button btnCancel = batchOrLeaveTypeDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
					btnCancel.setTextColor(getResources().getColor(R.color.btnCancelText));
				}
			});
		} catch (Exception e) {
			Log.e(LOG_TAG, ""+e);
		}
	}

	/*  AsyncTask  */
	class ApplyStudentLeaveAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialogWithMsg.showLoading("Applying For Leave...");
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, Object> paramMap = new HashMap<String, Object>();
			// The single selected id is sent under the key batchIds.
			paramMap.put("batchIds", batchIdOrLeaveTypeId);
			paramMap.put("dateFrom", from);
			paramMap.put("dateTo", to);
			paramMap.put("reason", leaveReason);

			// The base URL depends on the user's role, and the access token authenticates the
			// post.
			return HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole(context) + "/applyLeave",
					"post", paramMap, PrefHelper.get(context).getAccessToken());
		}

		@Override
		protected void onPostExecute(String result) {
			// The response is handled before the loading dialog is dismissed.
			successTaskHandler(result);
			customDialogWithMsg.dismiss();
		}

		public void successTaskHandler(String jsonString) {
			// A response starting with SUCCESS closes this form and opens the leave list. An error
			// response is shown as a toast. If it contains "You cannot", it also stays visible in
			// red on tvMessage. Any other response is ignored.
			if (jsonString.startsWith("SUCCESS")) {
				finish();
				AppNavigator.myLeaves(LeaveForm.this);
			} else {
				if (HttpUtil.hasError(jsonString)) {
					if (jsonString.contains("You cannot")) {
						tvMessage.setTextColor(getResources().getColor(R.color.red));
						tvMessage.setText(jsonString);
					}
					Toast.makeText(LeaveForm.this, jsonString, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	class FetchStudentBatchsAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialogWithMsg.showLoading("Loading...");
		}

		@Override
		protected String doInBackground(Void... params) {
			// No parameters are sent; the role URL and token decide which batches come back.
			return HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole(context) + "/getBatchList", "post",
					null, PrefHelper.get(context).getAccessToken());
		}

		@Override
		protected void onPostExecute(String result) {
			successTaskHandlerStudentBatchList(result);
			customDialogWithMsg.dismiss();
		}
	}

	/**
	 * Shows batches in the picker, colours each row by status and turns a row tap into the
	 * selection.
	 */
	class CustomAdapterBatch extends ArrayAdapter<Batch> {
		private final Context context;
		private final List<Batch> items;

		public CustomAdapterBatch(Context context) {
			// The -1 resource id works because getView inflates its own row layout. The list
			// passed here supplies the row count.
			super(context, -1, batchList);
			this.context = context;
			this.items = batchList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.batch_dialog_single_selection_list_view_layout, parent, false);

			try {
				TextView textView = (TextView) rowView.findViewById(R.id.label);
				// Reads the activity's current batchList rather than the adapter's own list. The
				// two match because the dialog and adapter are rebuilt whenever batchList is
				// replaced.
				final Batch batch = batchList.get(position);
				textView.setText(batch.getBatchName());
				textView.setTag(batch);

				// Statuses other than current, demo or complete keep the layout's default colour.
				if (batch.getStatus().equalsIgnoreCase(BatchStatus.CURRENT.getName())) {
					textView.setTextColor(getResources().getColor(R.color.batchStatusCurrent));
				} else if (batch.getStatus().equalsIgnoreCase(BatchStatus.DEMO.getName())) {
					textView.setTextColor(getResources().getColor(R.color.batchStatusDemo));
				} else if (batch.getStatus().equalsIgnoreCase(BatchStatus.COMPLETE.getName())) {
					textView.setTextColor(getResources().getColor(R.color.batchStatuscomplete));
				}

				rowView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap records the batch name and id, closes the dialog and moves focus
						// to the From date as the next field.
						search_batch_textview.setText(batch.getBatchName());
						batchIdOrLeaveTypeId = batch.getBatchId();
						batchOrLeaveTypeDialog.cancel();
						search_batch_textview.clearFocus();
						etDateFrom.requestFocus();
						etDateFrom.setCursorVisible(true);
					}
				});
			} catch (Exception e) {
				// A failure while filling the row is logged, and the row is still returned as
				// inflated, so the list keeps working.
				Log.e(LOG_TAG, ""+e);
			}
			return rowView;
		}
	}

}
