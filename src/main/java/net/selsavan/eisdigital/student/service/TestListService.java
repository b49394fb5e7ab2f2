/*
 * Builds the rows of a student's test lists and decides what a tap on a test row does. Rows from
 * getTestRowView send taps to handleRowClick. A row with a paused result id goes to
 * askForWebPausedTest, and any other row is handed to TestStartService for its local-database
 * check. askForWebPausedTest compares the test and result held by TestStartService with the tapped
 * result id, then either navigates straight away or shows continue, resume or start-new dialogs
 * first. The constructor creates and opens the shared TestStartService, so every later call relies
 * on that open having run.
 */
package net.selsavan.eisdigital.student.service;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.onlinetest.hib.Ottest;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.onlinetest.hib.Ottestresult;
import com.selsavan.studpane.dto.OTTestAssignDTO;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class TestListService {
	Context context;
	TestStartService testStartService;
	CustomDialogWithMsg customDialogWithMsg;
	
	/**
	 * The TestStartService is opened here, once per instance, before any row can be tapped,
	 * because handleRowClick and askForWebPausedTest read from it and write through it.
	 */
	public TestListService(Context context, CustomDialogWithMsg customDialogWithMsg) {
		this.context = context;
		this.customDialogWithMsg = customDialogWithMsg;
		testStartService = new TestStartService(context);
		testStartService.open();
	}
	/**
	 * A non-null paused result id takes precedence, and the early return keeps the local-database
	 * check from also running for that row.
	 */
	public void handleRowClick(final OTTestAssignDTO dto) {
		if (dto.getOttestResultId() != null) {
			askForWebPausedTest(dto.getOttestResultId());
			return;
		}
		testStartService.checkTestInLocalDB(dto);
	}


	/**
	 * Three outcomes: no locally stored test navigates to startTest with the result id; a stored
	 * result whose id matches asks to continue it; a stored result with a different id shows the
	 * pending-test dialog.
	 */
	public void askForWebPausedTest(final Integer ottestRresultId) {
		final Ottest ottest = testStartService.getOttest();
		if (ottest != null) {
			Ottestresult ottestResult = testStartService.getOttestResult();
			// Both ids are compared as int values because == on two Integer objects compares
			// references, so two separately boxed values of 1000 would not match.
			if (ottestResult != null && ottestResult.getOttestResultId().intValue()==ottestRresultId.intValue()) {
				// continue test from web panel
				customDialogWithMsg.showConfirmationDialog("Are you sure to Continue "
								+ ottest.getName() + " Test?",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A test type equal to "Section-Wise", ignoring case, opens the
								// section-wise test screen; an empty or any other type opens the
								// standard one. The RESUME path below makes the same choice.
								if (StringUtility.isNotEmpty(ottest.getTestType()) && ottest.getTestType().equalsIgnoreCase("Section-Wise")) {
									AppNavigator.stud.beginSectionWiseTest(context, null, null, true, null);
								} else
								AppNavigator.stud.beginTest(context, null, null, true);
							}
						});
				return;
			}
			// START NEW is the positive button and RESUME the negative one; both close the dialog
			// first.
			final AlertDialog dialogQue = new AlertDialog.Builder(
					context)
					.setTitle(
							"Pending Test \""
									+ ottest.getName()
									+ "\" exist.")
					.setMessage(
							"Click on RESUME to continue the pending test."
									+ "\nOr click on START NEW to finish the pending test & start new test.")
					.setCancelable(true)
					.setPositiveButton(
							"START NEW",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
									// Passes the tapped result id on, whereas FINISH PENDING TEST
									// in the nested dialog passes null for it.
									testStartService.submitPrevTest(null, ottestRresultId);
								}
							})
					.setNegativeButton(
							"RESUME",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.cancel();
									final Ottestconfig ottestConfig = testStartService.getOttestConfig();
									// Resuming goes on directly only when a config is stored and
									// its attempt value is exactly 0. A missing config or any
									// other attempt value shows the pause-or-finish dialog and
									// returns.
									if (ottestConfig == null || ottestConfig.getAttempt() !=0) {
										// Not cancelable, so it closes only through one of its two
										// buttons.
										final AlertDialog dialogQue = new AlertDialog.Builder(context).setTitle("Need to Pause / Finish Pending")
												.setMessage("To Resume pending test, admin must have to change the status to PAUSE " +
														"from\nWeb Panel->Result List." +
														"\nAfter that, this Test is available in Pause-List to RESUME.")
												.setCancelable(false)
												.setPositiveButton("FINISH PENDING TEST",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.cancel();
																testStartService.submitPrevTest(null, null);
															}
														})
												.setNegativeButton(
														"PAUSE TEST LIST",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// PAUSE TEST LIST only closes the dialog and starts
																// no navigation.
																dialog.cancel();

															}
														}).create();
										dialogQue.show();
										return;
									}
									if (StringUtility.isNotEmpty(ottest.getTestType()) && ottest.getTestType().equalsIgnoreCase("Section-Wise")) {
										AppNavigator.stud.beginSectionWiseTest(context, null, null, true, null);
									} else
									AppNavigator.stud.beginTest(context, null, null, true);
								}
							}).create();
			dialogQue.show();
		} else {
			// No test is stored locally, so the test is started from the tapped result id alone.
			AppNavigator.stud.startTest(
					context, null,
					ottestRresultId);
		}
	}

	
	/**
	 * search_icon may be null; then only the bar, focus and keyboard change. Opening shows the bar
	 * before focusing and raising the keyboard. Closing hides the keyboard before hiding the bar.
	 */
	public void showHideSearchView(boolean openSearch, View searchViewBar, MenuItem search_icon, EditText editText){

		if(openSearch) {
			searchViewBar.setVisibility(View.VISIBLE);
			if (search_icon != null)
				search_icon.setVisible(false);
			editText.requestFocus();
			UtilityService.showKeyboard(context, true);

		}else{
			editText.requestFocus();
			if (search_icon != null)
				search_icon.setVisible(true);
			UtilityService.showKeyboard(context, false);
			searchViewBar.setVisibility(View.GONE);

		}
	}


	/**
	 * Builds one label row. The thumbnail URL joins the upload access URL and the thumbnail path
	 * with "/", so a path "a/b.png" becomes "<base>/a/b.png". With no path, the image is hidden.
	 */
	public View getTopicBasedView(final LmsLabelDtoRest dto, LayoutInflater inflater){
		View rowView = inflater.inflate(R.layout.layout_lms_label, null, false);

		ImageView ivLabelThumbnail = (ImageView) rowView.findViewById(R.id.ivLabelThumbnail);
		if (StringUtility.isNotEmpty(dto.getThumbnailPath())) {

			String imgUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + dto.getThumbnailPath();
			UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, imgUrl, UtilityService.DefImageType.CIRCLE);
		} else {
			ivLabelThumbnail.setVisibility(View.GONE);
		}

		TextView tvLabelName = (TextView) rowView.findViewById(R.id.tvLabelName);
		tvLabelName.setText(dto.getLabelName());

		TextView tvLabelParent = (TextView) rowView.findViewById(R.id.tvLabelParent);
		if (StringUtility.isNotEmpty(dto.getSuperLabelNames())) {
			tvLabelParent.setText(dto.getSuperLabelNames());
		} else tvLabelParent.setVisibility(View.GONE);

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires the context to be a TestListActivity; any other context fails
				// here when the row is clicked.
				AppNavigator.stud.assignedTestList(context, dto, ((TestListActivity) context).selectedTab);
			}
		});
		return rowView;
	}

	/**
	 * Inflates a fresh view on each call and wires both the result button and the row click from
	 * the given dto.
	 */
	public View getTestRowView(final OTTestAssignDTO dto, LayoutInflater inflater){
		View rowView = inflater.inflate(
				R.layout.assigned_test_list_item_layout, null, false);
		TextView tvTestName = (TextView) rowView.findViewById(R.id.tvTestName);
		TextView tvTestDate = (TextView) rowView.findViewById(R.id.tvTestDate);
		TextView tvTestStatus = (TextView) rowView.findViewById(R.id.tvTestStatus);
		ImageView tvIconResultPaused = (ImageView) rowView.findViewById(R.id.tvIconResultPaused);
		Button btnResult = (Button) rowView.findViewById(R.id.btnResult);

		tvTestName.setText(dto.getOttest().getName());
		// A null or empty date shows as an empty string.
		tvTestDate.setText(StringUtility.isNotEmpty(dto.getOttest().getDot())?dto.getOttest().getDot():"");


		btnResult.setOnClickListener(null);
		// The result button shows only for a recent result id above 0. A null, zero or negative id
		// hides it, and its listener stays cleared.
		if (dto.getRecentResultId() != null && dto.getRecentResultId() >0) {
			btnResult
					.setVisibility(View.VISIBLE);
			btnResult.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppNavigator.stud.openTestResult(context, dto.getRecentResultId());
				}
			});

		} else {
			btnResult
					.setVisibility(View.GONE);
		}
		// The same null check as handleRowClick, so every row marked Paused also takes the
		// paused-test path when tapped.
		if(dto.getOttestResultId() != null){

			tvTestStatus.setText("Paused");
			tvIconResultPaused.setVisibility(View.VISIBLE);
		} else{
			tvTestStatus.setVisibility(View.GONE);
			tvIconResultPaused.setVisibility(View.GONE);
		}
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleRowClick(dto);
			}
		});
		return rowView;
	}



}
