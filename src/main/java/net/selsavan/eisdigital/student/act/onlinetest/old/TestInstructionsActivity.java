/*
 * Shows the instruction screen for an online test before the student starts or resumes it.
 * onCreate binds the views and reads the assignment DTO and the optional result id from the
 * intent. It then runs LoadInstructionAsyncTask, which posts to a startTest endpoint and passes
 * the JSON reply to successHandler. successHandler reads a positional list and appends each
 * instruction as an inflated row to linLayoutTestInstruction. onBeginTest asks for confirmation,
 * then finishes this screen and hands the DTO and result id to AppNavigator. testName is set only
 * once the reply has been parsed, so the confirm message depends on the load having completed.
 */
package net.selsavan.eisdigital.student.act.onlinetest.old;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.onlinetest.hib.Ottestcatdisplay;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class TestInstructionsActivity extends AppCompatActivity {

	/**
	 * Tag used when successHandler logs a parse failure.
	 */
	private final String LOG_TAG = "EISDIG_AssignedTest";
	Context context;
	OTTestAssignDTO dto;
	String testName;
	ProgressDialog progress;
	Ottestconfig otTestConfig;
	LinearLayout linLayoutTestInstruction;
	TextView tvBtnStartTxt;
	/**
	 * Null means a fresh start and any other value means resuming that result; initComponents
	 * derives it from the intent.
	 */
	Integer ottestResultId;
	/**
	 * Read once when the activity is constructed; addListHeading uses it to pick the separator
	 * background.
	 */
	int sdk = Build.VERSION.SDK_INT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_instructions);
		//setting actions bar
		if (getSupportActionBar()!=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		initComponents();
		// Must follow initComponents, because the task reads dto and ottestResultId and its
		// onPreExecute shows the progress dialog created there.
		new LoadInstructionAsyncTask().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Leaves the screen at once; the action-bar home item also routes here.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Not cancelable, so the user cannot dismiss it while the instructions are loading;
	 * onPostExecute dismisses it.
	 */
	void prepareProgressDialog() {
		progress = new ProgressDialog(this);
		progress.setTitle("Loading Instructions");
		progress.setMessage("Please wait...");
		progress.setCancelable(false);
	}

	private void showProgress(boolean show) {
		if (show) {
			progress.show();
		} else {
			progress.dismiss();
		}
	}

	public void initComponents() {
		context = this;
		dto = (OTTestAssignDTO) getIntent().getSerializableExtra("dto");
		// getIntExtra returns 0 when the extra is absent, so the next line turns both a missing
		// extra and an explicit 0 into null; for example, 57 stays 57 and selects resume.
		ottestResultId = getIntent().getIntExtra("ottestResultId", 0);
		ottestResultId = ottestResultId == 0 ? null : ottestResultId;

		tvBtnStartTxt = findViewById(R.id.tvBtnStartTxt);
		linLayoutTestInstruction = findViewById(R.id.linLayoutTestInstruction);
		// A non-null result id relabels the start button as Resume.
		if (ottestResultId != null) tvBtnStartTxt.setText(" Resume");
		prepareProgressDialog();
	}

	/**
	 * The dialog text says "resume" or "start" depending on whether a result id exists, and it
	 * names the test parsed from the reply.
	 */
	public void onBeginTest(View view) {
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle("Confirm")
				.setMessage("Are you sure to " + ((ottestResultId != null) ? "resume" : "start") + " " + testName + " test ?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This screen is finished first, then the navigator receives the DTO, the
						// result id (null for a fresh start) and false.
						finish();
						AppNavigator.stud.beginTest(context, dto, ottestResultId, false);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.create();

		// The colours are applied in the show listener because AlertDialog buttons only exist once
		// the dialog is shown.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
			}
		});
		dialog.show();
	}


	public void successHandler(String resp) {

		try {

			// The reply is a JSON array read by position: 0 is the duration, 1 the test name, 2
			// the question count and 3 the config JSON; index 4, the category list, is read only
			// in category-wise mode.
			List<Object> response = JsonUtil.jsonToList(resp, Object.class);
			String duration = response.get(0).toString();
			testName = response.get(1).toString();
			// Any cast or parse failure in this block falls to the catch below, which only logs
			// it, so the rows added before the failure stay on screen.
			Integer queCount = (Integer) response.get(2);

			otTestConfig = (Ottestconfig) JsonUtil.jsonToObject(response.get(3).toString(), Ottestconfig.class);
			addListHeading("" + testName);
			addListItem("If you press back at any point during the test, you will lose your test and it will get submitted automatically.");
			addListItem("<b>Test - </b> " + testName);
			addListItem("<b>Total Questions  </b> " + queCount);

			// A null or 0 flag selects overall marking in the else branch; any other value reads
			// per-subject settings from index 4.
			if (otTestConfig.getCategoryWiseDisplay() != null && otTestConfig.getCategoryWiseDisplay() != 0) {
				List<Ottestcatdisplay> catDisplays = JsonUtil.jsonToList(response.get(4).toString(), Ottestcatdisplay.class);
				String subjectTxt = "";
				for (Ottestcatdisplay catDisplay : catDisplays) {
					// Each category adds an HTML block with its subject, marks per correct answer,
					// negative marks and time per question; all the blocks are joined into one
					// row.
					subjectTxt += "<div><b>Subject:&nbsp;</b>" + catDisplay.getOtsubject().getSubject() +
							"<br>" +
							"<ul>" +
							"<li>Per correct answer " + catDisplay.getCorrectAnsPerQuestion() + " marks</li><br>";
					// A null or 0.0 negative mark is shown as not applied; for example, 0.25 gives
					// "Per wrong answer 0.25 (-)ve Marks".
					if (catDisplay.getNegativeAnsPerQuestion() == null || catDisplay.getNegativeAnsPerQuestion() == 0.0f)
						subjectTxt += "<li>(-)ve Marks not applied</li><br>";
					else
						subjectTxt += "<li>Per wrong answer " + catDisplay.getNegativeAnsPerQuestion() + " (-)ve Marks</li><br>";
					subjectTxt += "<li>Time limit per question " + catDisplay.getTimePerQuesHms() + " (hh:mm:ss)</li>" +
							"</ul>" +
							"</div>";
				}
				// An empty category list adds no row.
				if (!subjectTxt.isEmpty()) addListItem(subjectTxt);
			} else {
				addListItem("<b>" + otTestConfig.getOverallTestQueCorrect() + "</b> Marks per correct answer.");
				if (otTestConfig.getOverallTestQueNegative() == null || otTestConfig.getOverallTestQueNegative() == 0.0f)
					addListItem("(-)ve Marks not applied.");
				else
					addListItem(otTestConfig.getOverallTestQueNegative() + " (-)ve marks per wrong answer.");
				// The overall duration is listed only in overall mode.
				addListItem("<b>Duration  </b> " + duration + " (hh:mm:ss)");
			}

			// A null or 0 per-question setting means no per-question time limit row is shown.
			if (otTestConfig.getPerQuestionSetting() != null && otTestConfig.getPerQuestionSetting() != 0) {
				addListItem("<b>Time Limit  </b> " + otTestConfig.getPerQuestionSetting() + " /per question");
			}
			// An attempt count of 0 is shown as Unlimited; for example, 3 is shown as "3".
			addListItem("<b>No. of attempts  </b> " + ((otTestConfig.getAttempt() == 0) ? "Unlimited" : "" + otTestConfig.getAttempt()));
			addListItem("Must be finished in one sitting, you cannot save & finish later");
			addListItem("<b>Question display per page  </b>" + otTestConfig.getDisplayQuePerPage());

			// The test's own instruction text is appended last, and only when it is non-empty.
			if (otTestConfig.getTestInstruction() != null && !otTestConfig.getTestInstruction().isEmpty())
				addListItem(otTestConfig.getTestInstruction());

		} catch (Exception e) {
			Log.e(LOG_TAG, "" + e);
		}
	}

	/**
	 * Each call inflates a new row and appends it in call order; the text goes through htmlToText,
	 * so tags such as <b> render as formatting.
	 */
	private void addListItem(String text) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.test_instructions_item, null, false);

		TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);

		tvLabel.setText(UtilityService.htmlToText(text, context));
		linLayoutTestInstruction.addView(view);
	}

	/**
	 * Like addListItem, but it uses the heading layout with a separator under the label.
	 */
	private void addListHeading(String text) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.test_instructions_heading, null, false);

		TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
		View viewSeparator = view.findViewById(R.id.viewSeparator);

		//setting drawable
		if (sdk < Build.VERSION_CODES.LOLLIPOP)
			viewSeparator.setBackgroundDrawable(getResources().getDrawable(R.color.list_separator));
		else
			viewSeparator.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_institute_name, null));

		tvLabel.setText(UtilityService.htmlToText(text, context));

		linLayoutTestInstruction.addView(view);
	}

	/**
	 * Runs the startTest request off the UI thread and shows the progress dialog for as long as it
	 * takes.
	 */
	public class LoadInstructionAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
		}

		@Override
		protected String doInBackground(Void... strings) {
			Map<String, Object> postData = new HashMap<>();
			// With an assignment and a config id the request identifies a new attempt; otherwise
			// it sends ottestResultId, which may be null.
			if (dto != null && dto.getOttestassign() != null && dto.getConfigId() != null) {
				postData.put("otAssignTestId", dto.getOttestassign().getOtTestAssignId());
				postData.put("otConfigId", dto.getConfigId());
			} else {
				postData.put("ottestResultId", ottestResultId);
			}
			// The public-user preference is sent as openLms and also selects the open_lms endpoint
			// below.
			postData.put("openLms", PrefHelper.get(context).getPublicUser());

			String url = UrlHelper.getEisUrl(context) + "/rest/student/startTest";
			if (PrefHelper.get(context).getPublicUser()) url = UrlHelper.getEisUrl(context) + "/open_lms/startTest";
			return HttpUtil.send(context, url, "post", postData, PrefHelper.get(context).getAccessToken());

		}

		@Override
		protected void onPostExecute(String response) {
			// On an error the user gets a toast and the screen closes; otherwise the reply is
			// rendered.
			if (HttpUtil.hasError(response)) {
				Toast.makeText(context, "Unable to load data, please try again.", Toast.LENGTH_LONG).show();
				finish();
			} else successHandler(response);
			// The dialog is dismissed in both branches, including after finish.
			showProgress(false);
		}
	}

}
