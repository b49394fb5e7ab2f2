/*
 * Shows a feedback form to the logged-in student inside a bottom sheet that cannot be cancelled,
 * then posts the form to the server. onCreate builds the sheet, and LoadFeedbackFormAsyncTask
 * fetches the quick-feedback options with a GET request. On success prepareFormView fills the
 * spinner and shows the sheet; on failure a message is shown whose dismissal finishes the
 * activity. Save runs validateAndSaveForm, which copies the spinner choice and typed text into the
 * quickFeedback and feedback fields that SaveFeedAsyncTask then sends as a multipart request.
 */
package net.selsavan.eisdigital.student.act.feedback;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.studpane.command.FeedbackCommand;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.MultipartUtility;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.StringUtility;

public class AddFeedbackActivity extends AppCompatActivity {

    private static String LOG_TAG = "AddFeedback_Log";
    /**
     * Request code that selectFromDeviceStorage passes to startActivityForResult when it opens the
     * file chooser.
     */
    final int FILE_SELECT_CODE = 101;

    Context context;
    CustomDialogWithMsg customDialogWithMsg;
    PermissionUtility permissionUtility;

    Spinner spQuickFeedback;
    TextView tvStudName, tvFileName,tvErrorMsg;
    EditText etFeedback;
    Button btnAttach, btnSave, btnCancel;
    TextInputLayout layout_etFeedback;
    BottomSheetDialog bottomSheetDialog;

