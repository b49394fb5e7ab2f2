/*
 * Shows an "about us" page in a WebView, loaded either from a bundled asset or from a page on the
 * server, depending on the branding preference. onCreate reads the intent extras, opens a loading
 * dialog and finds the views, then picks the source. On the server path, LoadCheckAsyncTask first
 * fetches the page through HttpUtil. Only a non-empty, error-free response leads to configuring
 * the WebView and loading that same URL. Any other response shows a failure dialog, and dismissing
 * it sends the user to login. The options menu offers a login item whose visibility and title
 * depend on login state.
 */
package net.selsavan.eisdigital.base.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class AboutEISActivity extends AppCompatActivity {

    Context context;
    WebView webView;
    Menu menu;
    AlertDialog searchDialog;
    CustomDialogWithMsg customDialogWithMsg;
    ProgressBar progressBar;
    boolean isBackArrow;
    /**
     * Boxed flag read from the intent and only passed on to AppNavigator.login, from both the menu
     * and the failure path.
     */
    Boolean isAcceptedTermsAndCondition=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setTitle("");
        setContentView(R.layout.activity_about_eis);

        // The starting intent must carry an extras bundle; a key that is absent from it reads as
        // false.
        isBackArrow=getIntent().getExtras().getBoolean("isBackArrow");
        if(isBackArrow && getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        isAcceptedTermsAndCondition =getIntent().getExtras().getBoolean("isAcceptedTermsAndCondition");

        initComponent();

        // In branding mode the loading dialog stays open until LoadCheckAsyncTask finishes. A
        // bundled asset needs no check, so the local path dismisses the dialog at once.
        if(PrefHelper.isBranding(this)){
            loadAboutusFromServer();
        }else {
            loadAboutusFromLocal();
            customDialogWithMsg.dismiss();
        }
    }

    private void initComponent() {
        // The dialog is shown before either load path is chosen, so each path must either dismiss
        // it or replace it with a failure message.
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        customDialogWithMsg.showLoading("Loading...");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webViewAboutEIS);
        // Passing true also clears disk-cached files, so a stale copy of the page is not shown.
        webView.clearCache(true);

    }

    /**
     * When neither the EIS nor the ClassApps preference is set, nothing is loaded and the WebView
     * stays blank.
     */
    private void loadAboutusFromLocal() {
        if(PrefHelper.isEIS(this)){
            webView.loadUrl("file:///android_asset/aboutus_eis.html");
        }else if(PrefHelper.isClassApps(this)){
            webView.loadUrl("file:///android_asset/aboutus_classapps.html");
        }
    }
    private void loadAboutusFromServer() {
        String instCode=chooseIcode();
        // For example, a base of B and a code of C give B/C/static/aboutus/index.html.
        String url = UrlHelper.getUploadAccessUrl(context)+"/"+instCode+"/static/aboutus/index.html";
        new LoadCheckAsyncTask(url).execute();
    }

    /**
     * Returns the stored institute code only when it is non-null and the brand flag equals "true",
     * ignoring case. A null code, or a flag such as "false", falls back to the main-branch code
     * from brand resources.
     */
    private String chooseIcode(){
        String icode=  PrefHelper.get(this).getInstCode();
        if(icode != null){
            String isOfficial=getString(com.ixvevo.brand.R.string._eis_official_eisdigital_app);
            if(isOfficial != null && !isOfficial.isEmpty() && isOfficial.equalsIgnoreCase("true")){
                return icode;
            }
        }

        return getString(com.ixvevo.brand.R.string._eis_main_branch_icode);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.aboutus_menu, menu);
        this.menu = menu;
        // A logged-in user has no use for the login item, so it is hidden.
        if (PrefHelper.isUserLoggedIn(context)) {
            menu.findItem(R.id.login).setVisible(false);
        }

        if (!PrefHelper.isUserLoggedIn(context)) {
            // For a logged-out user, the item is renamed only when the brand resource enables
            // public user login.
            if(getResources().getString(com.ixvevo.brand.R.string._eis_public_user_login).equalsIgnoreCase("true")){
                menu.findItem(R.id.login).setTitle("Login / Signup");
            }

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.login:
                AppNavigator.login(this,isAcceptedTermsAndCondition,null,null,null,null);
                // Finishing removes this screen, so back from login does not return here.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fetches the page once to confirm it is reachable, then hands the same URL to the WebView,
     * which loads it a second time.
     */
    public class LoadCheckAsyncTask extends AsyncTask<Void, Void, String> {
        String url;

        public LoadCheckAsyncTask(String url) {
            this.url=url;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getUrlResponseMessage(context, url, "get", null, null);
        }

        @Override
        protected void onPostExecute(String response) {
            if (StringUtility.isEmpty(response) || HttpUtil.hasError(response)) {
                // An empty response is reported as "Error: 404"; otherwise the error body itself
                // is shown.
                String msg=(StringUtility.isEmpty(response))? "Error: 404" : response;
                customDialogWithMsg.showFailMessage(msg,false);
                // Dismissing the failure dialog goes to login and closes this activity, whatever
                // the cause of the failure.
                customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AppNavigator.login(context,isAcceptedTermsAndCondition,null,null,null,null);
                        finish();
                    }
                });

                return;
            }

             customDialogWithMsg.dismiss();
            // These settings are applied only on the server path; bundled assets load with the
            // WebView defaults.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

            // With MIXED_CONTENT_NEVER_ALLOW, an https page cannot load any http sub-resources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            webView.setWebChromeClient(new WebChromeClient());

            webView.setWebViewClient(new MyWebViewClient());
            webView.loadUrl(url);
        }
    }


    public class MyWebViewClient extends WebViewClient {

        /**
         * The progress bar is shown when each page starts and hidden when it finishes, including
         * navigations inside the WebView.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs containing this text load inside the WebView, and all other URLs open in an
            // external app through ACTION_VIEW. Returning true in both cases stops the WebView
            // from also loading the URL itself.
            if (url.contains("webpage.example")) {
                view.loadUrl(url);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
}
