/*
 * Shows the result of an invoice payment from a serialized response passed in the launching intent
 * under "respDto". With a response, it fills the invoice fields, shows either the paid or unpaid
 * badge with a matching amount colour, and shows the server message and up to two step rows.
 * Without one, it hides the page and shows a failure dialog. The up arrow, the system back action
 * and the closeActivity click handler all end in onBackPressed. That returns result code 100 with
 * paymentDone set to true, whatever the invoice status.
 */
package net.selsavan.eisdigital.payment.gateway;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.payment.domain.InstituteInvoice;
import com.selsavan.payment.dto.InvoicePaymentStatusResponse;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.StringUtility;

public class InvoicePaymentStatusActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate before initComponents, which needs it for the dialog.
     */
    Context context;
    InvoicePaymentStatusResponse respDto;
    /**
     * Bound in initComponents; setInvoiceStatus assumes they are already bound.
     */
    TextView tvInvoiceNo, tvGatewayReferenceNo, tvName, tvAmount, tvMobile, tvEmail, tvDate, tvStatusPaid, tvStatusUnpaid, tvDesc;
    LinearLayout layoutDate, layoutDesc;
    LinearLayout layoutPage;
    LinearLayout layoutStatusList;
    TextView tvInvoiceMsg;

    CustomDialogWithMsg customDialogWithMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_payment_status);

        context=this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Null when the extra is missing; handled in the branch below.
        respDto = (InvoicePaymentStatusResponse) getIntent().getSerializableExtra("respDto");

        // Must run before the branch, since both paths use layoutPage, and the failure path also
        // uses customDialogWithMsg.
        initComponents();

        if(respDto!=null) {
            setInvoiceStatus();
            layoutPage.setVisibility(View.VISIBLE);
        }
        else{
            layoutPage.setVisibility(View.GONE);
            customDialogWithMsg.showFailMessage("Failed to show Invoice Status", false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow is routed to onBackPressed so the same result is returned as with the back
        // action.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super; setResult must come before finish for the caller to receive code 100
     * and paymentDone.
     */
    @Override
    public void onBackPressed() {
            Intent intent = new Intent();
            intent.putExtra("paymentDone", true);
            setResult(100, intent);
            finish();
    }


    private void setInvoiceStatus() {
        InstituteInvoice instituteInvoice = respDto.getInstituteInvoice();

        tvInvoiceNo.setText(instituteInvoice.getInvoiceNo());
        // Shows N/A when the gateway order id is empty.
        tvGatewayReferenceNo.setText(StringUtility.isNotEmpty(instituteInvoice.getGatewayOrderId())? instituteInvoice.getGatewayOrderId() : "N/A");
        tvName.setText(instituteInvoice.getUserName());
        // Concatenating with an empty string turns the amount into its text form.
        tvAmount.setText(""+instituteInvoice.getAmount());
        tvMobile.setText(instituteInvoice.getMobile());
        tvEmail.setText(StringUtility.isNotEmpty(instituteInvoice.getEmail())? instituteInvoice.getEmail() : "N/A");

                    // The date row appears only with a payment date. The pattern gives a two-digit
                    // day, a short month name, a four-digit year and 12-hour time with AM/PM.
                    if(instituteInvoice.getInvoicePaymentDate()!=null) {
                        tvDate.setText(DateUtility.dateToString(instituteInvoice.getInvoicePaymentDate(), "dd MMM yyyy hh:mm a"));
                        layoutDate.setVisibility(View.VISIBLE);
                    }
                    else
                        layoutDate.setVisibility(View.GONE);

                    // The description row is hidden when the description is empty.
                    if(StringUtility.isNotEmpty(instituteInvoice.getInvoiceDesc())) {
                        tvDesc.setText(instituteInvoice.getInvoiceDesc());
                        layoutDesc.setVisibility(View.VISIBLE);
                    }else
                        layoutDesc.setVisibility(View.GONE);



        // Compared case-insensitively, so "paid" also counts. Any other status shows as unpaid,
        // and the title changes only on success. A null status throws here.
        if(instituteInvoice.getInvoiceStatus().equalsIgnoreCase("PAID")) {
            tvStatusPaid.setVisibility(View.VISIBLE);
            tvStatusUnpaid.setVisibility(View.GONE);
            tvAmount.setTextColor(getResources().getColor(R.color.green));
            setTitle("Payment Success");
        }
        else {
            tvStatusPaid.setVisibility(View.GONE);
            tvStatusUnpaid.setVisibility(View.VISIBLE);
            tvAmount.setTextColor(getResources().getColor(R.color.red_matte));
        }

        // Cleared when empty, so the text never stays stale.
        if(StringUtility.isNotEmpty(respDto.getMsg())) {
            tvInvoiceMsg.setText(respDto.getMsg());
        }
        else{
            tvInvoiceMsg.setText("");
        }

                    // Two rows are filled from the entries at 1 and 2 of the step list and step
                    // status collections. Their views are looked up here rather than in
                    // initComponents. The list only becomes visible when steps exist.
                    if(respDto.getStepList()!=null && !respDto.getStepList().isEmpty()) {
                        layoutStatusList.setVisibility(View.VISIBLE);

                        String status1 = respDto.getStepList().get(1);
                        Boolean successStep1 = respDto.getStepStatus().get(1);

                        ImageView ivStatus1 = (ImageView) findViewById(R.id.ivStatus1);
                        TextView tvStatus1 = (TextView) findViewById(R.id.tvStatus1);

                        if(StringUtility.isNotEmpty(status1)) {
                            tvStatus1.setText(status1);

                            // A null status counts as failure and gets the red cross.
                            if (successStep1 != null && successStep1) {
                                ivStatus1.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_green_24dp));
                            } else {
                                ivStatus1.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross_red_24));
                            }
                        }
                        else{
                            // An empty step text hides both the icon and the text of that row.
                            ivStatus1.setVisibility(View.GONE);
                            tvStatus1.setVisibility(View.GONE);
                        }



                        String status2 = respDto.getStepList().get(2);
                        Boolean successStep2 = respDto.getStepStatus().get(2);

                        ImageView ivStatus2 = (ImageView) findViewById(R.id.ivStatus2);
                        TextView tvStatus2 = (TextView) findViewById(R.id.tvStatus2);

                        if(StringUtility.isNotEmpty(status2)) {
                            tvStatus2.setText(status2);

                            if (successStep2 != null && successStep2) {
                                ivStatus2.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_green_24dp));
                            } else {
                                ivStatus2.setImageDrawable(getResources().getDrawable(R.drawable.ic_cross_red_24));
                            }
                        }
                        else{
                            ivStatus2.setVisibility(View.GONE);
                            tvStatus2.setVisibility(View.GONE);
                        }
                    }


    }

    private void initComponents(){
        // Created first, so the failure path in onCreate can show its message.
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        layoutPage = (LinearLayout) findViewById(R.id.layoutPage);

        tvInvoiceNo = (TextView)findViewById(R.id.tvInvoiceNo);
        tvGatewayReferenceNo = (TextView)findViewById(R.id.tvGatewayReferenceNo);
        tvName = (TextView)findViewById(R.id.tvName);
        tvAmount = (TextView)findViewById(R.id.tvAmount);
        tvEmail = (TextView)findViewById(R.id.tvEmail);
        tvMobile = (TextView)findViewById(R.id.tvMobile);
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvStatusPaid = (TextView)findViewById(R.id.tvStatusPaid);
        tvStatusUnpaid = (TextView)findViewById(R.id.tvStatusUnpaid);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        layoutDate = (LinearLayout)findViewById(R.id.layoutDate);
        layoutDesc = (LinearLayout)findViewById(R.id.layoutDesc);

        layoutStatusList = (LinearLayout) findViewById(R.id.layoutStatusList);
        // Hidden until setInvoiceStatus finds steps to show.
        layoutStatusList.setVisibility(View.GONE);

        tvInvoiceMsg = (TextView) findViewById(R.id.tvInvoiceMsg);
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, at 4 bytes per pixel, so a
     * 1080x600 view takes 2,592,000 bytes. A view not yet laid out has zero width or height, and
     * createBitmap then throws IllegalArgumentException.
     */
    public Bitmap getScreenShot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);

        return bitmap;
    }



    /**
     * The View parameter fits a layout onClick handler; it returns the same result as the back
     * action.
     */
    public void closeActivity(View target) {
        onBackPressed();
    }
}
