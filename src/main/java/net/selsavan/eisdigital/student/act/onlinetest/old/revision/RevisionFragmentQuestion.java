/*
 * Shows one reviewed question of a test: its body, options, the student's answer against the
 * correct one, a hint, an explanation, the next/previous controls and a report icon. onCreateView
 * binds every view, and callers then fill the screen through the public setters, so those setters
 * need the view to exist first. When a question has not been reported, tapping the report icon
 * opens a confirmation dialog. Confirming runs ReportWrongAnsweredQuestion, which posts the
 * question result id. On success the icon changes to the pending clock and further taps do
 * nothing. onCreateView also applies UtilityService's record and screenshot protection to the host
 * activity's window.
 */
package net.selsavan.eisdigital.student.act.onlinetest.old.revision;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class RevisionFragmentQuestion extends Fragment {
	/**
	 * Captured at construction and used only to choose the separator backgrounds in onCreateView.
	 */
	int sdk = Build.VERSION.SDK_INT;

	RelativeLayout questionMainLayout;
	RelativeLayout loadingPanel;
	LinearLayout layoutOptions;
	LinearLayout layoutHint;
	LinearLayout layoutExplanation;
	TextView tvQuestionNo;
	TextView tvAnswerStatus;
	TextView tvYourAnswer;
	TextView tvCorrectAnswer;
	TextView tvNextBtnTxt;
	LinearLayout linLayoutBtnPrev;
	ImageView imgViewNextBtnIcon;
	ImageView imgViewHint;
	ImageView imgViewAnswerStatus;
	WebView wvQuestion;
	WebView wvHint;
	WebView wvExplanation;
	/**
	 * Its image and click listener are replaced by setReportQuestionStatus and by a successful
	 * report.
	 */
	ImageView reportQuestion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without attaching it; the fragment framework attaches it to
		// container.
		View view = inflater.inflate(R.layout.revision_fragment_question, container, false);

		loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
		layoutOptions = (LinearLayout) view.findViewById(R.id.layoutOptions);
		linLayoutBtnPrev = (LinearLayout) view.findViewById(R.id.linLayoutBtnPrev);
		layoutHint = (LinearLayout) view.findViewById(R.id.layoutHint);
		layoutExplanation = (LinearLayout) view.findViewById(R.id.layoutExplanation);

		tvQuestionNo = (TextView) view.findViewById(R.id.tvQuestionNo);
		tvNextBtnTxt = (TextView) view.findViewById(R.id.tvNextBtnTxt);
		tvAnswerStatus = (TextView) view.findViewById(R.id.tvAnswerStatus);
		tvYourAnswer = (TextView) view.findViewById(R.id.tvYourAnswer);
		tvCorrectAnswer = (TextView) view.findViewById(R.id.tvCorrectAnswer);

		imgViewNextBtnIcon = (ImageView) view.findViewById(R.id.imgViewNextBtnIcon);
		imgViewHint = (ImageView) view.findViewById(R.id.imgViewHint);
		imgViewAnswerStatus = (ImageView) view.findViewById(R.id.imgViewAnswerStatus);

		questionMainLayout = (RelativeLayout) view.findViewById(R.id.questionMainLayout);
		reportQuestion = view.findViewById(R.id.reportQuestion);

		wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
		wvHint = (WebView) view.findViewById(R.id.wvHint);
		wvExplanation = (WebView) view.findViewById(R.id.wvExplanation);

		//viewSeparator
		final View viewSeparator1 = view.findViewById(R.id.viewSeparator1);
		final View viewSeparator2 = view.findViewById(R.id.viewSeparator2);
		final View viewSeparator3 = view.findViewById(R.id.viewSeparator3);
		final View viewSeparator4 = view.findViewById(R.id.viewSeparator4);
		//setting color to drawable
		if (sdk < Build.VERSION_CODES.LOLLIPOP) {
			viewSeparator1.setBackgroundDrawable(getResources().getDrawable(R.color.list_separator));
			viewSeparator2.setBackgroundDrawable(getResources().getDrawable(R.color.list_separator));
			viewSeparator3.setBackgroundDrawable(getResources().getDrawable(R.color.list_separator));
			viewSeparator4.setBackgroundDrawable(getResources().getDrawable(R.color.list_separator));
		} else {
			viewSeparator1.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_institute_name, null));
			viewSeparator2.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_institute_name, null));
			viewSeparator3.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_institute_name, null));
			viewSeparator4.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_institute_name, null));
		}

		// This acts on the whole activity window, not only on this fragment's views.
		UtilityService.secureToRecordAndScreenshot(getContext(), getActivity().getWindow());
		return view;
	}

	//--------------------------- Question Layout UI Methods ----------------------------

	/**
	 * Sets the visibility of the main question layout.
	 *
	 * @param show opens main layout if true, closes otherwise
	 */
	public void showQuestionMainLayout(boolean show) {
		if (show) {
			questionMainLayout.setVisibility(View.VISIBLE);
		} else {
			questionMainLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the other setters, this one does nothing if loadingPanel has not been bound yet.
	 */
	public void showLoading(boolean show) {
		if (loadingPanel != null) {
			if (show) {
				loadingPanel.setVisibility(View.VISIBLE);
			} else {
				loadingPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Set question no
	 */
	public void setQuestionNo(String noWithMark) {
		// The text is parsed as HTML, so markup in the number and marks string renders as
		// formatting.
		tvQuestionNo.setText(UtilityService.htmlToText(noWithMark, getContext()));
	}

	/**
	 * Set question statement
	 */
	public void setQuestion(String htmlString) {
		// The question is rendered in a WebView, so its HTML can carry richer content than a
		// TextView.
		UtilityService.setHtmlToWebView(getContext(), htmlString, wvQuestion);
	}


	/**
	 * Add options
	 *
	 * @param view add options to layoutOptions
	 */
	public void addOption(View view) {
		// Views are appended in call order. checkRadioButton and checkCheckbox find options by
		// view id, so each option must carry its answer id as its id.
		layoutOptions.addView(view);
	}

	/**
	 * Removes all option views
	 */
	public void removeAllOptions() {
		// Call this before adding a new question's options, or they pile up after the old ones.
		layoutOptions.removeAllViews();
	}

	/**
	 * Sets the tvAnswerStatus value.
	 */
	public void setAnswerStatus(String status) {
		tvAnswerStatus.setText(UtilityService.htmlToText(status, getContext()));
	}

	/**
	 * Sets the your answer.
	 *
	 * @param yourAns         sets the tvYourAnswer to yourAns
	 * @param isRightSelected sets correct/wrong image based on this flag
	 */
	public void setYourAnswer(String yourAns, boolean isRightSelected) {
		// The icon depends only on the flag: a green check when true and a red cross when false.
		tvYourAnswer.setText(UtilityService.htmlToText(yourAns, getContext()));

		if (isRightSelected) {
			//setting always checkMark drawable
			imgViewAnswerStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_green_24dp));
		} else {
			//setting always crossMark drawable
			imgViewAnswerStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross_red_24));
		}
	}

	/**
	 * Sets the correct answer.
	 */
	public void setCorrectAnswer(String corrAnswerString) {
		tvCorrectAnswer.setText(UtilityService.htmlToText(corrAnswerString, getContext()));
	}

	/**
	 * Sets the hint
	 */
	public void setQuesHint(String hintHtmlString) {
		UtilityService.setHtmlToWebView(getContext(), hintHtmlString, wvHint);
	}

	/**
	 * Show hint layout if flag is true
	 */
	public void showHintLayout(boolean showHintLayout) {
		if (showHintLayout) layoutHint.setVisibility(View.VISIBLE);
		else layoutHint.setVisibility(View.GONE);
	}

	/**
	 * Sets the Explanation
	 */
	public void setExplanation(String explainationHtmlString) {
		UtilityService.setHtmlToWebView(getContext(), explainationHtmlString, wvExplanation);
	}


	/**
	 * Show layoutExplanation layout if flag is true.
	 */
	public void showExplanationLayout(boolean showExplanationLayout) {
		if (showExplanationLayout) layoutExplanation.setVisibility(View.VISIBLE);
		else layoutExplanation.setVisibility(View.GONE);
	}

	/**
	 * To set btnNext text
	 */
	public void setNextBtnText(String text) {
		tvNextBtnTxt.setText(text);
		// "Done" in any case shows the double-check icon; any other text shows the right arrow.
		// For example, "done" gives the check and "Next" the arrow.
		if (text.equalsIgnoreCase("Done")) {
			imgViewNextBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_double_inverse_24));
		} else {
			imgViewNextBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_angle_right_inverse_24dp));
		}
	}

	/**
	 * Check the radio button
	 *
	 * @param quAnswerID is the questionAnswerId
	 */
	public void checkRadioButton(int quAnswerID) {
		// The option is found by a view id equal to the answer id, so it must already have been
		// added through addOption with that id.
		RadioButton rb = (RadioButton) layoutOptions.findViewById(quAnswerID);
		//setting button checked if not already
		if (!rb.isChecked()) rb.setChecked(true);
	}

	/**
	 * Check check box
	 *
	 * @param quAnswerID is the questionAnswerId
	 */
	public void checkCheckbox(int quAnswerID) {
		// Each call checks one more box, so calling it for each selected answer marks a
		// multi-answer question.
		CheckBox cb = (CheckBox) layoutOptions.findViewById(quAnswerID);
		//setting button checked if not already
		if (!cb.isChecked()) cb.setChecked(true);
	}

	/**
	 * To make true/false. btnChecked according to ttf answer
	 *
	 * @param answer : "true" or "false" string
	 */
	public void setTrue_FalseValue(String answer) {
		RadioButton rbTrue = (RadioButton) layoutOptions.findViewById(R.id.rbTrue);
		RadioButton rbFalse = (RadioButton) layoutOptions.findViewById(R.id.rbFalse);
		// Only the exact lowercase "true" checks True; any other value, including "True", checks
		// False.
		if (answer.equals("true")) rbTrue.setChecked(true);
		else rbFalse.setChecked(true);
	}

	/**
	 * set visibility of layout Prev btn
	 */
	public void setPrevBtnVisible(boolean visibility) {
		if (visibility) linLayoutBtnPrev.setVisibility(View.VISIBLE);
		else linLayoutBtnPrev.setVisibility(View.GONE);
	}

	public void hideReportQuestionStatus() {
		reportQuestion.setVisibility(View.GONE);
	}

	/**
	 * A null status means the question has not been reported and the icon stays clickable.
	 * Statuses 1, 2 and 3 show pending, accepted and rejected. Any other non-null value clears the
	 * listener and leaves the current image.
	 */
	public void setReportQuestionStatus(Integer reportStatus, Integer ottestQuestionResultId) {
		reportQuestion.setVisibility(View.VISIBLE);
		if (reportStatus != null) {
			// A question that already has a report status gets no click action, so it cannot be
			// reported again from here.
			reportQuestion.setOnClickListener(null);
			if (reportStatus == 1) {
				// report ask but not accepted
				reportQuestion.setImageResource(R.drawable.ic_clock_24dp);
			} else if (reportStatus == 2) {
				// report ask and accepted
				reportQuestion.setImageResource(R.drawable.ic_check_green_24dp);
			} else if (reportStatus == 3) {
				// report ask and rejected
				reportQuestion.setImageResource(R.drawable.ic_cross_red_24);
			}
		} else {
			// report not asked
			reportQuestion.setImageResource(R.drawable.ic_baseline_calculate_24);
			// The listener captures ottestQuestionResultId, which is unboxed to int when the task
			// is built after the user confirms.
			reportQuestion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final AlertDialog dialog = new AlertDialog.Builder(getContext())
							.setTitle("Confirmation")
							.setMessage("Are sure that answer given by institute is not correct so you are reporting this questions?")
							.setCancelable(false)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new ReportWrongAnsweredQuestion(ottestQuestionResultId).execute();
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Cancel closes just this dialog.
									dialog.dismiss();
								}
							})
							.create();

					dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialogInterface) {
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
							dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
						}
					});
					dialog.show();
				}
			});
		}
	}

	/**
	 * Posts the report for one question result and updates the report icon from the reply; loading
	 * is shown before the request and hidden after it.
	 */
	public class ReportWrongAnsweredQuestion extends AsyncTask<Void, Void, String> {
		/**
		 * The context is taken when the task object is created on the UI thread, and all later
		 * steps reuse it.
		 */
		Context context = getContext();
		int ottestQuestionResultId;

		public ReportWrongAnsweredQuestion(int ottestQuestionResultId) {
			this.ottestQuestionResultId = ottestQuestionResultId;
		}

		@Override
		protected void onPreExecute() {
			showLoading(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... strings) {
			Map<String, Object> postData = new HashMap<>();
			postData.put("ottestQuestionResultId", ottestQuestionResultId);
			// The request marks itself as a report; the endpoint depends on the public-user
			// preference, as in the start request.
			postData.put("isReportQuestion", true);
			String url = UrlHelper.getEisUrl(context) + "/rest/student/reportWrongAnsweredQuestion";
			if (PrefHelper.get(context).getPublicUser())
				url = UrlHelper.getEisUrl(context) + "/open_lms/reportWrongAnsweredQuestion";
			return HttpUtil.send(context, url, "post", postData, PrefHelper.get(context).getAccessToken());
		}

		@Override
		protected void onPostExecute(String response) {
			showLoading(false);
			// A reply counts as failed on an HTTP error, an empty body or the literal "null".
			// Failures starting with "ERROR" are shown as they are, and anything else gets a
			// generic message.
			if (HttpUtil.hasError(response) || response.equals("") || response.equals("null")) {
				if (response.startsWith("ERROR")) {
					Toast.makeText(context, response, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "Unable to report question, please try again.", Toast.LENGTH_LONG).show();
				}

			} else {
				try {
					Toast.makeText(context, "Report Submitted..", Toast.LENGTH_LONG).show();
					// The clock icon is the same image that status 1 shows, so the screen now
					// matches a pending report.
					reportQuestion.setImageResource(R.drawable.ic_clock_24dp);
					// A no-op listener replaces the dialog-opening one, so a second tap cannot
					// submit another report.
					reportQuestion.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// already submitted
						}
					});
				} catch (Exception e) {
					Toast.makeText(context, "Failed to prepare view", Toast.LENGTH_SHORT).show();
					// The literal string "LOG_TAG" is used as the tag here.
					Log.e("LOG_TAG", e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

}
