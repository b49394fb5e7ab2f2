/*
 * Displays one question of an online test and lets the host BeginTestActivity drive it. The
 * activity calls the setters here to load the HTML question into a WebView, fill the option list,
 * tick or toggle options by view id, and show or hide the previous, next and hint controls. The
 * more-options popup passes actions back to that activity (clear answer, mark for review) or opens
 * a question-paper dialog. The paper is fetched over HTTP by an AsyncTask and cached in
 * allQuestions, and tapping a row asks the activity to load that question by its 1-based number.
 * getActivity() is cast to BeginTestActivity throughout, so the fragment must be attached to that
 * activity.
 */
package net.selsavan.eisdigital.student.act.onlinetest.old.starttest;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottestconfig;
import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.pojo.AppPreferenceDto;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentQuestion extends Fragment {

	final String LOG_TAG = "EISDig_frgmntQues";

	LinearLayout layoutOptions, linLayoutBtnPrev, linLayoutBtnNext;

	WebView wvQuestion;
	TextView tvQuestionNo, tvNextBtnTxt, tfLoadingMsg;
	ImageView imgViewNextBtnIcon, imgViewHint, ivMoreAction;

	RelativeLayout loadingPanel, questionMainLayout;
	LayoutInflater inflater; // for Question Paper layout (set in onCreateView)
	/**
	 * Filled only by GetQuestionPaperAsyncTask; the popup reuses it and fetches again only while
	 * it is null or empty.
	 */
	List<Otquestion> allQuestions; // for Question Paper
	int sdk = android.os.Build.VERSION.SDK_INT; // System Version (Kitkat is 19 and Lollipop is 21)
	InstFormConfigDao instFormConfigDao;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_question,
				container, false);

		// Opened here so that showMoreOptionPopup can later read the institute's
		// question-paper-preview setting.
		instFormConfigDao = new InstFormConfigDao(getContext());
		instFormConfigDao.open();

		loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
		questionMainLayout = (RelativeLayout) view.findViewById(R.id.questionMainLayout);
		layoutOptions = (LinearLayout) view.findViewById(R.id.layoutOptions);
		linLayoutBtnPrev = (LinearLayout) view.findViewById(R.id.linLayoutBtnPrev);
		linLayoutBtnNext = (LinearLayout) view.findViewById(R.id.linLayoutBtnNext);
		tvQuestionNo = (TextView) view.findViewById(R.id.tvQuestionNo);
		tvNextBtnTxt = (TextView) view.findViewById(R.id.tvNextBtnTxt);
		imgViewNextBtnIcon = (ImageView) view.findViewById(R.id.imgViewNextBtnIcon);
		imgViewHint = (ImageView) view.findViewById(R.id.imgViewHint);
		wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
		tfLoadingMsg = (TextView) view.findViewById(R.id.tfLoadingMsg);
		View viewSeparator = (View) view.findViewById(R.id.viewSeparator);

		// Below Lollipop (API 21) the one-argument getDrawable loads a color resource; from 21 on,
		// the overload with a null theme loads a different drawable.
		if (sdk < Build.VERSION_CODES.LOLLIPOP) {
			viewSeparator.setBackgroundDrawable(getResources().getDrawable(
					R.color.list_separator));
		} else {
			viewSeparator.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.dashboard_institute_name, null));
		}


		UtilityService.disableLongClickOnWebView(wvQuestion);

		// Show more option popup on click
		ivMoreAction = (ImageView) view.findViewById(R.id.ivMoreAction);
		ivMoreAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMoreOptionPopup(view);
			}
		});

		// Kept so that showQuestionPaper can inflate the dialog and its rows later, outside
		// onCreateView.
		this.inflater = inflater;

		// getActivity() is used directly, so the fragment must be attached when its view is
		// created.
		UtilityService.secureToRecordAndScreenshot(getContext(), getActivity().getWindow());

		return view;

	}

	public void showQuestionMainLayout(boolean show) {
		if(show) {
			questionMainLayout.setVisibility(View.VISIBLE);
		} else {
			questionMainLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The null check makes calls made before onCreateView do nothing. The main question layout
	 * always takes the opposite visibility, so showing the loader hides the question and hiding it
	 * shows the question.
	 */
	public void showLoading(boolean show, String loadingMsg) {
		if (loadingPanel != null) {
			if (show) {
				loadingPanel.setVisibility(View.VISIBLE);
			} else {
				loadingPanel.setVisibility(View.GONE);
			}

			showQuestionMainLayout(!show);

			tfLoadingMsg.setText(loadingMsg);
		}
	}

	public void setQuestion(String question) {
		UtilityService.setHtmlToWebView(getContext(), question, wvQuestion);
	}

	/**
	 * The number arrives as HTML and is converted to text before display.
	 */
	public void setQuestionNo(String quesNo) {
		tvQuestionNo.setText(UtilityService.htmlToText(quesNo, getContext()));
	}

	/**
	 * Option views added here are the ones the check, uncheck and click helpers later find by id,
	 * so each needs a unique id within layoutOptions.
	 */
	public void addOption(View view) {
		layoutOptions.addView(view);
	}

	public void removeAllOptions() {
		layoutOptions.removeAllViews();
	}

	/**
	 * txt must not be null. Only "Finish", in any letter case (for example "FINISH"), switches the
	 * icon to the double check; every other label gets the right arrow.
	 */
	public void setNextBtnText(String txt) {
		tvNextBtnTxt.setText(txt);

		if (txt.equalsIgnoreCase("Finish")) {
			imgViewNextBtnIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_check_double_inverse_24));
		} else {
			imgViewNextBtnIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_arrow_angle_right_inverse_24dp));
		}
	}

	public void showHintIcon(boolean show) {
		if (show) {
			imgViewHint.setVisibility(View.VISIBLE);
		} else {
			imgViewHint.setVisibility(View.GONE);
		}
	}

	/**
	 * optText_Id must name a RadioButton already added through addOption; the state is written
	 * only when the button is not already checked.
	 */
	public void checkRadioButton(int optText_Id) {
		RadioButton rbOption_TxtAndImg = (RadioButton) layoutOptions
				.findViewById(optText_Id);
		if (!rbOption_TxtAndImg.isChecked()) {
			rbOption_TxtAndImg.setChecked(true);
		}

	}

	public void uncheckRadioButton(int optText_Id) {
		RadioButton rbOption_TxtAndImg = (RadioButton) layoutOptions
				.findViewById(optText_Id);
		if (rbOption_TxtAndImg.isChecked()) {
			rbOption_TxtAndImg.setChecked(false);
		}

	}

	/**
	 * Toggles: a checked button becomes unchecked and an unchecked one becomes checked.
	 */
	public void doClickRadio(int optText_Id) {
		RadioButton rbOption_TxtAndImg = (RadioButton) layoutOptions
				.findViewById(optText_Id);
		if (!rbOption_TxtAndImg.isChecked()) {
			rbOption_TxtAndImg.setChecked(true);
		} else {
			rbOption_TxtAndImg.setChecked(false);
		}
	}

	/**
	 * Uses the same lookup rule as the radio helpers, but the id must belong to a CheckBox, or the
	 * cast fails.
	 */
	public void checkCheckbox(int optText_Id) {
		CheckBox cbOption_TxtAndImg = (CheckBox) layoutOptions
				.findViewById(optText_Id);
		if (!cbOption_TxtAndImg.isChecked()) {
			cbOption_TxtAndImg.setChecked(true);
		}

	}

	public void uncheckCheckbox(int optText_Id) {
		CheckBox cbOption_TxtAndImg = (CheckBox) layoutOptions
				.findViewById(optText_Id);
		if (cbOption_TxtAndImg.isChecked()) {
			cbOption_TxtAndImg.setChecked(false);
		}

	}

	/**
	 * Toggles the checkbox, so calling it twice restores the original state.
	 */
	public void doClickCheckbox(int optText_Id) {
		CheckBox cbOption_TxtAndImg = (CheckBox) layoutOptions
				.findViewById(optText_Id);
		if (!cbOption_TxtAndImg.isChecked()) {
			cbOption_TxtAndImg.setChecked(true);
		} else {
			cbOption_TxtAndImg.setChecked(false);
		}

	}

	/**
	 * Expects the options area to contain etEnteredAnswer, so a numeric-answer option layout must
	 * be added first; focus moves to the field after its text is set.
	 */
	public void setNumericValue(String txt) {
		EditText etEnteredAnswer = (EditText) layoutOptions
				.findViewById(R.id.etEnteredAnswer);

		etEnteredAnswer.setText(txt);
		etEnteredAnswer.requestFocus();
	}

	/**
	 * The comparison is exact and case-sensitive: only "true" checks rbTrue, while "True", "false"
	 * or any other text checks rbFalse. val must not be null.
	 */
	public void setTrue_FalseValue(String val) {
		RadioButton rbTrue = (RadioButton) layoutOptions
				.findViewById(R.id.rbTrue);
		RadioButton rbFalse = (RadioButton) layoutOptions
				.findViewById(R.id.rbFalse);

		if (val.equals("true")) {
			rbTrue.setChecked(true);
		} else {
			rbFalse.setChecked(true);
		}
	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden button gives up its space in the layout.
	 */
	public void setPrevBtnVisible(boolean visible) {
		if (visible) {
			linLayoutBtnPrev.setVisibility(View.VISIBLE);
		} else {
			linLayoutBtnPrev.setVisibility(View.GONE);
		}

	}

	public void setNextBtnVisible(boolean visible) {
		if (visible) {
			linLayoutBtnNext.setVisibility(View.VISIBLE);
		} else {
			linLayoutBtnNext.setVisibility(View.GONE);
		}

	}

	/**
	 * Fetches the whole question paper for the current assignment. It is an inner class because it
	 * reads the fragment's context and activity and writes allQuestions.
	 */
	public class GetQuestionPaperAsyncTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			showLoading(true, "Please wait...");
		}

		@Override
		protected String doInBackground(Void... voids) {
			// The assignment id comes from the activity's dto, so dto and its ottestassign must be
			// set before the task runs.
			Map<String, Object> params = new HashMap<>();
			params.put("otassigntestId", ((BeginTestActivity) getActivity()).dto.getOttestassign().getOtTestAssignId());
			String endpointUrl = UrlHelper.getEisUrl(getContext()) + "/rest/student/questionPaperReview";

			AppPreferenceDto pref = PrefHelper.get(getContext());
			boolean publicUser = pref.getPublicUser();
			// Public users are sent to the open_lms endpoint instead of the student REST endpoint;
			// the same params and token go to either one.
			if(publicUser) {
				endpointUrl = UrlHelper.getEisUrl(getContext()) + "/open_lms/questionPaperReview";
			}

			String accessToken = PrefHelper.get(getContext()).getAccessToken();

			// Runs on the background thread and returns the raw response string, which
			// onPostExecute parses on the UI thread.
			return HttpUtil.send(getContext(), endpointUrl, "post", params, accessToken);
		}

		@Override
		protected void onPostExecute(String response) {
			// A toast appears in three cases: an empty body, a response HttpUtil.hasError flags,
			// or a null or empty parsed list. Any exception is logged and reported with a toast.
			try {
				// The loader is hidden first, so it is cleared even when the result turns out to
				// be empty or an error.
				showLoading(false,"");
				if (StringUtility.isEmpty(response)) {
					Toast.makeText(getContext(),"Question Paper not found", Toast.LENGTH_LONG).show();
				}else if(HttpUtil.hasError(response)) {
					Toast.makeText(getContext(),"Unable to find Question Paper: " + response, Toast.LENGTH_LONG).show();
				}
				else{
					// allQuestions is assigned even when the list is empty; the popup then treats
					// an empty list like no list and fetches again.
					allQuestions = JsonUtil.jsonToList(response, Otquestion.class);
					if(allQuestions != null && !allQuestions.isEmpty()) {
						showQuestionPaper(allQuestions);
					}
					else {
						Toast.makeText(getContext(), "Question Paper not found", Toast.LENGTH_LONG).show();
					}
				}
			}catch(Exception e) {
				Log.e(LOG_TAG, "Unable to load Question Paper", e);
				if (getContext() != null) {
					Toast.makeText(getContext(), "Unable to load Question Paper", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * The popup is rebuilt on each tap, so item visibility is worked out again each time from the
	 * current dto, config and institute setting.
	 */
	public void showMoreOptionPopup(View view) {
		PopupMenu popupMenu = new PopupMenu(getContext(), view);
		popupMenu.getMenuInflater().inflate(R.menu.test_question_more_option,popupMenu.getMenu());

		OTTestAssignDTO dto = ((BeginTestActivity) getActivity()).dto;
		// The question paper is allowed whenever an assignment is present; only when there is none
		// does the code consult the institute's test_setting/question_paper_preview flag, keyed by
		// the stored institute id.
		boolean allowToSeeQP = (dto != null && dto.getOttestassign() != null);

		if(!allowToSeeQP) {
			String feature = "question_paper_preview";
			String module = "test_setting";
			allowToSeeQP = instFormConfigDao.getConfigBoolean(feature, module, PrefHelper.get(getContext()).getInstId());
		}

		if(!allowToSeeQP) {
			MenuItem menuItemQP = popupMenu.getMenu().findItem(R.id.questionPaper);
			menuItemQP.setVisible(false);
		}

		// otconfig is dereferenced without a null check, so it must be set on the activity. A
		// categoryWiseDisplay of 1 hides Mark for Review; null or any other value keeps it.
		Ottestconfig otconfig = ((BeginTestActivity) getActivity()).otconfig;
		if(otconfig.getCategoryWiseDisplay() != null && otconfig.getCategoryWiseDisplay() == 1) {
			// then hide this MarkForReview menu
			MenuItem menuItemMFR = popupMenu.getMenu().findItem(R.id.markForReview);
			menuItemMFR.setVisible(false);
		}

		// These two items are hidden each time the menu is built, whatever the config.
		popupMenu.getMenu().findItem(R.id.helpInfo).setVisible(false);
		popupMenu.getMenu().findItem(R.id.allQueStatus).setVisible(false);

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch(item.getItemId()) {
					case R.id.clearAnswer:
						BeginTestActivity activity = (BeginTestActivity) getActivity();
						activity.clearAnswer();
						return true;
					case R.id.helpInfo:
						final AlertDialog.Builder helpInfoDialog = new AlertDialog.Builder(getContext(),R.style.CustomAlertDialog);

						LayoutInflater infoInflater = LayoutInflater.from(getContext());
						View infoView = infoInflater.inflate(R.layout.test_question_help_info_layout, null, false);

						Button btnOk=(Button)infoView.findViewById(R.id.buttonOk);

						helpInfoDialog.setView(infoView);
						final AlertDialog infoAlert = helpInfoDialog.create();

						btnOk.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								infoAlert.dismiss();
							}
						});

						infoAlert.show();
						return true;

					case R.id.markForReview:
						BeginTestActivity beginTestActivity = (BeginTestActivity) getActivity();
						beginTestActivity.setQuestionMarkForReview();
						return true;
					// Uses the cached list when it has entries; otherwise it starts a new fetch,
					// whose onPostExecute opens the dialog on success.
					case R.id.questionPaper:
						if(allQuestions != null && !allQuestions.isEmpty()) {
							showQuestionPaper(allQuestions);
						} else {
							GetQuestionPaperAsyncTask task = new GetQuestionPaperAsyncTask();
							task.execute();
						}
						return true;
					default:
						return false;
				}
			}
		});

		popupMenu.show();
	}

	/**
	 * Builds one row per question from the template layout and numbers the rows from 1 in list
	 * order. Each row is inflated with a null parent and then added to layoutQuestionList.
	 */
	private void showQuestionPaper(List<Otquestion> allQues) {
		try {
			final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
			// Uses the inflater saved in onCreateView, so the view must exist before this is
			// called.
			LayoutInflater qpInflater = inflater;
			View qpView = qpInflater.inflate(R.layout.test_question_paper_layout, null, false);

			LinearLayout questionLayout = (LinearLayout) qpView.findViewById(R.id.layoutQuestionList);

			Button btnClose = (Button) qpView.findViewById(R.id.btnClose);

			dialog.setView(qpView);
			final AlertDialog alert = dialog.create();

			Ottestconfig otconfig = ((BeginTestActivity) getActivity()).otconfig;

			int i = 0;
			for(Otquestion otQue : allQues) {
				i++;

				LayoutInflater queInflater = inflater;
				View queView = queInflater.inflate(R.layout.test_question_paper_one_ques, null, false);
				// The row's listener captures a final copy of the counter: for the third question
				// i is 3, so tapping that row calls loadQuestionByQuesNo(3).
				final int questionNo = i;
				TextView tvQuestionNo = (TextView) queView.findViewById(R.id.tvQuestionNo);
				TextView tvSectionName = (TextView) queView.findViewById(R.id.tvSectionName);
				TextView tvError = (TextView) queView.findViewById(R.id.tvError);
				WebView wvQuestion = (WebView) queView.findViewById(R.id.wvQuestion);

				final LinearLayout layoutQuestionNo = (LinearLayout) queView.findViewById(R.id.layoutQuestionNo);
				ImageView ivArrow = (ImageView) queView.findViewById(R.id.ivArrow);

				String queNumber = "Question  " + questionNo;
				tvQuestionNo.setText(queNumber);
				tvSectionName.setVisibility(View.GONE);
				tvError.setVisibility(View.GONE);

				UtilityService.setHtmlToWebView(getContext(), otQue.getQuestion(), wvQuestion);

				UtilityService.disableLongClickOnWebView(wvQuestion);

				// With categoryWiseDisplay equal to 1 the rows are display-only: the arrow is
				// hidden and the row takes no clicks, just as Mark for Review is hidden in the
				// popup.
				if(otconfig.getCategoryWiseDisplay() != null && otconfig.getCategoryWiseDisplay() == 1) {
					// then hide the arrow icon
					ivArrow.setVisibility(View.GONE);
					layoutQuestionNo.setClickable(false);
					layoutQuestionNo.setFocusable(false);
				} else {
					layoutQuestionNo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							BeginTestActivity beginTestActivity = (BeginTestActivity) getActivity();
							beginTestActivity.loadQuestionByQuesNo(questionNo);
							alert.dismiss();
						}
					});
				}

				questionLayout.addView(queView);

			}

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});

			alert.show();

		} catch (Exception e) {
			// Any failure while building the dialog is logged and reported, and the dialog is not shown.
			e.printStackTrace();
			Log.e(LOG_TAG, "Unable to show Question Paper", e);
			if (getContext() != null) {
				Toast.makeText(getContext(), "Unable to show Question Paper", Toast.LENGTH_LONG).show();
			}
		}

	}

}
