/*
 * Lets the user pick questions from a submitted answer's marks and turn them into a reevaluation
 * request that is posted to the server. onCreate reads the answer DTO from the intent, and
 * initComponents opens the question-selection popup at once and again on each Add click.
 * Confirming a question in the popup adds an editable row to layoutReevalReqQuestions and records
 * the question number in addedQuesList, so later popups grey that question out. onSubmit reads
 * every row back, validates it and starts SubmitReevaluationRequestAsyncTask, which finishes with
 * result code 101 on success. hasExpectedMarksUpdated, set by edits to any expected-marks field,
 * makes leaving the screen ask for confirmation.
 */
package net.selsavan.eisdigital.assignment.act;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.assignment.dto.AddAssignmentMarksDto;
import com.selsavan.assignment.dto.OfflineAssignmentAnswerDto;
import com.selsavan.assignment.dto.ReevaluationRequestQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class ReevaluationRequestFormActivity extends AppCompatActivity {

    private Context context;
    private OfflineAssignmentAnswerDto dto;
    private LayoutInflater layoutInflater;
    /**
     * Question numbers already added as rows; showQuestionSelectionPopup checks it so the same
     * question cannot be added twice.
     */
    private List<Integer> addedQuesList = new ArrayList<>(0);
    /**
     * Set by MarksTextWatcher and never reset; onBackPressed uses it to decide whether to confirm
     * leaving.
     */
    boolean hasExpectedMarksUpdated = false;
    LinearLayout layoutReevalReqQuestions;
    Button btnAdd, btnSubmit;
    CustomDialogWithMsg customDialogWithMsg;
    /**
     * The selection popup that is currently open, kept so addQuestionToReevaluation can close it
     * once a question is picked.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reevaluation_request_form);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The "dto" extra must be a serialized OfflineAssignmentAnswerDto; without it the screen
        // closes, and the return keeps initComponents from running against a null dto.
        dto = (OfflineAssignmentAnswerDto) getIntent().getSerializableExtra("dto");
        if (dto == null) {
            Toast.makeText(context, "Marks not found", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initComponents();
    }

    private void initComponents() {
        layoutReevalReqQuestions = findViewById(R.id.layoutReevalReqQuestions);
        btnAdd = findViewById(R.id.btnAdd);
        btnSubmit = findViewById(R.id.btnSubmit);

        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        layoutReevalReqQuestions.removeAllViews();
        layoutInflater = LayoutInflater.from(context);

        // The popup opens straight away, so the user starts by choosing a question rather than
        // facing an empty form.
        showQuestionSelectionPopup();

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuestionSelectionPopup();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    /**
     * Builds a new dialog on every call, with one row per mark entry. The number shown on each row
     * is its 1-based position in the list, while the confirmation text uses getQuestionNumber; for
     * entries numbered 3 and 5, the rows show 1 and 2 but the prompts say Question 3 and Question
     * 5.
     */
    private void showQuestionSelectionPopup() {
        View layoutView = layoutInflater.inflate(R.layout.layout_all_assignment_marks_popup, null);
        TextView tvTitle = layoutView.findViewById(R.id.tvTitle);
        tvTitle.setText("Select Question");
        LinearLayout layoutAllMarks = layoutView.findViewById(R.id.layoutAllMarks);
        layoutAllMarks.removeAllViews();
        int counter = 0;
        float totalMarks = 0f;
        for (AddAssignmentMarksDto dtoMarks : dto.getMarks()) {

            // Null marks are left out of the total and shown as a blank cell; for marks 4, null
            // and 2.5 the total is 6.5.
            if (dtoMarks.getMarks() != null)
                totalMarks = totalMarks + dtoMarks.getMarks();

            View view = layoutInflater.inflate(R.layout.layout_assignment_marks_view, null);

            ImageView imgReevaluation = view.findViewById(R.id.img_reevaluation);
            imgReevaluation.setVisibility(View.INVISIBLE);

            TextView tvQuestionNo = view.findViewById(R.id.tvQuestionNo);
            counter++;
            tvQuestionNo.setText("" + counter);

            TextView tvMarks = view.findViewById(R.id.tvMarks);
            tvMarks.setText(dtoMarks.getMarks() != null ? AmountFormatter.doubleFormatter(dtoMarks.getMarks().floatValue()) : "");

            LinearLayout layoutReevaluationInfo = view.findViewById(R.id.layoutReevaluationInfo);
            layoutReevaluationInfo.setVisibility(View.GONE);
            layoutReevaluationInfo.removeAllViews();

            // Rows already in addedQuesList are greyed and get no click listener, so only
            // questions not yet added can be chosen.
            if (addedQuesList.contains(dtoMarks.getQuestionNumber())) {
                view.setBackgroundColor(getResources().getColor(R.color.gray_light));
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialogWithMsg.showConfirmationDialog("Are you sure to reevaluate Question " + dtoMarks.getQuestionNumber() + " ?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addQuestionToReevaluation(dtoMarks);
                            }
                        });
                    }
                });
            }
            layoutAllMarks.addView(view);
        }

        TextView tvTotalQuestions = layoutView.findViewById(R.id.tvTotalQuestions);
        tvTotalQuestions.setText("" + counter);

        TextView tvTotalMarks = layoutView.findViewById(R.id.tvTotalMarks);
        tvTotalMarks.setText(AmountFormatter.doubleFormatter(totalMarks));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);

        // The Close button has no listener, so it only dismisses the popup.
        builder.setView(layoutView)
                .setPositiveButton("Close", null);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Adds one editable row for the chosen question. The question number is stored as the tag of
     * tvQuestionNo, and onSubmit casts that tag back to Integer. Expected marks start at the
     * current marks.
     */
    private void addQuestionToReevaluation(AddAssignmentMarksDto dto) {
        addedQuesList.add(dto.getQuestionNumber());

        View view = layoutInflater.inflate(R.layout.layout_reevaluation_ques_row, null);
        TextView tvQuestionNo = view.findViewById(R.id.tvQuestionNo);
        tvQuestionNo.setText("Question " + dto.getQuestionNumber());
        tvQuestionNo.setTag(dto.getQuestionNumber());

        TextView tvAvailMarks = view.findViewById(R.id.tvAvailMarks);
        // onSubmit later parses this formatted text back with Float.parseFloat to get the old
        // marks.
        tvAvailMarks.setText(AmountFormatter.doubleFormatter(dto.getMarks().floatValue()));

        EditText etExpectedMarks = view.findViewById(R.id.etExpectedMarks);
        etExpectedMarks.setText(AmountFormatter.doubleFormatter(dto.getMarks().floatValue()));
        // The listeners are attached after setText, so the prefilled value does not set
        // hasExpectedMarksUpdated.
        etExpectedMarks.setOnFocusChangeListener(new MarksFocusListener());
        etExpectedMarks.addTextChangedListener(new MarksTextWatcher());

        layoutReevalReqQuestions.addView(view);

        // Closing the popup after each pick means one question is added each time the popup is
        // opened.
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Walks the rows in display order and builds one ReevaluationRequestQuestion per row. Every
     * row is checked, so all empty fields get a "Required" error in the same pass. The request is
     * sent only if no field was empty and at least one row exists.
     */
    private void onSubmit() {
        int totalQues = layoutReevalReqQuestions.getChildCount();
        List<ReevaluationRequestQuestion> questions = new ArrayList<>(0);
        boolean isValid = true;
        for (int i = 0; i < totalQues; i++) {
            ReevaluationRequestQuestion requestQuestion = new ReevaluationRequestQuestion();

            View view = layoutReevalReqQuestions.getChildAt(i);
            TextView tvQuestionNo = view.findViewById(R.id.tvQuestionNo);
            requestQuestion.setQuestionNo((Integer) tvQuestionNo.getTag());

            TextView tvAvailMarks = view.findViewById(R.id.tvAvailMarks);
            requestQuestion.setOldMarks(Float.parseFloat(tvAvailMarks.getText().toString()));

            EditText etExpectedMarks = view.findViewById(R.id.etExpectedMarks);
            if (StringUtility.isEmpty(etExpectedMarks.getText().toString())) {
                etExpectedMarks.setError("Required");
                isValid = false;
            } else {
                requestQuestion.setExpectedMarks(Float.parseFloat(etExpectedMarks.getText().toString()));
                etExpectedMarks.setError(null);
            }

            EditText etReason = view.findViewById(R.id.etReason);
            if (StringUtility.isEmpty(etReason.getText().toString())) {
                etReason.setError("Required");
                isValid = false;
            } else {
                requestQuestion.setRequestReason(etReason.getText().toString());
            }

            questions.add(requestQuestion);
        }
        // With no rows the loop builds nothing, so the user is asked to add questions instead of
        // an empty request being sent.
        if (questions.isEmpty()) {
            Toast.makeText(context, "Please add Questions", Toast.LENGTH_SHORT).show();
            return;
        }
        if (isValid) {
            new SubmitReevaluationRequestAsyncTask(questions).execute();
        }
    }

    /**
     * Only afterTextChanged does anything: any change to an expected-marks field flags the form as
     * edited.
     */
    class MarksTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            hasExpectedMarksUpdated = true;
        }
    }

    /**
     * On gaining focus, a positive value keeps its text with the cursor moved to the end, and zero
     * or a negative value is cleared so the user types fresh; "0" becomes "". On losing focus, an
     * empty field becomes "0". These setText calls also fire MarksTextWatcher.
     */
    class MarksFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            EditText editText = (EditText) view;
            String strMarks = editText.getText().toString();
            if (hasFocus) {
                if (!StringUtility.isEmpty(strMarks)) {
                    if (Float.valueOf(Float.parseFloat(strMarks)) > 0) {
                        UtilityService.setCursorRight(editText);
                    } else {
                        editText.setText("");
                    }
                }
            } else {
                if (StringUtility.isEmpty(strMarks)) {
                    editText.setText("0");
                }
            }

        }
    }

    /**
     * The toolbar up arrow goes through onBackPressed, so it gets the same leave confirmation as
     * the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation only after an expected-marks field has changed; otherwise it leaves at
     * once.
     */
    @Override
    public void onBackPressed() {
        if (hasExpectedMarksUpdated) {
            customDialogWithMsg.showConfirmationDialog("Are you sure to leave ?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The qualified super call reaches AppCompatActivity's back handling; calling
                    // onBackPressed here would run this override and prompt again.
                    ReevaluationRequestFormActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Posts the validated questions for the current submission while a loading dialog is shown.
     */
    private class SubmitReevaluationRequestAsyncTask extends AsyncTask<Void, Void, String> {

        List<ReevaluationRequestQuestion> requestQuestions;

        public SubmitReevaluationRequestAsyncTask(List<ReevaluationRequestQuestion> requestQuestions) {
            this.requestQuestions = requestQuestions;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            params.put("submissionAssignmentId", dto.getSubmissionAssignmentId());
            // The question list is sent as a single JSON string parameter next to the submission
            // id.
            params.put("requestQuestions", JsonUtil.objectToJson(requestQuestions));
            return HttpUtil.send(context,
                    UrlHelper.getEisRestUrlWithRole(context) + "/saveReevaluationRequest",
                    "POST",
                    params,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A result starting with "ERROR" is shown as-is and the form stays open for
                // another try; any other result closes it with result code 101.
                if (result.startsWith("ERROR")) {
                    customDialogWithMsg.showFailMessage(result, false);
                } else {
                    customDialogWithMsg.dismiss();
                    Intent intent = new Intent();
                    setResult(101, intent);
                    finish();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                customDialogWithMsg.showFailMessage("Failed to request Reevaluation, please try again.", false);
            }
        }
    }
}
