/*
 * Runs the first stage of password recovery in two panels on one screen. Step one collects an
 * institution code and at least one of email, mobile or login id, validates them locally and posts
 * them to the verification endpoint. The reply fills step two with masked contact options and a
 * photo. Confirming a contact option posts an OTP request and, on success, closes this screen and
 * opens the OTP screen with the accumulated request map. Each network call reads and writes the
 * shared requestParams map, so each step depends on the keys earlier steps put there.
 */
package net.selsavan.eisdigital.base.act;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;
import net.selsavan.eisdigital.util.ValidationUtil;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * Only one panel is shown at a time, because initComponent, showStep1 and showStep2 always set
     * the two to opposite visibilities.
     */
    View layoutStep1, layoutStep2;

    CustomDialogWithMsg customDialogWithMsg;
    Context context;

    EditText etICode, etEmailId, etLoginId, etMobileNo;
    RadioGroup rgMobileEmail;
    RadioButton rbMobile, rbEmail;

    ImageView ivUserPhoto;

    Spinner spinnerICode;


    /**
     * Request map shared by every call on this screen. validateUser fills the identity fields, the
     * verification reply adds the masked contacts, SendOTPAsyncTask adds sendTo, and the whole map
     * is then handed on to the OTP screen.
     */
    HashMap<String, Object> requestParams = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        context = this;
        initComponent();
    }

    private void initComponent() {
        layoutStep1 = findViewById(R.id.layoutStep1);
        layoutStep1.setVisibility(View.VISIBLE);

        layoutStep2 = findViewById(R.id.layoutStep2);
        layoutStep2.setVisibility(View.GONE);


        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        etEmailId = findViewById(R.id.etEmailId);
        etLoginId = findViewById(R.id.etLoginId);
        etMobileNo = findViewById(R.id.etMobileNo);
        rgMobileEmail = findViewById(R.id.rgMobileEmail);
        rbMobile = findViewById(R.id.rbMobile);
        rbEmail = findViewById(R.id.rbEmail);


        ivUserPhoto = findViewById(R.id.ivUserPhoto);



        // The brand resource lists the allowed institution codes separated by commas, and their
        // count decides the input. None shows free text, two or more show a spinner, and exactly
        // one hides both. For example, "A" hides the inputs while "A,B" shows a two-item spinner.
        String icodesCommaSep = getResources().getString(com.ixvevo.brand.R.string._eis_login_icodes_comma_sep);
        String[] icodes = null;
        if(StringUtility.isNotEmpty(icodesCommaSep)){
            icodes = icodesCommaSep.split(",");
        }
        if(icodes==null || icodes.length==0){
            findViewById(R.id.layoutIcodeTextInput).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutIcodeSpinner).setVisibility(View.GONE);
        }else if(icodes.length>1){
            findViewById(R.id.layoutIcodeTextInput).setVisibility(View.GONE);
            findViewById(R.id.layoutIcodeSpinner).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.layoutIcodeTextInput).setVisibility(View.GONE);
            findViewById(R.id.layoutIcodeSpinner).setVisibility(View.GONE);
        }
        etICode = findViewById(R.id.etICode);;
        spinnerICode =  (Spinner) findViewById(R.id.spinnerICode);
        // The adapter is set even for a single code, so the spinner still holds that code as its
        // selected item for validateUser to fall back on while both inputs are hidden.
        if(icodes!=null && icodes.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, icodes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerICode.setAdapter(adapter);
        }





    }

    public void onClickYesContinue(View view) {

        // Before the verification reply neither contact option may be checked. In that case -1
        // comes back and a toast asks the user to choose.
        int selectedRadioBtnId = rgMobileEmail.getCheckedRadioButtonId();
        if (selectedRadioBtnId != -1) {
            RadioButton selRadioButton = (RadioButton) findViewById(selectedRadioBtnId);
            String sendOTPTo = selRadioButton.getText().toString();

            // The message joins the button's tag with its text, which holds the masked value set
            // from the verification reply.
            String msg = "OTP will be sent to " + selRadioButton.getTag() + " " + sendOTPTo;

            customDialogWithMsg.showConfirmationDialog(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OTP request starts only after the user confirms the dialog.
                    new SendOTPAsyncTask().execute();
                }
            });


        } else {
            Toast.makeText(context, "Select mobile or email", Toast.LENGTH_SHORT).show();
        }
    }

    public void showStep1(View view) {
        layoutStep1.setVisibility(View.VISIBLE);
        layoutStep2.setVisibility(View.GONE);

    }

    /**
     * Called from the verification task once the contact options have been filled in.
     */
    public void showStep2() {
        layoutStep1.setVisibility(View.GONE);
        layoutStep2.setVisibility(View.VISIBLE);
    }

    public void close(View view) {
        finish();
    }


    /**
     * Clears old field errors, then stops at the first failed rule and marks that field. The code
     * is required and must pass the special-symbol check, and at least one of email, mobile or
     * login id must be given. Each of those is checked for special symbols, and a non-empty email
     * or mobile is also format-checked.
     */
    private boolean validateForm(String icode, String emailId, String loginId, String mobileNo){
        etICode.setError(null);
        etEmailId.setError(null);
        etMobileNo.setError(null);
        etLoginId.setError(null);



        if (StringUtility.isEmpty(icode)) {
            etICode.setError(getString(R.string.error_field_required));
            return false;
        } else if (ValidationUtil.isSpecialSymbolIn(icode)) {
            etICode.setError(getString(R.string.error_invalid_icode));
            return false;
        }

        // Any single identifier is enough. For example, a form with only a login id passes this
        // rule, and then only its special-symbol check applies.
        if (StringUtility.isEmpty(emailId) && StringUtility.isEmpty(mobileNo)
                && StringUtility.isEmpty(loginId)) {

            Toast.makeText(context, "Enter Email-id or Mobile No or Login-id", Toast.LENGTH_LONG).show();
            return false;
        }

        if (ValidationUtil.isSpecialSymbolIn(emailId)) {
            etEmailId.setError(getString(R.string.error_special_symbol));
            return false;
        } else if (StringUtility.isNotEmpty(emailId)) {
            if (!ValidationUtil.email(emailId)) {
                etEmailId.setError("Invalid Email");
                return false;
            }
        }

        if (ValidationUtil.isSpecialSymbolIn(mobileNo)) {
            etMobileNo.setError(getString(R.string.error_special_symbol));
            return false;
        } else if (StringUtility.isNotEmpty(mobileNo)) {
            if (!ValidationUtil.mobile(mobileNo)) {
                etMobileNo.setError("Invalid Mobile No");
                return false;
            }
        }

        if (ValidationUtil.isSpecialSymbolIn(loginId)) {
            etLoginId.setError(getString(R.string.error_special_symbol));
            return false;
        }


        return true;
    }

    public void validateUser(View view) {

        // The typed code wins. When it is empty the spinner's selection is used, which covers both
        // the single-code and multi-code setups where the text input is hidden.
        String icode = etICode.getText().toString();
        if(StringUtility.isEmpty(icode)){
            icode = (String) spinnerICode.getSelectedItem();
        }
        if(icode!=null){
            icode = icode.trim();
        }

        String emailId = etEmailId.getText().toString();
        String mobileNo = etMobileNo.getText().toString();
        String loginId = etLoginId.getText().toString();

        if(validateForm(icode, emailId, loginId, mobileNo)){

            // Reached only when validateForm returned true, so these keys are written only for
            // input that passed every check. They replace values left from an earlier attempt.
            requestParams.put("icode", icode.trim());
            requestParams.put("emailId", emailId);
            requestParams.put("mobileNo", mobileNo);
            requestParams.put("loginId", loginId);

            // Project type comes from the brand resources and goes with every later request, since
            // it stays in the map.
            requestParams.put("projectType",getResources().getString(com.ixvevo.brand.R.string._eis_project_type));

            new ValidateUserEmailAsyncTask().execute();
        }

    }


    /**
     * Posts the identity fields to the verification endpoint. If the reply is not an error and
     * carries no errorMsg, it fills the step-two contact options from the masked values in the
     * JSON reply.
     */
    private class ValidateUserEmailAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Validating...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String s_url = UrlHelper.getEisUrl(context) + "/rest_forgotPasswordVerification";
            return HttpUtil.send(context, s_url, "post", requestParams, null);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (HttpUtil.hasError(response)) {
                    customDialogWithMsg.showFailMessage(response, false);
                } else {
                    // A non-string errorMsg, mobileNo or emailId makes the String casts throw,
                    // which the outer catch turns into a generic failure message.
                    HashMap<String, Object> detail = (HashMap<String, Object>) JsonUtil.jsonToObject(response, HashMap.class);
                    if (StringUtility.isNotEmpty((String) detail.get("errorMsg"))) {
                        customDialogWithMsg.showFailMessage((String) detail.get("errorMsg"), false);
                    } else {
                        if(StringUtility.isNotEmpty((String) detail.get("mobileNo"))){
                            rbMobile.setText((String) detail.get("mobileNo"));
                            rbMobile.setVisibility(View.VISIBLE);
                            rbMobile.setChecked(true);
                            // The masked value is kept so the OTP screen can show where the code
                            // went.
                            requestParams.put("maskedMobileNo", detail.get("mobileNo"));
                        }else{
                            rbMobile.setVisibility(View.GONE);
                            // Removed when absent, so a masked value from an earlier verification
                            // does not carry over to the OTP screen.
                            requestParams.remove("maskedMobileNo");
                        }
                        if(StringUtility.isNotEmpty((String) detail.get("emailId"))){
                            rbEmail.setText((String) detail.get("emailId"));
                            rbEmail.setVisibility(View.VISIBLE);
                            rbEmail.setChecked(true);
                            requestParams.put("maskedEmailId", detail.get("emailId"));
                        }else{
                            rbEmail.setVisibility(View.GONE);
                            requestParams.remove("maskedEmailId");
                        }

                        //set photo
                        try {
                            // The photo URL is the upload access root, the institution code and
                            // the file name joined by slashes. Any failure is swallowed, so a
                            // missing photo never blocks step two.
                            String fileName = (String) detail.get("photo");
                            String url = UrlHelper.getUploadAccessUrl(context) + "/" + requestParams.get("icode") + "/" + fileName;
                            UtilityService.setPictureToImageViewByURL(context, ivUserPhoto, url, UtilityService.DefImageType.USER);
                        }catch (Exception e){

                        }


                        showStep2();

                        // The loading dialog is closed only on success; the failure paths replace
                        // it with a message instead.
                        customDialogWithMsg.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                customDialogWithMsg.showFailMessage("Failed to process, please try again", false);
            }
        }
    }


    /**
     * Records the chosen channel and posts the whole map to the OTP endpoint. On a reply starting
     * with SUCCESS it closes this screen and opens the OTP screen with the map.
     */
    private class SendOTPAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Sending OTP...");
        }

        @Override
        protected String doInBackground(Void... params) {
            // sendTo is the checked button's tag, or empty when nothing is checked. The OTP screen
            // compares it with Mobile, ignoring case, to pick which masked value to show.
            requestParams.put("sendTo", getSendTo());

            String s_url = UrlHelper.getEisUrl(context) + "/rest_sendOTPforResetPassword";
            return HttpUtil.send(context, s_url, "post", requestParams, null);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (response.startsWith("SUCCESS")) {
                    customDialogWithMsg.dismiss();
                    Toast.makeText(context, "OTP SENT", Toast.LENGTH_SHORT).show();
                    // finish runs before navigation, so going back from the OTP screen does not
                    // return here.
                    finish();
                    AppNavigator.forgotPasswordOTP(context, requestParams);
                } else {
                    customDialogWithMsg.showFailMessage(response, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                customDialogWithMsg.showFailMessage("Failed to process, please try again", false);
            }
        }
    }

    /**
     * Returns the tag of the checked contact button, so the value sent is the tag set in the
     * layout rather than the visible masked text.
     */
    private String getSendTo(){
        int selectedRadioBtnId = rgMobileEmail.getCheckedRadioButtonId();
        if (selectedRadioBtnId != -1) {
            RadioButton selRadioButton = (RadioButton) findViewById(selectedRadioBtnId);
            return (String) selRadioButton.getTag();
        }
        return "";
    }


}
