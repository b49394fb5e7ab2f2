package net.selsavan.eisdigital.base.act;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.selsavan.mobile.dto.RestLoginResponseDto;
import com.selsavan.openlms.service.AppNavigatorOpenLms;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.LoginService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.student.admissionSwitch.AdmissionSwitchActivity;
import net.selsavan.eisdigital.student.dashboard.home.FragmentHome;
import net.selsavan.eisdigital.student.dashboard.home.FragmentHomeService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;
import net.selsavan.eisdigital.util.ValidationUtil;

/**
 * Student login: institute code, login id and password are posted to {eis}/rest_login and the
 * reply is handed to LoginService.loginSuccessHandler. Where the brand allows public users, a
 * name and mobile sign-up/login to the open LMS is offered as well.
 */
public class LoginActivity extends AppCompatActivity {

    private final String LOG_TAG = "EISDIG_LoginActivity";

    Context context;
    CustomDialogWithMsg customDialogWithMsg;
    LoginService loginService;

    EditText etICode, etLoginId, etPassword;
    Spinner spinnerICode;

    /**
     * Read from the extra "isAcceptedTermsAndCondition" (AppNavigator.login stores isFromSplash
     * there) and handed on to the About page, whose Login item brings the user back here.
     */
    Boolean isAcceptedTermsAndCondition = false;
    /**
     * True when AdmissionSwitchActivity asked for a login to another admission; the reply then goes
     * straight to the dashboard.
     */
    Boolean isAdmissionSwitch = false;

    /**
     * The FCM token sent with the last login; stored as the app's FCM token on success.
     */
    String refreshedToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same project-type switch as the dashboard grid items: the ClassApps build has its own
        // look, the views and ids are the same.
        if (PrefHelper.isClassApps(this)) {
            setContentView(R.layout.activity_login_classapps);
        } else {
            setContentView(R.layout.activity_login_eis);
        }

        context = this;
        loginService = new LoginService();
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        isAcceptedTermsAndCondition = getIntent().getBooleanExtra("isAcceptedTermsAndCondition", false);
        isAdmissionSwitch = getIntent().getBooleanExtra("isAdmissionSwitch", false);

        initComponent();

        // An admission switch logs in at once with the credentials of the chosen admission, even
        // though a user is still logged in.
        if (isAdmissionSwitch) {
            String switchIcode = getIntent().getStringExtra("switchIcode");
            String switchLoginId = getIntent().getStringExtra("switchLoginId");
            String switchPassword = getIntent().getStringExtra("switchPassword");
            if (StringUtility.isNotEmpty(switchIcode) && StringUtility.isNotEmpty(switchLoginId)
                    && StringUtility.isNotEmpty(switchPassword)) {
                etICode.setText(switchIcode);
                etLoginId.setText(switchLoginId);
                etPassword.setText(switchPassword);
                new LoginAsyncTask(switchIcode, switchLoginId, switchPassword).execute();
                return;
            }
        }

