/*
 * Lists students who have not yet been given an uploaded data item, lets the user narrow them by
 * batch and course, and sends the ticked students to the server. onCreate starts
 * FindStudentsAsyncTask; each reply refills the batch and course choices, rebuilds both picker
 * dialogs, and merges the page of students into the RecyclerView through resetStudentAdapter.
 * Batch and course ticks collect in selectedBatches and selectedCourses, which turn into the
 * batchIds and courseIds filters for the next search, while student ticks go into the shared
 * selectedStudentList. Share posts those ids, and the assigned-students label fetches and shows
 * who already has the data.
 */
package net.selsavan.eisdigital.studentbo.bo.uploaddata;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.mobile.domain.Course;
import com.selsavan.stud.command.StudentShareDataCommand;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.selsavan.stud.hib.Batch;
import com.selsavan.util.LabelValueBean;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class ShareUploadDataActivity extends AppCompatActivity
{
	CustomDialogWithMsg customDialogWithMsg;

	Button btnCancel;
	Button btnShare;
	Button btnLoadMore;
	ImageButton btnSearchStudent;
	ImageButton btnClear;
	TextView tvAssignedStudent;
	CheckBox cbSelectAll;
	EditText etFreeText;
	EditText etBatch;
	EditText etCourse;
	AlertDialog batchDialog;
	AlertDialog courseDialog;
	RecyclerView rvStudentList;
	ListView listViewCommon;
	LinearLayout layoutRVParent;
	StudentListAdapter studentListAdapter;

	BottomSheetDialog assignedStudentDialog;

	Context context;
	UploadBatchDataDTO uploadBatchDataDTO;
	MasterService masterService;
	StudentShareDataCommand studentShareDataCommand;
	/**
	 * Optional filter taken from the launching intent; it is sent with both student queries only
	 * when it is non-null.
	 */
	Integer instituteId;
	String branchName;
	/**
	 * True only between a Load More click and the next merge in resetStudentAdapter, which uses it
	 * to scroll to the newly added rows and then clears it.
	 */
	boolean isLoadMore;

	/**
	 * Replaced by each FindStudentsAsyncTask reply and read when the picker dialogs are rebuilt.
	 */
	List<Batch> batchList = new ArrayList<>(0);
	List<Course> courseList = new ArrayList<>(0);
	/**
	 * Ticked batches and courses, kept across dialog rebuilds; the adapters compare ids against
	 * these to pre-tick rows, so a selection survives a reload.
	 */
	Vector<Batch> selectedBatches=new Vector<>(0);
	Vector<Course> selectedCourses=new Vector<>(0);

	/**
	 * Comma-separated ids rebuilt by showSelectedBatch and showSelectedCourse, for example
	 * "12,15"; an empty string means no filter and the parameter is left out of the query.
	 */
	String batchIds="";
	String courseIds="";

	/**
	 * Holds only the latest page from the server until resetStudentAdapter moves it into the
	 * adapter and replaces it with an empty list.
	 */
	List<LabelValueBean> studentList=new ArrayList<>(0);
	/**
	 * Every student ticked in any StudentListAdapter, including the temporary adapters built for
	 * name filtering, because all of them add to and remove from this one list; shareData reads
	 * it.
	 */
	List<LabelValueBean> selectedStudentList=new ArrayList<>(0);

	/**
	 * Paging offset and page size sent to findStudents; Load More advances start by noOfRows, so
	 * successive pages begin at 0, 25, 50 and so on.
	 */
	Integer start=0;
	Integer noOfRows=25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_upload_data);

		ActionBar actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// initComponent must run first, because the task reads uploadBatchDataDTO, instituteId and
		// the views that it sets up.
		initComponent();
		loadStudentList();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		int id= item.getItemId();
		// The action bar's up arrow acts like the back button.
		if(id==android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the intent extras, binds the views and attaches one click listener type and the text
	 * watcher. The intent is expected to carry uploadBatchDataDTO, since both server tasks read
	 * its share id.
	 */
	private void initComponent() {
		context =this;
		isLoadMore =false;
		masterService = new MasterService(context);
		customDialogWithMsg = new CustomDialogWithMsg(context,false);

		Bundle b=getIntent().getExtras();
		if(b!=null)
		{
			uploadBatchDataDTO = (UploadBatchDataDTO) b.get("uploadBatchDataDTO");
			instituteId = (Integer) b.get("instituteId");
			branchName = (String) b.get("branchName");
		}

		etBatch = findViewById(R.id.etBatch);
		etCourse = findViewById(R.id.etCourse);
		etFreeText = findViewById(R.id.etFreeText);
		rvStudentList = findViewById(R.id.rvStudentList);
		btnCancel = findViewById(R.id.btnCancel);
		btnShare = findViewById(R.id.btnShare);
		btnSearchStudent = findViewById(R.id.btnSearchStudent);
		btnClear = findViewById(R.id.btnClear);
		btnShare =  findViewById(R.id.btnShare);
		tvAssignedStudent =  findViewById(R.id.tvAssignedStudent);
		btnLoadMore = findViewById(R.id.btnLoadMore);
		cbSelectAll = findViewById(R.id.cbSelectAll);

		// The recycler's parent must be a LinearLayout; it is kept so that the list can be swapped
		// for a "No record found." message and then put back.
		layoutRVParent = (LinearLayout) rvStudentList.getParent();
		rvStudentList.setLayoutManager(new LinearLayoutManager(context));

		etBatch.setOnClickListener(new MyOnClickListener());
		etCourse.setOnClickListener(new MyOnClickListener());
		btnLoadMore.setOnClickListener(new MyOnClickListener());
		btnShare.setOnClickListener(new MyOnClickListener());
		btnSearchStudent.setOnClickListener(new MyOnClickListener());
		btnClear.setOnClickListener(new MyOnClickListener());
		btnCancel.setOnClickListener(new MyOnClickListener());

		etFreeText.addTextChangedListener(new MyTextWatcher());
	}



	/**
	 * Each call starts a new task that uses the current start, noOfRows, batchIds and courseIds
	 * values.
	 */
	private void loadStudentList(){
		FindStudentsAsyncTask task = new FindStudentsAsyncTask();
		task.execute();
	}


	/**
	 * Moves the offset forward one page before loading, and sets isLoadMore so that the merge
	 * appends the rows and scrolls to them.
	 */
	private void loadMoreData(){
		isLoadMore =true;
		start+=noOfRows;
		loadStudentList();
	}

	/**
	 * Resets the filter labels and ids. Setting the free text to empty triggers the text watcher,
	 * which restores the full list. selectedBatches and selectedCourses are not touched here.
	 */
	private void clearSearchData(){
		etBatch.setText("Search Batch");
		etCourse.setText("Search Course");
		etFreeText.setText("");
		batchIds = "";
		courseIds = "";
		isLoadMore =false;
	}

	/**
	 * Puts the recycler back in its parent, in case a filter had replaced it with the empty-result
	 * message, and then either creates the adapter from the first page or appends the latest page
	 * to the existing adapter.
	 */
	private void resetStudentAdapter(){
		layoutRVParent.removeAllViews();
		layoutRVParent.addView(rvStudentList);
		if(studentListAdapter ==null)
		{
			studentListAdapter =new StudentListAdapter(studentList);
			// studentList is emptied after each hand-off, so a later call from the text watcher
			// appends nothing and does not duplicate rows.
			studentList = new ArrayList<>(0);
		}
		else
		{
			// The pages add up: after a first page of 25 and a Load More page of 25, the adapter
			// holds 50 rows.
			studentListAdapter.studentList.addAll(studentList);
			studentList = new ArrayList<>(0);
			// The Load More button is shown while the server's total is above the number of rows
			// loaded. With a total of 60 it shows after 25 and 50 rows and hides after the third
			// page brings the count to 60. The first page, when the adapter is created, leaves the
			// button as it is.
			if(studentShareDataCommand.getNotAssignedStudCount()> studentListAdapter.studentList.size())
				btnLoadMore.setVisibility(View.VISIBLE);
			else
				btnLoadMore.setVisibility(View.GONE);
			synchronized (studentListAdapter)
			{
				studentListAdapter.notify();
			}
			if(isLoadMore) {
				// Scrolls to the last row so the user sees that the page was added.
				rvStudentList.scrollToPosition(studentListAdapter.studentList.size() - 1);
				isLoadMore =false;
			}
		}
		// The adapter is set again even when it is reused, because the text watcher may have left
		// a filtered adapter attached.
		rvStudentList.setAdapter(studentListAdapter);

		// The handler is called for every bound row, and here it does nothing.
		studentListAdapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
			@Override
			public void newRowAdded(int position, int itemCount) {

			}
		});
	}

	/**
	 * One shared click dispatcher for every button and text field that it is attached to; it
	 * switches on the view id.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId())
			{
				// batchDialog and courseDialog exist only after a student load has succeeded,
				// because prepareBatchDialog and prepareCourseDialog run from
				// FindStudentsAsyncTask.onPostExecute.
				case R.id.etBatch:
					batchDialog.show();
					break;
				case R.id.etCourse:
					courseDialog.show();
					break;
				case R.id.btnLoadMore:
					loadMoreData();
					break;
				case  R.id.btnCancel:
					finish();
					break;
				case  R.id.btnClear:
					clearSearchData();
					break;
				// A new search drops the loaded rows and resets the offset to the first page, then
				// queries with the current batch and course filters.
				case  R.id.btnSearchStudent:
					studentListAdapter.studentList=new ArrayList<>(0);
					studentList=new ArrayList<>(0);
					start=0;
					loadStudentList();
					break;
				case  R.id.btnShare:
					shareData();
					break;
				// This listener is attached to tvAssignedStudent only after a successful student
				// load.
				case  R.id.tvAssignedStudent:
					showAssignedStudent();
					break;
			}
		}
	}

	/**
	 * Filters the loaded students on the device, by name, as the user types.
	 */
	class MyTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Matching ignores case and looks for a substring, so "an" matches "Anand" and
			// "Meghan". Only rows already loaded into the main adapter are searched.
			String text=s.toString();
			if(StringUtility.isNotEmpty(text))
			{
				List<LabelValueBean> searchStudentList=new ArrayList<>(0);
				for(LabelValueBean studentBean:studentListAdapter.studentList)
				{
					if(studentBean.getValue().toLowerCase().contains(text.toLowerCase()))
						searchStudentList.add(studentBean);
				}
				if(searchStudentList.size()>0)
				{
					layoutRVParent.removeAllViews();
					layoutRVParent.addView(rvStudentList);
					// The matches go into a temporary adapter. The main adapter and its rows stay
					// unchanged, so clearing the text can restore them.
					StudentListAdapter adapter=new StudentListAdapter(searchStudentList);
					rvStudentList.setAdapter(adapter);
				}
				else
				{
					// When nothing matches, the recycler is taken out of the layout and replaced
					// by a centred message view; resetStudentAdapter puts it back.
					layoutRVParent.removeAllViews();
					TextView tvNoRecordFound = new TextView(context);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tvNoRecordFound.setLayoutParams(params);
					tvNoRecordFound.setPadding(5,5,5,5);
					tvNoRecordFound.setGravity(Gravity.CENTER);
					tvNoRecordFound.setTextSize(18f);
					tvNoRecordFound.setText("No record found.");
					layoutRVParent.addView(tvNoRecordFound);
				}

			}
			else
				resetStudentAdapter();
		}
	}

	/**
	 * Loads one page of students not yet assigned, together with the batch and course lists. A
	 * failed reply closes the activity once the error dialog is dismissed.
	 */
	class FindStudentsAsyncTask extends AsyncTask<Void,Void,String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialogWithMsg.showLoading("Loading students...");
		}

		@Override
		protected String doInBackground(Void... voids) {
			String ret="";
			Map params=new HashMap(0);

			// The share id is always sent. The batch, course and institute filters are added only
			// when they are set, and the paging pair is always included.
			params.put("studentShareDataId",uploadBatchDataDTO.getStudentShareDataId());
			if(StringUtility.isNotEmpty(batchIds))
				params.put("batchIds",batchIds);
			if(StringUtility.isNotEmpty(courseIds))
				params.put("courseIds",courseIds);
			if(instituteId!=null)
				params.put("instituteId",instituteId);

			params.put("start",start);
			params.put("noOfRows",noOfRows);

			if(params.size()>0)
				ret= HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole( context) + "/findStudents","get",params, PrefHelper.get(context).getAccessToken());
			else
				ret= HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole( context) + "/findStudents","get",null, PrefHelper.get(context).getAccessToken());


			return ret;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			// Either transport failure or an error reply counts as a failure, and the screen
			// closes when the message is dismissed.
			if(HttpUtil.isFailed(response) || HttpUtil.hasError(response))
			{
				customDialogWithMsg.showFailMessage("Failed to find students",true);
				customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				return;
			}

			// A reply that does not parse into the command is handled the same way as a failed
			// request.
			studentShareDataCommand = (StudentShareDataCommand) JsonUtil.jsonToObject( response,StudentShareDataCommand.class);
			if(studentShareDataCommand ==null) {
				customDialogWithMsg.showFailMessage("Failed to find students",true);
				customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				return;
			}

			batchList= studentShareDataCommand.getBatchList();
			courseList= studentShareDataCommand.getCourseList();
			// A missing student list means failure, but an empty list is accepted and shows no
			// rows.
			studentList = studentShareDataCommand.getNotAssinedStudents();
			if(studentList!=null)
			{
				// Both dialogs are rebuilt on every successful reply so that they show the latest
				// batch and course lists. Earlier ticks are kept through the selected vectors.
				prepareBatchDialog(etBatch);
				prepareCourseDialog(etCourse);

				// setup student adapter
				resetStudentAdapter();
				tvAssignedStudent.setOnClickListener(new MyOnClickListener());
				tvAssignedStudent.setVisibility(View.VISIBLE);

				customDialogWithMsg.dismiss();
			}
			else
			{
				customDialogWithMsg.showFailMessage("Failed to find students",true);
				customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
			}

		}
	}

	/**
	 * Builds the multi-select batch dialog. The Ok button in the dialog and the OK button in the
	 * custom title both commit the ticks through showSelectedBatch, while Cancel only closes it.
	 * Ticks are stored in selectedBatches as they are clicked, so Cancel does not undo them.
	 */
	private void prepareBatchDialog(final EditText etBatch) {
		try {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder( context);

			View v = getLayoutInflater().inflate(R.layout.layout_searchable_courselist_dialog, null);
			listViewCommon = (ListView) v.findViewById(R.id.listView);

			EditText etSearch=v.findViewById(R.id.etSearch);
			// The layout's search field is hidden for this list.
			etSearch.setVisibility(View.GONE);

			CustomAdapterBatch adapter = new CustomAdapterBatch(batchList);

			listViewCommon.setAdapter(adapter);
			builder.setView(v)
					// Add action buttons
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							showSelectedBatch(etBatch);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customTitle=inflater.inflate(R.layout.layout_course_custom_title,null,false);
			View btnOK=customTitle.findViewById(R.id.btnOK);

			TextView tvTopic=customTitle.findViewById(R.id.textView3);
			tvTopic.setText("Select Batch");

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectedBatch(etBatch);
					batchDialog.dismiss();
				}
			});
			builder.setCustomTitle(customTitle);
			// Create the AlertDialog object
			batchDialog = builder.create();
			// The button colours are set on show, because getButton only returns the buttons once
			// the dialog has been created and shown.
			batchDialog.setOnShowListener( new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface arg0) {
					batchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
					batchDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
				}
			});
		} catch (Exception e) {
			Log.e("prepareExpTypeDialog->", e + "");
		}
	}

	/**
	 * Renders each batch as a checkbox row and keeps selectedBatches in step with clicks. A new
	 * row view is inflated on every call.
	 */
	class CustomAdapterBatch extends ArrayAdapter<Batch> {

		private  List<Batch> items=new ArrayList<>(0);
		public CustomAdapterBatch(List<Batch> items) {
			super(context, -1, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate( R.layout.course_dialog_list_view_layout, parent, false);
			try{
				CheckBox checkbox=(CheckBox) rowView.findViewById(R.id.courseCheckbox);
				TextView textView=(TextView) rowView.findViewById(R.id.label);
				Batch bean = items.get(position);
				textView.setText(bean.getBatchName());
				textView.setTag(bean);
				// Demo and current batches get their own text colours; any other status keeps the
				// default colour.
				if(bean.getStatus().equalsIgnoreCase("demo"))
				{
					textView.setTextColor(Color.parseColor("#0090bb"));
				}
				else if(bean.getStatus().equalsIgnoreCase("current"))
				{
					textView.setTextColor(Color.parseColor("#008000"));
				}
				checkbox.setTag(bean);
				// Pre-ticks the row when its id matches a stored selection. Ids are compared
				// because the batch objects are replaced on every reload.
				for(Batch batch:selectedBatches)
					if(batch.getBatchId().equals(bean.getBatchId()))
					{
						checkbox.setChecked(true);
						break;
					}

				// A click listener is used instead of a checked-change listener, so the setChecked
				// call above does not change the selection while rows are being drawn.
				checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox=(CheckBox)v;
						handleBatchCheckUncheck(checkBox);
					}
				});

				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the label flips the checkbox. This relies on the checkbox being
						// the first child of the row layout.
						LinearLayout linearLayout=(LinearLayout)v.getParent();
						CheckBox checkBox=(CheckBox)linearLayout.getChildAt(0);
						if(checkBox.isChecked())
							checkBox.setChecked(false);
						else
							checkBox.setChecked(true);
						handleBatchCheckUncheck(checkBox);
					}
				});


			}catch (Exception e){
				Log.e("ExpenseTypeAdapter->",e+"");
			}
			return rowView;
		}
	}

	/**
	 * Works like CustomAdapterBatch but for courses, with no status colouring.
	 */
	class CustomAdapterCourse extends ArrayAdapter<Course> {

		private  List<Course> items=new ArrayList<Course>(0);
		public CustomAdapterCourse(List<Course> items) {
			super(context, -1, items);
			this.items = items;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate( R.layout.course_dialog_list_view_layout, parent, false);
			try{
				CheckBox checkbox=(CheckBox) rowView.findViewById(R.id.courseCheckbox);
				TextView textView=(TextView) rowView.findViewById(R.id.label);
				Course bean = items.get(position);
				textView.setText(bean.getName());
				textView.setTag(bean);
				checkbox.setTag(bean);
				// Courses are matched by id so that ticks survive the reload of courseList.
				for(Course course:selectedCourses)
					if(course.getCourseId().equals(bean.getCourseId()))
					{
						checkbox.setChecked(true);
						break;
					}

				checkbox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox checkBox=(CheckBox)v;
						handleCourseCheckUncheck(checkBox);
					}
				});

				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LinearLayout linearLayout=(LinearLayout)v.getParent();
						CheckBox checkBox=(CheckBox)linearLayout.getChildAt(0);
						if(checkBox.isChecked())
							checkBox.setChecked(false);
						else
							checkBox.setChecked(true);
						handleCourseCheckUncheck(checkBox);
					}
				});


			}catch (Exception e){
				Log.e("CourseTypeAdapter->",e+"");
			}
			return rowView;
		}
	}

	/**
	 * Builds the course dialog in the same way as the batch dialog; confirming calls
	 * showSelectedCourse with the course field.
	 */
	private void prepareCourseDialog(final EditText etCourses) {
		try {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder( context);


			View v = getLayoutInflater().inflate(R.layout.layout_searchable_courselist_dialog, null);
			listViewCommon = (ListView) v.findViewById(R.id.listView);

			EditText etSearch=v.findViewById(R.id.etSearch);
			etSearch.setVisibility(View.GONE);

			CustomAdapterCourse adapterCourse = new CustomAdapterCourse(courseList);

			listViewCommon.setAdapter(adapterCourse);
			builder.setView(v)
					// Add action buttons
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							showSelectedCourse(etCourses);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customTitle=inflater.inflate(R.layout.layout_course_custom_title,null,false);
			View btnOK=customTitle.findViewById(R.id.btnOK);

			TextView tvTopic=customTitle.findViewById(R.id.textView3);
			tvTopic.setText("Select Courses");

			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSelectedCourse(etCourses);
					courseDialog.dismiss();
				}
			});
			builder.setCustomTitle(customTitle);

			courseDialog = builder.create();
			courseDialog.setOnShowListener( new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface arg0) {
					courseDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
					courseDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
				}
			});
		} catch (Exception e) {
			Log.e("CourseAdapter->", e + "");
		}
	}

	/**
	 * Adds the batch when it is ticked. When it is unticked, removes the first stored batch with
	 * the same id, because the stored object can come from an earlier reply.
	 */
	private void handleBatchCheckUncheck (CheckBox checkBox){
		Batch batch=(Batch) checkBox.getTag();
		if(checkBox.isChecked())
		{
			selectedBatches.add(batch);
		}
		else
		{
			for(Batch batchBean:selectedBatches)
				if(batchBean.getBatchId().equals(batch.getBatchId()))
				{
					// The break is needed: removing an item and then carrying on with the Vector's
					// iterator would throw ConcurrentModificationException.
					selectedBatches.remove(batchBean);
					break;
				}
		}
	}

	/**
	 * Does for courses what handleBatchCheckUncheck does for batches, removing by id and stopping
	 * after the first removal.
	 */
	private void handleCourseCheckUncheck (CheckBox checkBox){
		Course course=(Course) checkBox.getTag();
		if(checkBox.isChecked())
		{
			selectedCourses.add(course);
		}
		else
		{
			for(Course crs:selectedCourses)
				if(crs.getCourseId().equals(course.getCourseId()))
				{
					selectedCourses.remove(crs);
					break;
				}
		}
	}

	/**
	 * Rebuilds batchIds and the label from the current selection. No selection clears the filter
	 * and shows the placeholder text.
	 */
	private void showSelectedBatch (TextView textView){

		batchIds="";
		if(selectedBatches.isEmpty())
		{
			textView.setText("Select Batch");
			return;
		}

		StringBuilder selectedBatchString=new StringBuilder();
		// batchIds is rebuilt from every selected batch; one or two selections are shown by name, and
		// three or more show just a count.
		for (Batch batch : selectedBatches)
			batchIds+=(batchIds.length()>0 ? "," : "")+batch.getBatchId();
		if(selectedBatches.size()>2)
			textView.setText("Total "+selectedBatches.size()+" batches are selected.");
		else {
			for (Batch batch : selectedBatches) {
				selectedBatchString.append(batch.getBatchName() + ", ");
			}
			// Removes the trailing ", ", so the batches "A" and "B" show as "A, B".
			selectedBatchString.deleteCharAt(selectedBatchString.length() - 1);
			selectedBatchString.deleteCharAt(selectedBatchString.length() - 1);
			textView.setText(selectedBatchString.toString());
		}
	}

	/**
	 * Builds courseIds and the label in the same way as showSelectedBatch.
	 */
	private void showSelectedCourse (TextView textView){
		courseIds="";
		if(selectedCourses.isEmpty())
		{
			textView.setText("Select Courses");
			return;
		}

		StringBuilder selectedCourseString=new StringBuilder();
		// courseIds is rebuilt from every selected course; one or two selections are shown by name, and
		// three or more show just a count.
		for (Course course : selectedCourses)
			courseIds+=(courseIds.length()>0 ? "," : "")+course.getCourseId();
		if(selectedCourses.size()>2)
			textView.setText("Total "+selectedCourses.size()+" courses are selected.");
		else {
			for (Course course : selectedCourses) {
				selectedCourseString.append(course.getName() + ", ");
			}
			// Removes the trailing comma and space left by the loop.
			selectedCourseString.deleteCharAt(selectedCourseString.length() - 1);
			selectedCourseString.deleteCharAt(selectedCourseString.length() - 1);
			textView.setText(selectedCourseString.toString());
		}
	}



	/**
	 * Sends the ticked students. The ids are joined with commas, for example "4,9", and a summary
	 * with the topic and student count is built for the message.
	 */
	private void shareData(){
		// This comes from the activity-wide selectedStudentList, so students ticked in a filtered
		// view are included.
		List<LabelValueBean> selectedStudentList= studentListAdapter.getSelectedStudentList();

		StringBuilder studentIds=new StringBuilder("");
		for(LabelValueBean studentBean:selectedStudentList)
		{
			if(studentIds.length()>0)
				studentIds.append(","+studentBean.getId());
			else
				studentIds.append(studentBean.getId().toString());
		}

		// With no students ticked nothing is sent; a loading dialog is opened and then shows the
		// failure message.
		if(studentIds.length()>0)
		{
			Map data=new HashMap(0);
			String topicText="<b>Topic : </b>"+uploadBatchDataDTO.getTopic();
			String content=topicText+" <b>Shared with : </b> "+selectedStudentList.size()+" students";
			data.put("subject","One To One data is shared with student");
			data.put("content",content);
			data.put("studentIds",studentIds.toString());
			data.put("studentShareDataId",uploadBatchDataDTO.getStudentShareDataId());
			// Share the data with the selected students
			new ShareUploadedDataAsyncTask().execute(data);
		}
		else
		{
			customDialogWithMsg.showLoading("");
			customDialogWithMsg.showFailMessage("Select at least one student.", false);
		}
	}

	/**
	 * Posts the share request. Only a successful reply attaches a dismiss listener that closes the
	 * activity, so after a failure the user stays on the screen.
	 */
	class ShareUploadedDataAsyncTask extends AsyncTask<Map, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialogWithMsg.showLoading("Data is Sharing.\nPlease wait...");
		}

		@Override
		protected String doInBackground(Map... maps) {
			return HttpUtil.send(context,UrlHelper.getEisRestUrlWithRole( context)+"/shareStudentData", "POST",maps[0], PrefHelper.get(context).getAccessToken());
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			// An empty reply is also treated as a failure.
			if(HttpUtil.hasError(response) || HttpUtil.isFailed(response) || StringUtility.isEmpty(response))
			{
				customDialogWithMsg.showFailMessage("Failed to share data.",true);
				return;
			}
			customDialogWithMsg.showSuccessMessage("Data shared successfully.",true);

			customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});

		}
	}

	/**
	 * Fetches the students who already have this data and shows them in a popup.
	 */
	private void showAssignedStudent(){
		getAlreadyAssignedStudent();
	}

	public void getAlreadyAssignedStudent(){
		GetAlreadyAssignedStudentAsync task=new GetAlreadyAssignedStudentAsync();
		task.execute();
	}

	/**
	 * Loads the students who already have this data item. A failed request closes the activity
	 * when the error is dismissed.
	 */
	class GetAlreadyAssignedStudentAsync extends AsyncTask<Void,Void,String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			customDialogWithMsg.showLoading("Loading students...");
		}

		@Override
		protected String doInBackground(Void... voids) {
			String ret="";
			Map params=new HashMap(0);

			params.put("studentShareDataId",uploadBatchDataDTO.getStudentShareDataId());
			if(instituteId!=null)
				params.put("instituteId",instituteId);

			if(params.size()>0)
				ret= HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole( context) + "/getAlreadyAssignedStud","get",params, PrefHelper.get(context).getAccessToken());
			else
				ret= HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole( context) + "/getAlreadyAssignedStud","get",null, PrefHelper.get(context).getAccessToken());


			return ret;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if(HttpUtil.isFailed(response) || HttpUtil.hasError(response))
			{
				customDialogWithMsg.showFailMessage("Failed to find students",true);
				customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				return;
			}

			// The loading dialog is closed before parsing so that the popup or toast is not hidden
			// behind it.
			customDialogWithMsg.dismiss();

			List<LabelValueBean> labelValueBeanList = JsonUtil.jsonToList(response, LabelValueBean.class);
			showAlreadyAssignedPopup(labelValueBeanList);
		}

	}

	/**
	 * A null list shows nothing, and an empty list shows a toast. Otherwise a bottom sheet lists
	 * the names, using each bean's toString through ArrayAdapter, and shows how many there are.
	 */
	public void showAlreadyAssignedPopup(List<LabelValueBean> labelValueBeanList){
		if(labelValueBeanList!=null)
		{
			if(labelValueBeanList.size()<1){
				Toast.makeText(context,"Data is not shared with any student yet.",Toast.LENGTH_LONG).show();
				return;
			}
			assignedStudentDialog=new BottomSheetDialog(context);
			View view=getLayoutInflater().inflate(R.layout.layout_share_data_assigned_student,null,false);
			TextView tvCount=view.findViewById(R.id.tvCount);
			ImageView ivClose=view.findViewById(R.id.ivClose);
			ListView lvAssignedStudent =view.findViewById(R.id.lvAssignedStudent);

			tvCount.setText(""+labelValueBeanList.size());
			ArrayAdapter<LabelValueBean> labelValueBeanArrayAdapter=new ArrayAdapter(this,android.R.layout.simple_list_item_1,labelValueBeanList);

			ivClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					assignedStudentDialog.dismiss();
				}
			});

			lvAssignedStudent.setAdapter(labelValueBeanArrayAdapter);
			assignedStudentDialog.setContentView(view);
			// The sheet cannot be cancelled by back or an outside tap, so the close icon is the
			// only way to dismiss it.
			assignedStudentDialog.setCancelable(false);
			assignedStudentDialog.show();
		}
	}

	/**
	 * Binds student rows with a serial number and a checkbox. The activity swaps and appends
	 * studentList directly, and checked state is kept on each bean, so a tick survives recycling
	 * and the switch between the filtered and full adapters.
	 */
	class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.StudentListVH>{

		List<LabelValueBean> studentList;
		MyRecyclerPositionHandler myRecyclerPositionHandler;
		public StudentListAdapter(List<LabelValueBean> studentList)
		{
			this.studentList = studentList;
		}

		@NonNull
		@Override
		public StudentListVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view= getLayoutInflater().inflate(R.layout.layout_common_row_checkbox_sr,parent,false);
			return new StudentListVH(view);
		}

		@Override
		public void onBindViewHolder(@NonNull StudentListVH holder, int position) {
			LabelValueBean studentBean= studentList.get(position);
			holder.tvSrNo.setText((position+1)+"");
			holder.checkbox.setTag(studentBean);
			holder.checkbox.setText(studentBean.getValue());
			// The checkbox is set from the bean while the recycled view's previous listener may
			// still be attached. That listener's tag check, made against the bean just tagged,
			// keeps the call from changing the earlier student unless the two beans are equal.
			holder.checkbox.setChecked(studentBean.isChecked());
			holder.checkbox.setOnCheckedChangeListener(null);
			holder.checkbox.setOnCheckedChangeListener(new MyOnCheckedChangeListener(studentBean));


			// Calls the optional handler for every row that is bound.
			if(myRecyclerPositionHandler!=null)
				myRecyclerPositionHandler.newRowAdded(position,getItemCount());
		}

		@Override
		public int getItemCount() {
			return studentList.size();
		}


		public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
			this.myRecyclerPositionHandler = myRecyclerPositionHandler;
		}

		/**
		 * Returns the activity's shared selection list instead of a list kept per adapter.
		 */
		public List<LabelValueBean> getSelectedStudentList(){
			return selectedStudentList;
		}

		class StudentListVH extends RecyclerView.ViewHolder{
			public TextView tvSrNo;
			public CheckBox checkbox;

			public StudentListVH(@NonNull View itemView) {
				super(itemView);
				tvSrNo=itemView.findViewById(R.id.tvSrNo);
				checkbox=itemView.findViewById(R.id.checkbox);
			}
		}

		/**
		 * Mirrors a checkbox change onto its student bean and the shared selection list.
		 */
		class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

			LabelValueBean student;
			public MyOnCheckedChangeListener(LabelValueBean student){
				this.student =student;
			}
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Skips the change when the view has since been rebound to another student, which
				// stops stale listeners from adding or removing the wrong student.
				if (student.equals(buttonView.getTag())){

					student.setChecked(isChecked);
					if(isChecked)
						selectedStudentList.add(student);
					else
						selectedStudentList.remove(student);
				}
			}
		};
	}
}
