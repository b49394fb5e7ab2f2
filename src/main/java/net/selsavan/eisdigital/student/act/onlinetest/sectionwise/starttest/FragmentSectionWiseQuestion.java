/*
 * Renders one question of a section-wise online test and the strip of section tabs above it,
 * acting as the view for BeginSectionWiseTestActivity. The activity pushes question HTML,
 * numbering, option views, button states and section data in through public setters, and the
 * fragment calls back into the activity when a tab, menu entry, language or question-paper row is
 * picked. Each section tab carries its sub-section id as its plain tag and a selected flag under a
 * keyed tag: setSelectedSectionBackground writes that flag and the selected, next and previous
 * lookups read it. onCreateView must run first, because it opens the DAOs, binds every view field
 * and keeps the inflater used later. Instructions are fetched from the server once by an AsyncTask
 * and then reused from a cached list.
 */
package net.selsavan.eisdigital.student.act.onlinetest.sectionwise.starttest;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.selsavan.onlinetest.hib.OtLanguage;
import com.selsavan.onlinetest.hib.OtTestQuestionResultSection;
import com.selsavan.onlinetest.hib.OtTestSectionSeq;
import com.selsavan.onlinetest.hib.Otquestion;
import com.selsavan.onlinetest.hib.Ottestconfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.student.dao.OttestQuestionResultSectionDao;
import net.selsavan.eisdigital.student.dao.OttestSectionDao;
import net.selsavan.eisdigital.student.service.TestStartService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.TimeUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FragmentSectionWiseQuestion extends Fragment {

    /**
     * View fields are bound in onCreateView, so every setter below assumes that method has already
     * run.
     */
    RelativeLayout questionMainLayout, loadingPanel;
    LinearLayout layoutOptions,linLayoutSections;
    TextView tfLoadingMsg, tvQuestionNo, tvSectionInstruction,tvSelectedLanguage
            , tvInstructionTitle;
    Button btnPrev, btnNext, btnMarkAsReview;
    WebView wvQuestion;
    ImageView ivMoreAction,imgViewHint;
    HorizontalScrollView hsSections;

    //services
    CustomDialogWithMsg customDialogWithMsg;
    /**
     * The three DAOs are opened in onCreateView; the question-paper preview flag is read from
     * instFormConfigDao, tab titles from ottestSectionDao and the status counts from
     * ottestQuestionResultSectionDao.
     */
    InstFormConfigDao instFormConfigDao;
    OttestSectionDao ottestSectionDao;
    OttestQuestionResultSectionDao ottestQuestionResultSectionDao;

    //other
    final String LOG_TAG = "EISDig_frgmntQues";
    LayoutInflater inflater;
    /**
     * Status labels from the answerStatus string array; showAllQuestionStatus passes indices 1 to
     * 4 to the count queries, so the array needs at least five entries.
     */
    String[] answerStatusArr;
    /**
     * Instruction texts cached after the first successful fetch, so reopening the instructions
     * menu shows them again without another request.
     */
    List<String> allInstructions;

    int sdk = Build.VERSION.SDK_INT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The last argument is false so the layout is not attached here; the fragment framework
        // adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_section_wise_question, container, false);

        // Each DAO is opened right after it is created, because later calls such as findById and
        // findCountByStatus query it directly with no open step of their own.
        instFormConfigDao = new InstFormConfigDao(getContext());
        instFormConfigDao.open();
        ottestSectionDao = new OttestSectionDao(getContext());
        ottestSectionDao.open();
        ottestQuestionResultSectionDao = new OttestQuestionResultSectionDao(getContext());
        ottestQuestionResultSectionDao.open();

        customDialogWithMsg = new CustomDialogWithMsg(getContext(), true);

        loadingPanel = (RelativeLayout) view.findViewById(R.id.loadingPanel);
        questionMainLayout = (RelativeLayout) view.findViewById(R.id.questionMainLayout);
        layoutOptions = (LinearLayout) view.findViewById(R.id.layoutOptions);
        btnPrev = (Button) view.findViewById(R.id.btnPrev);
        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnMarkAsReview = (Button) view.findViewById(R.id.btnMarkAsReview);
        tvQuestionNo = (TextView) view.findViewById(R.id.tvQuestionNo);
        tvSectionInstruction = (TextView) view.findViewById(R.id.tvSectionInstruction);
        linLayoutSections = (LinearLayout) view.findViewById(R.id.linLayoutSections);
        hsSections = (HorizontalScrollView) view.findViewById(R.id.hsSections);
        tvInstructionTitle = (TextView) view.findViewById(R.id.tvInstructionTitle);
        imgViewHint = (ImageView) view.findViewById(R.id.imgViewHint);
        wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
        tfLoadingMsg = (TextView) view.findViewById(R.id.tfLoadingMsg);
        tvSelectedLanguage = (TextView) view.findViewById(R.id.tvSelectedLanguage);
        // Language short code stays hidden until setSelectedLanguage is given a non-null language.
        tvSelectedLanguage.setVisibility(View.GONE);

        // Long-press on the question is turned off, and the window is secured at the end of this
        // method; both limit copying the test content.
        UtilityService.disableLongClickOnWebView(wvQuestion);

        ivMoreAction = (ImageView) view.findViewById(R.id.ivMoreAction);
        ivMoreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptionPopup(v);
            }
        });

        // Loaded once here so showAllQuestionStatus can index it without touching resources again.
        answerStatusArr = getResources().getStringArray(R.array.answerStatus);

        // Kept for addAllSectionViews and the question-paper dialog, which inflate layouts long
        // after this callback returns.
        this.inflater = inflater;

        UtilityService.secureToRecordAndScreenshot(getContext(), getActivity().getWindow());
        return view;
    }


    public void showQuestionMainLayout(boolean flag) {
        if (flag) {
            questionMainLayout.setVisibility(View.VISIBLE);
        } else {
            questionMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The null check lets the activity call this before the view is built without a crash; the
     * main question layout is always toggled to the opposite of the loading panel, so exactly one
     * of them shows.
     */
    public void showLoading(boolean flag, String msg) {
        if (loadingPanel != null) {
            if (flag) {
                loadingPanel.setVisibility(View.VISIBLE);
            } else {
                loadingPanel.setVisibility(View.GONE);
            }
            showQuestionMainLayout(!flag);
            tfLoadingMsg.setText(msg);
        }
    }

    public void setQuestion(String html) {
        UtilityService.setHtmlToWebView(getContext(), html, wvQuestion);
    }

    public void setQuestionNo(String questionNo) {
        // The question number may arrive as HTML; it is converted to styled text and then
        // flattened to a plain string before display.
        String text = UtilityService.htmlToText(questionNo, getContext()).toString();
        tvQuestionNo.setText(text);
    }

    public void setSectionInstruction(String txt) {
        // Empty or missing instruction text hides both the title and the body instead of leaving
        // an empty header.
        if (StringUtility.isEmpty(txt)) {
            tvSectionInstruction.setVisibility(View.GONE);
            tvInstructionTitle.setVisibility(View.GONE);
            return;
        }
        tvInstructionTitle.setVisibility(View.VISIBLE);
        tvSectionInstruction.setVisibility(View.VISIBLE);
        // The label shows a text rendering of the HTML, while a tap opens the raw HTML in a
        // web-view dialog.
        tvSectionInstruction.setText(UtilityService.htmlToText(txt, getContext()));

        //add event listener
        tvSectionInstruction.setOnClickListener(null);
        tvSectionInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogWithMsg.showDialogMessageWebView("Instruction", txt, false);
            }
        });
    }

    /**
     * A null language hides the label; otherwise only the language short code is shown.
     */
    public void setSelectedLanguage(OtLanguage language) {
        if (language == null) {
            tvSelectedLanguage.setVisibility(View.GONE);
        } else {
            tvSelectedLanguage.setVisibility(View.VISIBLE);
            tvSelectedLanguage.setText(language.getShortCode());
        }
    }

    /**
     * Option views are added by the activity; the check and uncheck helpers below find them again
     * by view id inside this layout.
     */
    public void addOption(View view) {
        layoutOptions.addView(view);
    }

    public void removeAllOptions() {
        layoutOptions.removeAllViews();
    }

    public void setNextBtnText(String txt) {
        btnNext.setText(txt);
        // The match ignores case, so "finish" or "FINISH" also switch the arrow to the
        // double-check icon.
        if (txt.equalsIgnoreCase("Finish")) {
            btnNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check_double_inverse_24, 0);
        } else {
            btnNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_angle_right_inverse_24dp, 0);
        }
    }

    public void showHintIcon(boolean flag) {
        if (flag) {
            imgViewHint.setVisibility(View.VISIBLE);
        } else {
            imgViewHint.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the tab strip from scratch on every call; an empty or null list leaves the strip
     * empty.
     */
    public void addAllSectionViews(List<OtTestSectionSeq> otTestSectionSeqList, TestStartService testStartService
            , Ottestconfig otconfig) {

        linLayoutSections.removeAllViews();
        if (otTestSectionSeqList == null || otTestSectionSeqList.isEmpty())
            return;

        View sectionView;
        TextView tvSubSectionName, tvSectionRemainTime, tvSectionName;

        for (OtTestSectionSeq otTestSectionSeq : otTestSectionSeqList) {
            // Inflated with no parent, so the tab's root layout parameters are not applied until
            // addView below.
            sectionView = inflater.inflate(R.layout.layout_test_section, null);
            // The plain tag holds the sub-section id; click handling, selection and scrolling all
            // read it back as an Integer.
            sectionView.setTag(otTestSectionSeq.getOtTestSectionSeqId());//subSectionId
            // The keyed tag marks the tab as not selected; setSelectedSectionBackground later
            // flips exactly the matching tab to true, and the lookups below depend on the flag
            // being present.
            sectionView.setTag(R.id.linLayoutSections, false);

            tvSectionName = (TextView) sectionView.findViewById(R.id.tvSectionTitle);
            // The tab title is the parent section's name, looked up by section id, while the
            // subtitle is the sub-section's own name.
            tvSectionName.setText(ottestSectionDao
                    .findById(otTestSectionSeq.getOtTestSectionId()).getName());

            tvSubSectionName = (TextView) sectionView.findViewById(R.id.tvSubSectionTitle);
            tvSubSectionName.setText(otTestSectionSeq.getName());

            tvSectionRemainTime = (TextView) sectionView.findViewById(R.id.tvSectionRemainTime);

            setRemainTimeInSectionTab(tvSectionRemainTime, otTestSectionSeq.getOtTestSectionSeqId(),
                    testStartService, otconfig);

            sectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BeginSectionWiseTestActivity activity = (BeginSectionWiseTestActivity) getActivity();
                    // The clicked view's tag is passed back, so the activity receives the
                    // sub-section id of the tapped tab.
                    activity.onSelectSection((Integer) v.getTag());
                }
            });

            linLayoutSections.addView(sectionView);
        }
    }

    /**
     * Walks every tab, refreshes its remaining-time label, then paints the matching tab as
     * selected and the rest as not selected, updating the keyed selected flag on each.
     */
    public void setSelectedSectionBackground(Integer subSectionId, TestStartService testStartService
            , Ottestconfig otconfig) {

        final int childCount = linLayoutSections.getChildCount();
        TextView tvSectionRemainTime;
        LinearLayout layout_shape_bg;

        for (int i = 0; i < childCount; i++) {
            View v = linLayoutSections.getChildAt(i);
            layout_shape_bg = (LinearLayout) v.findViewById(R.id.layout_shape_bg);
            Integer subSecId = (Integer) v.getTag();
            tvSectionRemainTime = (TextView) v.findViewById(R.id.tvSectionRemainTime);

            // Runs before the selection branch because it can set the label VISIBLE; the selected
            // tab's label is hidden afterwards when section-wise timing is on.
            setRemainTimeInSectionTab(tvSectionRemainTime, subSecId, testStartService, otconfig);

            // subSectionId is dereferenced here, so callers must pass a non-null id.
            if (subSectionId.equals(subSecId)) {
                layout_shape_bg.setBackground(getContext().getResources()
                        .getDrawable(R.drawable.btn_shape_selected));

                // set tag true for selected section
                v.setTag(R.id.linLayoutSections, true);

                if (otconfig.getSectionWiseTiming()) {
                    // INVISIBLE rather than GONE keeps the tab the same size when it becomes
                    // selected, so the strip does not shift.
                    tvSectionRemainTime.setVisibility(View.INVISIBLE);
                }
            } else {
                layout_shape_bg.setBackground(getContext().getResources()
                        .getDrawable(R.drawable.btn_shape_non_selected));

                v.setTag(R.id.linLayoutSections, false);
            }

        }
    }

    /**
     * Three cases: with back navigation disabled, a visited section shows "Visited" in the danger
     * colour and nothing else is checked; with section-wise timing the remaining time or "Time up
     * !" is shown; otherwise the label is removed.
     */
    public void setRemainTimeInSectionTab(TextView tvSectionRemainTime, Integer subSecId
            , TestStartService testStartService, Ottestconfig otconfig) {

        if (otconfig.getNotBackOnPrevSection() && testStartService.isSectionVisited(subSecId)) {
            tvSectionRemainTime.setText("Visited");
            tvSectionRemainTime.setTextColor(getResources().getColor(R.color.danger));
            tvSectionRemainTime.setVisibility(View.VISIBLE);
            return;
        }
        if (otconfig.getSectionWiseTiming()) {

            String subSecRemainTime = testStartService.getSubSectionRemainTime(subSecId);

            // Only a value above 1000 from TimeUtility.hhmmssToLong counts as time left; 1000 or
            // less shows "Time up !", the same boundary the question-paper dialog uses to lock a
            // section.
            if (TimeUtility.hhmmssToLong(subSecRemainTime) > 1000) {
                tvSectionRemainTime.setText(subSecRemainTime);
                tvSectionRemainTime.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                tvSectionRemainTime.setText("Time up !");
                tvSectionRemainTime.setTextColor(getResources().getColor(R.color.danger));
            }
            tvSectionRemainTime.setVisibility(View.VISIBLE);
        } else {
            tvSectionRemainTime.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the id of the first tab whose selected flag is true, or null when no tab has been
     * selected yet.
     */
    public Integer getSelectedSubSectionId() {
        final int childCount = linLayoutSections.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = linLayoutSections.getChildAt(i);
            boolean sectionSelected = (boolean) v.getTag(R.id.linLayoutSections);
            if (sectionSelected) {
                return (Integer) v.getTag();
            }
        }
        return null;
    }


    /**
     * Finds the selected tab and returns the id of the tab right after it. For tabs A, B, C with B
     * selected it returns C; with C selected, or none selected, it returns null.
     */
    public Integer getNextSubSectionId() {
        final int childCount = linLayoutSections.getChildCount();

        boolean startNext = false;
        for (int i = 0; i < childCount; i++) {
            View v = linLayoutSections.getChildAt(i);

            if (startNext) {
                return (Integer) v.getTag();
            }
            if((boolean) v.getTag(R.id.linLayoutSections)){
                startNext = true;
            }
        }
        return null;
    }

    /**
     * Remembers the id of each tab passed over and returns it when the selected tab is reached.
     * For tabs A, B, C with B selected it returns A; with A selected it returns null, and with
     * none selected the loop ends and null is returned.
     */
    public Integer getPrevSubSectionId() {
        final int childCount = linLayoutSections.getChildCount();

        Integer prevSubSectionId = null;
        for (int i = 0; i < childCount; i++) {
            View v = linLayoutSections.getChildAt(i);

            boolean sectionSelected = (boolean) v.getTag(R.id.linLayoutSections);
            if (sectionSelected) {
                return prevSubSectionId;
            }
            prevSubSectionId = (Integer) v.getTag();
        }
        return null;
    }

    /**
     * The id passed in must match the view id given to a RadioButton added through addOption; this
     * only turns it on and leaves an already checked button alone.
     */
    public void checkRadioButton(int otQuestionId) {
        RadioButton rb = (RadioButton) layoutOptions.findViewById(otQuestionId);
        if (!rb.isChecked()) {
            rb.setChecked(true);
        }
    }

    /**
     * Turns the matching RadioButton off only when it is currently checked.
     */
    public void uncheckRadioButton(int otQuestionId) {
        RadioButton rb = (RadioButton) layoutOptions.findViewById(otQuestionId);
        if (rb.isChecked()) {
            rb.setChecked(false);
        }
    }

    /**
     * Toggles the matching RadioButton, so a second call with the same id clears it.
     */
    public void doClickRadio(int otQuestionId) {
        RadioButton rb = (RadioButton) layoutOptions.findViewById(otQuestionId);
        if (!rb.isChecked()) {
            rb.setChecked(true);
        } else {
            rb.setChecked(false);
        }
    }

    /**
     * Same id lookup as the radio helpers, for multi-answer CheckBox options; already checked
     * boxes are left as they are.
     */
    public void checkCheckbox(int otQuestionId) {
        CheckBox cb = (CheckBox) layoutOptions.findViewById(otQuestionId);
        if (!cb.isChecked()) {
            cb.setChecked(true);
        }
    }

    public void uncheckCheckbox(int otQuestionId) {
        CheckBox cb = (CheckBox) layoutOptions.findViewById(otQuestionId);
        if (cb.isChecked()) {
            cb.setChecked(false);
        }
    }

    /**
     * Flips the matching CheckBox, checking it when clear and clearing it when checked.
     */
    public void doClickCheckbox(int otQuestionId) {
        CheckBox cb = (CheckBox) layoutOptions.findViewById(otQuestionId);
        if (!cb.isChecked()) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
    }

    /**
     * Expects the option layout to contain the etEnteredAnswer field; focus is requested so the
     * entered value is ready for editing.
     */
    public void setNumericValue(String value) {
        EditText et = (EditText) layoutOptions.findViewById(R.id.etEnteredAnswer);
        et.setText(value);
        et.requestFocus();
    }

    public void setTrue_FalseValue(String value) {
        RadioButton rbTrue = (RadioButton) layoutOptions.findViewById(R.id.rbTrue);
        RadioButton rbFalse = (RadioButton) layoutOptions.findViewById(R.id.rbFalse);

        // Only the exact lowercase string "true" checks the True button; any other string checks
        // False.
        if (value.equals("true")) {
            rbTrue.setChecked(true);
        } else {
            rbFalse.setChecked(true);
        }
    }

    public void setPrevBtnVisible(boolean flag) {
        if (flag) {
            btnPrev.setVisibility(View.VISIBLE);
        } else {
            btnPrev.setVisibility(View.GONE);
        }
    }

    public void setMfrBtnVisible(boolean flag) {
        if (flag) {
            btnMarkAsReview.setVisibility(View.VISIBLE);
        } else {
            btnMarkAsReview.setVisibility(View.GONE);
        }
    }

    public void setNextBtnVisible(boolean flag) {
        if (flag) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolls the tab strip so the given tab starts at the left edge, by adding up the widths of
     * all tabs before it. For tabs 200 and 220 pixels wide with the third selected, the offset is
     * 200 plus 220 plus 16dp in pixels. Widths are zero until layout has run.
     */
    public void scrollSectionTo(Integer subSectionId){
        try {
            if(subSectionId != null){
                int totalSectionWidth = 0;
                final int childCount = linLayoutSections.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    LinearLayout v = (LinearLayout) linLayoutSections.getChildAt(i);

                    if(subSectionId.equals(v.getTag())){
                        break;
                    }
                    int marginRight = 0;
                    // The 16dp gap is added for every tab except the first one counted.
                    if(i != 0){
                        marginRight = UtilityService.dpToPx(getContext(), 16);
                    }
                    totalSectionWidth += (v.getWidth() + marginRight);
                }

                // If the id matches no tab the loop runs to the end and the strip scrolls past all
                // tabs.
                hsSections.scrollTo(totalSectionWidth, 0);
            }
        }catch (Exception exc){
            Log.e(LOG_TAG, exc.getMessage());
        }
    }

    //popup
    public void showMoreOptionPopup(View view) {
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.getMenuInflater().inflate(R.menu.test_question_more_option, popup.getMenu());

        //question paper option view
        if (!instFormConfigDao.getConfigBoolean("question_paper_preview", "test_setting", PrefHelper.get(getContext()).getInstId())) {
            MenuItem item = popup.getMenu().findItem(R.id.questionPaper);
            item.setVisible(false);
        }

        BeginSectionWiseTestActivity activity = (BeginSectionWiseTestActivity) getActivity();
        // Reads the test config straight from the host activity, so this popup works only inside
        // BeginSectionWiseTestActivity.
        Ottestconfig otconfig = activity.otconfig;

        //hide mark for review when category wise display is 1
        if (otconfig.getCategoryWiseDisplay() != null && otconfig.getCategoryWiseDisplay().equals((byte) 1)) {
            MenuItem item = popup.getMenu().findItem(R.id.markForReview);
            item.setVisible(false);
        }
        //other settings
        MenuItem item = popup.getMenu().findItem(R.id.helpInfo);//not visible forever
        item.setVisible(false);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.markForReview:
                        ((BeginSectionWiseTestActivity) getActivity()).setQuestionMarkForReview(null);
                        return true;
                    case R.id.clearAnswer:
                        ((BeginSectionWiseTestActivity) getActivity()).clearAnswer();
                        return true;
                    case R.id.allQueStatus:
                        showAllQuestionStatus();
                        return true;
                    case R.id.questionPaper:
                        showQuestionPaper();
                        return true;
                    case R.id.instructions:
                        // A cached non-empty list is shown at once; otherwise the AsyncTask
                        // fetches it, and its result fills the cache for next time.
                        if (allInstructions != null && !allInstructions.isEmpty()) {
                            showAllInstructions(allInstructions);
                        } else {
                            new GetAllInstructionsAsyncTask().execute();
                        }
                        return true;
                    case R.id.helpInfo:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.test_question_help_info_layout, null, false);
                        Button buttonOk = (Button) view.findViewById(R.id.buttonOk);
                        builder.setView(view);
                        AlertDialog alertDialog = builder.create();
                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        return true;
                }
                // Returning false for unhandled ids lets the menu fall through to default
                // handling.
                return false;
            }
        });

        popup.show();
    }

    /**
     * Builds a summary dialog from five count queries. The count returned for a null status is
     * used as the total, and the not-visited figure is what remains after the four status counts:
     * a total of 20 with 5, 8, 2 and 1 gives 4.
     */
    private void showAllQuestionStatus() {
        Integer totalNoOfQuestion = ottestQuestionResultSectionDao.findCountByStatus(null);
        Integer notAnsweredCount = ottestQuestionResultSectionDao.findCountByStatus(answerStatusArr[1]);
        Integer answeredCount = ottestQuestionResultSectionDao.findCountByStatus(answerStatusArr[2]);
        Integer markedCount = ottestQuestionResultSectionDao.findCountByStatus(answerStatusArr[3]);
        Integer ansAndMCount = ottestQuestionResultSectionDao.findCountByStatus(answerStatusArr[4]);
        Integer notVisitedCount = totalNoOfQuestion - (notAnsweredCount + answeredCount + markedCount + ansAndMCount);

        //layout
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_all_question_status, null);
        TextView tvAnsweredStatus = (TextView) view.findViewById(R.id.tvAnsweredStatus);
        // Counts are concatenated with an empty string so setText gets a string and not an int
        // resource id.
        tvAnsweredStatus.setText(answeredCount + "");
        TextView tvNotAnsweredStatus = (TextView) view.findViewById(R.id.tvNotAnsweredStatus);
        tvNotAnsweredStatus.setText(notAnsweredCount + "");
        TextView tvMarkedForReviewStatus = (TextView) view.findViewById(R.id.tvMarkedForReviewStatus);
        tvMarkedForReviewStatus.setText(markedCount + "");
        TextView tvAnsweredAndMarkedForReviewStatus = (TextView) view.findViewById(R.id.tvAnsweredAndMarkedForReviewStatus);
        tvAnsweredAndMarkedForReviewStatus.setText(ansAndMCount + "");
        TextView tvNotVisitedStatus = (TextView) view.findViewById(R.id.tvNotVisitedStatus);
        tvNotVisitedStatus.setText(notVisitedCount + "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        builder.setView(view)
                .setPositiveButton("Close", null);
        AlertDialog alertDialog = builder.create();
        // The dialog can be closed by tapping outside it as well as by the Close button.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    //popup
    public void showLanguagePopup(List<OtLanguage> otLanguages) {
        PopupMenu popup = new PopupMenu(getContext(), tvSelectedLanguage);
        // The popup is anchored to the language label and placed at its top right.
        popup.setGravity(Gravity.TOP | Gravity.RIGHT);

        for (OtLanguage otLanguage : otLanguages) {
          popup.getMenu().add(0, otLanguage.getOtLanguageId(),
                  otLanguage.getOtLanguageId(), otLanguage.getName());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Integer langId = menuItem.getItemId();
                BeginSectionWiseTestActivity activity = (BeginSectionWiseTestActivity) getActivity();
                activity.changeQuesLanguage(langId);
                return true;
            }
        });

        popup.show();
    }


    //async task to get all instruction from server
    public class GetAllInstructionsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showLoading(true, "Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> param = new HashMap<>();

            BeginSectionWiseTestActivity activity = (BeginSectionWiseTestActivity) getActivity();
            // Sends the current test id and the activity's preferred language id, so the
            // instructions match the language being shown.
            param.put("ottestId", activity.otconfig.getOttest().getOtTestId());
            param.put("otLanguageId", activity.preferredLanguage.getOtLanguageId());

            String url = UrlHelper.getEisUrl(getContext()) + "/rest/student/loadAllInstructionPreview";
            String publicUrl = UrlHelper.getEisUrl(getContext()) + "/open_lms/loadAllInstructionPreview";

            // Public users are sent to the open endpoint instead of the student endpoint; the
            // access token is attached either way.
            if (PrefHelper.get(getContext()).getPublicUser()) {
                url = publicUrl;
            }

            return HttpUtil.send(getContext(), url, "post", param
                    , PrefHelper.get(getContext()).getAccessToken());
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // The loading panel is hidden first so the question comes back whatever the
                // outcome below.
                showLoading(false, "");

                // An empty body and an empty parsed list both give the same "Instructions not
                // found" message; an error body is shown in the toast.
                if (StringUtility.isEmpty(s)) {
                    Toast.makeText(getContext(), "Instructions not found", Toast.LENGTH_LONG).show();
                } else {
                    if (HttpUtil.hasError(s)) {
                        Toast.makeText(getContext(), "Unable to find Instructions: " + s, Toast.LENGTH_LONG).show();
                    } else {
                        // The parsed list is stored in the fragment field, which later menu clicks
                        // read to skip another request.
                        allInstructions = JsonUtil.jsonToList(s, String.class);
                        if (allInstructions != null && !allInstructions.isEmpty()) {
                            showAllInstructions(allInstructions);
                        } else {
                            Toast.makeText(getContext(), "Instructions not found", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } catch (Exception exc) {
                Log.e(LOG_TAG, exc.getMessage());
            }
        }
    }

    /**
     * Joins the instructions with two HTML line breaks between them and shows the result in one
     * web-view dialog.
     */
    private void showAllInstructions(List<String> allInstructions) {
        String instruction = "";
        for (String instr : allInstructions) {
            instruction += instr + "<br/><br/>";
        }
        customDialogWithMsg.showDialogMessageWebView("Instructions", instruction, false);
    }

    /**
     * The dialog is created before the rows are added because each row's click handler needs it
     * for dismissal.
     */
    private void showQuestionPaper() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
            View view = inflater.inflate(R.layout.test_question_paper_layout, null, false);

            LinearLayout layoutQuestionList = (LinearLayout) view.findViewById(R.id.layoutQuestionList);
            Button btnClose = (Button) view.findViewById(R.id.btnClose);

            builder.setView(view);

            AlertDialog dialog = builder.create();

            addQuestionsToDialogView(layoutQuestionList, dialog);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception exc) {
            exc.printStackTrace();
            Log.e(LOG_TAG, exc.getMessage());
        }
    }

    /**
     * For each sub-section that has question results it adds a header, then one row per question,
     * numbered from 1 within that sub-section. Rows can be tapped to jump to the question unless
     * back navigation is disabled or the section's time is up.
     */
    private void addQuestionsToDialogView(final LinearLayout layoutQuestionList, final AlertDialog dialog) {
        BeginSectionWiseTestActivity activity = (BeginSectionWiseTestActivity) getActivity();
        Ottestconfig otconfig = activity.otconfig;
        TestStartService testStartService = activity.testStartService;

        for (OtTestSectionSeq otTestSectionSeq : testStartService.getAllOtTestSectionSeqs()) {

            List<OtTestQuestionResultSection> otQuestionResultList = testStartService
                    .getOttestQuestionResultBySubSection(otTestSectionSeq.getOtTestSectionSeqId());

            // Sub-sections with no results add neither a header nor rows.
            if (otQuestionResultList == null || otQuestionResultList.isEmpty())
                continue;

            boolean sectionTimeUp = false;
            // The null check treats a missing timing setting as off.
            final boolean isSectionWiseTiming = otconfig.getSectionWiseTiming() != null && otconfig.getSectionWiseTiming();
            if (isSectionWiseTiming) {
                String subSecRemainTime = testStartService.getSubSectionRemainTime(otTestSectionSeq.getOtTestSectionSeqId());
                // Uses the same 1000 boundary as setRemainTimeInSectionTab, so a tab showing "Time
                // up !" also has its questions locked here.
                if (TimeUtility.hhmmssToLong(subSecRemainTime) <= 1000) {
                    sectionTimeUp = true;
                }
            }

            String sectionName = testStartService.getOtTestSection(otTestSectionSeq.getOtTestSectionId()).getName();
            String subSectionName = otTestSectionSeq.getName();

            layoutQuestionList.addView(getSectionNameTextView(sectionName + " (" + subSectionName + ")"));

            int qNo = 0;
            for (final OtTestQuestionResultSection otQuestionResult : otQuestionResultList) {
                qNo++;
                // A final copy of the running number is taken because the click listener needs a
                // value that does not change as qNo keeps counting.
                final int questionNumber = qNo;
                // The full question is looked up by the result's question id so its HTML can be
                // shown in the row.
                Otquestion otquestion = testStartService.getOtQuestion(otQuestionResult.getOtquestion().getOtQuestionId());

                View view = inflater.inflate(R.layout.test_question_paper_one_ques, null, false);
                LinearLayout layoutQuestionNo = (LinearLayout) view.findViewById(R.id.layoutQuestionNo);
                TextView tvQuestionNo = (TextView) view.findViewById(R.id.tvQuestionNo);
                TextView tvSectionName = (TextView) view.findViewById(R.id.tvSectionName);
                ImageView ivArrow = (ImageView) view.findViewById(R.id.ivArrow);

                TextView tvError = (TextView) view.findViewById(R.id.tvError);
                tvError.setVisibility(View.GONE);

                tvQuestionNo.setText("Question  " + qNo);
                tvSectionName.setText(sectionName + " (" + subSectionName + ")");

                WebView wvQuestion = (WebView) view.findViewById(R.id.wvQuestion);
                UtilityService.setHtmlToWebView(getContext(), otquestion.getQuestion(), wvQuestion);

                UtilityService.disableLongClickOnWebView(wvQuestion);

                boolean itemClickEnabled = true;
                // With back navigation disabled, no row is clickable, not even rows of the current
                // section.
                if (otconfig.getNotBackOnPrevSection() != null && otconfig.getNotBackOnPrevSection()) {
                    itemClickEnabled = false;
                }
                if (sectionTimeUp) {
                    tvError.setVisibility(View.VISIBLE);
                    tvError.setText("Section Time up");
                    itemClickEnabled = false;
                }

                if (itemClickEnabled) {
                    final Integer subSectionId = otTestSectionSeq.getOtTestSectionSeqId();
                    layoutQuestionNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BeginSectionWiseTestActivity activity = (BeginSectionWiseTestActivity) getActivity();
                            // Passes the sub-section id with the number of the question inside
                            // that sub-section, then closes the dialog.
                            activity.loadQuestionByAllQuesDialog(subSectionId, questionNumber);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // Locked rows lose the arrow and are made non-clickable and non-focusable, so
                    // they look and act as read-only.
                    ivArrow.setVisibility(View.GONE);
                    layoutQuestionNo.setClickable(false);
                    layoutQuestionNo.setFocusable(false);
                }

                layoutQuestionList.addView(view);
            }
        }
    }

    /**
     * Builds the plain header placed above each sub-section's rows; the size is in sp and the
     * padding is in raw pixels.
     */
    private View getSectionNameTextView(String sectionName) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.text_heading));
        textView.setText(sectionName);
        textView.setTextSize(20f);
        textView.setPadding(5, 25, 0, 5);
        return textView;
    }
}
