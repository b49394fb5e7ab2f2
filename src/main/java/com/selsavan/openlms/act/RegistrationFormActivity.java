/*
 * Shows a registration form for the course passed in the launching intent, prefills the name and
 * mobile number from the server, checks the input, posts the registration and then opens the
 * Razorpay payment screen. onCreate sets up the views and starts GetRegCommandAsyncTask, whose
 * result replaces the shared regCommand. validateAndSetFormData later fills regCommand from the
 * fields before RegisterActionAsyncTask serializes and posts it. The payment result comes back
 * through onActivityResult, and a completed payment triggers an open LMS reconfigure. Both tasks
 * share one loading dialog, which each onPostExecute dismisses.
 */
package com.selsavan.openlms.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.lmsp.command.PublicUserRegistrationCommand;
import com.selsavan.mobile.domain.Course;
import com.selsavan.openlms.service.OpenLmsCommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.payment.gateway.RazorpayImplActivity;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.ValidationUtil;

public class RegistrationFormActivity extends AppCompatActivity {
    final String LOG_TAG = "PublicLMS_Reg";

    Context context;
    CustomDialogWithMsg customDialogWithMsg;
    OpenLmsCommonService openLmsCommonService;
    InstFormConfigDao instFormConfigDao;

    Course selectedCourse;
    /**
     * Starts empty and may be replaced whole by the server's copy in GetRegCommandAsyncTask, so
     * fields the form never sets keep the server's values.
     */
    PublicUserRegistrationCommand regCommand = new PublicUserRegistrationCommand();
    /**
     * Holds the selected course's id, added once in initComponents, and is sent with the
     * registration and joined into the payment intent extra.
     */
    ArrayList<Integer> courseIds = new ArrayList<>(0);

