/*
 * Changes the user's password in two steps on one screen. First the current password is sent to
 * /verifUser. When the server answers "true", the layout switches to a new-password field. That
 * field is checked locally with ValidationUtil and then posted to /changePassword. Both requests
 * show the shared progress bar and pass the raw response to a handler that acts on error text,
 * "true" or "false". A successful change loads the dashboard through LoginService. One listener
 * class handles every click by view id.
 */
package net.selsavan.eisdigital.base.act;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.LoginService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.ValidationUtil;

public class ChangePasswordActivity extends AppCompatActivity {
    private final String LOG_TAG = "EISDIG_ChangePWDActivity";
    private Context context;
    private Button btnChange,btnNext;
    private EditText etCurrentPwd,etNewPwd;
    private LinearLayout layoutNewPassword,layoutPassword;
    private ProgressBar progressBar;
    private TextView tvUserName,tvLoginId, tvPwdMsg;
    private ImageView imgPwd, imgNewPwd;
    Drawable drawableViewPwd, drawableViewPwdCross;
    /**
     * One flag serves both eye icons, so a tap on either icon flips the same state. After the
     * current password has been shown, the first tap on the new-password eye hides that field
     * instead of showing it.
     */
    private Boolean isPasswordShow = false;
    private TextView tvVerif;
    LoginService loginService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        // Shows the up arrow; onOptionsItemSelected maps it to back.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initComponent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Other menu items are left to the default handling, while home reports the event
                // as consumed.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    public void initComponent() {
        context = this;
        // Used only after a successful change, to load the dashboard.
        loginService=new LoginService();
        layoutNewPassword = findViewById(R.id.layoutNewPassword);
        layoutPassword=findViewById(R.id.layoutPassword);
        etCurrentPwd = findViewById(R.id.etCurrentPwd);
        etNewPwd = findViewById(R.id.etNewPwd);
        imgPwd = findViewById(R.id.imgPwd);
        imgNewPwd = findViewById(R.id.imgNewPwd);

        btnChange = findViewById(R.id.btnChange);
        btnNext = findViewById(R.id.btnNext);
        progressBar = findViewById(R.id.progressBar);

        tvVerif=findViewById(R.id.tvVerif);

        tvUserName = findViewById(R.id.tvUserName);
        tvLoginId = findViewById(R.id.tvLoginId);
        // Both buttons and both eye icons share the same listener class, which tells them apart by
        // view id.
        btnChange.setOnClickListener(new BtnOnClickListener());
        btnNext.setOnClickListener(new BtnOnClickListener());

        // Shows the stored user name as read from preferences.
        tvUserName.setText(PrefHelper.get(context).getUserName());
        tvPwdMsg=findViewById(R.id.tvPwdMsg);

