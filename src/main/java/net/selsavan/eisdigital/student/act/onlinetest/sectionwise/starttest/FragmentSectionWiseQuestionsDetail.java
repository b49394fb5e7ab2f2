/*
 * Shows the question navigator for one test section: a grid of numbered question buttons, test,
 * section and sub-section titles, counters per answer status, previous and next section arrows,
 * and a loading panel that swaps with the main layout. onCreateView inflates the layout, caches
 * each view in a field and loads the status strings from resources. The other methods are public
 * setters acting on those cached views, so all but showLoading, which checks for this, expect
 * onCreateView to have run. The class keeps no test state; callers pass in button views, layout
 * ids, status strings and counts.
 */
package net.selsavan.eisdigital.student.act.onlinetest.sectionwise.starttest;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentSectionWiseQuestionsDetail extends Fragment {
	ImageView ivNextSection,ivPrevSection;
	GridLayout glQuesButtons;
	TextView tfLoadingMsg, tvTestName, tvSectionName, tvSubSectionName;
	TextView  tvAnsweredStatus, tvNotAnsweredStatus, tvNotVisitedStatus,
			  tvMarkedForReviewStatus, tvAnsweredAndMarkedForReviewStatus;
	RelativeLayout loadingPanel,mainLayout;
	 /**
	  * setBtnColorByStatus reads answerStatusArr by position, matching entries 0 to 4 as not
	  * visited, not answered, answered, marked for review, and answered and marked, so the
	  * resource array must keep that order and hold at least five items.
	  */
	 String[] questionTypeArr,answerStatusArr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_section_wise_questions_detail,container, false);

		glQuesButtons=view.findViewById(R.id.glQuesButtons);
		tfLoadingMsg = view.findViewById(R.id.tfLoadingMsg);

		tvAnsweredStatus = view.findViewById(R.id.tvAnsweredStatus);
		tvNotAnsweredStatus = view.findViewById(R.id.tvNotAnsweredStatus);
		tvNotVisitedStatus = view.findViewById(R.id.tvNotVisitedStatus);
		tvMarkedForReviewStatus = view.findViewById(R.id.tvMarkedForReviewStatus);
		tvAnsweredAndMarkedForReviewStatus = view.findViewById(R.id.tvAnsweredAndMarkedForReviewStatus);

		tvTestName = view.findViewById(R.id.tvTestName);
		tvSectionName = view.findViewById(R.id.tvSectionName);
		tvSubSectionName = view.findViewById(R.id.tvSubSectionName);
		ivNextSection =  view.findViewById(R.id.ivNextSection);
		ivPrevSection =  view.findViewById(R.id.ivPrevSection);

		loadingPanel =  view.findViewById(R.id.loadingPanel);
		mainLayout =  view.findViewById(R.id.mainLayout);

		questionTypeArr = getResources().getStringArray(R.array.questionType);
		answerStatusArr = getResources().getStringArray(R.array.answerStatus);

		UtilityService.secureToRecordAndScreenshot(getContext(), getActivity().getWindow());

        return view;

    }


	/**
	 * Only the arrow's tint changes, dark when enabled and light when not; the view's enabled and
	 * clickable state is left alone, so this alone does not block clicks.
	 */
	public void enableNextSectionBtn(boolean enable){
		if(enable){
			ImageViewCompat.setImageTintList(ivNextSection, ColorStateList.valueOf(getResources().getColor(R.color.gray_dark)));
		}else{
			ImageViewCompat.setImageTintList(ivNextSection, ColorStateList.valueOf(getResources().getColor(R.color.gray_light)));
		}
	}

	public void enablePrevSectionBtn(boolean enable){
		if(enable){
			ImageViewCompat.setImageTintList(ivPrevSection, ColorStateList.valueOf(getResources().getColor(R.color.gray_dark)));
		}else{
			ImageViewCompat.setImageTintList(ivPrevSection, ColorStateList.valueOf(getResources().getColor(R.color.gray_light)));
		}
	}



	public void removeAllQuestionButtons(){
		glQuesButtons.removeAllViews();
	}

	public void addQuestionButtons(View child){
		glQuesButtons.addView(child);
	}

	/**
	 * Clears the background of each direct child of the grid; calling this before
	 * setBtnSelectedBorder leaves only one question bordered.
	 */
	public void removeAllBtnSelectedBorder(){
		int childCnt=glQuesButtons.getChildCount();
		for(int i=0;i<childCnt;i++){
			glQuesButtons.getChildAt(i).setBackgroundResource(0);
		}
	}

	/**
	 * Searches the whole grid for the id and does nothing if no view has it, for example after
	 * removeAllQuestionButtons has emptied the grid.
	 */
	public void setBtnSelectedBorder(int layoutQuestionInnerId){
        LinearLayout llQuesInner= (LinearLayout) glQuesButtons.findViewById(layoutQuestionInnerId);
		if(llQuesInner!=null){
			llQuesInner.setBackgroundResource(R.drawable.border_gray);
		}
	}

	/**
	 * Recolours the btnQuesNo button inside the given inner layout by comparing the status with
	 * answerStatusArr. A null or empty status, or one that matches none of the five entries,
	 * leaves the button unchanged. There is no null check here, so the id must belong to a view
	 * already added to the grid.
	 */
	public void setBtnColorByStatus(int layoutQuestionInnerId,String answerStatus){
        LinearLayout llQuesInner= (LinearLayout) glQuesButtons.findViewById(layoutQuestionInnerId);
		Button button= (Button) llQuesInner.findViewById(R.id.btnQuesNo);
		if(StringUtility.isNotEmpty(answerStatus)){
			if(answerStatus.equals(answerStatusArr[0])){//notVisited
				button.setBackground(getContext().getDrawable(R.drawable.shape_ques_not_visited));
				button.setTextColor(getResources().getColor(R.color.gray_dark));
			}else if(answerStatus.equals(answerStatusArr[1])){//notAnswered
				button.setBackground(getContext().getDrawable(R.drawable.shape_ques_not_answerd));
				button.setTextColor(getResources().getColor(R.color.white));
			}else if(answerStatus.equals(answerStatusArr[2])){//answered
				button.setBackground(getContext().getDrawable(R.drawable.shape_ques_answerd));
				button.setTextColor(Color.WHITE);
			}else if(answerStatus.equals(answerStatusArr[3])){//markForReview
				button.setBackground(getContext().getDrawable(R.drawable.shape_ques_markforreview));
				button.setTextColor(Color.WHITE);
			}else if(answerStatus.equals(answerStatusArr[4])){//answeredMarkForReview
				button.setBackground(getContext().getDrawable(R.drawable.shape_ques_answerd_markforreview));
				button.setTextColor(Color.WHITE);
			}
		}

	}

	public void setTestName(String testName){
		tvTestName.setText(testName);
	}
	public void setSectionName(String sectionName){
		tvSectionName.setText(sectionName);
	}
	public void setSubSectionName(String subSectionName){
		tvSubSectionName.setText(subSectionName);
	}

	/**
	 * Does nothing until onCreateView has set loadingPanel. After that it shows exactly one of the
	 * loading panel and the main layout, and it writes the message in both cases, even when
	 * hiding.
	 */
	public void showLoading(boolean show,String message){
		if(loadingPanel!=null){
			if(show){
				loadingPanel.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.GONE);
			}else{//hide
				loadingPanel.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
			}
			tfLoadingMsg.setText(message);
		}
	}
	
	/**
	 * Each count is joined with an empty string so that setText gets a String. Passing the int
	 * itself would make TextView treat it as a string resource id, so a count of 3 would be looked
	 * up as resource 3 instead of showing "3".
	 */
	public void setAnswerStatusToView(int answered, int notAnswered, int notVisited,
									  int markedForReview, int answeredAndMarkedForReview){
		tvAnsweredStatus.setText(answered+"");
		tvNotAnsweredStatus.setText(notAnswered+"");
		tvNotVisitedStatus.setText(notVisited+"");
		tvMarkedForReviewStatus.setText(markedForReview+"");
		tvAnsweredAndMarkedForReviewStatus.setText(answeredAndMarkedForReview+"");

	}


}
