/*
 * Builds one row per admission from the static list filled at login, showing course, institute,
 * login id, dates, status and fee amounts. Each row's Login button starts a new login with that
 * admission's stored credentials and then closes this screen. The Pay button appears only when at
 * least 1 is still owed, and opens the payment gateway for that admission's user and student. Back
 * either returns normally or, when this is the only screen in the task, loads the dashboard of the
 * current login.
 */
package net.selsavan.eisdigital.student.admissionSwitch;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.stud.dto.StudentAdmissionSwitchDto;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.LoginService;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.StringUtility;

/**
 * Lists the student's admissions as the last login reply carried them. Choosing one logs in to
 * it; an admission with fees remaining can be paid.
 */
public class AdmissionSwitchActivity extends AppCompatActivity {

    /**
     * The admissions of the last student login (RestLoginResponseDto.admissionSwitchDtos), set by
     * LoginActivity before it hands the reply to LoginService. Held in memory only, so it is
     * empty after the app process restarts, until the next login.
     */
    public static List<StudentAdmissionSwitchDto> admissionSwitchDtos;

    Context context;
    LayoutInflater inflater;
    LinearLayout linLayoutList;
    CustomDialogWithMsg customDialogWithMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admission_switch);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        inflater = LayoutInflater.from(context);
        linLayoutList = (LinearLayout) findViewById(R.id.linLayoutList);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        // The list is built once, when the screen is created; it is not rebuilt on resume.
        loadAdmissions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Right after login this screen is alone in its task (the login screen has closed), so
     * leaving it goes on to the dashboard of the admission already logged in. From the drawer it
     * simply returns to the dashboard.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            new LoginService().loadDashboard(context, false);
        } else {
            super.onBackPressed();
        }
    }

    private void loadAdmissions() {
        // Clearing first stops rows from doubling if the list is built again.
        linLayoutList.removeAllViews();

        // Null and empty are treated the same way. The message asks for a new login because the
        // list is only filled at login.
        if (admissionSwitchDtos == null || admissionSwitchDtos.isEmpty()) {
            CommonService.addRecordNotFoundView(context, linLayoutList, "Please login again to see your admissions.", "Admissions not available");
            return;
        }

        for (final StudentAdmissionSwitchDto dto : admissionSwitchDtos) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.layout_admission_switch_row, null, false);

            ((TextView) row.findViewById(R.id.tvCourseNames)).setText(StringUtility.isNotEmpty(dto.getCourseNames()) ? dto.getCourseNames() : "");
            ((TextView) row.findViewById(R.id.tvInstCode)).setText("Institute: " + (dto.getCurrInstCode() != null ? dto.getCurrInstCode() : ""));
            ((TextView) row.findViewById(R.id.tvLoginId)).setText("Login Id: " + (dto.getLoginName() != null ? dto.getLoginName() : ""));
            ((TextView) row.findViewById(R.id.tvRegDate)).setText("Reg. Date: " + (dto.getRegDate() != null ? dto.getRegDate() : ""));
            ((TextView) row.findViewById(R.id.tvStatus)).setText("Status: " + (dto.getStatus() != null ? dto.getStatus() : ""));

            ((TextView) row.findViewById(R.id.tvCommittedAmount)).setText("Committed: " + formatAmount(dto.getCommittedFee()));
            ((TextView) row.findViewById(R.id.tvPaidAmount)).setText("Paid: " + formatAmount(dto.getPaidFees()));
            ((TextView) row.findViewById(R.id.tvRemainingAmount)).setText("Remaining: " + formatAmount(dto.getRemainingFee()));

            TextView tvPaymentDueMsg = (TextView) row.findViewById(R.id.tvPaymentDueMsg);
            if (StringUtility.isNotEmpty(dto.getPaymentDueMsg())) {
                tvPaymentDueMsg.setText(dto.getPaymentDueMsg());
                tvPaymentDueMsg.setVisibility(View.VISIBLE);
            } else {
                tvPaymentDueMsg.setVisibility(View.GONE);
            }

            row.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three credentials must be present; otherwise a dialog explains the
                    // problem and nothing else happens.
                    if (StringUtility.isEmpty(dto.getCurrInstCode()) || StringUtility.isEmpty(dto.getLoginName())
                            || StringUtility.isEmpty(dto.getPassword())) {
                        customDialogWithMsg.showFailMessage("Login details of this admission are not available.", false);
                        return;
                    }
                    // finish() takes this screen out of the back stack after the new login starts.
                    AppNavigator.login(context, false, true, dto.getCurrInstCode(), dto.getLoginName(), dto.getPassword());
                    finish();
                }
            });

            View btnPay = row.findViewById(R.id.btnPay);
            // Example: a remaining fee of 0.5, or null, hides the button; 1.0 or more shows it.
            if (dto.getRemainingFee() != null && dto.getRemainingFee() >= 1) {
                btnPay.setVisibility(View.VISIBLE);
                btnPay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As on the payments screen, the brand key is checked at click time.
                        if (StringUtility.isNotEmpty(getResources().getString(com.ixvevo.brand.R.string._eis_razorpay_key_id))) {
                            // Only the user and student ids are passed. A null user id is passed
                            // as null, not as the text "null".
                            AppNavigator.openPaymentGateway(context, null, null, null, null,
                                    dto.getUserId() != null ? String.valueOf(dto.getUserId()) : null,
                                    dto.getStudentId());
                        } else {
                            customDialogWithMsg.showFailMessage("Payment not allowed. \nPlease update Application or contact to Institute.", false);
                        }
                    }
                });
            } else {
                btnPay.setVisibility(View.GONE);
            }

            linLayoutList.addView(row);
        }
    }

    private String formatAmount(Double amount) {
        // A null amount shows as "N/A", so an unknown fee is not shown as zero.
        return amount != null ? AmountFormatter.roundOff(amount) : "N/A";
    }
}
