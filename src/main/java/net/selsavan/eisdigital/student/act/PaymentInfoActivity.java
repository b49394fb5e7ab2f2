/*
 * Shows the student's fee payment summary as a vertical list of label/value rows, with pay buttons
 * that open the payment gateway when conditions allow. onCreate sets up the config DAO, the
 * fee-schedule button, the row container and a dialog. onResume then starts FetchProfileItemsTask,
 * which posts to the payment summary endpoint, converts the JSON into a StudPaymentSummryDto and
 * passes it to successTaskHandler. That handler clears the container and adds rows through
 * addProfileItem, which decides for each row whether to show a pay button. The decision uses the
 * gateway setting, the stored role, the course-wise EMI flag, and the row's label and value.
 * Because loading runs on every resume, returning from the payment screen fetches the figures
 * again.
 */
package net.selsavan.eisdigital.student.act;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.stud.dto.GetFeesScheduleParam;
import com.selsavan.stud.dto.StudPaymentSummryDto;
import com.selsavan.util.ParameterValueBean;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class PaymentInfoActivity extends AppCompatActivity {

    private static final String LOG_TAG = "EISDIG_PaymentInfoAct";

    Context context;

    /**
     * Used both as the row text and as the key that addProfileItem matches to attach the
     * installment pay button, so changing it changes both.
     */
    private final String NIA_LABEL = "Next Installment Amount";
    private final String NID_LABEL = "Next Installment Date";

    LinearLayout linearLayout;
    InstFormConfigDao instFormConfigDao;
    /**
     * Read once in initComponent for the current institute and false until then; while it is
     * false, addProfileItem shows no pay buttons.
     */
    boolean payment_gateway_status = false;
    CustomDialogWithMsg customDialogWithMsg;
    Button btnShowFeeSchedule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_info);

        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initComponent();
    }

    private void initComponent() {
        // successTaskHandler reads another setting from this DAO on every load, so it must be
        // opened here, before the first onResume.
        instFormConfigDao = new InstFormConfigDao(context);
        instFormConfigDao.open();

        payment_gateway_status = instFormConfigDao.getConfigBoolean("payment_gateway_status", "payment_gateway_setting",
                PrefHelper.get(context).getInstId());

        btnShowFeeSchedule = findViewById(R.id.btnShowFeeSchedule);
        // Stays hidden until successTaskHandler has read whether the institute shows only the
        // next-installment details.
        btnShowFeeSchedule.setVisibility(View.GONE);
        btnShowFeeSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty parameter object is passed, so the fee schedule screen gets no filters
                // from here.
                GetFeesScheduleParam param = new GetFeesScheduleParam();
                AppNavigator.feesSchedule(context, param, null);
            }
        });

        linearLayout = (LinearLayout) findViewById(R.id.layout_payments);
        // Created in onCreate so that showProgress can use it as the loading dialog from the first
        // onResume onward.
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume fetches the summary again each time the screen comes back to the
        // foreground; successTaskHandler clears the old rows first so they do not pile up.
        loadProfileItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_page_help_common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_page_help:
                preparePageHelpDialog();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);

        }
        return true;
    }

    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this,
                getResources().getString(R.string.page_help_payment_due_title),
                getResources().getString(R.string.page_help_payment_due_desc));
    }

    void loadProfileItems() {
        new FetchProfileItemsTask()
                .execute();
    }

    public class FetchProfileItemsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showProgress(true);

        }

        @Override
        protected String doInBackground(Void... params) {

            // Uses the plain base URL with a fixed student path and sends no body parameters (a
            // null map), only the access token.
            String url = UrlHelper.getEisUrl(context)
                    + "/rest/student/paymentSummary";


            return HttpUtil.send(context, url, "post",
                    null, PrefHelper.get(context).getAccessToken());

        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog closes first so it is gone before any toast or finish(). Each failure
            // path (error text, a null DTO or a parse exception) shows a toast and closes the
            // screen rather than leaving an empty list.
            showProgress(false);
            try {
                if (HttpUtil.hasError(result)) {
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                StudPaymentSummryDto response = (StudPaymentSummryDto) JsonUtil.jsonToObject(result, StudPaymentSummryDto.class);

                if (response != null) {

                    successTaskHandler(response);

                } else {
                    Toast.makeText(context, "Payment info not found", Toast.LENGTH_LONG).show();
                    finish();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    /**
     * Rows are added in a fixed order: next installment amount, then next installment date. Only
     * when show_nid_and_nia is false do committed fees, remaining fees and one row per parameter
     * bean follow. An amount that is null or not above zero shows "N/A". For example, a next
     * installment amount of 0 displays "N/A", and addProfileItem then gives that row no pay
     * button.
     */
    private void successTaskHandler(StudPaymentSummryDto response) {

        try {

            // Removes rows from an earlier load, since onResume can run this handler more than
            // once.
            linearLayout.removeAllViews();

            // This flag is passed to every row; when it is true, addProfileItem shows no pay
            // button on any row.
            boolean course_wise_emi = response.getCourse_wise_emi();

            // The installment id goes only to the amount row, which sends it to the gateway from
            // its pay button; the date row gets null.
            Integer NIA_ID = response.getNextInstallmentId();

            String NIA = "N/A";

            if (response.getNextInstallAmt() != null && response.getNextInstallAmt() > 0) {
                NIA = AmountFormatter.doubleFormatter(response.getNextInstallAmt());
            }

            addProfileItem(R.drawable.ic_rupee_blue_24dp, NIA_LABEL, NIA, NIA_ID, course_wise_emi);

            // 2. Next Installment Due Date
            if (StringUtility.isNotEmpty(response.getNextInstallDate())) {
                addProfileItem(R.drawable.ic_calendar_blue_24dp, NID_LABEL, response.getNextInstallDate(), null, course_wise_emi);
            } else {
                addProfileItem(R.drawable.ic_calendar_blue_24dp, NID_LABEL, "N/A", null, course_wise_emi);
            }

            // 3. Committed Fees (if 'show_nid_and_nia' is false)
            boolean show_nid_and_nia = instFormConfigDao.getConfigBoolean(
                    "show_nid_and_nia",
                    "student_app_setting",
                    PrefHelper.get(context).getInstId()
            );

            // When this setting is true, only the two installment rows appear; otherwise the fee
            // rows and bean rows are added below them.
            if (show_nid_and_nia) {
                // Hide the button if NIA/NID display preference is enabled
                btnShowFeeSchedule.setVisibility(View.GONE);
            } else {
                // Show the button if NIA/NID display is not enabled
                btnShowFeeSchedule.setVisibility(View.VISIBLE);

                String COMMITTED_FEES = "N/A";

                if (response.getCommittedFees() != null && response.getCommittedFees() > 0) {
                    COMMITTED_FEES = AmountFormatter.doubleFormatter(response.getCommittedFees());
                }

                addProfileItem(R.drawable.ic_rupee_blue_24dp, "Committed Fees", COMMITTED_FEES, null, course_wise_emi);

                // 4. Remaining Fees
                String REMAIN_FEES = "N/A";
                if (response.getRemainFees() != null && response.getRemainFees() > 0) {
                    REMAIN_FEES = AmountFormatter.doubleFormatter(response.getRemainFees());
                }
                addProfileItem(R.drawable.ic_rupee_blue_24dp, "Remaining Fees", REMAIN_FEES, null, course_wise_emi);


                // 5. List<ParameterValueBean> parameterValueBeans
                if (response.getParameterValueBeans() != null && !response.getParameterValueBeans().isEmpty()) {

                    for (ParameterValueBean bean : response.getParameterValueBeans()) {
                        // Each bean's id becomes the row label. Unless an id equals one of the two
                        // pay labels, these rows never get a pay button.
                        addProfileItem(R.drawable.ic_tag_blue_24, bean.getId(), bean.getValue(), null, course_wise_emi);
                    }
                }

            }

        } catch (Exception e) {
            // Any exception while rows are being built is reported through the not-found view in
            // the payments container, with the exception message.
            Log.e(LOG_TAG, "" + e);
            e.printStackTrace();
            CommonService.addRecordNotFoundView(PaymentInfoActivity.this, linearLayout,
                    "Unable to load data, please try again.\n ERROR: " + e.getMessage(),
                    "Sorry! Having trouble finding payment records");
        }
    }

    /**
     * Inflates one row, fills its icon, label and value, and starts with the pay button hidden.
     * The button can appear only if the gateway setting is on, the stored role is "Student" (in
     * any case) and course-wise EMI is off. The label then picks the payment: the next-installment
     * row passes its installment id, while the remaining-fees row passes null for every id. Both
     * rows need a value of at least 1.
     */
    private void addProfileItem(Integer iconResId, String label, String value, Integer nia_id, boolean course_wise_emi) {
        LayoutInflater inflater = LayoutInflater.from(PaymentInfoActivity.this);
        // Inflated without a parent; the addView call at the end attaches it to linearLayout.
        LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.payments_item_layout, null, false);
        ImageView icon = itemLayout.findViewById(R.id.item_icon);
        TextView labelTextView = itemLayout.findViewById(R.id.label);
        TextView valueTextView = itemLayout.findViewById(R.id.value);
        Button btnPay = itemLayout.findViewById(R.id.btnPay);

        btnPay.setVisibility(View.GONE);

        icon.setImageResource(iconResId);
        labelTextView.setText(label);
        valueTextView.setText(value);


        if (payment_gateway_status && PrefHelper.get(context).getRole().equalsIgnoreCase("Student") && !course_wise_emi) {

            // The installment id must be non-null and non-zero, so an amount row whose installment
            // id is 0 shows its amount with no pay button.
            if (label.equalsIgnoreCase(NIA_LABEL) && nia_id != null && nia_id != 0 && StringUtility.isNotEmpty(value) && !value.equalsIgnoreCase("N/A")) {

                // The displayed amount string is parsed back into a number; if parsing throws, the
                // exception leaves this method and is caught in successTaskHandler.
                if (new Double(value) >= 1) {
                    btnPay.setVisibility(View.VISIBLE);
                    btnPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Checked at click time: if the brand's gateway key string resource is
                            // empty, a failure dialog is shown instead of opening the gateway.
                            if (StringUtility.isNotEmpty(getResources().getString(com.ixvevo.brand.R.string._eis_razorpay_key_id))) {
                                AppNavigator.openPaymentGateway(context, null,
                                        nia_id,
                                        null, null, null, null);
                            } else {
                                customDialogWithMsg.showFailMessage("Payment not allowed. \nPlease update Application or contact to Institute.", false);
                            }

                        }
                    });
                }
            }

            // Unlike the installment row, this button opens the gateway with no installment id, so
            // both buttons can be visible at once.
            if (label.equalsIgnoreCase("Remaining Fees")) {
                if (StringUtility.isNotEmpty(value) && !value.equalsIgnoreCase("N/A")) {
                    if (new Double(value) >= 1) {
                        btnPay.setVisibility(View.VISIBLE);
                        btnPay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (StringUtility.isNotEmpty(getResources().getString(com.ixvevo.brand.R.string._eis_razorpay_key_id))) {
                                    AppNavigator.openPaymentGateway(context, null,
                                            null,
                                            null, null, null, null);
                                } else {
                                    customDialogWithMsg.showFailMessage("Payment not allowed. \nPlease update Application or contact to Institute.", false);
                                }

                            }
                        });

                    }
                }
            }
        }

        // Every row is appended, with or without a button, in the order successTaskHandler calls
        // this method.
        linearLayout.addView(itemLayout);
    }

    /**
     * Loading and dismissing use the same CustomDialogWithMsg instance that addProfileItem uses
     * for its failure messages.
     */
    private void showProgress(boolean show) {
        if (show) {
            customDialogWithMsg.showLoading("Please wait...");
        } else {
            customDialogWithMsg.dismiss();
        }
    }
}
