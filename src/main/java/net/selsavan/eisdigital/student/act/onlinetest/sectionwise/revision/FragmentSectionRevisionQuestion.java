/*
 * Holds the views of a revision screen for one question of a section-wise online test and exposes
 * setters that a host activity calls to fill them: the question number and HTML question text,
 * option views, answer status, marks, the student's and the correct answer, hint and explanation
 * panels, and the next/prev buttons. onCreateView must run first, because every other method uses
 * the view fields it assigns. A horizontal strip of section views is built from a list of section
 * results. Each section view carries its sequence id as its plain tag and a selected flag under a
 * keyed tag; setSelectedSectionBackground writes the flag, and getNextSubSectionId and
 * getPrevSubSectionId read it. Tapping a section passes its id to the host activity, cast to
 * SectionWiseRevisionActivity.
 */
package net.selsavan.eisdigital.student.act.onlinetest.sectionwise.revision;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selsavan.onlinetest.dto.SectionTestResultDtoRest;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentSectionRevisionQuestion extends Fragment {
    /**
     * Kept from onCreateView so that addAllSectionViews can inflate section items later; it is
     * null until onCreateView has run.
     */
    LayoutInflater inflater;
    /**
     * Platform API level, read once per instance and used only to choose the separator background.
     */
    int sdk = android.os.Build.VERSION.SDK_INT;

    //views
    LinearLayout layoutOptions, linLayoutBtnPrev, layoutHint, layoutExplanation, linLayoutSections;
    ImageView imgViewNextBtnIcon, imgViewHint, imgViewAnswerStatus;
    RelativeLayout loadingPanel;
    RelativeLayout questionMainLayout;
    WebView wvHint, wvExplanation, wvQuestion;
    // text views
    TextView tvQuestionNo, tvAnswerStatus, tvMarks, tvYourAnswer, tvCorrectAnswer, tvNextBtnTxt;
    HorizontalScrollView hsSections;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_section_revision_question, container, false);

        this.inflater = inflater;
        //loading panel
        loadingPanel = (RelativeLayout) root.findViewById(R.id.loadingPanel);

        layoutOptions = (LinearLayout) root.findViewById(R.id.layoutOptions);
        linLayoutBtnPrev = (LinearLayout) root.findViewById(R.id.linLayoutBtnPrev);
        layoutHint = (LinearLayout) root.findViewById(R.id.layoutHint);
        layoutExplanation = (LinearLayout) root.findViewById(R.id.layoutExplanation);
        linLayoutSections = (LinearLayout) root.findViewById(R.id.linLayoutSections);
        hsSections = (HorizontalScrollView) root.findViewById(R.id.hsSections);

        tvQuestionNo = (TextView) root.findViewById(R.id.tvQuestionNo);
        tvNextBtnTxt = (TextView) root.findViewById(R.id.tvNextBtnTxt);
        tvAnswerStatus = (TextView) root.findViewById(R.id.tvAnswerStatus);
        tvMarks = (TextView) root.findViewById(R.id.tvMarks);
        tvYourAnswer = (TextView) root.findViewById(R.id.tvYourAnswer);
        tvCorrectAnswer = (TextView) root.findViewById(R.id.tvCorrectAnswer);

        imgViewNextBtnIcon = (ImageView) root.findViewById(R.id.imgViewNextBtnIcon);
        imgViewHint = root.findViewById(R.id.imgViewHint);
        imgViewAnswerStatus = root.findViewById(R.id.imgViewAnswerStatus);

        questionMainLayout = (RelativeLayout) root.findViewById(R.id.questionMainLayout);

        wvQuestion = (WebView) root.findViewById(R.id.wvQuestion);
        wvHint = (WebView) root.findViewById(R.id.wvHint);
        wvExplanation = (WebView) root.findViewById(R.id.wvExplanation);

        View viewSeparator2 = root.findViewById(R.id.viewSeparator2);
        View viewSeparator3 = root.findViewById(R.id.viewSeparator3);
        View viewSeparator4 = root.findViewById(R.id.viewSeparator4);

        // Resources.getDrawable(int, Theme) exists only from Lollipop (API 21), so older devices
        // use the one-argument overload with a color resource, and newer ones load a drawable with
        // no theme.
        if (sdk < android.os.Build.VERSION_CODES.LOLLIPOP) {
            viewSeparator2.setBackgroundDrawable(getResources().getDrawable(R.color.list_separator));
            viewSeparator3.setBackgroundDrawable(getResources().getDrawable(R.color.list_separator));
            viewSeparator4.setBackgroundDrawable(getResources().getDrawable(R.color.list_separator));
        } else {
            viewSeparator2.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_institute_name, null));
            viewSeparator3.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_institute_name, null));
            viewSeparator4.setBackgroundDrawable(getResources().getDrawable(R.drawable.dashboard_institute_name, null));
        }

        //secure the screen
        UtilityService.secureToRecordAndScreenshot(getContext(), getActivity().getWindow());

        return root;
    }

    public void showQuestionMainLayout(boolean show) {
        if (show) questionMainLayout.setVisibility(View.VISIBLE);
        else questionMainLayout.setVisibility(View.GONE);
    }

    public void showLoading(boolean show) {
        if (loadingPanel != null) {
            if (show) loadingPanel.setVisibility(View.VISIBLE);
            else loadingPanel.setVisibility(View.GONE);
        }
    }

    public void setQuestionNo(String quesNo) {
        tvQuestionNo.setText(UtilityService.htmlToText(quesNo, getContext()));
    }

    public void setQuestion(String quesText) {
        UtilityService.setHtmlToWebView(getContext(), quesText, wvQuestion);
    }

    public void addOption(View optionView) {
        layoutOptions.addView(optionView);
    }

    public void removeAllOptions() {
        layoutOptions.removeAllViews();
    }

    public void setAnswerStatus(String answerStatus) {
        tvAnswerStatus.setText(UtilityService.htmlToText(answerStatus, getContext()));
    }

    public void setMarks(Float totalMarks, Float maxMarks) {
        // Both parts default to "0"; a null, zero or negative totalMarks and a zero or negative
        // maxMarks each show "0". For example, totalMarks -1 with maxMarks 5 gives "Marks 0 out of
        // 5" (the 5 as AmountFormatter formats it).
        String tmStr = "0", mmStr = "0";
        if (totalMarks != null && totalMarks > 0) {
            tmStr = AmountFormatter.doubleFormatter(totalMarks);
        }

        if (maxMarks > 0) {
            mmStr = AmountFormatter.doubleFormatter(maxMarks);
        }

        String text = "Marks " + tmStr + " out of " + mmStr;
        tvMarks.setText(text);
    }

    public void setYourAnswer(String answer, boolean ansStatus) {
        CharSequence yourAnswerText = UtilityService.htmlToText(answer, getContext());
        tvYourAnswer.setText(yourAnswerText);
        // True shows the green check icon and false shows the red cross, beside the student's
        // answer text.
        if (ansStatus) {
            imgViewAnswerStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_green_24dp));
        } else {
            imgViewAnswerStatus.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross_red_24));
        }
    }

    public void setCorrectAnswer(String correctAnswer) {
        tvCorrectAnswer.setText(UtilityService.htmlToText(correctAnswer, getContext()));
    }

    public void setQuesHint(String hint) {
        UtilityService.setHtmlToWebView(getContext(), hint, wvHint);
    }

    public void showHintLayout(boolean show) {
        if (show) layoutHint.setVisibility(View.VISIBLE);
        else layoutHint.setVisibility(View.GONE);
    }

    public void setExplanation(String explanation) {
        UtilityService.setHtmlToWebView(getContext(), explanation, wvExplanation);
    }

    public void showExplanationLayout(boolean show) {
        if (show) layoutExplanation.setVisibility(View.VISIBLE);
        else layoutExplanation.setVisibility(View.GONE);
    }

    public void setNextBtnText(String text) {
        tvNextBtnTxt.setText(text);
        // The match ignores case, so "done" or "DONE" also switch to the double-check icon; any
        // other text gets the right arrow. text must not be null.
        if (text.equalsIgnoreCase("Done")) {
            imgViewNextBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_double_inverse_24));
        } else {
            imgViewNextBtnIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_angle_right_inverse_24dp));
        }
    }

    /**
     * btnId must name a RadioButton inside layoutOptions, or the cast or the null result fails.
     * The button is set only when it is not already checked, and none are unchecked here.
     */
    public void checkRadioButton(int btnId) {
        RadioButton rbOption = (RadioButton) layoutOptions.findViewById(btnId);
        if (!rbOption.isChecked()) {
            rbOption.setChecked(true);
        }
    }

    /**
     * Same rule as checkRadioButton: chkId must name a CheckBox among the options, and other boxes
     * keep their state, so calling it several times marks several answers.
     */
    public void checkCheckbox(int chkId) {
        CheckBox chkBoxOption = (CheckBox) layoutOptions.findViewById(chkId);
        if (!chkBoxOption.isChecked()) {
            chkBoxOption.setChecked(true);
        }
    }

    /**
     * Only the exact lowercase string "true" selects rbTrue; anything else, including "True" or an
     * empty string, selects rbFalse. A null answer throws.
     */
    public void setTrue_FalseValue(String answer) {
        RadioButton rbOptionTrue = (RadioButton) layoutOptions.findViewById(R.id.rbTrue);
        RadioButton rbOptionFalse = (RadioButton) layoutOptions.findViewById(R.id.rbFalse);
        if (answer.equals("true")) {
            rbOptionTrue.setChecked(true);
        } else {
            rbOptionFalse.setChecked(true);
        }
    }

    public void setPrevBtnVisible(boolean visible) {
        if (visible) {
            linLayoutBtnPrev.setVisibility(View.VISIBLE);
        } else {
            linLayoutBtnPrev.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole strip, so repeated calls do not stack duplicates; a null or empty list
     * leaves the strip empty. Items are inflated with no parent, so layout attributes on the
     * item's root are not applied.
     */
    public void addAllSectionViews(List<SectionTestResultDtoRest> subSectionList) {

        //clear all previous views if any
        linLayoutSections.removeAllViews();

        if (subSectionList != null && !subSectionList.isEmpty()) {
            for (SectionTestResultDtoRest subSection : subSectionList) {
                View sectionView = inflater.inflate(R.layout.layout_test_section, null);
                // The sequence id tag is what the click handler, scrollSectionTo and
                // setSelectedSectionBackground match against, and what getNext/PrevSubSectionId
                // return.
                sectionView.setTag(subSection.getOttestSectionSeqId());
                TextView tvSectionTitle = sectionView.findViewById(R.id.tvSectionTitle);
                TextView tvSubSectionTitle = sectionView.findViewById(R.id.tvSubSectionTitle);
                tvSectionTitle.setText(subSection.getSectionName());
                tvSubSectionTitle.setText(subSection.getSubSectionName());

                //add on click
                sectionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SectionWiseRevisionActivity) getActivity()).onSelectSection((Integer) v.getTag());
                    }
                });

                linLayoutSections.addView(sectionView);
            }
        }
    }

    /**
     * Hides each item's remaining-time label and sets the keyed flag to true only on the child
     * whose id tag equals sectionId, and to false on every other child. This must run after
     * addAllSectionViews and before getNextSubSectionId or getPrevSubSectionId, which cast that
     * flag to boolean. sectionId must not be null.
     */
    public void setSelectedSectionBackground(Integer sectionId) {
        int childCount = linLayoutSections.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View sectionView = linLayoutSections.getChildAt(i);
            TextView tvRemainTime = sectionView.findViewById(R.id.tvSectionRemainTime);
            tvRemainTime.setVisibility(View.GONE);
            LinearLayout layoutShapeBg = sectionView.findViewById(R.id.layout_shape_bg);
            // mark the selected section so next/prev lookups can find it
            if (sectionId.equals(sectionView.getTag())) {
                layoutShapeBg.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
                sectionView.setTag(R.id.linLayoutSections, true);
            } else {
                layoutShapeBg.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
                sectionView.setTag(R.id.linLayoutSections, false);
            }
        }
    }

    /**
     * Sums the width of each child before the match, plus 16dp each, skipping the first child.
     * Example: with the third child as target, 100px wide items and 16dp = 32px, i=0 adds nothing,
     * i=1 adds 132, and the loop breaks at i=2, so it scrolls to x=132. If no id matches, it sums
     * every child but the first. A null id does nothing.
     */
    public void scrollSectionTo(Integer sectionId) {
        if (sectionId != null) {
            try {
                int childCount = linLayoutSections.getChildCount();
                int scrollTo = 0;
                for (int i = 0; i < childCount; i++) {
                    LinearLayout sectionWrapLayout = (LinearLayout) linLayoutSections.getChildAt(i);
                    if (sectionId.equals(sectionWrapLayout.getTag())) {
                        break;
                    }
                    //skip for first child
                    if (i != 0) {
                        //linLayoutSections margin left 16
                        scrollTo += (sectionWrapLayout.getWidth() + UtilityService.dpToPx(getContext(), 16));
                    }
                }
                hsSections.scrollTo(scrollTo, 0);
            } catch (Exception e) {
                // Any failure, such as a child that is not a LinearLayout, is logged, and the
                // scroll is skipped.
                Log.e("scrollSectionTo", e.getMessage());
            }


        }
    }

    /**
     * Returns the id tag of the child right after the selected one. Example: ids 5, 7 and 9 with 7
     * selected return 9. It returns null when the last child is selected, when none is selected,
     * or when the strip is empty.
     */
    public Integer getNextSubSectionId() {
        int childCount = linLayoutSections.getChildCount();
        boolean matchFound = false;
        for (int i = 0; i < childCount; i++) {
            View sectionView = linLayoutSections.getChildAt(i);
            if (matchFound) return (Integer) sectionView.getTag();
            if (((boolean) sectionView.getTag(R.id.linLayoutSections))) {
                matchFound = true;
            }
        }
        return null;
    }

    /**
     * Remembers each unselected child's id and returns it on reaching the selected child. Example:
     * ids 5, 7 and 9 with 7 selected return 5. When the first child is selected, prevSectionId is
     * still null; when no child is selected, it returns null.
     */
    public Integer getPrevSubSectionId() {
        Integer prevSectionId = null;
        int childCount = linLayoutSections.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View sectionView = linLayoutSections.getChildAt(i);
            if ((boolean) sectionView.getTag(R.id.linLayoutSections)) return prevSectionId;
            prevSectionId = (Integer) sectionView.getTag();
        }
        return null;
    }
}
