/*
 * Exercises the student's fee screens against the stub server's ledger: the payments summary, the
 * fees schedule with its instalment rows, and the invoice checkout for the due instalment, with
 * both outcomes. openPayments and openFeesSchedule go through the drawer and wait until their
 * screens show data from the server. payInvoice then presses Pay on the invoice screen once that
 * screen is visible. Assertions read the screen text and also the stub server's stored invoices
 * and fee payments, so each test checks what the app showed and what it made the server record.
 * The paid test sets up the checkout answer before logging in.
 */
package net.selsavan.eisdigital.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.razorpay.PaidCheckout;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.payment.gateway.InvoicePaymentStatusActivity;
import net.selsavan.eisdigital.payment.gateway.RazorpayImplActivity;
import net.selsavan.eisdigital.student.act.PaymentInfoActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.studentbo.bo.FeesScheduleActivity;

import org.junit.Test;

import java.util.List;

/**
 * The seeded student owes 51000 over two course subscriptions; 36000 is paid, instalment
 * 303 (7500, 01/12/2024) is the EMI due and instalment 304 (7500) is covered by an uncleared cheque.
 */
public class FeesPaymentTest extends AppTestCase {

    private static PaymentInfoActivity openPayments(DynamicDashboardActivity dashboard) {
        tapDrawer(dashboard, "Payments");
        PaymentInfoActivity info = next(PaymentInfoActivity.class);
        // Callers read the summary only after the Remaining Fees label has appeared.
        waitForText(info, "Remaining Fees");
        return info;
    }

    private static FeesScheduleActivity openFeesSchedule() {
        tapDrawer(loginStudent(), "Fees Schedule");
        FeesScheduleActivity fees = next(FeesScheduleActivity.class);
        // Schedule rows are added to layoutPaymentDetail only after the server replies, so an
        // empty layout means the schedule has not loaded yet.
        waitUntil(() -> ((LinearLayout) fees.findViewById(R.id.layoutPaymentDetail)).getChildCount() > 0);
        return fees;
    }

    /** Pay on the invoice screen once the server's invoice is shown. */
    private static RazorpayImplActivity payInvoice() {
        RazorpayImplActivity pay = next(RazorpayImplActivity.class);
        // The visibility of layoutPage is the signal that the invoice is on screen.
        waitUntil(() -> pay.findViewById(R.id.layoutPage).getVisibility() == View.VISIBLE);
        pay.findViewById(R.id.btnPay).performClick();
        return pay;
    }