        // The plain eye drawable marks a visible password, and the crossed eye marks a hidden one.
        drawableViewPwd = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_eye_24);
        drawableViewPwdCross = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_eye_cross_24);
        imgNewPwd.setOnClickListener(new BtnOnClickListener());
        imgPwd.setOnClickListener(new BtnOnClickListener());
    }

    class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnChange:
                    changePassword();
                    break;
                case R.id.btnNext:
                    validateUser();
                    break;
                case R.id.imgPwd:
                    showHidePwd(v,etCurrentPwd);
                    break;

                case R.id.imgNewPwd:
                    showHidePwd(v,etNewPwd);
                    break;
            }

        }

    }

    public void validateUser(){
        // An empty current password shows an error on the field and sends no request.
        if (StringUtility.isEmpty(etCurrentPwd.getText().toString())) {
            etCurrentPwd.setError("Enter current password.");
            return;
        }
        // A new task is created on each tap because an AsyncTask instance can execute only once.
        new VerifUser().execute();
    }

    public void showHidePwd(View imageView,EditText editText) {
        ImageView imgView=(ImageView)imageView;

        // PasswordTransformationMethod masks the text, and a null method shows it plainly. Each
        // branch then moves the cursor back to the end of the text.
        if (isPasswordShow) {
            //hide
            editText.setTransformationMethod(new PasswordTransformationMethod());
            setCursorAtEnd(editText);
            isPasswordShow = false;
            imgView.setImageDrawable(drawableViewPwdCross);
        } else {
            //show
            editText.setTransformationMethod(null);
            setCursorAtEnd(editText);
            isPasswordShow = true;
            imgView.setImageDrawable(drawableViewPwd);
        }
    }

    private void setCursorAtEnd(EditText editText) {
        // Places the cursor after the last character; for five characters the selection is set to
        // 5.
        editText.setSelection(editText.getText().length());
    }


    public void verifUserSuccessHanlder(String status) {
        // The error check runs before the "true" and "false" checks, so an error body is shown as
        // a toast. Any other reply is ignored.
        if (HttpUtil.hasError(status)) {
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
            return;
        }

        if (status.equalsIgnoreCase("true")) {
            prepareViewForNewPwd();
            return;
        }

        if (status.equalsIgnoreCase("false")) {
            Toast.makeText(context, "Please enter correct password", Toast.LENGTH_SHORT).show();
        }
    }

    public void prepareViewForNewPwd(){
        // Hides the step-one controls and shows the step-two ones. etNewPwd is hidden and then
        // shown again, so it ends up visible and focused.
        layoutPassword.setVisibility(View.GONE);
        etNewPwd.setVisibility(View.GONE);
        btnNext.setVisibility(View.GONE);
        tvVerif.setText("Choose new Password");

        layoutNewPassword.setVisibility(View.VISIBLE);
        etNewPwd.setVisibility(View.VISIBLE);
        etNewPwd.requestFocus();
        btnChange.setVisibility(View.VISIBLE);
    }

    public void changePassword() {
        // Clears any rule message left from an earlier attempt before validating again.
        tvPwdMsg.setVisibility(View.GONE);
        String pwd=etNewPwd.getText().toString();

        if ( StringUtility.isEmpty(pwd)) {
           etNewPwd.setError("Password required");
            return;
        }

        // The rule text shown here is only a message; the actual check is done by
        // ValidationUtil.isValidPassword.
        if (!ValidationUtil.isValidPassword(pwd)) {
            tvPwdMsg.setText("Your password must be at least 8 characters long and contain at least one number, one character and one special character.");
            tvPwdMsg.setVisibility(View.VISIBLE);
            return;
        }

        new ChangePasswordAsyncTask().execute();
    }

    public void changePwdSuccessHandler(String status) {
        // Uses the same order as verification: error text first, then "true" or "false" ignoring
        // case, and any other reply is ignored.
        if (HttpUtil.hasError(status)) {
            Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
            return;
        }

        if (status.equalsIgnoreCase("true")) {
            Toast.makeText(context, "Password changed successfully", Toast.LENGTH_SHORT).show();
            // After a successful change the user is sent to the dashboard, with false passed to
            // loadDashboard.
            loginService.loadDashboard(context,false);
            return;
        }

        if (status.equalsIgnoreCase("false")) {
            Toast.makeText(context, "Failed to change password", Toast.LENGTH_SHORT).show();
        }
    }

    public class VerifUser extends AsyncTask<Void, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The request sends the stored login id with the typed current password and the access
            // token.
            Map data = new HashMap(0);
            data.put("loginId", PrefHelper.get(context).getUserId());
            data.put("password", etCurrentPwd.getText().toString());

            String urlStr = UrlHelper.getEisRestUrlWithRole(context) + "/verifUser";
            return HttpUtil.send(context, urlStr, "post", data,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String st) {
            super.onPostExecute(st);
            // The progress bar is hidden before the handler runs, whatever the result.
            progressBar.setVisibility(View.GONE);
            verifUserSuccessHanlder(st);
        }

    }


    class ChangePasswordAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            // Only the login id and the new password are sent; the current password is not sent
            // again, because step one has already checked it.
            Map data = new HashMap(0);
            data.put("loginId", PrefHelper.get(context).getUserId());
            data.put("newPassword", etNewPwd.getText().toString());

            String urlStr = UrlHelper.getEisRestUrlWithRole(context) + "/changePassword";
            return HttpUtil.send(context, urlStr, "post", data,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String st) {
            super.onPostExecute(st);
            // As in VerifUser, the progress bar is hidden first and the raw response then goes to
            // changePwdSuccessHandler.
            progressBar.setVisibility(View.GONE);
            changePwdSuccessHandler(st);
        }
    }
}
