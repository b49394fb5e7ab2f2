/*
 * Second stage of password recovery: it receives the request map from the first stage, shows where
 * the OTP went and runs a countdown for it. Submitting checks the OTP, new password and
 * confirmation, then posts them merged with the received map to the reset endpoint. Resending
 * posts the received map again, hides the resend button and restarts the countdown. When a
 * countdown ends after a resend, the screen closes. A single CountDownTimer field holds the active
 * timer, which is cancelled before each restart and on destroy.
 */
package net.selsavan.eisdigital.base.act;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.ValidationUtil;

public class ForgotPasswordOTPActivity extends AppCompatActivity {

    Context context;
    CustomDialogWithMsg customDialogWithMsg;

    EditText etOTP, etNewPassword, etConfirmPassword;
    TextView tvTimer;
    CountDownTimer countDownTimer;
    Button btnResendOtp;


    /**
     * Map passed from the first stage under the mapData extra. It must hold sendTo and the
     * matching masked value, and it is reused unchanged for resends.
     */
    HashMap<String, Object> otpRequestParams;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_otp);

        context = this;
        initComponents();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views or calling finish after the
        // activity is gone.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initComponents(){
        customDialogWithMsg = new CustomDialogWithMsg(context, true);

        //noinspection unchecked
        otpRequestParams = (HashMap<String, Object>) getIntent().getSerializableExtra("mapData");

        tvTimer = findViewById(R.id.tvTimer);
        btnResendOtp = findViewById(R.id.btnResendOtp);
        etOTP =  findViewById(R.id.etOTP);
        etNewPassword =  findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        String sendOTPTo = (String) otpRequestParams.get("sendTo");
        String otpMsg = null;
        // Mobile, ignoring case, selects the masked mobile number; any other channel shows the
        // masked email.
        if(sendOTPTo.equalsIgnoreCase("Mobile")){
            otpMsg = "We just sent you an OTP to "+ sendOTPTo + " " +otpRequestParams.get("maskedMobileNo");
        }else{
            otpMsg = "We just sent you an OTP to "+ sendOTPTo + " " +otpRequestParams.get("maskedEmailId");
        }

        ((TextView)findViewById(R.id.otpMsg)).setText(otpMsg);

        // Starts a five-minute countdown as soon as the screen opens.
        startTimerForMinute(5.0);





    }


    /**
     * Checks the fields in order and stops at the first problem. The OTP must be exactly 6
     * characters, the password must pass ValidationUtil's rule, and the confirmation must equal it
     * exactly.
     */
    public void resetPasswordAction(View view){

        etOTP.setError(null);
        etNewPassword.setError(null);
        etConfirmPassword.setError(null);


        String enterOTP = etOTP.getText().toString();
        if (StringUtility.isEmpty(enterOTP)) {
            etOTP.setError(getString(R.string.error_field_required));
            return;
        }else if(enterOTP.length()!=6){
            etOTP.setError("Required 6 digits");
            return;
        }

        String password = etNewPassword.getText().toString();
        if (StringUtility.isEmpty(password)) {
            etNewPassword.setError(getString(R.string.error_field_required));
            return;
        } else if (!ValidationUtil.isValidPassword(password)) {
            etNewPassword.setError("Password must contain at least 8 characters, including special-character and numbers");
            return;
        }

        String cpassword = etConfirmPassword.getText().toString();
        if (StringUtility.isEmpty(cpassword)) {
            etConfirmPassword.setError(getString(R.string.error_field_required));
            return;
        } else if (!password.equals(cpassword)) {
            etConfirmPassword.setError("Confirm password not matched");
            return;
        }

        HashMap<String, Object> param = new HashMap();
        param.put("otp", enterOTP);
        param.put("password", cpassword);

        // These keys are added after otp and password, so a key of the same name in the received
        // map would replace them.
        param.putAll(otpRequestParams);

        new ResetPasswordActionAsyncTask(param).execute();


    }

    public void close(View view){
        finish();
    }

    public void resendOTP(View view){
        new ResendOTPAsyncTask().execute();
    }

    /**
     * Posts the merged map to the reset endpoint. A reply starting with SUCCESS shows a success
     * dialog, and any other reply is shown as a failure.
     */
    private class ResetPasswordActionAsyncTask extends AsyncTask<Void, Void, String> {

        HashMap<String,Object> param;

        public ResetPasswordActionAsyncTask(HashMap<String,Object> param) {
            this.param = param;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Sending OTP...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String s_url = UrlHelper.getEisUrl(context) + "/rest_resetPasswordAction";
            return HttpUtil.send(context, s_url, "post", this.param, null);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (response.startsWith("SUCCESS")) {
                    customDialogWithMsg.showSuccessMessage("Password reset successfully. Please login.", false);
                    // Closing the success dialog ends this screen.
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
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
     * Resends using the same map, including the earlier sendTo, so the OTP goes to the same
     * channel.
     */
    private class ResendOTPAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Sending OTP...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String s_url = UrlHelper.getEisUrl(context) + "/rest_sendOTPforResetPassword";
            return HttpUtil.send(context, s_url, "post", otpRequestParams, null);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (response.startsWith("SUCCESS")) {
                    // Hiding the button both blocks another resend and tells
                    // MyCountDownTimer.onFinish to close the screen when this new countdown runs
                    // out.
                    btnResendOtp.setVisibility(View.GONE);
                    customDialogWithMsg.dismiss();
                    Toast.makeText(context, "OTP resent", Toast.LENGTH_SHORT).show();

                    startTimerForMinute(5.0);
                } else {
                    customDialogWithMsg.showFailMessage(response, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                customDialogWithMsg.showFailMessage("Failed to resend OTP, please try again", false);
            }
        }
    }


    /**
     * Turns minutes into milliseconds. The whole part counts as minutes, and the first two digits
     * after the decimal point of the remainder are read directly as seconds. For example, 5.0
     * gives 5 minutes with no remainder, so 300000 ms.
     */
    private void startTimerForMinute(Double minutes){

        int mins = minutes.intValue();
        Double secs = minutes - mins; // substract min part
        int undecimalValue = 0;
        if(secs > 0){
            String without_decimal_arr[] = (secs+"").split("\\.");
            String without_decimal = without_decimal_arr[1];
            if(without_decimal.length()>2){
                without_decimal = without_decimal.substring(0,2);
            }
            undecimalValue = new Integer(without_decimal);

        }
        Long lng_min = mins * 60000L;
        Long lng_sec = undecimalValue*1000L ;

        Long totalMillis = lng_min + lng_sec ;
        startTimerForMilliSec(totalMillis);

    }

    private void startTimerForMilliSec(Long milliseconds){
        // Cancelling first keeps only one timer running, so a resend never leaves the old
        // countdown to fire onFinish.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        // Ticks once per second.
        countDownTimer = new MyCountDownTimer(milliseconds, 1000);
        countDownTimer.start();
    }

    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            if(btnResendOtp.getVisibility()==View.GONE){// OTP was already resent, close the screen
                finish();
            }
            else{
                Toast.makeText(context, "OTP expired", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Formats the remaining time as mm:ss. For example, 299500 ms gives 299 seconds, which
            // is 4 minutes and 59 seconds, shown as 04:59.
            Long seconds = millisUntilFinished / 1000;
            Long minutes = seconds / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;
            String presentTimeMinutes = minutes>9 ? ""+minutes: "0"+minutes;
            String presentTimeSeconds = seconds>9 ? ""+seconds: "0"+seconds;
            tvTimer.setText(presentTimeMinutes+":"+presentTimeSeconds);
        }
    }


}