    /**
     * Path of the attachment to upload. SaveFeedAsyncTask adds a file part only when this is
     * non-empty, and removeAttachment sets it back to null.
     */
    String selectedFilePath;
    /**
     * Values captured by validateAndSaveForm on the UI thread and read by SaveFeedAsyncTask on its
     * background thread, so they must be set before the task is executed.
     */
    String quickFeedback = "", feedback = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_feedback);

        // Order matters: initComponent sets context, which createBottomPopup needs for the dialog
        // and PrefHelper. The sheet's views must also exist before the load task completes,
        // because prepareFormView writes into them.
        initComponent();
        createBottomPopup();
        loadFeedbackForm();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bottomSheetDialog is created in onCreate, so once the form has loaded the sheet is shown again on every resume.
        if (bottomSheetDialog != null && spQuickFeedback.getAdapter() != null) {
            bottomSheetDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bottomSheetDialog != null) {
            // hide, not dismiss, is used here because the sheet's dismiss listener finishes the
            // activity.
            bottomSheetDialog.hide();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initComponent() {
        context = this;
        permissionUtility = new PermissionUtility(context);
        // One shared dialog serves for loading, failure and success messages in both async tasks;
        // those tasks attach dismiss listeners to its dialog field.
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
    }

    public void createBottomPopup() {
        // Inflated with no parent because the view becomes the content of the bottom sheet.
        ScrollView v = (ScrollView) getLayoutInflater().inflate(R.layout.layout_add_feedback_popup, null, false);
        bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlideUp;

        spQuickFeedback = v.findViewById(R.id.spQuickFeedback);
        tvStudName = v.findViewById(R.id.tvStudName);
        tvStudName.setText(PrefHelper.get(context).getUserName());
        etFeedback = v.findViewById(R.id.etFeedback);
        layout_etFeedback = v.findViewById(R.id.layout_etFeedback);
        tvFileName = v.findViewById(R.id.tvFileName);
        tvErrorMsg = v.findViewById(R.id.tvErrorMsg);
        btnAttach = v.findViewById(R.id.btnAttach);
        // The attach button and the file name label start hidden.
        btnAttach.setVisibility(View.GONE);
        btnSave = v.findViewById(R.id.btnSave);
        btnCancel = v.findViewById(R.id.btnCancel);

        tvErrorMsg.setVisibility(View.GONE);
        tvFileName.setVisibility(View.GONE);

        // Each view gets its own listener instance; CustomOnClickListener dispatches on the
        // clicked view's id.
        btnAttach.setOnClickListener(new CustomOnClickListener());
        btnSave.setOnClickListener(new CustomOnClickListener());
        btnCancel.setOnClickListener(new CustomOnClickListener());
        tvFileName.setOnClickListener(new CustomOnClickListener());

        // The sheet cannot be cancelled by back or outside touch. It closes only through dismiss,
        // and every dismiss finishes the activity. A sheet closed by Cancel or by a
        // successful save therefore never returns to this activity.
        bottomSheetDialog.setContentView(v);
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void loadFeedbackForm() {
        new LoadFeedbackFormAsyncTask().execute();
    }

    private void prepareFormView(FeedbackCommand formView) {
        List<String> spItemList = formView.getQuickFeedbacks();
        // The placeholder goes in at index 0 so the spinner selects it by default, and
        // validateAndSaveForm recognises it by its text. This changes the list returned by
        // getQuickFeedbacks in place.
        spItemList.add(0, getResources().getString(R.string.selectQuickFeedback));
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_dropdown_item, spItemList);
        spQuickFeedback.setAdapter(spinnerArrayAdapter);

        // The sheet is shown only after the adapter is set; onResume uses a non-null adapter as
        // the sign that the form has loaded.
        bottomSheetDialog.show();
    }

    public void removeAttachment() {
        new AlertDialog.Builder(context)
                .setTitle("Are you sure to remove attachment ?")
                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Once the path is cleared, the next save sends no file part.
                        selectedFilePath = null;
                        tvFileName.setVisibility(View.GONE);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    //----------------------------------------- Attachment -------------------------------------//

    public void selectFromDeviceStorage() {
        Intent storageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        storageIntent.setAction(Intent.ACTION_GET_CONTENT);
        storageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        storageIntent.setType("*/*");

        try {
            startActivityForResult(Intent.createChooser(storageIntent, "Select a File to Upload"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Log.e(LOG_TAG, ex.toString());
            Toast.makeText(context, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }
//----------------------------------------- Feedback Save -------------------------------------//

    private void validateAndSaveForm() {
        // quickFeedback is only set to an option when a real option is picked. With the placeholder
        // selected it is an empty string.
        quickFeedback = "";
        // Case-insensitive comparison against the placeholder text. Example: with options [Good,
        // Poor] the spinner holds [placeholder, Good, Poor], and picking Good sets quickFeedback
        // to Good.
        if (!spQuickFeedback.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.selectQuickFeedback))) {
            quickFeedback = spQuickFeedback.getSelectedItem().toString();
        }
        feedback = etFeedback.getText().toString();

        // Either value is enough: empty text with a quick option chosen still saves. When both are
        // empty, the error goes on the text field's layout and no request is sent.
        if (StringUtility.isEmpty(etFeedback.getText().toString())
                && StringUtility.isEmpty(quickFeedback)) {
            layout_etFeedback.setError("Please enter feedback");
        } else {
            new SaveFeedAsyncTask().execute();
        }
    }

    class CustomOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnCancel:
                    // Closes the activity directly, without saving.
                    finish();
                    break;
                case R.id.btnSave:
                    validateAndSaveForm();
                    break;
                case R.id.tvFileName:
                    removeAttachment();
                    break;
            }
        }
    }

    ////////////////////////////////////// InnerClass ////////////////////////////////////////////

    class LoadFeedbackFormAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customDialogWithMsg.showLoading("Loading...");
        }

        protected String doInBackground(Void... params) {
            // GET request to the role-specific REST base URL plus /feedback, authorised with the
            // stored access token.
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/feedback";
            return HttpUtil.send(context, url, "GET",
                    null, PrefHelper.get(context).getAccessToken());
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // Both a failed call and an error response lead to showError.
            if (HttpUtil.isFailed(response) || HttpUtil.hasError(response)) {
                showError();
            } else {
                // A response that does not parse into FeedbackCommand comes back as null and is
                // also treated as a load failure.
                FeedbackCommand formView = (FeedbackCommand) JsonUtil.jsonToObject(response, FeedbackCommand.class);
                if (formView == null) {
                    showError();
                } else {
                    // The loading dialog is closed before the form sheet appears.
                    customDialogWithMsg.dialog.dismiss();
                    prepareFormView(formView);
                }
            }
        }

        /**
         * There is no form to show after a load failure, so dismissing the failure message
         * finishes the activity.
         */
        void showError() {
            customDialogWithMsg.showFailMessage("Failed to load feedback form", true);
            customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    class SaveFeedAsyncTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Saving feedback. Please wait.");
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            // Default result used if an exception is thrown before finish returns; onPostExecute
            // passes it to the same hasError and isFailed checks as a server reply.
            String response = "Failed to save feedback.";
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/saveFeedback";
            try {
                MultipartUtility multipartUtility = new MultipartUtility(url,
                        "UTF-8", PrefHelper.get(context).getAccessToken());

                // The file part, when present, is written before the text fields.
                if (StringUtility.isNotEmpty(selectedFilePath)) {
                    multipartUtility.addFilePart("feedbackAttachment", new File(selectedFilePath));
                }
                // The name comes from the stored preferences, not from the tvStudName label.
                multipartUtility.addFormField("studentName", PrefHelper.get(context).getUserName());
                multipartUtility.addFormField("feedback", feedback);
                multipartUtility.addFormField("quickFeedback", quickFeedback);
                //finish and get response
                response = multipartUtility.finish();
            } catch (IOException ioe) {
            } catch (Exception ex) {
                Log.e("UploadAsync-->", ex.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // On failure no dismiss listener is attached on this path, so the sheet stays open and
            // Save can be pressed again.
            if (HttpUtil.hasError(response) || HttpUtil.isFailed(response)) {
                customDialogWithMsg.showFailMessage("Failed to save feedback", false);
            } else {
                customDialogWithMsg.showSuccessMessage("Feedback is saved", false);
                customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // After a successful save the form closes and the feedback list is opened
                        // in its place.
                        finish();
                        AppNavigator.feedbackList(context, null, null);
                    }
                });
            }
        }
    }
}
