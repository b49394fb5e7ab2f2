/*
 * Shows the terms or privacy text as HTML inside a dialog that cannot be cancelled, fetching that
 * text from the server. onCreate reads the "actionUrl" extra and calls termsAndConditionsPopUp,
 * which builds the dialog, stores the chosen institution code in the shared param map and starts
 * GetTncContentAsyncTask before showing the dialog. The task posts param to the base server URL
 * joined with actionUrl, then loads the returned "htmlContent" into the dialog's WebView or
 * reports an error through customDialogWithMsg. Either dialog button dismisses the popup and
 * finishes the activity.
 */
package net.selsavan.eisdigital.base.act;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.mobile.menu.Menu;

import java.util.HashMap;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class TermsAndConditionsActivity extends AppCompatActivity {

    WebView tncContent;
    ProgressBar progressBar;
    WebView webView;
    String htmlContent;

    String actionUrl, htmlContentLink;
    Context context;
    Boolean isAcceptedTermsAndCondition = false;

    CustomDialogWithMsg customDialogWithMsg;

    AlertDialog tncDialog;
    HashMap<String, Object> param = new HashMap<>();

    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setTitle("");
        setContentView(R.layout.activity_about_eis);

        getSupportActionBar().hide();

        // getExtras() is called without a null check, so callers must start this activity with
        // extras that include "actionUrl", a path relative to the server base URL.
        actionUrl = getIntent().getExtras().getString("actionUrl");

        // Created before the popup so that the task's onPreExecute can show the loading message,
        // and so that onPause can dismiss it.
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        termsAndConditionsPopUp();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (customDialogWithMsg != null)
            customDialogWithMsg.dismiss();
    }

    /**
     * The order matters: param gets "icode" and tncContent is assigned before the task starts,
     * because the background call and onPostExecute read both fields.
     */
    public void termsAndConditionsPopUp() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.layout_terms_and_conditions_popup, null);

        ImageButton btnCloseDeletionDialog = dialogView.findViewById(R.id.btnCloseDeletionDialog);
        btnCloseDeletionDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tncDialog is assigned in this method before show(), so it is already set when
                // either button can be pressed.
                tncDialog.dismiss();
                finish();
            }
        });

        Button btn_skip = (Button) dialogView.findViewById(R.id.btn_skip);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAcceptedTermsAndCondition = true;
                tncDialog.dismiss();
                finish();
            }
        });
        btn_skip.setText("Ok");

        String icode = chooseIcode();
        // Every request made by the task sends this map as its body.
        param.put("icode", icode);

        tncContent = (WebView) dialogView.findViewById(R.id.tncContent);
        tncContent.setVerticalScrollBarEnabled(true);
        // This uses the whole device screen height in pixels, not the dialog's height, so the
        // WebView asks for a full screen of height and scrolls within the dialog.
        final int scrn_height = Resources.getSystem().getDisplayMetrics().heightPixels;
        tncContent.getLayoutParams().height = scrn_height;

        new GetTncContentAsyncTask(actionUrl).execute();


        dialogBuilder.setView(dialogView);
        // Together with setCanceledOnTouchOutside(false), back presses and outside taps are
        // ignored, so only the two buttons close the dialog.
        dialogBuilder.setCancelable(false);
        tncDialog = dialogBuilder.create();
        tncDialog.setCanceledOnTouchOutside(false);
        tncDialog.show();
    }

    /**
     * Returns the stored institution code only when it is non-null and the brand flag string
     * equals "true", ignoring case; otherwise returns the main-branch code. For example, a stored
     * code "X1" with flag "TRUE" gives "X1", while the same code with flag "false" gives the
     * main-branch code.
     */
    private String chooseIcode() {
        String icode = PrefHelper.get(this).getInstCode();
        if (icode != null) {
            String apkIsDirectlyDownloadFromEisDigital = getString(com.ixvevo.brand.R.string._eis_official_eisdigital_app);
            if (apkIsDirectlyDownloadFromEisDigital != null && !apkIsDirectlyDownloadFromEisDigital.isEmpty() && apkIsDirectlyDownloadFromEisDigital.equalsIgnoreCase("true")) {
                return icode;
            }
        }

        return getString(com.ixvevo.brand.R.string._eis_main_branch_icode);
    }

    private class GetTncContentAsyncTask extends AsyncTask<Void, Void, String> {

        String tncOrPrivacyPolicyUrl;

        public GetTncContentAsyncTask(String tncOrPrivacyPolicyUrl) {
            this.tncOrPrivacyPolicyUrl = tncOrPrivacyPolicyUrl;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading...");
        }

        @Override
        protected String doInBackground(Void... voids) {

            // For example, a base "B" with a path "tnc" gives "B/tnc".
            String url = UrlHelper.getEisUrl(context) + "/" + tncOrPrivacyPolicyUrl;
            return HttpUtil.send(context, url, "post", param, null);
        }

        @Override
        protected void onPostExecute(String output) {
            try {
                if (!HttpUtil.hasError(output)) {

                    HashMap<String, Object> response = (HashMap<String, Object>) JsonUtil.jsonToObject(output, HashMap.class);

                    // A non-empty errorMsg takes precedence and returns early, so any htmlContent
                    // in the same response is ignored.
                    if (StringUtility.isNotEmpty((String) response.get("errorMsg"))) {
                        customDialogWithMsg.showFailMessage((String) response.get("errorMsg"), false);
                        return;
                    }

                    // When htmlContent is absent or empty, the WebView stays blank and no message
                    // is shown.
                    if (StringUtility.isNotEmpty((String) response.get("htmlContent"))) {
                        htmlContent = (String) response.get("htmlContent");
                        // The base URL is null and the content is declared as UTF-8 HTML.
                        tncContent.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                    }
                } else {
                    customDialogWithMsg.showFailMessage("Failed to process, please try again", false);
                }

            } catch (Exception e) {
                e.printStackTrace();
                customDialogWithMsg.showFailMessage("Failed to process, please try again", false);
            }
        }
    }

}
