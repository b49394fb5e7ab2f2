/*
 * Shows the signed-in student's courses, batches and paid lecture subscriptions in three sections
 * of one scrolling screen. onCreate and every swipe call reloadMySubscriptions, which starts a
 * server fetch for courses, draws batches from the local table (or resyncs them from the server
 * when none are stored) and starts a server fetch for subscriptions. Each section starts hidden
 * and its setter clears and refills its container, then makes it visible. All three background
 * tasks post with the stored access token and share the swipe refresh spinner.
 */
package net.selsavan.eisdigital.student.act;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LectureSubscriptionDto;
import com.selsavan.mobile.domain.Course;
import com.selsavan.stud.dto.CourseBatchDTO;
import com.selsavan.stud.hib.Batch;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.dao.BatchDao;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class MyCoursesActivity extends AppCompatActivity {

	private final String LOG_TAG = "EISDIG_MyCoursesAct";
	Context context;
	ListView listView;
	SwipeRefreshLayout swipeRefreshLayout;
	LinearLayout parentLayoutCourses;
	LinearLayout linLayoutCourses;
	LinearLayout parentLayoutBatches;
	LinearLayout linLayoutBatches;
	LinearLayout parentLayoutLmsSubscription;
	LinearLayout linLayoutLmsSubscription;
	LayoutInflater inflater;
	BatchDao batchDao;
	/**
	 * Read once in initComponent; when non-empty, each batch row gets a three-dot popup menu with
	 * video library and downloads.
	 */
	String videoLibPath;
	/**
	 * Set to true each time a server resync of batches begins.
	 */
	boolean isBatchLoadedFromServer = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_courses);
		context = MyCoursesActivity.this;

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// Must run before the reload, which needs batchDao, inflater and the section layouts set
		// up here.
		this.initComponent();

		reloadMySubscriptions();

		// A swipe reruns the whole reload, so courses, batches and subscriptions are all fetched
		// again.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reloadMySubscriptions();
			}
		});

	}

	public void initComponent() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);

		listView = (ListView) findViewById(R.id.listViewStudyItems);

		parentLayoutCourses = (LinearLayout) findViewById(R.id.parentLayoutCourses);
		// Each section stays hidden until its setter has drawn rows into it.
		parentLayoutCourses.setVisibility(View.GONE);
		linLayoutCourses = (LinearLayout) findViewById(R.id.linLayoutCourses);

		parentLayoutBatches = (LinearLayout) findViewById(R.id.parentLayoutBatches);
		parentLayoutBatches.setVisibility(View.GONE);
		linLayoutBatches = (LinearLayout) findViewById(R.id.linLayoutBatches);

		parentLayoutLmsSubscription = (LinearLayout) findViewById(R.id.parentLayoutLmsSubscription);
		parentLayoutLmsSubscription.setVisibility(View.GONE);
		linLayoutLmsSubscription = (LinearLayout) findViewById(R.id.linLayoutLmsSubscription);

		inflater = LayoutInflater.from(context);

		batchDao = new BatchDao(context);

		videoLibPath = PrefHelper.get(context).getVidLibUrl();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_batch_list, menu);
		return true;
	}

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

	private void preparePageHelpDialog() {
		new HelpDialogHelper().createDialog(MyCoursesActivity.this,
				getResources().getString(R.string.page_help_my_courses_title), getResources()
						.getString(R.string.page_help_my_courses_desc));
	}

	// if list is null or size is 0 then it shows "N/A"
	public void setCourseData(List<Course> courseList) {

		// Cleared first so a reload replaces the rows instead of adding to them.
		linLayoutCourses.removeAllViews();
		// A null or empty list still draws one row reading "N/A", so the section never shows
		// blank.
		if (null == courseList || courseList.isEmpty()) {
			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.my_courses_item_layout,
					null, false);
			TextView courseNameLevelView = (TextView) itemView.findViewById(R.id.course_name_level);
			courseNameLevelView.setText("N/A");
			linLayoutCourses.addView(itemView);
		} else {
			for (Course course : courseList) {
				LinearLayout itemView = (LinearLayout) inflater.inflate(
						R.layout.my_courses_item_layout, null, false);
				TextView courseNameLevelView = (TextView) itemView
						.findViewById(R.id.course_name_level);
				courseNameLevelView.setText(course.getName());
				linLayoutCourses.addView(itemView);
			}

		}
		parentLayoutCourses.setVisibility(View.VISIBLE);
	}

	// if list is null or size is 0 then it shows "N/A"
	public void setBatchData(List<Batch> list) {

		linLayoutBatches.removeAllViews();
		if (null == list || list.isEmpty()) {
			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.my_courses_item_layout,
					null, false);
			TextView courseNameLevelView = (TextView) itemView.findViewById(R.id.course_name_level);
			courseNameLevelView.setText("N/A");
			linLayoutBatches.addView(itemView);
		} else {
			// Declared final so the click listener below can capture this batch.
			for (final Batch b : list) {
				LinearLayout itemView = (LinearLayout) inflater.inflate(
						R.layout.my_courses_item_layout, null, false);
				TextView courseNameLevelView = (TextView) itemView
						.findViewById(R.id.course_name_level);
				courseNameLevelView.setText(b.getBatchName());

				// With no video library path the three dots are hidden and no click listener is
				// set, so tapping the row does nothing.
				if (StringUtility.isNotEmpty(videoLibPath)) {
					itemView.findViewById(R.id.ivThreeDots).setVisibility(View.VISIBLE);

					itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The popup is anchored to the tapped row and aligned to its right.
							PopupMenu popup = new PopupMenu(MyCoursesActivity.this, v, Gravity.RIGHT);
							popup.getMenuInflater().inflate(R.menu.menu_batch_nav, popup.getMenu());
							popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {
									switch (item.getItemId()) {
									case R.id.itemVideoLib:
										AppNavigator.videoLibrary(MyCoursesActivity.this, b);
										break;
									case R.id.itemDataDownlaod:
										// Opens downloads for this batch, with null as the second
										// argument.
										AppNavigator.stud.openDownloads(MyCoursesActivity.this,
												null, b);
										break;
									}
									// Returns true for any item id, so every click counts as
									// handled.
									return true;
								}
							});
							popup.show();
						}
					});
				} else {
					itemView.findViewById(R.id.ivThreeDots).setVisibility(View.GONE);
				}

				linLayoutBatches.addView(itemView);
			}

		}
		parentLayoutBatches.setVisibility(View.VISIBLE);
	}

	/**
	 * if list is null or size is 0 then nothing is shown
	 * 
	 * @param list
	 */
	private void loadLmsSubscriptions(List<LectureSubscriptionDto> list) {
		// When the list is null or empty the rows are removed but visibility is left alone: hidden
		// on first load, or visible with no rows after a reload.
		linLayoutLmsSubscription.removeAllViews();
		if (null != list && !list.isEmpty()) {
			int pos = 0;
			for (LectureSubscriptionDto subscription : list) {
				LinearLayout itemView = (LinearLayout) inflater.inflate(
						R.layout.lms_subscription_row, null, false);
				// show photo if available
				if (StringUtility.isNotEmpty(subscription.getPhotoPath())) {
					ImageView ivLecturePhoto = (ImageView) itemView.findViewById(R.id.ivLecturePhoto);
					// URL is the upload access base, a slash, then the photo path; with no path
					// the layout's own image stays.
					String url = UrlHelper.getUploadAccessUrlWithIcode(context) + "/"
							+ subscription.getPhotoPath();
					UtilityService.setPictureToImageViewByURL(context, ivLecturePhoto, url,
							UtilityService.DefImageType.LECTURE);
				}
				TextView tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvTitle.setText(subscription.getLectureName());
				TextView tvCharge = (TextView) itemView.findViewById(R.id.tvCharge);
				ImageView ivChargeTypeLogo = (ImageView) itemView.findViewById(R.id.ivChargeTypeLogo);
				// paid charges are shown if present, otherwise paid coins
				if (subscription.getPaidCharges() != null && subscription.getPaidCharges() > 0) {
					tvCharge.setText(AmountFormatter.roundOff(subscription.getPaidCharges().doubleValue()));
					tvCharge.setTextColor(getResources().getColor(R.color.green));
					ivChargeTypeLogo.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_rupee_green_24dp));
				}
				else if (subscription.getPaidCoins() != null && subscription.getPaidCoins() > 0) {
					tvCharge.setText(subscription.getPaidCoins() + "");
					tvCharge.setTextColor(getResources().getColor(R.color.golden));
					ivChargeTypeLogo.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_coins_golden_24));
				}

				// pos counts rows drawn so far; for a list of 3 it reaches 3 on the last row,
				// whose separator is hidden.
				pos++;
				if (pos == list.size()) {
					itemView.findViewById(R.id.mySeparator).setVisibility(View.GONE);
				}
				linLayoutLmsSubscription.addView(itemView);
			}
			parentLayoutLmsSubscription.setVisibility(View.VISIBLE);
		}

	}

	private void reloadMySubscriptions() {

		// The three loads run independently and may finish in any order.
		new FetchMyCoursesTask().execute();

		// Batches are loading from local db if it is not available then sync and fetch and show
		List<Batch> list = batchDao.findAll(PrefHelper.get(context).getInstId());
		if (null == list || list.isEmpty()) {
			// resyncBatches ignores its MenuItem argument, so null is passed.
			resyncBatches(null);
		} else {
			setBatchData(list);
		}

		// LMS subscriptions
		new GetLmsSubscriptionsAsyncTask().execute();
	}

	/**
	 * Fetches batches from the server, rewrites the local table and redraws the batch section when
	 * done.
	 */
	public void resyncBatches(MenuItem item) {
		new ReSyncBatchesAsyncTask().execute();
	}

	public class GetLmsSubscriptionsAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Turns on the shared spinner; this task's onPostExecute leaves it as is.
			swipeRefreshLayout.setRefreshing(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = UrlHelper.getEisUrl(context) + "/rest/student/getStudentSubscribedLecture";
			return HttpUtil.send(context, url, "post", null, PrefHelper.get(context)
					.getAccessToken());
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// An error response is shown as a toast and the section keeps its previous rows.
				if (HttpUtil.hasError(response)) {
					Toast.makeText(MyCoursesActivity.this, response, Toast.LENGTH_LONG).show();
					return;
				}

				// An empty response leaves the section untouched.
				if (StringUtility.isNotEmpty(response)) {
					List<LectureSubscriptionDto> list = JsonUtil.jsonToList(response,
							LectureSubscriptionDto.class);
					loadLmsSubscriptions(list);
				}

			} catch (Exception ex) {
				Log.e(LOG_TAG, "" + ex);
				Toast.makeText(MyCoursesActivity.this, "Unable to load LMS Subscriptions, try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public class ReSyncBatchesAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isBatchLoadedFromServer = true;
			swipeRefreshLayout.setRefreshing(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = UrlHelper.getEisUrl(context) + "/rest/student/getStudentBatchList";
			return HttpUtil.send(context, url, "post", null, PrefHelper.get(context)
					.getAccessToken());
		}

		@Override
		protected void onPostExecute(String response) {
			// The spinner is stopped before parsing, so it stops even when an error or exception
			// follows.
			swipeRefreshLayout.setRefreshing(false);
			try {
				if (HttpUtil.hasError(response)) {
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
					return;
				}

				// Parsed before the delete below, so an exception here leaves the stored batches
				// in place.
				List<Batch> list = JsonUtil.jsonToList(response, Batch.class);

				batchDao.deleteAll(PrefHelper.get(context).getInstId());

				for (Batch batch : list) {
					// Each batch is saved on its own; a constraint violation skips only that
					// batch.
					try {
						batchDao.save(batch, PrefHelper.get(context).getInstId());
					} catch (SQLiteConstraintException e) {
						// duplicate batch rows are skipped
					}
				}

			} catch (Exception ex) {
				Log.e(LOG_TAG, "" + ex);
				Toast.makeText(MyCoursesActivity.this, "Unable to load Batch, try again.",
						Toast.LENGTH_LONG).show();
			}
			// Reached after a sync or an exception, but not after an error response, which returns
			// earlier; the section is redrawn from the local table, so a failed parse still shows
			// the stored batches.
			List<Batch> list = batchDao.findAll(PrefHelper.get(context).getInstId());
			setBatchData(list);
		}
	}

	public class FetchMyCoursesTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			swipeRefreshLayout.setRefreshing(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = UrlHelper.getEisUrl(context) + "/rest/student/courseSubscription";
			return HttpUtil.send(context, url, "post", null, PrefHelper.get(context)
					.getAccessToken());
		}

		@Override
		protected void onPostExecute(String response) {
			swipeRefreshLayout.setRefreshing(false);
			try {
				if (HttpUtil.hasError(response)) {
					Toast.makeText(MyCoursesActivity.this, response, Toast.LENGTH_LONG).show();
					return;
				}

				// Only the course list of the DTO is used here; batches come from the local table.
				CourseBatchDTO dto = (CourseBatchDTO) JsonUtil.jsonToObject(response, CourseBatchDTO.class);
				List<Course> courseList = dto.getCourses();
				setCourseData(courseList);

			} catch (Exception ex) {
				Log.e(LOG_TAG, "" + ex);
				Toast.makeText(MyCoursesActivity.this, "Unable to load data, try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
