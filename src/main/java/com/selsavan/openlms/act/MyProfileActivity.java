/*
 * Loads the current user's contact details and shows the name, mobile number and email. The parent
 * view starts hidden, and onCreate starts GetProfileBasicDetailsAsyncTask. That task shows a
 * loading dialog, posts to the profile endpoint with the stored access token and parses the reply
 * into a Contact. Only a successful parse reveals the view; every other path closes the activity,
 * most of them after a toast.
 */
package com.selsavan.openlms.act;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.contact.hib.Contact;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;

public class MyProfileActivity extends AppCompatActivity {

    final String LOG_TAG = "MyProfile";
    Context context;
    TextView tvName, tvContactNo, tvEmail;
    LinearLayout parentView;


    CustomDialogWithMsg customDialogWithMsg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        context = this;
        initComponents();

        new GetProfileBasicDetailsAsyncTask().execute();


    }

    private void initComponents() {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        parentView = findViewById(R.id.parentView);
        // Kept hidden so empty labels are never shown; successHandler makes it visible once data
        // arrives.
        parentView.setVisibility(View.GONE);
        tvName = findViewById(R.id.tvName);
        tvContactNo = findViewById(R.id.tvContactNo);
        tvEmail = findViewById(R.id.tvEmail);
    }

    public class GetProfileBasicDetailsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpUtil.send(context, UrlHelper.getEisUrl(context) + "/open_lms/profile", "post", null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String httpResult) {

            try {
                // Dismissed first so the dialog goes away on every branch, including the early
                // return.
                customDialogWithMsg.dismiss();
                // A reply starting with "<!" is markup rather than JSON, so the screen closes
                // without a toast.
                if (httpResult.startsWith("<!")) {
                    finish();
                    return;
                }
                if (HttpUtil.hasError(httpResult)) {

                    Toast.makeText(context, "" + httpResult, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // If the parsed Contact is null, the result is the same as a server error: the
                    // raw reply is shown in a toast and the screen closes.
                    Contact contact = (Contact) JsonUtil.jsonToObject(httpResult, Contact.class);

                    if (contact != null) {

                        successHandler(contact);

                    } else {
                        Toast.makeText(context, "" + httpResult, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            } catch (Throwable e) {

                // Catching Throwable also covers a null reply, which throws at startsWith above.
                Log.e(LOG_TAG, "" + e);
                Toast.makeText(context, "Unable to find profile data", Toast.LENGTH_SHORT).show();
                finish();

            }
        }

    }

    private void successHandler(Contact contact) {

        tvName.setText(contact.getContactName());
        tvContactNo.setText(contact.getMobileNo());
        tvEmail.setText(contact.getEmail());
        parentView.setVisibility(View.VISIBLE);

    }


}
