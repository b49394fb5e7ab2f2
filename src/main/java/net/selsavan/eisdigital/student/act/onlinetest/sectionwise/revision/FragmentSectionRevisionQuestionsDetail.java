/*
 * Holds a question-navigator panel: a grid of question buttons that the caller builds and adds,
 * labels for the test, section and sub-section names, and prev/next section icons whose tint
 * signals whether they are enabled. onCreateView must run before the other methods, since they use
 * the views it binds. Highlighting takes two steps: removeAllBtnSelectedBorder clears the
 * background of every grid child, then setBtnSelectedBorder gives a gray border to the one wrapper
 * whose id matches.
 */
package net.selsavan.eisdigital.student.act.onlinetest.sectionwise.revision;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentSectionRevisionQuestionsDetail extends Fragment {
    GridLayout glQuesButtons;
    TextView tvTestName, tvSectionName, tvSubSectionName;
    ImageView ivNextSection, ivPrevSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_section_revision_questions_detail, container, false);

        glQuesButtons = (GridLayout) root.findViewById(R.id.glQuesButtons);
        ivPrevSection = (ImageView) root.findViewById(R.id.ivPrevSection);
        ivNextSection = (ImageView) root.findViewById(R.id.ivNextSection);
        tvTestName = (TextView) root.findViewById(R.id.tvTestName);
        tvSectionName = (TextView) root.findViewById(R.id.tvSectionName);
        tvSubSectionName = (TextView) root.findViewById(R.id.tvSubSectionName);

        //secure the screen
        UtilityService.secureToRecordAndScreenshot(getContext(), getActivity().getWindow());

        return root;
    }

    public void removeAllQuestionButtons() {
        glQuesButtons.removeAllViews();
    }

    public void addQuestionButtons(View view) {
        glQuesButtons.addView(view);
    }

    public void removeAllBtnSelectedBorder() {
        int childCount = glQuesButtons.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View linLayoutWrapBtn = glQuesButtons.getChildAt(i);
            // Resource id 0 removes the background, which drops any earlier border.
            linLayoutWrapBtn.setBackgroundResource(0);
        }
    }

    /**
     * btnId must match a LinearLayout wrapper in the grid; an unknown id is ignored. This method
     * does not clear other borders, so call removeAllBtnSelectedBorder first to keep a single
     * highlight.
     */
    public void setBtnSelectedBorder(int btnId) {
        //set dynamic background resource in selected question
        LinearLayout wrapBtnNo = (LinearLayout) glQuesButtons.findViewById(btnId);
        if (wrapBtnNo != null) {
            wrapBtnNo.setBackgroundResource(R.drawable.border_gray);
        }
    }

    /**
     * Only the icon tint changes, dark gray when enabled and light gray when disabled.
     * Clickability is not touched here.
     */
    public void enableNextSectionBtn(boolean enable) {
        if (enable) {
            ImageViewCompat.setImageTintList(ivNextSection, ColorStateList.valueOf(getResources().getColor(R.color.gray_dark)));
        } else {
            ImageViewCompat.setImageTintList(ivNextSection, ColorStateList.valueOf(getResources().getColor(R.color.gray_light)));
        }
    }

    /**
     * Same tint rule as enableNextSectionBtn, applied to the previous-section icon.
     */
    public void enablePrevSectionBtn(boolean enable) {
        if (enable) {
            ImageViewCompat.setImageTintList(ivPrevSection, ColorStateList.valueOf(getResources().getColor(R.color.gray_dark)));
        } else {
            ImageViewCompat.setImageTintList(ivPrevSection, ColorStateList.valueOf(getResources().getColor(R.color.gray_light)));
        }
    }

    public void setTestName(String testName) {
        tvTestName.setText(testName);
    }

    public void setSectionName(String sectionName) {
        tvSectionName.setText(sectionName);
    }

    public void setSubSectionName(String subSectionName) {
        tvSubSectionName.setText(subSectionName);
    }
}
