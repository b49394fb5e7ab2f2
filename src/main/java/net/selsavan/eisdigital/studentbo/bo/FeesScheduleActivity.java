/*
 * Loads and shows one student's fee schedule report. Each resume, and each swipe-to-refresh,
 * starts an AsyncTask that posts the ids from the launching intent to the REST viewScheduleReport
 * endpoint with the stored access token. The task hands the raw response to a handler, which
 * either closes the screen with a Snackbar or parses the response into a report DTO. The report
 * then fills four parts: a student and guardian header, a fees section whose shape depends on the
 * report's course-wise EMI flag, a list of payment schedule rows, and uncleared-cheque (PDC)
 * totals. Many TextView fields are reassigned for each inflated row, so after a bind they point at
 * the last row built.
 */
package net.selsavan.eisdigital.studentbo.bo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.stud.command.StudentScheduleCommand;
import com.selsavan.stud.dto.GetFeesScheduleParam;
import com.selsavan.stud.dto.RestFeesScheduleReportDTO;
import com.selsavan.stud.hib.Coursesubscription;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.config.Application;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class FeesScheduleActivity extends AppCompatActivity {
    Context context;
    GetFeesScheduleParam feesScheduleParam;
    SwipeRefreshLayout refreshLayoutFeesSchedule;
    /**
     * Taken from the intent extras and added to the request only when it is non-null.
     */
    Integer userId;
    CustomDialogWithMsg customDialogWithMsg;
    LinearLayout pageLinLayout, layoutGuardian, layoutCourseSubscription, layoutTotalCourseSub, layoutPaymentDetail, layoutCourseSubSimple, layoutFeesDetails, layoutFeesDetailsTitle, layoutUnclearedPDC;
    TextView tvStudentName, tvRegDate, tvRegNo, tvBatch, tvTitleGuardian, tvGuardianName, tvGuardianNo, tvCourseSubscription, tvCourseName, tvGrossAmount, tvDiscountAmount, tvCommAmount, tvPaidAmount, tvUnpaidAmount;
    TextView tvReceiptNo, tvInstallmentDate, tvAmount, tvStatus, tvMode, tvDetail, tvTaxAmount, tvTaxPrcnt, tvPaymentDetail, tvIncomeType;
    TextView tvPDCUnpaid, tvPDCRemaining, tvPDCPaid, tvPDCTitleTotalPaid;
    /**
     * Read once in onCreate. In the standard (non course-wise) fees layout, it combines with the
     * student's isEmiPayment flag to choose getFeesEMI over getFees.
     */
    Boolean allow_course_EMI;
    InstFormConfigDao instFormConfigDao;


    /**
     * initComponent must run first because it sets context, which the new InstFormConfigDao needs.
     * The config flag is read with the institute id stored in preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_schedule);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initComponent();
        instFormConfigDao = new InstFormConfigDao(context);
        allow_course_EMI = instFormConfigDao.getConfigBoolean(ConfigPropName.allow_course_predefine_emi, ConfigFormName.institute_common_setting, PrefHelper.get(Application.getInstance()).getInstId());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen always reloads the schedule.
        prepareFeesScheduleView();
        // The dialog is shown after the task starts. Even so, onPostExecute runs on the main
        // thread only after onResume returns, so the show always comes before the dismiss.
        customDialogWithMsg.showLoading("Loading data...");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the page_help_common into the action bar using MenuInflater
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_page_help_common, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Opens the page help dialog and consumes the event.
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;

            // The up arrow acts like Back, then still falls through to the superclass handler.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    private void initComponent() {
        context = this;
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        instFormConfigDao = new InstFormConfigDao(context);
        instFormConfigDao.open();

        // The launching intent must carry extras. scheduleParam is cast to GetFeesScheduleParam
        // and userId to Integer, so a value of another type throws ClassCastException here.
        Bundle bundle = getIntent().getExtras();
        feesScheduleParam = (GetFeesScheduleParam) bundle.get("scheduleParam");
        userId = (Integer) bundle.get("userId");

        //for swipe
        refreshLayoutFeesSchedule = (SwipeRefreshLayout) findViewById(R.id.refreshLayoutFeesSchedule);
        UtilityService.setSwipeRefreshColors(context, refreshLayoutFeesSchedule);
        // A swipe reloads without the loading dialog. The spinner is turned on and off by the
        // task's onPreExecute and onPostExecute.
        refreshLayoutFeesSchedule.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                prepareFeesScheduleView();
            }
        });

        pageLinLayout = (LinearLayout) findViewById(R.id.pageLinLayout);

        layoutGuardian = (LinearLayout) findViewById(R.id.layoutGuardian);
        tvStudentName = (TextView) findViewById(R.id.tvStudentName);
        tvRegNo = (TextView) findViewById(R.id.tvRegNo);
        tvRegDate = (TextView) findViewById(R.id.tvRegDate);
        tvGuardianName = (TextView) findViewById(R.id.tvGuardianName);
        tvGuardianNo = (TextView) findViewById(R.id.tvGuardianNo);
        tvBatch = (TextView) findViewById(R.id.tvBatch);
        tvTitleGuardian = (TextView) findViewById(R.id.tvTitleGuardian);
        tvPDCUnpaid = (TextView) findViewById(R.id.tvPDCUnpaid);
        tvPDCRemaining = (TextView) findViewById(R.id.tvPDCRemaining);
        tvPDCPaid = (TextView) findViewById(R.id.tvPDCPaid);
        tvPDCTitleTotalPaid = (TextView) findViewById(R.id.tvPDCTitleTotalPaid);
        tvPaymentDetail = (TextView) findViewById(R.id.tvPaymentDetail);

        layoutCourseSubSimple = (LinearLayout) findViewById(R.id.layoutCourseSubSimple);
        layoutCourseSubscription = (LinearLayout) findViewById(R.id.layoutCourseSubscription);
        layoutTotalCourseSub = (LinearLayout) findViewById(R.id.layoutTotalCourseSub);
        layoutPaymentDetail = (LinearLayout) findViewById(R.id.layoutPaymentDetail);
        layoutFeesDetails = (LinearLayout) findViewById(R.id.layoutFeesDetails);
        layoutFeesDetailsTitle = (LinearLayout) findViewById(R.id.layoutFeesDetailsTitle);
        layoutUnclearedPDC = (LinearLayout) findViewById(R.id.layoutUnclearedPDC);


    }


    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this,
                getResources().getString(R.string.page_help_fees_schedule_title),
                getResources().getString(R.string.page_help_fees_schedule_desc));
    }

    /**
     * A thin wrapper. Both onResume and the swipe listener reach the network through it.
     */
    private void prepareFeesScheduleView() {

        getFeesScheduleData();
    }


    private void getFeesScheduleData() {
        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new GetFeesScheduleAsyncTask().execute(feesScheduleParam);
    }

    /**
     * Receives the raw response on the main thread. A failed, error or empty response shows a
     * Snackbar and finishes the activity. Only a response that parses is bound to the views.
     */
    private void getFeesScheduleSuccessHandler(String response) {

        //StudentBO fees schedule
        if (HttpUtil.isFailed(response) || HttpUtil.hasError(response) || StringUtility.isEmpty(response)) {
            Snackbar.make(getWindow().getDecorView(), "Failed to get Fees Schedule Report Details", Snackbar.LENGTH_LONG).show();
            finish();

        } else {
            // A null parse result is treated the same as a failed response.
            RestFeesScheduleReportDTO restFeesScheduleReportDTO = (RestFeesScheduleReportDTO) JsonUtil.jsonToObject(response, RestFeesScheduleReportDTO.class);

            if (restFeesScheduleReportDTO == null) {
                Snackbar.make(getWindow().getDecorView(), "Failed to get Fees Schedule Report Details", Snackbar.LENGTH_LONG).show();
                finish();

            } else {
                setDataToView(restFeesScheduleReportDTO);
            }
        }

    }


    /**
     * Fills the header and then delegates the fees and payment sections. The page container is
     * made visible only after every section is bound.
     */
    private void setDataToView(RestFeesScheduleReportDTO restFeesScheduleReportDTO) {
        String fullName = restFeesScheduleReportDTO.getStudentDetails().getFirstName();
        // The last name is appended only when it is non-empty, so a student with no last name
        // shows the first name alone with no trailing space.
        if (StringUtility.isNotEmpty(restFeesScheduleReportDTO.getStudentDetails().getLastName())) {
            fullName = fullName + " " + restFeesScheduleReportDTO.getStudentDetails().getLastName();
        }

        tvStudentName.setText(fullName);
        tvRegNo.setText(restFeesScheduleReportDTO.getStudent().getRegNo());
        // The date is prefixed with a comma separator and formatted by DateUtility.
        tvRegDate.setText(", " + DateUtility.dateToString(restFeesScheduleReportDTO.getStudent().getRegDate()));

        // The guardian block is shown only when both the relation and the contact person are
        // non-empty. The phone number is added only if present.
        if (!StringUtility.isEmpty(restFeesScheduleReportDTO.getContact().getRalationWith()) && !StringUtility.isEmpty(restFeesScheduleReportDTO.getContact().getContactPerson())) {
            tvTitleGuardian.setText(restFeesScheduleReportDTO.getContact().getRalationWith());
            tvGuardianName.setText(restFeesScheduleReportDTO.getContact().getContactPerson());

            if (StringUtility.isNotEmpty(restFeesScheduleReportDTO.getContact().getContactPersonNo())) {
                tvGuardianNo.setText(", " + restFeesScheduleReportDTO.getContact().getContactPersonNo());
            }

            layoutGuardian.setVisibility(View.VISIBLE);
        } else {
            layoutGuardian.setVisibility(View.GONE);
        }

        // The batches value from the report is shown as-is.
        tvBatch.setText(restFeesScheduleReportDTO.getBatches());

        setCourseSubscriptionLayout(restFeesScheduleReportDTO);

        setPaymentDetailLayout(restFeesScheduleReportDTO);

        pageLinLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears both row containers first so a refresh does not duplicate rows. It then sets which
     * sections are visible before building rows. A null course-wise EMI flag counts as false,
     * giving the standard layout.
     */
    public void setCourseSubscriptionLayout(RestFeesScheduleReportDTO restFeesScheduleReportDTO) {

        layoutCourseSubscription.removeAllViews();
        layoutFeesDetails.removeAllViews();
        courseWiseEMISettingSetup(restFeesScheduleReportDTO);

        if (restFeesScheduleReportDTO.getConfigcourse_wise_emi() != null && restFeesScheduleReportDTO.getConfigcourse_wise_emi()) {
            layoutCourseSubSimple.setVisibility(View.GONE);
            // Running totals over every subscription. They feed the highlighted total row and the
            // PDC remaining figure.
            Double totalGrossFees = 0.0, totalDiscount = 0.0, totalCommitted = 0.0, totalPaid = 0.0, totalUnpaid = 0.0;
            for (Coursesubscription coursesubscription : restFeesScheduleReportDTO.getSubCourses()) {
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_fees_schedule_course_subs_row, null, false);


                //set layout params
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so these margins do not scale with screen density.
                params.setMargins(5, 5, 5, 10);
                layout.setLayoutParams(params);

                //initialize component
                tvCourseSubscription = (TextView) layout.findViewById(R.id.tvCourseSubscription);
                tvCourseName = (TextView) layout.findViewById(R.id.tvCourseName);
                tvGrossAmount = (TextView) layout.findViewById(R.id.tvGrossAmount);
                tvDiscountAmount = (TextView) layout.findViewById(R.id.tvDiscountAmount);
                tvCommAmount = (TextView) layout.findViewById(R.id.tvCommAmount);
                tvPaidAmount = (TextView) layout.findViewById(R.id.tvPaidAmount);
                tvUnpaidAmount = (TextView) layout.findViewById(R.id.tvUnpaidAmount);

                tvCourseName.setText(coursesubscription.getCourse().getName());
                tvGrossAmount.setText(AmountFormatter.doubleFormatter(coursesubscription.getGrossFees()));

                // Discount is gross minus committed fees. For example, gross 10000 and committed
                // 9000 give 1000.
                Double discount = coursesubscription.getGrossFees() - coursesubscription.getCommittedFees();
                tvDiscountAmount.setText(AmountFormatter.doubleFormatter(discount));
                tvCommAmount.setText(AmountFormatter.doubleFormatter(coursesubscription.getCommittedFees()));
                // Paid is committed minus remaining. For example, committed 9000 and remaining
                // 4000 give 5000.
                Double paid = coursesubscription.getCommittedFees() - coursesubscription.getRemainingFees();
                tvPaidAmount.setText(AmountFormatter.doubleFormatter(paid));
                tvUnpaidAmount.setText(AmountFormatter.doubleFormatter(coursesubscription.getRemainingFees()));

                totalGrossFees = totalGrossFees + coursesubscription.getGrossFees();
                totalDiscount = totalDiscount + discount;
                totalCommitted = totalCommitted + coursesubscription.getCommittedFees();
                totalPaid = totalPaid + paid;
                totalUnpaid = totalUnpaid + coursesubscription.getRemainingFees();

                //set pay button values
                final Integer courseSubscriptionId = coursesubscription.getCourseSubscriptionId();
                Button coursePayBtn = (Button) layout.findViewById(R.id.btnCoursePay);
                // The pay button appears only while fees remain. A remaining amount of 0.0 hides
                // it.
                if (coursesubscription.getRemainingFees() > 0.0) {
                    coursePayBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The gateway opens only when the brand payment key resource is
                            // non-empty. Otherwise a failure message is shown. The subscription id
                            // goes in the fifth argument, and every other argument is null.
                            if (StringUtility.isNotEmpty(getResources()
                                    .getString(com.ixvevo.brand.R.string._eis_razorpay_key_id))) {
                                AppNavigator.openPaymentGateway(context, null, null, null,
                                        courseSubscriptionId, null, null);
                            } else {
                                customDialogWithMsg.showFailMessage("Payment not allowed. \nPlease update Application or contact to Institute.", false);
                            }
                        }
                    });
                } else {
                    coursePayBtn.setVisibility(View.GONE);
                }

                layoutCourseSubscription.addView(layout);
            }


            // In course-wise mode the PDC remaining figure is the summed unpaid amount. The paid
            // figure is hidden by courseWiseEMISettingSetup.
            tvPDCRemaining.setText(AmountFormatter.doubleFormatter(totalUnpaid));
            setTotalCourseSubscription(totalGrossFees, totalDiscount, totalCommitted, totalPaid, totalUnpaid);

        } else {
            // Standard mode lists each course with a single fee amount, followed by a total, an
            // optional discount row and a committed row.
            layoutCourseSubSimple.setVisibility(View.VISIBLE);
            Double totalFees = 0.0;
            for (Coursesubscription coursesubscription : restFeesScheduleReportDTO.getSubCourses()) {
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_fees_details_without_course_wise_emi, null, false);

                TextView tvCourseFees = (TextView) layout.findViewById(R.id.tvCourseFees);
                TextView tvCourseName = (TextView) layout.findViewById(R.id.tvCourseName);
                tvCourseName.setText(coursesubscription.getCourse().getName());

                // EMI fees are used only when the institute config allows predefined EMI and the
                // student's isEmiPayment is true. A null isEmiPayment falls back to the regular
                // fees.
                if (allow_course_EMI && restFeesScheduleReportDTO.getStudent().getIsEmiPayment() != null && restFeesScheduleReportDTO.getStudent().getIsEmiPayment()) {
                    totalFees += coursesubscription.getCourse().getFeesEMI();
                    tvCourseFees.setText(AmountFormatter.doubleFormatter(coursesubscription.getCourse().getFeesEMI()));
                } else {
                    totalFees += coursesubscription.getCourse().getFees();
                    tvCourseFees.setText(AmountFormatter.doubleFormatter(coursesubscription.getCourse().getFees()));
                }

                layoutFeesDetails.addView(layout);
            }

            //For PDC section layout views
            Double paidAmount = restFeesScheduleReportDTO.getStudent().getCommittedFee() - restFeesScheduleReportDTO.getStudent().getRemainingFee();
            tvPDCPaid.setText(AmountFormatter.doubleFormatter(paidAmount));
            tvPDCRemaining.setText(AmountFormatter.doubleFormatter(restFeesScheduleReportDTO.getStudent().getRemainingFee()));


            //add total fees detail at the end
            setTotalFeesDetail(totalFees);

            //if student has Discount the show Discount view
            if (restFeesScheduleReportDTO.getDiscount() != null && restFeesScheduleReportDTO.getDiscount() > 0) {
                // The discount row is added only for a non-null discount above zero, so a zero
                // discount leaves just Total and Committed.
                setTotalFeesDiscount(restFeesScheduleReportDTO);
            }

            //add total fees committed at the end
            setTotalFeesCommitted(restFeesScheduleReportDTO);
        }


    }


    /**
     * Builds the highlighted total row in course-wise mode. It reuses the per-course row layout
     * and clears its container first so only one total row exists after each refresh.
     */
    private void setTotalCourseSubscription(Double totalGrossFees, Double totalDiscount, Double totalCommitted, Double totalPaid, Double totalUnpaid) {
        //Total layout within courseSubscription
        layoutTotalCourseSub.removeAllViews();
        LinearLayout layoutTotal = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_fees_schedule_course_subs_row, null, false);
        layoutTotal.setBackgroundColor(getResources().getColor(R.color.course_name_highlighter));

        //initialize component for total layout
        tvCourseSubscription = (TextView) layoutTotal.findViewById(R.id.tvCourseSubscription);
        tvCourseName = (TextView) layoutTotal.findViewById(R.id.tvCourseName);
        tvGrossAmount = (TextView) layoutTotal.findViewById(R.id.tvGrossAmount);
        tvDiscountAmount = (TextView) layoutTotal.findViewById(R.id.tvDiscountAmount);
        tvCommAmount = (TextView) layoutTotal.findViewById(R.id.tvCommAmount);
        tvPaidAmount = (TextView) layoutTotal.findViewById(R.id.tvPaidAmount);
        tvUnpaidAmount = (TextView) layoutTotal.findViewById(R.id.tvUnpaidAmount);

        tvCourseName.setText("Total (INR)");
        tvGrossAmount.setText(AmountFormatter.doubleFormatter(totalGrossFees));
        tvDiscountAmount.setText(AmountFormatter.doubleFormatter(totalDiscount));
        tvCommAmount.setText(AmountFormatter.doubleFormatter(totalCommitted));
        tvPaidAmount.setText(AmountFormatter.doubleFormatter(totalPaid));
        tvUnpaidAmount.setText(AmountFormatter.doubleFormatter(totalUnpaid));
        layoutTotalCourseSub.addView(layoutTotal);
    }

    /**
     * Builds one row per schedule entry. A null or empty schedule list hides the payment section
     * and the uncleared-PDC block.
     */
    public void setPaymentDetailLayout(RestFeesScheduleReportDTO restFeesScheduleReportDTO) {

        layoutPaymentDetail.removeAllViews();

        if (restFeesScheduleReportDTO.getScheduleCommandList() == null || restFeesScheduleReportDTO.getScheduleCommandList().isEmpty()) {
            // Guarded because this field is also reassigned to each row's view below.
            if (tvPaymentDetail != null) {
                tvPaymentDetail.setVisibility(View.GONE);
            }
            layoutPaymentDetail.setVisibility(View.GONE);
            layoutUnclearedPDC.setVisibility(View.GONE);

        } else {
            if (tvPaymentDetail != null) {
                tvPaymentDetail.setVisibility(View.VISIBLE);
            }
            layoutPaymentDetail.setVisibility(View.VISIBLE);
            layoutUnclearedPDC.setVisibility(View.VISIBLE);

            Double pdcUnpaidTotal = 0.0;
            // Lets only the first eligible "Unpaid (EMI)" row get a pay button. For example, with
            // three unpaid EMI rows only the first shows Pay.
            Boolean setEmiBtn = true;
            for (final StudentScheduleCommand studentScheduleCommand : restFeesScheduleReportDTO.getScheduleCommandList()) {
                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_payment_detail_row, null, false);


                //set layout params
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 10);
                layout.setLayoutParams(params);

                //initialize component
                tvPaymentDetail = (TextView) layout.findViewById(R.id.tvPaymentDetail);
                tvIncomeType = (TextView) layout.findViewById(R.id.tvIncomeType);
                tvReceiptNo = (TextView) layout.findViewById(R.id.tvReceiptNo);
                tvInstallmentDate = (TextView) layout.findViewById(R.id.tvInstallmentDate);
                tvAmount = (TextView) layout.findViewById(R.id.tvAmount);
                tvStatus = (TextView) layout.findViewById(R.id.tvStatus);
                tvMode = (TextView) layout.findViewById(R.id.tvMode);
                tvDetail = (TextView) layout.findViewById(R.id.tvDetail);
                tvTaxAmount = (TextView) layout.findViewById(R.id.tvTaxAmount);
                tvTaxPrcnt = (TextView) layout.findViewById(R.id.tvTaxPrcnt);
                Button btnPay = (Button) layout.findViewById(R.id.btnPay);
                // Every row starts with its pay button hidden. Only the unpaid-EMI branch can
                // reveal it.
                btnPay.setVisibility(View.GONE);

                // The income type is shown only when it is set and is not "Student", compared
                // case-insensitively.
                if (StringUtility.isNotEmpty(studentScheduleCommand.getIncomeType()) && !studentScheduleCommand.getIncomeType().equalsIgnoreCase("Student")) {
                    tvIncomeType.setText(studentScheduleCommand.getIncomeType());
                    tvIncomeType.setVisibility(View.VISIBLE);
                }
                // Falls back to "N/A" when the receipt id is empty.
                tvReceiptNo.setText((StringUtility.isNotEmpty(studentScheduleCommand.getRecieptId()) ? studentScheduleCommand.getRecieptId() : "N/A"));

                // With no installment date, the date's parent LinearLayout is hidden rather than
                // left blank.
                if (studentScheduleCommand.getInstallmentDate() != null) {
                    String installDate = DateUtility.dateToString(studentScheduleCommand.getInstallmentDate());
                    tvInstallmentDate.setText(installDate);
                } else {
                    ((LinearLayout) tvInstallmentDate.getParent()).setVisibility(View.GONE);
                }

                tvAmount.setText(AmountFormatter.doubleFormatter(studentScheduleCommand.getInstallmentAmount()));

                // An empty payment status marks the entry as uncleared, and its amount is added to
                // the PDC unpaid total. For example, rows of 2000 with no status and 3000 marked
                // paid total 2000.
                if (StringUtility.isEmpty(studentScheduleCommand.getPaymentyStatus())) {
                    tvStatus.setText("Uncleared");
                    pdcUnpaidTotal = pdcUnpaidTotal + studentScheduleCommand.getInstallmentAmount();

                } else {
                    // Matches the literal "Unpaid (EMI)" status, ignoring case.
                    if (StringUtility.isNotEmpty(studentScheduleCommand.getPaymentyStatus()) && studentScheduleCommand.getPaymentyStatus().equalsIgnoreCase("Unpaid (EMI)")) {
                        // The pay button needs three things: the payment gateway config enabled
                        // for this institute, the logged-in role "Student", and no earlier row
                        // already given the button.
                        if (instFormConfigDao.getConfigBoolean("payment_gateway_status", "payment_gateway_setting", PrefHelper.get(context).getInstId())) {
                            if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student") && setEmiBtn) {
                                btnPay.setVisibility(View.VISIBLE);
                                setEmiBtn = false;
                                btnPay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (StringUtility.isNotEmpty(getResources()
                                                .getString(com.ixvevo.brand.R.string._eis_razorpay_key_id))) {
                                            // The installment id goes in the second argument, and
                                            // every other argument is null.
                                            AppNavigator.openPaymentGateway(context, studentScheduleCommand.getInstallmentId(), null, null,
                                                    null, null, null);
                                        } else {
                                            customDialogWithMsg.showFailMessage("Payment not allowed. \nPlease update Application or contact to Institute.", false);
                                        }
                                    }
                                });
                            }
                        }
                        tvStatus.setText(studentScheduleCommand.getPaymentyStatus());
                        // Unpaid EMI rows are coloured red. Other statuses keep the layout's
                        // default colour.
                        tvStatus.setTextColor(getResources().getColor(R.color.red));


                    }
                    // Writes the status text for every row with a non-empty status, including the
                    // EMI case above.
                    tvStatus.setText(studentScheduleCommand.getPaymentyStatus());
                }

                tvMode.setText(studentScheduleCommand.getPaymentMode());
                // Empty details hide the whole details line through its parent layout.
                if (StringUtility.isEmpty(studentScheduleCommand.getDetails())) {
                    ((LinearLayout) tvDetail.getParent()).setVisibility(View.GONE);
                } else {
                    tvDetail.setText(studentScheduleCommand.getDetails());
                }

                // A null tax amount leaves the text empty. A null percentage shows " 0 %".
                tvTaxAmount.setText((studentScheduleCommand.getTaxAmount() != null ? AmountFormatter.doubleFormatter(studentScheduleCommand.getTaxAmount()) : ""));
                tvTaxPrcnt.setText((studentScheduleCommand.getTaxPercentage() != null ? (AmountFormatter.doubleFormatter(studentScheduleCommand.getTaxPercentage()) + " %") : (" 0 %")));

                layoutPaymentDetail.addView(layout);
            }

            //For PDC section layout views
            tvPDCUnpaid.setText(AmountFormatter.doubleFormatter(pdcUnpaidTotal));
            // The uncleared block shows only when the uncleared total is at least 1. For example,
            // 0.0 hides it and 2000 shows it.
            if (pdcUnpaidTotal < 1)
                layoutUnclearedPDC.setVisibility(View.GONE);
            else layoutUnclearedPDC.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Appended after the course rows, so Total always follows the courses in the fees list.
     */
    private void setTotalFeesDetail(Double totalFees) {
        LinearLayout layoutTotal = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_fees_details_without_course_wise_emi, null, false);
        layoutTotal.setBackgroundColor(getResources().getColor(R.color.course_name_highlighter));

        TextView tvCourseFees = (TextView) layoutTotal.findViewById(R.id.tvCourseFees);
        TextView tvCourseName = (TextView) layoutTotal.findViewById(R.id.tvCourseName);

        tvCourseName.setText("Total");
        tvCourseFees.setText(AmountFormatter.doubleFormatter(totalFees));

        layoutFeesDetails.addView(layoutTotal);
    }

    /**
     * Shown on a separate background colour, between the Total and Committed rows.
     */
    private void setTotalFeesDiscount(RestFeesScheduleReportDTO restFeesScheduleReportDTO) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_fees_details_without_course_wise_emi, null, false);
        layout.setBackgroundColor(getResources().getColor(R.color.backgroundQuit));

        TextView tvCourseFees = (TextView) layout.findViewById(R.id.tvCourseFees);
        TextView tvCourseName = (TextView) layout.findViewById(R.id.tvCourseName);

        tvCourseName.setText("Discount");
        tvCourseFees.setText(AmountFormatter.doubleFormatter(restFeesScheduleReportDTO.getDiscount()));

        layoutFeesDetails.addView(layout);
    }

    /**
     * Always the last row in the fees list.
     */
    private void setTotalFeesCommitted(RestFeesScheduleReportDTO restFeesScheduleReportDTO) {
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_fees_details_without_course_wise_emi, null, false);
        layout.setBackgroundColor(getResources().getColor(R.color.lacture_highlighter));

        TextView tvCourseFees = (TextView) layout.findViewById(R.id.tvCourseFees);
        TextView tvCourseName = (TextView) layout.findViewById(R.id.tvCourseName);

        tvCourseName.setText("Committed");
        // Shows the Double through string concatenation rather than AmountFormatter, so its format
        // differs from the other amounts.
        tvCourseFees.setText(restFeesScheduleReportDTO.getStudent().getCommittedFee() + "");

        layoutFeesDetails.addView(layout);
    }

    /**
     * Switches between the two fee layouts. Course-wise mode shows subscription rows and hides the
     * fees list and the PDC paid figure. Standard mode does the reverse.
     */
    private void courseWiseEMISettingSetup(RestFeesScheduleReportDTO restFeesScheduleReportDTO) {

        if (restFeesScheduleReportDTO.getConfigcourse_wise_emi() != null && restFeesScheduleReportDTO.getConfigcourse_wise_emi()) {
            layoutCourseSubscription.setVisibility(View.VISIBLE);
            layoutFeesDetails.setVisibility(View.GONE);
            layoutFeesDetailsTitle.setVisibility(View.GONE);
            tvPDCTitleTotalPaid.setVisibility(View.GONE);
            tvPDCPaid.setVisibility(View.GONE);
        } else {
            layoutCourseSubscription.setVisibility(View.GONE);
            layoutFeesDetails.setVisibility(View.VISIBLE);
            layoutFeesDetailsTitle.setVisibility(View.VISIBLE);
            tvPDCTitleTotalPaid.setVisibility(View.VISIBLE);
            tvPDCPaid.setVisibility(View.VISIBLE);
        }

    }


    /**
     * An inner, non-static class so it can read userId and context and call the activity's
     * handler.
     */
    class GetFeesScheduleAsyncTask extends AsyncTask<GetFeesScheduleParam, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request, so both a resume and a swipe show the
            // spinner.
            refreshLayoutFeesSchedule.setRefreshing(true);
        }

        @Override
        protected String doInBackground(GetFeesScheduleParam... params) {

            // Only the first parameter is used.
            GetFeesScheduleParam scheduleParam = params[0];

            // Only non-null ids are added. userId comes from the activity, and the others come
            // from the schedule parameter.
            Map<String, Object> param = new HashMap<String, Object>(0);

            if (scheduleParam.getStudentId() != null) {
                param.put("studentId", scheduleParam.getStudentId());
            }

            if (userId != null) {
                param.put("userId", userId);
            }

            if (scheduleParam.getEnquiryId() != null) {
                param.put("enquiryId", scheduleParam.getEnquiryId());
            }

            if (scheduleParam.getInstCode() != null) {
                param.put("instCode", scheduleParam.getInstCode());
            }

            if (scheduleParam.getInstituteId() != null) {
                param.put("instituteId", scheduleParam.getInstituteId());
            }

            String response = "";
            // An empty map is sent as null parameters. Both branches post to the same role-based
            // endpoint with the stored access token.
            if (param.size() > 0) {
                response = HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole(context) + "/viewScheduleReport",
                        "post", param, PrefHelper.get(context).getAccessToken());
            } else {
                response = HttpUtil.send(context, UrlHelper.getEisRestUrlWithRole(context) + "/viewScheduleReport",
                        "post", null, PrefHelper.get(context).getAccessToken());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            //Set data to views
            getFeesScheduleSuccessHandler(response);

            // The spinner is stopped and the dialog dismissed after the handler runs, including
            // when the handler has just finished the activity.
            refreshLayoutFeesSchedule.setRefreshing(false);
            customDialogWithMsg.dismiss();
        }

    }

}