        // Splash always routes here, so a saved session goes on to its dashboard.
        if (PrefHelper.isUserLoggedIn(context)) {
            loginService.loadDashboard(context, false);
        }
    }

    private void initComponent() {
        etICode = findViewById(R.id.etICode);
        etLoginId = findViewById(R.id.etLoginId);
        etPassword = findViewById(R.id.etPassword);
        spinnerICode = (Spinner) findViewById(R.id.spinnerICode);

        // The brand resource lists icodes separated by commas, as on the forgot-password screen:
        // no codes shows a free-text field, more than one a spinner, and exactly one hides both
        // inputs (the spinner still holds the code).
        String icodesCommaSep = getResources().getString(com.ixvevo.brand.R.string._eis_login_icodes_comma_sep);
        String[] icodes = null;
        if (StringUtility.isNotEmpty(icodesCommaSep)) {
            icodes = icodesCommaSep.split(",");
        }
        if (icodes == null || icodes.length == 0) {
            findViewById(R.id.layoutIcodeTextInput).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutIcodeSpinner).setVisibility(View.GONE);
        } else if (icodes.length > 1) {
            findViewById(R.id.layoutIcodeTextInput).setVisibility(View.GONE);
            findViewById(R.id.layoutIcodeSpinner).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutIcodeTextInput).setVisibility(View.GONE);
            findViewById(R.id.layoutIcodeSpinner).setVisibility(View.GONE);
        }
        if (icodes != null && icodes.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, icodes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerICode.setAdapter(adapter);
        }

        // The public sign-up by name and mobile is offered only where the brand allows it.
        if (getResources().getString(com.ixvevo.brand.R.string._eis_public_user_login).equalsIgnoreCase("true")) {
            findViewById(R.id.btnConnectWithMobile).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnConnectWithMobile).setVisibility(View.GONE);
        }

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        UtilityService.setFooterTxt(this);
    }

    /**
     * A typed icode takes precedence; the spinner selection is used only when the text field is
     * empty.
     */
    private String getICode() {
        String icode = etICode.getText().toString();
        if (StringUtility.isEmpty(icode) && spinnerICode.getSelectedItem() != null) {
            icode = (String) spinnerICode.getSelectedItem();
        }
        return icode.trim();
    }

    private void attemptLogin() {
        etICode.setError(null);
        etLoginId.setError(null);
        etPassword.setError(null);

        String icode = getICode();
        String loginId = etLoginId.getText().toString().trim();
        String password = etPassword.getText().toString();

        if (StringUtility.isEmpty(icode)) {
            etICode.setError(getString(R.string.error_field_required));
            etICode.requestFocus();
            return;
        } else if (ValidationUtil.isSpecialSymbolIn(icode)) {
            etICode.setError(getString(R.string.error_invalid_icode));
            etICode.requestFocus();
            return;
        }

        if (StringUtility.isEmpty(loginId)) {
            etLoginId.setError(getString(R.string.error_field_required));
            etLoginId.requestFocus();
            return;
        } else if (!loginService.isValidIdentifier(loginId)) {
            etLoginId.setError(getString(R.string.error_invalid_loginId));
            etLoginId.requestFocus();
            return;
        }

        if (StringUtility.isEmpty(password)) {
            etPassword.setError(getString(R.string.error_field_required));
            etPassword.requestFocus();
            return;
        } else if (!loginService.isPasswordValid(password)) {
            etPassword.setError(getString(R.string.error_invalid_password));
            etPassword.requestFocus();
            return;
        }

        new LoginAsyncTask(icode, loginId, password).execute();
    }

    public void forgotPassword(View view) {
        AppNavigator.forgotPassword(context);
    }

    public void contactUsForHelp(View view) {
        AppNavigatorLib.aboutEIS(context, true, isAcceptedTermsAndCondition);
    }

    /**
     * Gets the FCM token as the dashboard's public switch does. Without a token the login fails
     * only when FCM is required outside debug builds; otherwise "<iCode>_DummyFcmTokenGenerated"
     * is sent. Returns an "ERROR: " text on failure, else null.
     */
    private String prepareFcmToken(String iCode) {
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken == null) {
            if (getResources().getString(com.ixvevo.brand.R.string._eis_fcm_status).equalsIgnoreCase("true") && getResources().getString(com.ixvevo.brand.R.string._eis_debug_status).equalsIgnoreCase("false")) {
                return "ERROR: Not able to login, device not registered for notifications. Please try again.";
            }
            refreshedToken = iCode + "_DummyFcmTokenGenerated";
        }
        return null;
    }

    /**
     * What the student and the public user login share: the FCM token is made ready, the login is
     * posted (no authorization), an error text, a reply without a login or one with its errorMsg
     * fails in the dialog, else the dialog closes and the reply goes to loggedIn.
     */
    private abstract class LoginTask extends AsyncTask<Void, Void, String> {

        final String iCode;
        private final String loadingText, url;

        LoginTask(String iCode, String loadingText, String url) {
            this.iCode = iCode;
            this.loadingText = loadingText;
            this.url = url;
        }

        /**
         * The login's fields, fcmDeviceToken (refreshedToken) among them.
         */
        abstract Map<String, Object> params();

        abstract void loggedIn(RestLoginResponseDto loginResponseDto);

        /**
         * loggedIn failed.
         */
        abstract void loginFailed();

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading(loadingText);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String tokenError = prepareFcmToken(iCode);
            if (tokenError != null) {
                return tokenError;
            }
            return HttpUtil.send(context, url, "post", params(), null);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (HttpUtil.hasError(response)) {
                    customDialogWithMsg.showFailMessage(response, false);
                    return;
                }
                RestLoginResponseDto loginResponseDto = (RestLoginResponseDto) JsonUtil.jsonToObject(response, RestLoginResponseDto.class);
                if (loginResponseDto == null) {
                    customDialogWithMsg.showFailMessage("Failed to login, please try again", false);
                    return;
                }
                if (StringUtility.isNotEmpty(loginResponseDto.getErrorMsg())) {
                    customDialogWithMsg.showFailMessage(loginResponseDto.getErrorMsg(), false);
                    return;
                }
                customDialogWithMsg.dismiss();
                loggedIn(loginResponseDto);
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e.getMessage());
                loginFailed();
            }
        }
    }

    /**
     * Student login against the institute's server. No token is sent.
     */
    private class LoginAsyncTask extends LoginTask {

        private String loginId, password;

        public LoginAsyncTask(String iCode, String loginId, String password) {
            super(iCode, "Logging in...", UrlHelper.getEisUrl(context) + "/rest_login");
            this.loginId = loginId;
            this.password = password;
        }

        @Override
        Map<String, Object> params() {
            Map<String, Object> params = new HashMap<>();
            params.put("icode", iCode);
            params.put("loginId", loginId);
            params.put("password", password);
            params.put("fcmDeviceToken", refreshedToken);
            params.put("versionName", UtilityService.getVersionName(context));
            return params;
        }

        @Override
        void loggedIn(RestLoginResponseDto loginResponseDto) {
            if (isAdmissionSwitch) {
                // The home screen caches belong to the admission left behind, as on logout.
                FragmentHome.contentTypes = null;
                FragmentHomeService.cachedData = new HashMap<>();
            }

            // The admissions of this login are kept for the admission switch screen, which
            // loadDashboard may open next.
            AdmissionSwitchActivity.admissionSwitchDtos = loginResponseDto.getAdmissionSwitchDtos();

            // An admission switch counts as readmission done, so it goes to the dashboard.
            loginService.loginSuccessHandler(context, loginResponseDto, refreshedToken, isAdmissionSwitch);
            // The dashboard path has finished this screen already; the admission switch path
            // leaves it open underneath, so it is closed here.
            finish();
        }

        @Override
        void loginFailed() {
            customDialogWithMsg.showFailMessage("Failed to login, please try again", false);
        }
    }

    /**
     * Opens the name and mobile form of the public user sign-up/login.
     */
    public void loginWithMobile(View view) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_public_user_mobile_otp_popup, null);
        final EditText etName = popupView.findViewById(R.id.etName);
        final EditText etMobile = popupView.findViewById(R.id.etMobile);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(popupView);
        final AlertDialog dialog = builder.create();

        popupView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        popupView.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setError(null);
                etMobile.setError(null);
                String name = etName.getText().toString().trim();
                String mobile = etMobile.getText().toString().trim();
                if (StringUtility.isEmpty(name)) {
                    etName.setError(getString(R.string.error_field_required));
                    return;
                }
                if (!ValidationUtil.mobile(mobile)) {
                    etMobile.setError("Enter 10 digit mobile number");
                    return;
                }
                dialog.dismiss();

                // Public users belong to the institute typed/chosen above, else to the brand's
                // main branch.
                String iCode = getICode();
                if (StringUtility.isEmpty(iCode)) {
                    iCode = getResources().getString(com.ixvevo.brand.R.string._eis_main_branch_icode);
                }
                new PublicUserLoginAsyncTask(iCode, name, mobile).execute();
            }
        });
        dialog.show();
    }

    /**
     * Public user sign-up/login to the open LMS, as the dashboard's switch to the public LMS
     * does it (no authorization).
     */
    private class PublicUserLoginAsyncTask extends LoginTask {

        private String name, mobile;

        public PublicUserLoginAsyncTask(String iCode, String name, String mobile) {
            super(iCode, "Please wait...", UrlHelper.getOpenLmsUrl(context) + "/public_user_login");
            this.name = name;
            this.mobile = mobile;
        }

        @Override
        Map<String, Object> params() {
            Map<String, Object> params = new HashMap<>();
            params.put("iCode", iCode);
            params.put("name", name);
            params.put("mobile", mobile);
            params.put("fcmDeviceToken", refreshedToken);
            return params;
        }

        @Override
        void loggedIn(RestLoginResponseDto loginResponseDto) {
            loginService.saveInstData(context, loginResponseDto, refreshedToken, true);
            // Goal selection is skipped only when the server sends true.
            if (Objects.nonNull(loginResponseDto.getIsPublicUser()) && loginResponseDto.getIsPublicUser()
                    && !(Objects.nonNull(loginResponseDto.getSkipGoalSelection()) && loginResponseDto.getSkipGoalSelection())) {
                AppNavigatorOpenLms.chooseGoal(context);
                finish();
            } else {
                loginService.loadDashboard(context, false);
            }
        }

        @Override
        void loginFailed() {
            Toast.makeText(context, "Failed to login, please try again", Toast.LENGTH_SHORT).show();
        }
    }
}
