/*
 * Shows a web page or document from an intent URL inside a WebView. A background request first
 * checks that the URL answers, and the screen closes with a toast if it does not. PDF links are
 * routed through the Google Docs viewer and Drive links are rewritten to the Drive view page.
 * Links to other hosts open in an external app. When the caller allows downloads, a button appears
 * after each page load that queues a Drive export download through DownloadManager, gated on
 * write-storage permission.
 */
package net.selsavan.eisdigital.lms.act;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.FileUtility;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class WebViewActivity extends AppCompatActivity {
    Context context;
    WebView webView;
    /**
     * Replaced by the intent value in initComponent and rewritten again by loadWebView, so
     * download() later works from the rewritten value.
     */
    String url = "";
    String downloadFileName = "";
    boolean isGoogleDrivePdf;
    boolean isDownloadableConfig;
    Button btnDownload;
    ProgressBar progressBar;
    CustomDialogWithMsg customDialogWithMsg;
    PermissionUtility permissionUtility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        context = this;
        initComponent();
        // The loading dialog shown in initComponent stays up until this check finishes, and the
        // WebView is only loaded if the check succeeds.
        new LoadCheckAsyncTask().execute();
        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    @Override
    public void onBackPressed() {
        setResult(101, new Intent());
        finish();
    }

    private void initComponent() {
        btnDownload = findViewById(R.id.btnDownload);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        permissionUtility = new PermissionUtility(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        customDialogWithMsg.showLoading("Loading...");

        btnDownload.setVisibility(View.GONE);
        UtilityService.disableLongClickOnWebView(webView);
        url = getIntent().getStringExtra("url");
        isGoogleDrivePdf = getIntent().getBooleanExtra("isGoogleDrivePdf", false);
        isDownloadableConfig = getIntent().getBooleanExtra("isDownloadableConfig", false);
        downloadFileName = getIntent().getStringExtra("downloadFileName");
    }

    private void loadWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Blocks http resources from loading inside an https page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        if (url.toLowerCase().endsWith(".pdf")) {
            url = "https://docs.google.com/gview?embedded=true&url=" + this.url;
        }else if(isGoogleDrivePdf){
            url = "https://drive.google.com/file/d/" + getDriveDocCode(url) + "/view";
        }
        webView.loadUrl(url);
    }

    /**
     * Returns the last path segment before any "/view". For example,
     * ".../file/d/ABC/view?usp=sharing" is cut to ".../file/d/ABC", which gives "ABC".
     */
    private String getDriveDocCode(String url) {
        if (url.contains("/view")) {
            url = url.substring(0, url.indexOf("/view"));
        }
        // If there is no "/", lastIndexOf returns -1 and the whole string comes back; a trailing
        // "/" yields an empty code.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A substring match, so any URL containing that text anywhere, even in its query,
            // stays in the WebView. Returning true in both branches means the WebView never
            // navigates on its own.
            if (url.contains("sample-site.example"))
                view.loadUrl(url);
            else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    // If no app can open the link, the failure is only logged and the current page
                    // stays.
                    Log.e("WebViewActivity", "" + e);
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every page finish; each new listener replaces the previous one, so a click
            // still starts only one download.
            if (isDownloadableConfig) {
                btnDownload.setVisibility(View.VISIBLE);
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadGoogleDocument(null);
                    }
                });
            } else {
                btnDownload.setVisibility(View.GONE);
            }
            // hide the viewer's toolbar
            webView.loadUrl("javascript:(function() { " +
                    "document.querySelector('[role=\"toolbar\"]').remove();})()");
            // If the page has no toolbar element, the injected script fails inside the page only;
            // these lines still run.
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            UtilityService.secureToRecordAndScreenshot(context, getWindow());
        }

    }


    /**
     * Downloads immediately only when write-storage permission is already granted; otherwise the
     * download waits for onRequestPermissionsResult.
     */
    public void downloadGoogleDocument(View view) {
        boolean hasWriteStoragePermissionGranted = permissionUtility.isWriteStorageGranted();
        if (hasWriteStoragePermissionGranted)
            download();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download();
                } else {
                    Toast.makeText(context, "ERROR: Storage Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void download() {
        try {
                // Builds the Drive export link from the id in url. For example,
                // ".../file/d/ABC/view" gives "...uc?export=download&id=ABC".
                String downloadUrl = "https://drive.google.com/uc?export=download&id=" + getDriveDocCode(url);
                Toast.makeText(context, "Starting download...", Toast.LENGTH_SHORT).show();
                Uri downloadUri = Uri.parse(downloadUrl);
                String title = FileUtility.getFileName(context, downloadUri);
                // Fallback order: the name derived from the URI, then the caller's
                // downloadFileName, then a fixed default.
                if (StringUtility.isEmpty(title) && StringUtility.isNotEmpty(downloadFileName))
                    title = downloadFileName;
                else if (StringUtility.isEmpty(title))
                    title = "Google_shared_doc";

                DownloadManager.Request req = new DownloadManager.Request(downloadUri);
                req.setDescription(title);
                req.setTitle(title);
                req.setAllowedOverMetered(true);
                req.setMimeType("*/*");
                req.allowScanningByMediaScanner();
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                // Always saved as title plus ".pdf" in the public Downloads folder, whatever the
                // MIME type.
                req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".pdf");

                DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                downloadManager.enqueue(req);
        } catch (Exception e) {
            Log.e("Google_PDF_downnload", "" + e);
            Toast.makeText(context, "Error: Unable to download, please try again", Toast.LENGTH_LONG).show();
        }
    }

    public class LoadCheckAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread, issuing a GET to the URL taken from the intent.
            return HttpUtil.getUrlResponseMessage(context, url, "get", null, null);
        }

        @Override
        protected void onPostExecute(String response) {
            customDialogWithMsg.dismiss();
            // An empty response and an error response both close the screen. An empty one shows
            // "Error: 404"; otherwise the response text itself is shown.
            if (StringUtility.isEmpty(response) || HttpUtil.hasError(response)) {
                String errorMsg = (StringUtility.isEmpty(response)) ? "Error: 404" : response;
                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                loadWebView();
            }
        }
    }
}
