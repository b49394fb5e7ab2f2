/*
 * Runs the student dashboard screen, which has a side drawer, a bottom navigation bar, a fragment
 * frame and two buttons for switching between the student dashboard and the public LMS dashboard.
 * On create it reads preferences, wires the views and starts background syncs of the institute's
 * form config, video library URL and batches, then shows the home fragment when the role is
 * Student. Switching to the public dashboard chains two AsyncTasks: GetStudentBasicDetailAsyncTask
 * fetches the student's basic details and stores the contact number, then starts
 * RegisterStudentPublicUserAsyncTask, which posts them to the OpenLMS login endpoint and saves the
 * returned login data. Both tasks share the loading dialog, refreshedToken and the login fields of
 * the activity.
 */
package net.selsavan.eisdigital.student.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selsavan.mobile.domain.StudentProfileBasicDetails;
import com.selsavan.mobile.dto.RestLoginResponseDto;
import com.selsavan.openlms.service.AppNavigatorOpenLms;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.LoginService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.dao.BatchDao;
import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.master.MasterSyncService;
import net.selsavan.eisdigital.student.dashboard.home.FragmentHome;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.MenuManager;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.SyncStudentBatchAsyncTask;
import net.selsavan.eisdigital.util.SyncVideoLibraryUrlAsyncTask;
import net.selsavan.eisdigital.util.PermissionUtility;