    TextView tvCourseName, tvCourseAmount;
    EditText etName, etMobileNo, etRemark, etReferralCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_form);

        context = this;
        instFormConfigDao = new InstFormConfigDao(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        initComponents();
        // The prefill starts after initComponents because its onPostExecute writes into etName and
        // etMobileNo, which must already be looked up.
        new GetRegCommandAsyncTask().execute();
    }

    private void initComponents() {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        openLmsCommonService = new OpenLmsCommonService(context, true);
        tvCourseName = (TextView) findViewById(R.id.tvCourseName);
        tvCourseAmount= (TextView) findViewById(R.id.tvCourseAmount);
        etName = (EditText) findViewById(R.id.etName);
        etMobileNo= (EditText) findViewById(R.id.etMobileNo);
        etRemark= (EditText) findViewById(R.id.etRemark);
        etReferralCode= (EditText) findViewById(R.id.etReferralCode);
        // The referral field shows only when this config returns true; null (not configured) and
        // false both hide it, but its text is still copied into regCommand.
        Boolean coin_referral_setting_status = instFormConfigDao.getConfigBoolean(
                ConfigPropName.coin_referral_setting_status, ConfigFormName.coin_referral_setting,
                PrefHelper.get(context).getInstId());
        if (coin_referral_setting_status != null && coin_referral_setting_status) {
            etReferralCode.setVisibility(View.VISIBLE);
        } else {
            etReferralCode.setVisibility(View.GONE);
        }
        // Needs a Serializable "selectedCourse" extra; if the intent has no extras, getExtras
        // returns null and this line throws.
        selectedCourse = (Course) getIntent().getExtras().getSerializable("selectedCourse");
        courseIds.add(selectedCourse.getCourseId());
        tvCourseName.setText(selectedCourse.getName());
        // Concatenating with an empty string turns the fee value into text for display.
        tvCourseAmount.setText(selectedCourse.getFees() + "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home and is treated as Back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Registration is posted only after validation has succeeded and copied the field values into
     * regCommand.
     */
    public void payAndReg(View view) {
        if (validateAndSetFormData()) {
            new RegisterActionAsyncTask().execute();
        }
    }

    /**
     * Checks run in order (name, mobile present, mobile format) and stop at the first failure, so
     * only one error shows at a time; values are copied into regCommand only when all pass. For
     * example, a mobile entry of "98765" has length 5, not 10, so it gets "Invalid mobile no.".
     */
    private boolean validateAndSetFormData() {
        // Clears errors from an earlier attempt so a corrected field does not keep an old message.
        etName.setError(null);
        etMobileNo.setError(null);

        if (StringUtility.isEmpty(etName.getText().toString())) {
            etName.setError("Required");
            return false;
        }

        if (StringUtility.isEmpty(etMobileNo.getText().toString())) {
            etMobileNo.setError("Required");
            return false;
        }

        if (ValidationUtil.isSpecialSymbolIn(etMobileNo.getText().toString()) == true
                || etMobileNo.getText().toString().length() != 10) {
            etMobileNo.setError("Invalid mobile no.");
            return false;
        }

        regCommand.setUserName(etName.getText().toString());
        regCommand.setMobileNo(etMobileNo.getText().toString());
        regCommand.setCourseIds(courseIds);
        // The amount comes from the course passed in, not from anything the user typed.
        regCommand.setAmount(selectedCourse.getFees());
        regCommand.setRemark(etRemark.getText().toString());
        regCommand.setReferralCode(etReferralCode.getText().toString());

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 is the only one acted on; paymentDone defaults to false when the extra
        // is absent, so no reconfigure happens then.
        if (resultCode == 100) {
            boolean paymentDone = data.getBooleanExtra("paymentDone", false);
            if (paymentDone) {
                openLmsCommonService.openLmsReconfigure(true);
            }
        }
    }

    // Loads the current public user's details to prefill the form
    class GetRegCommandAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * Shows the loading dialog while the user's details load; onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A plain GET with only the access token; the server works out which user to return.
            String url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getPublicUserForRegistration";
            return HttpUtil.send(context, url, "GET", null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            try {
                customDialogWithMsg.dismiss();
                // Responses beginning with "ERROR" leave the form blank. A null response makes
                // startsWith throw, and the catch below only logs it.
                if (jsonResponse.startsWith("ERROR") == false) {
                    PublicUserRegistrationCommand model = (PublicUserRegistrationCommand) JsonUtil.jsonToObject(
                            jsonResponse, PublicUserRegistrationCommand.class);
                    if (model != null) {
                        // Replaces the whole command, so every field the server returned is posted
                        // later unless validateAndSetFormData overwrites it.
                        regCommand = model;
                        etMobileNo.setText(regCommand.getMobileNo());
                        etName.setText(regCommand.getUserName());
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

    // Registers the user and then opens the payment gateway
    class RegisterActionAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Registering");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            // The command goes as one JSON string under the "command" key, not as separate form
            // fields.
            params.put("command", JsonUtil.objectToJson(regCommand));
            String url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/restRegisterPublicUser";
            return HttpUtil.send(context, url, "POST", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            try {
                customDialogWithMsg.dismiss();
                // The raw error response is appended to the message shown to the user.
                if (jsonResponse.startsWith("ERROR")) {
                    customDialogWithMsg.showFailMessage("Failed to initialize payment: " + jsonResponse, false);
                } else {
                    try {
                        // If the gateway name is null, the equalsIgnoreCase call below throws. The
                        // inner catch logs it and shows a failure message, so no payment screen opens.
                        String gatewayName = new InstFormConfigDao(context).getConfigString(
                                ConfigPropName.gateway_name, ConfigFormName.payment_gateway_setting,
                                PrefHelper.get(context).getInstId());

                        // Prefixes each id with a comma and then drops the first character; for
                        // example, ids [12, 15] give ",12,15" and then "12,15". An empty list
                        // makes deleteCharAt throw, and the inner catch shows a failure message.
                        StringBuilder courseIdsStr = new StringBuilder();
                        for (Integer individualId : courseIds) {
                            courseIdsStr.append(",").append(individualId);
                        }
                        courseIdsStr.deleteCharAt(0);

                        // Only a gateway name other than "Paytm" (in any letter case) opens the
                        // Razorpay screen; for Paytm nothing opens here, and the loading dialog is
                        // already dismissed.
                        if (gatewayName.equalsIgnoreCase("Paytm") == false) {
                            // Launched with request code 100, and onActivityResult on this
                            // activity receives the outcome.
                            Intent intent = new Intent(context, RazorpayImplActivity.class);
                            intent.putExtra("courseIds", courseIdsStr.toString());
                            ((Activity) context).startActivityForResult(intent, 100);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage());
                        customDialogWithMsg.showFailMessage("Failed to open payment: " + e.getMessage(), false);
                    }
                }
            } catch (Exception e) {
                // The outer catch covers the dismiss and a null response, which would make
                // startsWith throw.
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

}