    @Test
    public void paymentInfoShowsTheDuesTheServerComputes() {
        PaymentInfoActivity info = openPayments(loginStudent());
        String s = screenText(info);
        // 36000 paid, plus 7500 under the uncleared cheque, plus 7500 still due, makes the 51000
        // committed. Pay follows the two amounts that can be paid.
        for (String row : new String[]{"Next Installment Amount\n7500\nPay\n", "Next Installment Date\n01/12/2024\n",
                "Committed Fees\n51000\n", "Remaining Fees\n7500\nPay\n", "Paid Fees\n36000\n", "Uncleared Cheques\n7500\n"}) {
            assertTrue(row + " in\n" + s, s.contains(row));
        }
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnShowFeeSchedule).getVisibility());
    }

    @Test
    public void feesScheduleShowsCoursesInstalmentsAndPayOnTheDueEmiOnly() {
        FeesScheduleActivity fees = openFeesSchedule();
        String s = screenText(fees);
        // 48000 + 6000 = 54000, and less the 3000 discount that gives 51000 committed. This screen
        // prints 51000.0, while the payments summary prints 51000.
        for (String part : new String[]{"Asha Rao", "JEE25-A, JEE25-TS", "JEE Foundation 2025\n48000\n", "JEE Test Series 2025\n6000\n",
                "Total\n54000\n", "Discount\n3000\n", "Committed\n51000.0\n"}) {
            assertTrue(part + " in\n" + s, s.contains(part));
        }
        LinearLayout rows = fees.findViewById(R.id.layoutPaymentDetail);
        StringBuilder got = new StringBuilder();
        // Each row becomes "date amount status receipt", with " Pay" added when its Pay button is
        // visible, so one string compare checks every row and that only the due EMI offers
        // payment.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            got.append(((TextView) row.findViewById(R.id.tvInstallmentDate)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvAmount)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvStatus)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tvReceiptNo)).getText())
                    .append(row.findViewById(R.id.btnPay).getVisibility() == View.VISIBLE ? " Pay" : "").append('\n');
        }
        // The three paid rows, 15000 + 6000 + 15000, add up to the 36000 paid.
        assertEquals("01/06/2024 15000 Paid R-1001\n07/07/2024 6000 Paid R-1003\n01/09/2024 15000 Paid R-1002\n"
                + "01/12/2024 7500 Unpaid (EMI) N/A Pay\n01/02/2025 7500 Uncleared N/A\n", got.toString());
        assertEquals("7500", ((TextView) fees.findViewById(R.id.tvPDCUnpaid)).getText().toString());
    }

    @Test
    public void unpaidCheckoutShowsTheFailureAndNothingIsMarkedPaid() {
        FeesScheduleActivity fees = openFeesSchedule();
        // This is the Pay button in the schedule row whose status is Unpaid (EMI), which is
        // instalment 303.
        inRow(find(fees.findViewById(R.id.layoutPaymentDetail), "Unpaid (EMI)"), R.id.btnPay).performClick();
        RazorpayImplActivity pay = payInvoice();
        String invoice = screenText(pay);
        assertTrue(invoice, invoice.contains("INV/DEMO/0001") && invoice.contains("7500.0")
                && invoice.contains("Instalment due 01/12/2024 - JEE Foundation 2025"));

        // No checkout answer was set up here, and the app reports that the payment did not go
        // through.
        waitUntil(() -> dialogText().contains("Online payment is not available"));
        // On the server, the invoice stays UNPAID and there is no fee payment for instalment 303.
        assertEquals("UNPAID", server.find("instituteInvoices", "instituteInvoiceId", 1).path("invoiceStatus").asText());
        assertTrue(server.where("feePayments", "installmentId", 303).isEmpty());
    }

    @Test
    public void paidCheckoutShowsTheReceiptAndTheServerMarksTheInstalmentPaid() {
        // Gives the checkout a payment id to answer with before any screen opens, which the unpaid
        // test leaves out.
        PaidCheckout.answer("pay_T3st0001");
        DynamicDashboardActivity dashboard = loginStudent();
        PaymentInfoActivity info = openPayments(dashboard);
        // The Pay next to the Next Installment Amount row leads to the same invoice screen as the
        // schedule's Pay.
        inRow(find(info.getWindow().getDecorView(), "Next Installment Amount"), R.id.btnPay).performClick();
        payInvoice();

        InvoicePaymentStatusActivity receipt = next(InvoicePaymentStatusActivity.class);
        assertEquals("Payment Success", receipt.getTitle().toString());
        String s = screenText(receipt);
        // R-1004 follows R-1001 to R-1003, which are already on the paid rows.
        assertTrue(s, s.contains("Payment received") && s.contains("Receipt R-1004 issued") && s.contains("7500.0"));
        List<ObjectNode> payments = server.where("feePayments", "installmentId", 303);
        assertEquals(1, payments.size());
        assertEquals("R-1004", payments.get(0).path("receiptNo").asText());
        assertEquals("PAID", server.find("instituteInvoices", "instituteInvoiceId", 1).path("invoiceStatus").asText());

        // With 303 paid and 304 covered by the cheque, nothing is left due, so both rows show N/A.
        String after = screenText(openPayments(dashboard));
        assertTrue(after, after.contains("Next Installment Amount\nN/A\n") && after.contains("Remaining Fees\nN/A\n"));
    }
}
