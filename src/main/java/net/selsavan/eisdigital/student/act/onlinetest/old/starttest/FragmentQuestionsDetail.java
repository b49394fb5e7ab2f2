/*
 * Shows the test summary screen: a grid of question-number buttons, the test name and a count for
 * each answer status. The host inflates each button wrapper and adds it with addQuestionButtons.
 * It then recolors a button by its wrapper id with setBtnColorByStatus or disables it with
 * removeBtnListener. showLoading swaps the loader and the main layout. The status strings are read
 * from resources in onCreateView, so every method here needs the view to be created first.
 */
package net.selsavan.eisdigital.student.act.onlinetest.old.starttest;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentQuestionsDetail extends Fragment {

	RelativeLayout loadingPanel, mainLayout;
	TextView tvTestName, tfLoadingMsg, tvAnsweredStatus, tvNotAnsweredStatus,
			tvNotVisitedStatus, tvMarkedForReviewStatus, tvAnsweredAndMarkedForReviewStatus;
	GridLayout glQuesButtons;

	/**
	 * Loaded from the answerStatus and questionType array resources in onCreateView.
	 */
	String answerStatusArr[], questionTypeArr[];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(
				R.layout.fragment_questions_detail, container, false);

		glQuesButtons = (GridLayout) view.findViewById(R.id.glQuesButtons);

		tvTestName = (TextView) view.findViewById(R.id.tvTestName);
		tfLoadingMsg = (TextView) view.findViewById(R.id.tfLoadingMsg);

		tvAnsweredStatus = (TextView) view
				.findViewById(R.id.tvAnsweredStatus);
		tvNotAnsweredStatus = (TextView) view
				.findViewById(R.id.tvNotAnsweredStatus);
		tvNotVisitedStatus = (TextView) view
				.findViewById(R.id.tvNotVisitedStatus);
		tvMarkedForReviewStatus = (TextView) view
				.findViewById(R.id.tvMarkedForReviewStatus);
		tvAnsweredAndMarkedForReviewStatus = (TextView) view
				.findViewById(R.id.tvAnsweredAndMarkedForReviewStatus);

		loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
		mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);

		questionTypeArr = getResources().getStringArray(
				R.array.questionType);
		answerStatusArr = getResources().getStringArray(
				R.array.answerStatus);
		
		UtilityService.secureToRecordAndScreenshot(getContext(), getActivity().getWindow());

		return view;
	}
	
	public void addQuestionButtons(View btn) {
		glQuesButtons.addView(btn);
	}
	
	/**
	 * id is the id of a LinearLayout wrapper in the grid, and its btnQuesNo child is the button
	 * restyled. ansStatus is matched exactly against entries 0 to 4 of answerStatus, in order. A
	 * null, empty or unmatched status leaves the button as it is. Entry 0 uses the not-visited
	 * shape with dark gray text; the other four use white text.
	 */
	public void setBtnColorByStatus(int id, String ansStatus) {
		LinearLayout linearLayout = (LinearLayout)glQuesButtons.findViewById(id);
		Button btn = (Button)linearLayout.findViewById(R.id.btnQuesNo);
		
		if(StringUtility.isNotEmpty(ansStatus)){
			if(ansStatus.equals(answerStatusArr[0])) {
				btn.setBackground(getContext().getDrawable(R.drawable.shape_ques_not_visited));
				btn.setTextColor(getResources().getColor(R.color.gray_dark));
			} else if(ansStatus.equals(answerStatusArr[1])) {
				btn.setBackground(getContext().getDrawable(R.drawable.shape_ques_not_answerd));
				btn.setTextColor(getResources().getColor(R.color.white));
			} else if(ansStatus.equals(answerStatusArr[2])) {
				btn.setBackground(getContext().getDrawable(R.drawable.shape_ques_answerd));
				btn.setTextColor(Color.WHITE);
			} else if(ansStatus.equals(answerStatusArr[3])) {
				btn.setBackground(getContext().getDrawable(R.drawable.shape_ques_markforreview));
				btn.setTextColor(Color.WHITE);
			} else if(ansStatus.equals(answerStatusArr[4])) {
				btn.setBackground(getContext().getDrawable(R.drawable.shape_ques_answerd_markforreview));
				btn.setTextColor(Color.WHITE);
			}
		}
	}
	
	/**
	 * Clears the click listener and makes the button neither clickable nor focusable, so the
	 * number stays visible but does nothing.
	 */
	public void removeBtnListener(int id) {
		LinearLayout linearLayout = (LinearLayout)glQuesButtons.findViewById(id);
		Button btn = (Button)linearLayout.findViewById(R.id.btnQuesNo);
		btn.setClickable(false);
		btn.setFocusable(false);
		btn.setOnClickListener(null);
	}
	
	public void setTestName(String testName) {
		tvTestName.setText(testName);
	}

	/**
	 * Does nothing before onCreateView, while loadingPanel is still null.
	 */
	public void showLoading(boolean show, String loadingMsg) {
		if(loadingPanel != null) {
			if (show) {
				loadingPanel.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.GONE);
			} else {
				loadingPanel.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}

			tfLoadingMsg.setText(loadingMsg);
		}
	}

	/**
	 * Each count is joined with an empty string so that setText receives text;
	 * TextView.setText(int) would treat a bare int as a resource id.
	 */
	public void setAnswerStatusToView(int answered, int notAnswered, int notVisited,
			int markedForReview, int answeredAndMarkedForReview) {
		tvAnsweredStatus.setText(answered + "");
		tvNotAnsweredStatus.setText(notAnswered + "");
		tvNotVisitedStatus.setText(notVisited + "");
		tvMarkedForReviewStatus.setText(markedForReview + "");
		tvAnsweredAndMarkedForReviewStatus.setText(answeredAndMarkedForReview
				+ "");
	}

}
