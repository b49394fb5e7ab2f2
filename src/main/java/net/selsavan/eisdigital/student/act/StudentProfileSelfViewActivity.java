/*
 * Shows the signed-in student's settings screen. On creation it wires up the views, fetches the
 * student's profile on a background task and sets the notification toggle from the current
 * permission. The fetched JSON becomes the shared dto field, which fills the registration number,
 * login id and the stored institution code; any failure shows a dialog whose OK closes the screen.
 * The toggle click, the disclosure dialog callbacks and onRequestPermissionsResult each set
 * notificationPermissionFlag and the switch image together, so the two stay in step. The remaining
 * click handlers open other screens or external deletion forms, or restart the sync tasks.
 */
package net.selsavan.eisdigital.student.act;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.selsavan.mobile.domain.StudentProfileBasicDetails;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.master.MasterSyncService;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.ProminentDisclosureDialogHelper;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.SyncStudentBatchAsyncTask;
import net.selsavan.eisdigital.util.SyncVideoLibraryUrlAsyncTask;

/**
 * Student Profile Self View
 */
public class StudentProfileSelfViewActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Tag for every Log.e call in this activity, including those made by the inner task.
     */
    final String LOG_TAG = "EIS_SelfProfView";
    /**
     * Set to this activity in onCreate. It serves as the Context and dialog owner everywhere,
     * including inside the inner task.
     */
    Context context;
    /**
     * Profile parsed in onPostExecute. It stays null until a fetch succeeds, and successHandler
     * checks for that null.
     */
    StudentProfileBasicDetails dto;

    InstFormConfigDao instFormConfigDao;

    TextView tvStudentName, tvRegistrationNo, tvIcode, tvLoginId;
    /**
     * Records whether POST_NOTIFICATIONS is treated as granted. The switch click reads it to
     * choose between revoking and showing the disclosure, so every place that changes the switch
     * image also sets this flag.
     */
    boolean notificationPermissionFlag = false;
    ImageView ivNotificationSwitchButton;

    ProminentDisclosureDialogHelper disclosureDialogHelper;

    PermissionUtility permissionUtility;

    ProgressBar profileViewProgressBar;
    LinearLayout studentSettingLayout;
    /**
     * Kept as a field so the close-button listeners, which are created before the dialog exists,
     * can dismiss it when clicked.
     */
    AlertDialog deletionRequestDialog;
    /**
     * Load Master Data Service
     */
    MasterSyncService masterSyncService;

    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: setContentView must come before the findViewById calls in
        // initComponent, and initComponent must run before the fetch, which shows the progress
        // bar, and before the permission check, which uses the switch image.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_setting);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initComponent();
        loadFullViewDetail();
        loadNotificationPermissionStatus();
    }

    private void loadNotificationPermissionStatus() {

        // The flag and image set from this check are the toggle's starting state.
        if (context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            notificationPermissionFlag = true;
            ivNotificationSwitchButton.setImageDrawable(getDrawable(R.drawable.ic_switch_on));
        } else {
            notificationPermissionFlag = false;
            ivNotificationSwitchButton.setImageDrawable(getDrawable(R.drawable.ic_switch_off));
        }
        // A single listener handles both directions: with the flag set it revokes, otherwise it
        // opens the disclosure dialog.
        ivNotificationSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificationPermissionFlag) {
                    notificationPermissionRevoke();
                } else {
                    notificationPermissionDisclosure();
                }
            }
        });
    }

    void notificationPermissionRevoke() {

        // revokeSelfPermissionOnKill exists from API 33, and the platform applies the revocation
        // only once the app process is killed. The switch is nevertheless shown off immediately.
        if (Build.VERSION.SDK_INT >= 33) {
            context.revokeSelfPermissionOnKill(Manifest.permission.POST_NOTIFICATIONS);
            notificationPermissionFlag = false;
            ivNotificationSwitchButton.setImageDrawable(getDrawable(R.drawable.ic_switch_off));
            // The dialog cannot be cancelled, so the user must tap OK, which only closes it.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setMessage("We respect your opinion.\nAnytime you can change the notification permission later.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();
        } else {
            // Below API 33 nothing is revoked. The flag and image are still set to off, and the
            // dialog points the user to device settings instead.
            notificationPermissionFlag = false;
            ivNotificationSwitchButton.setImageDrawable(getDrawable(R.drawable.ic_switch_off));
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setMessage("This device doesn't not support permission change from here. \n\nYou can change permission from your device Settings->Notifications-> App notifications.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // do nothing
                        }
                    });
            android.app.AlertDialog alert = builder.create();
            alert.show();

        }


    }

    void notificationPermissionDisclosure() {
        // Builds the message prefix from the brand name resource. A name that does not end in
        // "app" (case-insensitive) gets " App " appended, so "Sunrise" becomes "Sunrise App "; a
        // name like "Sunrise App" only gets a trailing space.
        String eisAppPrefix = getResources().getString(com.ixvevo.brand.R.string._eis_footer_inst_name);
        if (eisAppPrefix != null && !eisAppPrefix.toLowerCase().endsWith("app")) {
            eisAppPrefix = eisAppPrefix + " App ";
        } else if (eisAppPrefix != null) {
            eisAppPrefix = eisAppPrefix + " ";
        }
        String message = eisAppPrefix +
                "sends notification to you, related to batch schedule, absent/present, study material, online test / exam etc.";
        disclosureDialogHelper.createDialog(
                this
                , R.drawable.ic_notification_filled_24dp,
                "Allow Notification ?",
                message,
                new ProminentDisclosureDialogHelper.GrantedAction() {
                    @Override
                    public void doAction() {
                        // The switch turns on only if the helper reports the user allowed it and
                        // the permission is now actually granted. The allowed flag is then cleared
                        // so the next disclosure starts fresh.
                        if (disclosureDialogHelper.isAllowed() &&
                                permissionUtility.isNotificationAllowed()) {
                            notificationPermissionFlag = true;
                            ivNotificationSwitchButton.setImageDrawable(getDrawable(R.drawable.ic_switch_on));
                            disclosureDialogHelper.setAllowed(false);
                        }
                    }
                },
                new ProminentDisclosureDialogHelper.DenyAction() {
                    @Override
                    public void doAction() {
                        // Deny clears the allowed flag as well and leaves the switch and flag
                        // untouched.
                        disclosureDialogHelper.setAllowed(false);
                    }
                }
        );
    }


    private void initComponent() {
        // The DAO is opened here, before anything else in the activity uses it.
        instFormConfigDao = new InstFormConfigDao(context);
        instFormConfigDao.open();
        masterSyncService = new MasterSyncService(context, true);
        profileViewProgressBar = findViewById(R.id.profileViewProgressBar);
        disclosureDialogHelper = new ProminentDisclosureDialogHelper();
        permissionUtility = new PermissionUtility(context);
        studentSettingLayout = findViewById(R.id.studentSettingLayout);

        tvStudentName = findViewById(R.id.tvStudentName);
        tvRegistrationNo = findViewById(R.id.tvRegistrationNo);
        tvLoginId = findViewById(R.id.tvLoginId);
        tvIcode = findViewById(R.id.tvIcode);
        ivNotificationSwitchButton = findViewById(R.id.ivNotificationSwitchButton);
    }

    /**
     * Public with a View parameter so it can act as a click handler; it behaves like a system back
     * press.
     */
    public void onClickBackIcon(View view) {
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the page help dialog. The home arrow, enabled in onCreate, acts as
        // back.
        switch (item.getItemId()) {
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_page_help_common, menu);
        return true;
    }

    /* Page Help */
    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        String title = getResources().getString(R.string.page_help_setting_title);
        String description = getResources().getString(R.string.page_help_setting_desc);
        helpDialogHelper.createDialog(this, title, description);
    }

    /**
     * true shows the bar; false sets it GONE, so it takes no layout space.
     */
    private void showProgress(boolean status) {
        if (status) {
            profileViewProgressBar.setVisibility(View.VISIBLE);
        } else {
            profileViewProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the fetch. The result comes back on the UI thread in onPostExecute.
     */
    private void loadFullViewDetail() {
        GetStudentProfileBasicDetailsAsyncTask asyncTask =
                new GetStudentProfileBasicDetailsAsyncTask();
        asyncTask.execute();
    }

    /**
     * Get Student Profile Basic Details Async Task
     */
    public class GetStudentProfileBasicDetailsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {

                // Posts with no body to the self-profile endpoint, using the stored access token,
                // and returns the raw response string.
                response = HttpUtil.send(context,
                        UrlHelper.getEisUrl(context) + "/rest/student/studentSelfProfileDetails",
                        "post",
                        null, PrefHelper.get(context).getAccessToken());

            } catch (Throwable e) {
                Log.e(LOG_TAG, "== Exception in fetching user profile data Exception:" + e);
                // Any throwable is replaced by an error message string, which onPostExecute then
                // passes through HttpUtil.hasError like any other response.
                response = "ERROR: Failed to find datails";
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // On error the dialog shows the response text and OK finishes the activity. The
                // early return skips showProgress(false), so the bar stays visible behind the
                // dialog.
                if (HttpUtil.hasError(response)) {
                    new android.app.AlertDialog.Builder(context)
                            .setTitle("Unable to process")
                            .setMessage(response)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).show();
                    return;
                }
                // Parse failures and exceptions thrown inside successHandler fall into the catch
                // below, which also offers only finishing the screen.
                dto = (StudentProfileBasicDetails) JsonUtil.jsonToObject(response, StudentProfileBasicDetails.class);
                successHandler();
            } catch (Throwable e) {
                Log.e(LOG_TAG, "" + e);
                new android.app.AlertDialog.Builder(context)
                        .setTitle("Unable to process")
                        .setMessage("Please try again.\nError: " + e.getMessage())
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).show();
            }
            // Reached after success or after the catch, but not after the early return above.
            showProgress(false);
        }
    }

    private void successHandler() {

        // A null parse result gets both a toast and a dialog whose OK closes the screen.
        if (dto == null) {
            Toast.makeText(context, "Data not found", Toast.LENGTH_LONG).show();
            new android.app.AlertDialog.Builder(context)
                    .setTitle("Unable to process")
                    .setMessage("Data not found")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).show();
            return;
        }

        //Fixed option if relation is blank then set Guardian as retaion
        if (StringUtility.isEmpty(dto.getRetationWith())) {
            dto.setRetationWith("Guardian");
        }

        // An empty registration number is shown as "N/A" and the login id is shown as received.
        // The institution code comes from stored preferences, not from the response.
        tvRegistrationNo.setText(
                StringUtility.isNotEmpty(dto.getRegNo()) ? dto.getRegNo() : "N/A");
        tvLoginId.setText(dto.getLoginId());
        String instCode = PrefHelper.get(context).getInstCode();
        tvIcode.setText(instCode);

    }

    public void changePasswordPage(View view) {
        AppNavigator.openChangePwdActivity(StudentProfileSelfViewActivity.this);
    }

    public void reconfigurePage(View view) {
        reConfigureSettings();
    }

    public void contactUsPage(View view) {
        AppNavigatorLib.aboutEIS(StudentProfileSelfViewActivity.this, true, false);
    }

    public void deletionRequestPage(View view) {
        createDeletionRequestDialog();
    }

    public void dataDeletionRequestFormExternalLink(View view) {
        // The URL is built from chooseIcode; for example, code "ABC" gives a path of
        // /ABC/deletion-request-form?type=dd. Any app that handles ACTION_VIEW for the URL opens
        // it.
        String instLink = "https://vendor-portal.example/" + chooseIcode() + "/deletion-request-form?type=dd";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instLink));
        context.startActivity(intent);

    }
    public void accountDeletionRequestFormExternalLink(View view) {
        // Same as the data form above, but with type=ad.
        String instLink = "https://vendor-portal.example/" + chooseIcode() + "/deletion-request-form?type=ad";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(instLink));
        context.startActivity(intent);

    }
    private String chooseIcode() {
        // Uses the signed-in institution's code only when a code is stored and the brand flag
        // resource equals "true" ignoring case. In every other case it falls back to the brand's
        // main branch code.
        String icode = PrefHelper.get(this).getInstCode();
        if (icode != null) {
            String prop = getString(com.ixvevo.brand.R.string._eis_official_eisdigital_app);
            if (prop != null && !prop.isEmpty() && prop.equalsIgnoreCase("true")) {
                return icode;
            }
        }
        return getString(com.ixvevo.brand.R.string._eis_main_branch_icode);
    }

    /**
     * Activity - Terms and Conditions
     * @param view view
     */
    public void openTermsAndConditions(View view) {
        AppNavigatorLib.termsAndConditionsEIS(context);
    }

    /**
     * Activity - Privacy Policy
     * @param view view
     */
    public void openPrivacyPolicy(View view){
        AppNavigatorLib.privacyPolicy(context);
    }

    /**
     * Reconfigure Settings
     */
    public void reConfigureSettings() {
            // Starts both sync tasks and the form config sync one after another. Nothing here
            // waits for their results.
            new SyncVideoLibraryUrlAsyncTask(context).execute();
            new SyncStudentBatchAsyncTask(context, null).execute();
            // The institution id, role and access token are all read from stored preferences.
            masterSyncService.syncInstFormConfigProps(
                    PrefHelper.get(context).getInstId(),
                    PrefHelper.get(context).getRole(),
                    PrefHelper.get(context).getAccessToken()
            );
    }

    public  void createDeletionRequestDialog(){
        // Both close controls dismiss the same dialog. Back presses and outside touches are
        // disabled, so these controls are the only way to close it.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        View mView = getLayoutInflater().inflate(R.layout.layout_deletion_request_dialog,null);
        Button btnClose = mView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletionRequestDialog.dismiss();
            }
        });

        ImageButton btn_close_image = mView.findViewById(R.id.btnCloseDeletionDialog);
        btn_close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletionRequestDialog.dismiss();
            }
        });

        mBuilder.setView(mView);
        mBuilder.setCancelable(false);
        deletionRequestDialog = mBuilder.create();
        deletionRequestDialog.setCanceledOnTouchOutside(false);
        deletionRequestDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification request code is handled. A grant sets the flag and switch on and
        // clears the disclosure helper's allowed flag. A denial or an empty result, as after a
        // cancelled request, only shows a toast and leaves the switch as it was.
        switch (requestCode) {
            // notification permission request
            case PermissionUtility.PERMISSION_POST_NOTIFICATIONS_CODE:
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    notificationPermissionFlag = true;
                    ivNotificationSwitchButton.setImageDrawable(getDrawable(R.drawable.ic_switch_on));
                    disclosureDialogHelper.setAllowed(false);
                } else {
                    Toast.makeText(context, "ERROR: Permission Denied", Toast.LENGTH_LONG).show();
                }
                break;


        }
    }

}
