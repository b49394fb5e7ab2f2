/*
 * Creates a payment invoice on the server for the ids passed in the launching intent, shows it,
 * and takes payment through Razorpay Checkout. onCreate reads the extras, preloads Checkout and
 * starts CreateInstituteInvoiceAsyncTask, whose result is parsed into instituteInvoiceRestDto and
 * rendered by createInvoiceView. Tapping Pay runs startPayment, and Razorpay then calls back
 * onPaymentSuccess or onPaymentError on this activity. Success starts
 * PaymentSuccessHandlerAsyncTask, which posts the invoice id to the server and opens the payment
 * status screen. Each exit goes through showMsgAndFinishAct, which returns result code 100 with a
 * "paymentDone" flag.
 */
package net.selsavan.eisdigital.payment.gateway;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.payment.domain.InstituteInvoice;
import com.selsavan.payment.dto.InstituteInvoiceRestDto;
import com.selsavan.payment.dto.InvoicePaymentStatusResponse;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class RazorpayImplActivity extends AppCompatActivity implements PaymentResultListener {

    final String LOG_TAG = "RazorPayImpl";
    Context context;
    CustomDialogWithMsg customDialogWithMsg;
    InstFormConfigDao instFormConfigDao;

    /**
     * Filled from intent extras in onCreate; the int extras default to 0, which the invoice task
     * reads as "not supplied".
     */
    Integer installmentId, nextInstallmentId, lmsLectureId, courseSubscriptionId;
    String courseIds, admissionStudentId, admissionUserId;

    TextView tvInvoiceNo, tvName, tvAmount, tvMobile, tvEmail, tvDate, tvDesc, tvBottomMsg, tvStatusPaid, tvStatusUnpaid;
    LinearLayout layoutEmail, layoutDate, layoutDesc, layoutPage;
    Button btnPay;

    /**
     * Stays null until the invoice task has parsed the server reply; startPayment and the success
     * task dereference it, so both depend on that task having finished.
     */
    InstituteInvoiceRestDto instituteInvoiceRestDto;
    /**
     * Set while a checkout is open so further taps on Pay are ignored; it is cleared on success,
     * on error, and when opening checkout throws.
     */
    boolean calledStatus = false;
    /**
     * Sent back to the caller as "paymentDone"; only a child activity's result with code 100 sets
     * it.
     */
    boolean paymentStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_impl);

        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The string extras below are null when absent, so later checks test those for null rather
        // than for 0.
        installmentId = getIntent().getIntExtra("installmentId", 0);
        nextInstallmentId = getIntent().getIntExtra("nextInstallmentId", 0);
        lmsLectureId = getIntent().getIntExtra("lmsLectureId", 0);
        courseIds = getIntent().getStringExtra("courseIds");
        courseSubscriptionId = getIntent().getIntExtra("courseSubscriptionId", 0);
        admissionStudentId = getIntent().getStringExtra("admissionStudentId");
        admissionUserId = getIntent().getStringExtra("admissionUserId");

        initComponents();

        // RazorPAY
        // Preload Razorpay Checkout ahead of the payment click
        Checkout.preload(getApplicationContext());

        // The network call runs off the UI thread; the dialog and views are updated only in its
        // onPreExecute and onPostExecute.
        CreateInstituteInvoiceAsyncTask createInstituteInvoiceAsyncTask = new CreateInstituteInvoiceAsyncTask();
        createInstituteInvoiceAsyncTask.execute();
    }

    private void initComponents() {
        // One dialog serves both as the loading indicator and for every failure message in this
        // screen.
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        instFormConfigDao = new InstFormConfigDao(context);
        // Opened here because startPayment reads the merchant name from it.
        instFormConfigDao.open();

        tvInvoiceNo = findViewById(R.id.tvInvoiceNo);
        tvName = findViewById(R.id.tvName);
        tvAmount = findViewById(R.id.tvAmount);
        tvEmail = findViewById(R.id.tvEmail);
        tvMobile = findViewById(R.id.tvMobile);
        tvDate = findViewById(R.id.tvDate);
        tvStatusPaid = findViewById(R.id.tvStatusPaid);
        tvStatusUnpaid = findViewById(R.id.tvStatusUnpaid);
        tvDesc = findViewById(R.id.tvDesc);
        tvBottomMsg = findViewById(R.id.tvBottomMsg);
        layoutEmail = findViewById(R.id.layoutEmail);
        layoutDate = findViewById(R.id.layoutDate);
        layoutDesc = findViewById(R.id.layoutDesc);
        layoutPage = findViewById(R.id.layoutPage);
        // Hidden until createInvoiceView has filled the fields, so a blank invoice is never shown.
        layoutPage.setVisibility(View.GONE);
        btnPay = findViewById(R.id.btnPay);
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a double tap opening two checkouts for the same order.
                if (!calledStatus) {
                    calledStatus = true;
                    startPayment();
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An empty message makes showMsgAndFinishAct finish at once, returning the current
        // paymentStatus.
        showMsgAndFinishAct("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a child result with code 100 carries "paymentDone"; whatever the code, this
        // activity then finishes too.
        if (resultCode == 100) {
            paymentStatus = data.getBooleanExtra("paymentDone", false);
        }
        showMsgAndFinishAct("");
    }

    // RazorPay
    public void startPayment() {

        final Activity activity = this;

        // A new Checkout per attempt; the outcome arrives through the PaymentResultListener
        // methods of this activity, not through a return value.
        final Checkout co = new Checkout();
        co.setImage(com.ixvevo.brand.R.drawable.logo_launcher);

        try {
            JSONObject options = new JSONObject();
            // The name shown in checkout is the "company_name" value of the
            // "payment_gateway_setting" config for the current institute id.
            options.put("name", instFormConfigDao.getConfigString("company_name", "payment_gateway_setting", PrefHelper.get(context).getInstId()));
            options.put("description", instituteInvoiceRestDto.getInstituteInvoice().getInvoiceDesc());

            // RazorPay order_id
            options.put("order_id", instituteInvoiceRestDto.getInstituteInvoice().getGatewayOrderId());

            options.put("currency", "INR");
            // Razorpay takes the amount in the smallest currency unit, so rupees are scaled by 100
            // and rounded: a net payable of 499.50 becomes 49950. This charges netPayable, while
            // the screen shows getAmount.
            options.put("amount", Math.round(instituteInvoiceRestDto.getInstituteInvoice().getNetPayable().doubleValue() * 100));
            // Each prefill key is added only when the invoice holds a non-empty value, so checkout
            // does not start with blank fields.
            if (StringUtility.isNotEmpty(instituteInvoiceRestDto.getInstituteInvoice().getUserName()))
                options.put("prefill.name", instituteInvoiceRestDto.getInstituteInvoice().getUserName());
            if (StringUtility.isNotEmpty(instituteInvoiceRestDto.getInstituteInvoice().getEmail()))
                options.put("prefill.email", instituteInvoiceRestDto.getInstituteInvoice().getEmail());
            if (StringUtility.isNotEmpty(instituteInvoiceRestDto.getInstituteInvoice().getMobile()))
                options.put("prefill.contact", instituteInvoiceRestDto.getInstituteInvoice().getMobile());

            // Opens the checkout UI; any failure to build the options, such as a JSONException
            // from put, lands in the catch, which re-enables Pay.
            co.open(activity, options);
        } catch (Exception e) {
            customDialogWithMsg.showFailMessage(e.getMessage(), false);
            Log.e(LOG_TAG, "Error in starting Razorpay Checkout", e);
            calledStatus = false;
        }
    }

    /**
     * Razorpay callback on successful payment
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // Only the payment id is logged; the follow-up request sends just the invoice id.
        Log.e(LOG_TAG, "SUCCESS in Razorpay Checkout: " + razorpayPaymentID);

        PaymentSuccessHandlerAsyncTask paymentSuccessHandlerAsyncTask = new PaymentSuccessHandlerAsyncTask();
        // The server is asked to settle the invoice by its id; the result of that task decides
        // what the user sees next.
        paymentSuccessHandlerAsyncTask.execute();
        // Reset at once, before the background confirmation finishes, so Pay can be tapped again
        // while it runs.
        calledStatus = false;
    }

    /**
     * Razorpay callback on failed payment
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response) {
        try {
            // The error text is read from the "description" field of the JSON response; if the
            // response does not parse or lacks that key, the raw response is shown instead.
            JSONObject jsonObject = new JSONObject(response);
            customDialogWithMsg.showFailMessage(jsonObject.getString("description"), false);
        } catch (JSONException e) {
            e.printStackTrace();
            customDialogWithMsg.showFailMessage(response, false);
        }
        calledStatus = false;
    }


    /**
     * Renders the parsed invoice or ends the screen: a null DTO or an invoice without an id leads
     * to showMsgAndFinishAct, which uses the server's message when there is one and a generic
     * message otherwise.
     */
    private void createInvoiceView() {
        if (instituteInvoiceRestDto == null) {
            showMsgAndFinishAct("Failed to load Invoice data, please try again");
        } else if (instituteInvoiceRestDto.getInstituteInvoice() != null && instituteInvoiceRestDto.getInstituteInvoice().getInstituteInvoiceId() != null) {
            InstituteInvoice instituteInvoice = instituteInvoiceRestDto.getInstituteInvoice();

            tvInvoiceNo.setText(instituteInvoice.getInvoiceNo());
            tvName.setText(instituteInvoice.getUserName());
            tvAmount.setText(instituteInvoice.getAmount() + "");
            tvMobile.setText(instituteInvoice.getMobile());
            // Email is optional, so "N/A" stands in when it is empty.
            tvEmail.setText(StringUtility.isNotEmpty(instituteInvoice.getEmail()) ? instituteInvoice.getEmail() : "N/A");
            if (instituteInvoice.getInvoicePaymentDate() != null) {
                // The payment date row appears only when the invoice has one, formatted like "dd
                // MMM yyyy hh:mm a".
                tvDate.setText(DateUtility.dateToString(instituteInvoice.getInvoicePaymentDate(), "dd MMM yyyy hh:mm a"));
                layoutDate.setVisibility(View.VISIBLE);
            } else {
                layoutDate.setVisibility(View.GONE);
            }
            if (StringUtility.isNotEmpty(instituteInvoice.getInvoiceDesc())) {
                tvDesc.setText(instituteInvoice.getInvoiceDesc());
                layoutDesc.setVisibility(View.VISIBLE);
            } else {
                layoutDesc.setVisibility(View.GONE);
            }
            // The status is compared with "PAID" ignoring case; a paid invoice hides Pay and
            // colours the amount green, and any other status shows Pay in red.
            if (instituteInvoice.getInvoiceStatus().equalsIgnoreCase("PAID")) {
                btnPay.setVisibility(View.GONE);
                tvBottomMsg.setText("Invoice already Paid");
                tvBottomMsg.setVisibility(View.VISIBLE);
                tvStatusPaid.setVisibility(View.VISIBLE);
                tvStatusUnpaid.setVisibility(View.GONE);
                tvAmount.setTextColor(getResources().getColor(R.color.green));
            } else {
                btnPay.setVisibility(View.VISIBLE);
                tvBottomMsg.setVisibility(View.GONE);
                tvStatusPaid.setVisibility(View.GONE);
                tvStatusUnpaid.setVisibility(View.VISIBLE);
                tvAmount.setTextColor(getResources().getColor(R.color.red_matte));
            }
            // Checked after the status branch so that, without a gateway order id, Pay stays
            // hidden even for an unpaid invoice, since checkout needs that order id.
            if (StringUtility.isEmpty(instituteInvoice.getGatewayOrderId()))
                btnPay.setVisibility(View.GONE);

        } else if (StringUtility.isNotEmpty(instituteInvoiceRestDto.getMsg())) {
            showMsgAndFinishAct(instituteInvoiceRestDto.getMsg());
        } else {
            showMsgAndFinishAct("Failed to load Invoice details, please try again");
        }

        // Runs in every branch, including those that have already begun finishing the activity.
        layoutPage.setVisibility(View.VISIBLE);
    }

    /**
     * With a non-empty message, finishing waits until the user dismisses the failure dialog; with
     * an empty or null message it finishes immediately. Both paths return code 100 with
     * paymentStatus under "paymentDone".
     */
    private void showMsgAndFinishAct(String errMsg) {
        if (StringUtility.isNotEmpty(errMsg)) {
            customDialogWithMsg.showFailMessage(errMsg, false);
            // The listener is attached after showFailMessage, on the dialog held by
            // customDialogWithMsg.
            customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("paymentDone", paymentStatus);
                    setResult(100, returnIntent);
                    finish();
                }
            });
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("paymentDone", paymentStatus);
            setResult(100, returnIntent);
            finish();
        }
    }

    /**
     * Returns whatever JsonUtil yields; the caller treats a null result as an unknown status.
     */
    private InvoicePaymentStatusResponse convertJsonToObject(String data) {
        InvoicePaymentStatusResponse response = (InvoicePaymentStatusResponse) JsonUtil.jsonToObject(data, InvoicePaymentStatusResponse.class);
        return response;
    }

    // Create RazorPay Invoice
    class CreateInstituteInvoiceAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Creating Invoice...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> invoiceMap = null;
            // The request body is built only when at least one id was supplied; otherwise a null
            // map is passed to HttpUtil.send.
            if (nextInstallmentId != 0 || installmentId != 0 || lmsLectureId != 0 || courseIds != null || courseSubscriptionId != null) {
                invoiceMap = new HashMap<>();
                if (nextInstallmentId != 0) {
                    invoiceMap.put("nextInstallmentId", nextInstallmentId);
                }
                if (installmentId != 0) {
                    invoiceMap.put("installmentId", installmentId);
                }
                if (lmsLectureId != 0) {
                    invoiceMap.put("lmsLectureId", lmsLectureId);
                }
                // courseIds is added only when non-empty, although the outer check lets in any
                // non-null value.
                if (StringUtility.isNotEmpty(courseIds)) {
                    invoiceMap.put("courseIds", courseIds);
                }
                if (courseSubscriptionId != null) {
                    invoiceMap.put("courseSubscriptionId", courseSubscriptionId);
                }
                // Admission
                if (admissionStudentId != null) {
                    // The admission ids are added only inside this block, so they are sent only
                    // when the outer condition holds.
                    invoiceMap.put("studentId", admissionStudentId);
                }
                if (admissionUserId != null) {
                    invoiceMap.put("admissionUserId", admissionUserId);
                }
            }

            // Public users are sent to the open LMS endpoint, and all others to the EIS student
            // endpoint; both calls carry the stored access token.
            String url = UrlHelper.getEisUrl(context) + "/rest/student/createInstInvoiceOrderStud";
            if (PrefHelper.get(context).getPublicUser())
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/createInstInvoiceOrderStud";

            return HttpUtil.send(context, url, "post", invoiceMap, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                // On an error the raw response is shown and the activity stays open with its page
                // hidden.
                if (HttpUtil.hasError(resultStr)) {
                    customDialogWithMsg.showFailMessage(resultStr, false);
                } else {
                    customDialogWithMsg.dismiss();

                    // A parse failure here is caught below and reported as "Failed to load
                    // Invoice".
                    instituteInvoiceRestDto = (InstituteInvoiceRestDto) JsonUtil.jsonToObject(resultStr, InstituteInvoiceRestDto.class);
                    createInvoiceView();
                }
            } catch (Exception ex) {
                customDialogWithMsg.showFailMessage("Failed to load Invoice: " + ex.getMessage(), false);
            }
        }
    }


    // After payment success
    class PaymentSuccessHandlerAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Payment Processing...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> invoiceMap = new HashMap<>();
            // The server finds the invoice by its id under the key "iiid".
            invoiceMap.put("iiid", instituteInvoiceRestDto.getInstituteInvoice().getInstituteInvoiceId());

            // Same split between the EIS and open LMS endpoints as in invoice creation.
            String url = UrlHelper.getEisUrl(context) + "/rest/student/invPostPaymentHandler";
            if (PrefHelper.get(context).getPublicUser())
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/invPostPaymentHandler";

            return HttpUtil.send(context, url, "post", invoiceMap, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String resultStr) {
            try {
                if (HttpUtil.hasError(resultStr)) {
                    // On an HTTP error the user is told to contact an admin, since money may
                    // already have been taken.
                    customDialogWithMsg.showFailMessage(resultStr + ", Please contact to admin.", false);
                } else {
                    // Convert result to object
                    InvoicePaymentStatusResponse response = convertJsonToObject(resultStr);

                    // A null parse result means the status could not be read, and it is reported
                    // below instead of opening the status screen.
                    if (response != null) {
                        customDialogWithMsg.dismiss();
                        if (lmsLectureId != null) {
                            // Hands the parsed status to the status screen; this activity stays
                            // open beneath it.
                            AppNavigator.openInvoicePaymentStatus(context, response);
                        }
                    } else {
                        customDialogWithMsg.showFailMessage("Unable to find amount process Status. Please contact to admin.", false);
                    }
                }
            } catch (Exception ex) {
                // Any exception while handling the reply is shown with its message.
                customDialogWithMsg.showFailMessage("Failed to process your Payment: " + ex.getMessage(), false);
            }
        }
    }
}