public class DynamicDashboardActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private final String LOG_TAG = "EIS_DYD";

    Context context;

    DrawerLayout drawerLayout;
    BottomNavigationView bottom_navigation;

    TextView tvName;

    CustomDialogWithMsg customDialogWithMsg;
    InstFormConfigDao instFormConfigDao;
    MasterSyncService masterSyncService;
    BatchDao batchDao;

    /**
     * Read only when the write-storage permission is granted, so it has to hold the upload path,
     * file name and description before that permission is requested.
     */
    public UploadBatchDataDTO uploadBatchDataDTO;

    MasterService masterService;

    StudentProfileBasicDetails dto;
    String refreshedToken;
    /**
     * These three fields carry data from GetStudentBasicDetailAsyncTask.onPostExecute to
     * RegisterStudentPublicUserAsyncTask.doInBackground, so the second task must only run after
     * the first has filled them.
     */
    String public_login_name;
    String public_login_mobile;
    Boolean isSwitchedFromStudDashboard = false;
    Button loadPublicDashboard;
    Button loadStudentDashboard;
    View loadPublicDashboardLayout;
    /**
     * initComponent reads the preference into a local of the same name, so the visibility of the
     * switch buttons does not depend on this field.
     */
    Boolean allowStudentToSwitchInPublicLMS = false;
    RestLoginResponseDto loginResponseDto;
    LoginService loginService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_dashboard);

        context = this;
        // Read before initComponent, which needs the context assigned just above.
        allowStudentToSwitchInPublicLMS = PrefHelper.get(this).getAllowStudentToSwitchInPublicLMS();
        initComponent();

        // Only the Student role gets the home fragment here, and the role string must be non-null
        // for this comparison.
        if (PrefHelper.get(context).getRole().equals("Student")) {
            showHomeFragment();
        }

    }

    @Override
    public void onBackPressed() {
        // A back press with the drawer open only closes the drawer, and a second press leaves the
        // screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and an empty result (for example a cancelled
        // request) counts as a denial for any request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE: {
                    // Downloads the file described by uploadBatchDataDTO, the download the
                    // permission was requested for.
                    new DownloadDataService(context).download(uploadBatchDataDTO.getUploadPath(),
                            uploadBatchDataDTO.getFileName(), uploadBatchDataDTO.getDescription());
                    break;
                }
            }

        } else {
            Toast.makeText(context, "Permission Denied!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each bottom item opens another screen instead of swapping the fragment, and ids not
        // listed here do nothing.
        final int id = item.getItemId();
        if (id == R.id.menu_study_material) {
            AppNavigator.stud.openDownloads(context, null, null);
        } else if (id == R.id.menu_exam) {
            AppNavigator.stud.assignedTestList(context, null, null);
        } else if (id == R.id.menu_my_batch_schedule) {
            AppNavigator.studBatchSchedule(context);
        } else if (id == R.id.menu_settings) {
            AppNavigatorLib.stud.selfProfileView(context);
        }

        // Returning false keeps the tapped item from being shown as selected, so the bar does not
        // mark a destination that lives on another screen.
        return false;
    }

    private void initComponent() {
        tvName = findViewById(R.id.tv_name);
        drawerLayout = findViewById(R.id.drawer_layout);
        bottom_navigation = findViewById(R.id.bottom_navigation);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        instFormConfigDao = new InstFormConfigDao(context);
        masterSyncService = new MasterSyncService(context, true);
        masterService = new MasterService(context);
        batchDao = new BatchDao(context);

        bottom_navigation.setOnNavigationItemSelectedListener(this);

        // The first bottom item is made non-checkable so it never stays highlighted.
        bottom_navigation.getMenu().getItem(0).setCheckable(false);

        // When no form config is stored for the institute, every sync runs through
        // reConfigureSettings. Otherwise the video library URL is synced only when it is empty,
        // and batches only when isBatchAvailable returns true.
        if (!masterService.isFormConfigAvailable(PrefHelper.get(context).getInstId())) {
            reConfigureSettings();
        } else {
            if (StringUtility.isEmpty(PrefHelper.get(context).getVidLibUrl())) {
                new SyncVideoLibraryUrlAsyncTask(context).execute();
            }

            if (batchDao.isBatchAvailable(PrefHelper.get(context).getInstId())) {
                new SyncStudentBatchAsyncTask(context, null).execute();
            }
        }

        prepareLeftDrawerMenu();

        loginService = new LoginService();
        loadPublicDashboardLayout  = findViewById(R.id.supportLayout);
        loadPublicDashboard = findViewById(R.id.eis_btnPublicDashboard);
        loadStudentDashboard = findViewById(R.id.eis_btnStudentDashboard);
        View line1 = findViewById(R.id.btnLine1);
        View line2 = findViewById(R.id.btnLine2);

        // The two divider colours are set once and the switch buttons do not change them.
        line1.setBackgroundColor(Color.GRAY);
        line2.setBackgroundColor(Color.WHITE);

        loadPublicDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPublicDashboard();
            }
        });
        loadStudentDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStudentDashboard();
            }
        });

        Boolean allowStudentToSwitchInPublicLMS = PrefHelper.get(context).getAllowStudentToSwitchInPublicLMS();
        // The preference is a Boolean, so null is checked first and counts as not allowed, which
        // hides the whole switch area.
        if (allowStudentToSwitchInPublicLMS != null && allowStudentToSwitchInPublicLMS) {
            loadPublicDashboardLayout.setVisibility(View.VISIBLE);
            loadPublicDashboard.setVisibility(View.VISIBLE);
            loadStudentDashboard.setVisibility(View.VISIBLE);
        } else {
            loadPublicDashboardLayout.setVisibility(View.GONE);
            loadPublicDashboard.setVisibility(View.GONE);
            loadStudentDashboard.setVisibility(View.GONE);
        }

        // The help icon is looked up inside the drawer layout.
        preparePageHelpDialog(this, drawerLayout);
    }

    public void loadPublicDashboard() {
        String iCode = PrefHelper.get(context).getInstCode();
        // Starts the two-step switch chain using the institute code stored in preferences.
        new GetStudentBasicDetailAsyncTask(iCode).execute();
    }

    public void loadStudentDashboard() {
        // The public-user flag is cleared before loadDashboard so the dashboard is loaded as a
        // regular student.
        PrefHelper.get(context).setPublicUser(false);
        loginService.loadDashboard(context, false);
    }


    public void prepareLeftDrawerMenu() {
        new MenuManager(context).prepareLeftDrawerMenu(drawerLayout);
    }

    public void setActivityTitle(String activityTitle) {
        tvName.setText(activityTitle);
    }

    private void showHomeFragment() {
        setActivityTitle(getResources().getString(R.string.title_activity_student_dashboard));
        // commitNow applies the replace synchronously, so the home fragment is attached before
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.dynamic_dashboard_frame, FragmentHome.newInstance()).commitNow();
    }

    public void reConfigureSettings() {
        // Runs the same syncs as the available-config path, but without its conditions, and it
        // also requests the institute's form config for the current role and access token.
        new SyncVideoLibraryUrlAsyncTask(context).execute();
        new SyncStudentBatchAsyncTask(context, null).execute();
        masterSyncService.syncInstFormConfigProps(PrefHelper.get(context).getInstId(), PrefHelper.get(context).getRole(), PrefHelper.get(context).getAccessToken());
    }

    /**
     * Step one of the switch: fetches the student's basic details with the stored access token
     * and, on success, starts RegisterStudentPublicUserAsyncTask.
     */
    public class GetStudentBasicDetailAsyncTask extends AsyncTask<Void, Void, String> {


        private String iCode;

        public GetStudentBasicDetailAsyncTask(String iCode) {
            this.iCode = iCode;
        }

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread before the background work starts; onPostExecute dismisses it
            // on every path.
            customDialogWithMsg.showLoading("Please wait...");

        }

        @Override
        protected String doInBackground(Void... param) {

            Map<String, Object> params = new HashMap<>();
            params.put("iCode", iCode);
            params.put("eisUserId", PrefHelper.get(context).getUserId());

            // The FCM token can be null, for example before registration has finished.
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken == null) {
                // Without a token, fail only when FCM is required outside debug builds
                if (getResources().getString(com.ixvevo.brand.R.string._eis_fcm_status).equalsIgnoreCase("true") && getResources().getString(com.ixvevo.brand.R.string._eis_debug_status).equalsIgnoreCase("false")) {
                    // Returned in place of a server reply, so onPostExecute receives it as the
                    // response.
                    return "ERROR: Not able to switch, no data found 1.";
                }
                // Falls back to a token built from the institute code, so institute code ABC gives
                // ABC_DummyFcmTokenGenerated.
                refreshedToken = iCode + "_DummyFcmTokenGenerated";
            }
            params.put("fcmDeviceToken", refreshedToken);

            return HttpUtil.send(context, UrlHelper.getEisUrl(context) + "/rest/student/get_student_basic_detail",
                    "post", params, PrefHelper.get(context).getAccessToken());
        }


        @Override
        protected void onPostExecute(String response) {
            try {
                // Dismissed before any check so no path below leaves the spinner up; the next task
                // shows its own.
                customDialogWithMsg.dismiss();

                if (HttpUtil.hasError(response)) {
                    Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                    return;
                }
                // If the parse gives null, getContactNo throws, and the catch below shows the
                // generic retry toast.
                dto = (StudentProfileBasicDetails) JsonUtil.jsonToObject(response, StudentProfileBasicDetails.class);
                // The switched flag is set here and read back at once into
                // isSwitchedFromStudDashboard for the second request.
                PrefHelper.get(context).setIsSwitchedDashboard(true);
                PrefHelper.get(context).setUserContact(dto.getContactNo());

                String iCode = PrefHelper.get(context).getInstCode();
                public_login_name = PrefHelper.get(context).getUserName();
                public_login_mobile = PrefHelper.get(context).getUserContact();
                isSwitchedFromStudDashboard = PrefHelper.get(context).getIsSwitchedDashboard();

                // Started from onPostExecute, which runs on the UI thread as AsyncTask.execute
                // requires.
                new RegisterStudentPublicUserAsyncTask(iCode).execute();
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Switch to public dashboard failed", ex);
                Toast.makeText(context, "Not able to switch, please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Step two of the switch: registers or logs the student in as a public OpenLMS user, then
     * saves the login data and leaves this screen when the reply marks a public user.
     */
    public class RegisterStudentPublicUserAsyncTask extends AsyncTask<Void, Void, String> {

        private String iCode;
        public RegisterStudentPublicUserAsyncTask(String iCode) {
            this.iCode = iCode;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... param) {
            Integer userId = PrefHelper.get(context).getUserId();
            String eisAccessToken = PrefHelper.get(context).getAccessToken();
            String studentToken = PrefHelper.get(context).getStudentToken();
            String role = PrefHelper.get(context).getRole();

            // With the Student role and a stored student token, that token is sent as studentToken
            // instead of the access token; in any other case the access token is sent.
            if (studentToken != null && role.equals("Student")) {
                eisAccessToken = studentToken;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("iCode", iCode);
            params.put("name", public_login_name);
            params.put("mobile", public_login_mobile);
            params.put("eisUserId", userId);
            params.put("isSwitchedFromStudDashboard", isSwitchedFromStudDashboard);
            params.put("studentToken", eisAccessToken);

            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            if (refreshedToken == null) {
                // Without a token, fail only when FCM is required outside debug builds
                if (getResources().getString(com.ixvevo.brand.R.string._eis_fcm_status).equalsIgnoreCase("true") && getResources().getString(com.ixvevo.brand.R.string._eis_debug_status).equalsIgnoreCase("false")) {
                    return "ERROR: Not able to switch, no data found 2.";
                }
                refreshedToken = iCode + "_DummyFcmTokenGenerated";
            }
            params.put("fcmDeviceToken", refreshedToken);

            String url = UrlHelper.getOpenLmsUrl(context) + "/public_user_login";

            // The request carries no auth header, so the server gets the student's identity only
            // from the studentToken parameter.
            return HttpUtil.send(context, url, "post", params, null);
        }


        @Override
        protected void onPostExecute(String response) {
            try {
                customDialogWithMsg.dismiss();

                if (HttpUtil.hasError(response)) {
                    Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty reply does nothing more, because the dialog has already been closed.
                if (StringUtility.isNotEmpty(response)) {

                    loginResponseDto = (RestLoginResponseDto) JsonUtil.jsonToObject(response, RestLoginResponseDto.class);
                    PrefHelper.get(context).setIsSwitchedDashboard(true);
                    allowStudentToSwitchInPublicLMS = PrefHelper.get(context).getAllowStudentToSwitchInPublicLMS();
                    // The previous public-user value is kept so it can be restored if the reply
                    // carries an error message.
                    Boolean isPublicUser = PrefHelper.get(context).getPublicUser();
                    if (!Boolean.TRUE.equals(isPublicUser)) {
                        PrefHelper.get(context).setPublicUser(true);
                    }

                    if (loginResponseDto != null) {
                        // An error message in the body stops here without saving login data. The
                        // switched and public flags set above are reset.
                        if (StringUtility.isNotEmpty(loginResponseDto.getErrorMsg())) {
                            PrefHelper.get(context).setIsSwitchedDashboard(false);
                            if (!Boolean.TRUE.equals(isPublicUser)) {
                                PrefHelper.get(context).setPublicUser(false);
                            }
                            Toast.makeText(context, loginResponseDto.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Saves the login data with the FCM token actually sent, which may be the
                        // fallback token.
                        loginService.saveInstData(context, loginResponseDto, refreshedToken, true);
                        // Both flags are null-checked, and null counts as false. When the reply
                        // does not mark a public user, the data stays saved but there is no
                        // navigation and this screen stays open.
                        if (Objects.nonNull(loginResponseDto.getIsPublicUser()) && loginResponseDto.getIsPublicUser()) {
                            if (Objects.nonNull(loginResponseDto.getSkipGoalSelection()) && loginResponseDto.getSkipGoalSelection()) {
                                loginService.loadDashboard(context, false);
                            } else {
                                AppNavigatorOpenLms.chooseGoal(context);
                            }
                            // Finishes this screen so that back from the public dashboard or goal
                            // selection does not return here.
                            finish();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception in either parsing or saving ends the switch with a generic retry
                // toast.
                Log.e(LOG_TAG, "Switch to public dashboard failed", ex);
                Toast.makeText(context, "Not able to switch, please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void preparePageHelpDialog(Activity activity, View view) {
        // When the given view has no help icon, no listener is attached and nothing happens.
        ImageView ivPageHelp = view.findViewById(R.id.ivPageHelp);
        if (ivPageHelp != null) {
            ivPageHelp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
                    String pageHelpTitle = getResources().getString(R.string.page_help_dashboard_title);
                    String pageHelpDesc = getResources().getString(R.string.page_help_dashboard_desc);
                    helpDialogHelper.createDialog(activity, pageHelpTitle, pageHelpDesc);
                }
            });
        }
    }
}
