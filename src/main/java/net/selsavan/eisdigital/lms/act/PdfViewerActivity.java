/*
 * Downloads the PDF whose address arrives in the "url" intent extra and shows it in a PDFView with
 * a page counter. LoadPdfAsyncTask opens the HTTP connection in the background, stores the
 * response stream in the inputStream field and returns "SUCCESS" or an "ERROR: ..." string. On
 * success, onPostExecute starts a separate thread that configures the PDFView from that stream and
 * loads it. The spinner is stopped by the render listener after the first render, or directly on
 * failure, and the page listener keeps tvPageNo current. Back always returns result code 101.
 */
package net.selsavan.eisdigital.lms.act;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syberex.pdfviewer.PDFView;
import com.syberex.pdfviewer.listener.OnPageChangeListener;
import com.syberex.pdfviewer.listener.OnRenderListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.UtilityService;

public class PdfViewerActivity extends AppCompatActivity {
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    PDFView pdfView;
    TextView tvPageNo;
    /**
     * Replaced in initComponent by the "url" extra; the empty-string initial value is never used
     * for a request.
     */
    String docUrl = "";
    /**
     * Shared between doInBackground, which assigns it, and the loading thread started in
     * onPostExecute, which reads it; each load replaces the previous stream.
     */
    InputStream inputStream = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf_viewer);

        context = this;
        UtilityService.secureToRecordAndScreenshot(this, getWindow());

        initComponent();

        // Loads once on create; each swipe then starts a new download through the same method.
        onSwipeRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    private void onSwipeRefresh() {
        new LoadPdfAsyncTask().execute();
    }

    private void initComponent() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        tvPageNo = (TextView) findViewById(R.id.tvPageNo);

        docUrl = getIntent().getStringExtra("url");
    }


    @Override
    public void onBackPressed()
    {
        // For forward data into previous activity in which from this activity we have navigate in forward manner
        Intent resultIntent = new Intent();
        setResult(101, resultIntent);
        finish();
    }

    public class LoadPdfAsyncTask extends AsyncTask<Void,Void,String> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            tvPageNo.setText("Loading...");
        }

        protected String doInBackground(Void... voids) {
            String response = "";

            try {
                HttpURLConnection httpConn = (HttpURLConnection) new URL(docUrl).openConnection();
                // getResponseCode performs the request, so any network failure surfaces here as an
                // IOException.
                int httpResponseCode = httpConn.getResponseCode();
                // Only HTTP 200 counts as success; any other status, such as 404, becomes "ERROR:
                // File not found".
                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(httpConn.getInputStream());
                    if (inputStream == null) {
                        response = "ERROR" + ": " + "Data not found";
                    } else {
                        response = "SUCCESS";
                    }
                } else {
                    response = "ERROR" + ": " + "File not found";
                }
            } catch (IOException e) {
                // The exception message goes into the result, which onPostExecute shows in
                // tvPageNo.
                response = "ERROR" + ": " + e.getMessage();
            }

            return response;
        }


        @Override
        protected void onPostExecute(String result){
            try {
                // Every failure string starts with "ERROR". The spinner stops, nothing renders,
                // and tvPageNo shows the failure message.
                if (result.startsWith("ERROR")) {
                    tvPageNo.setText(result);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // Loading is started on its own thread and onPostExecute returns at once; the
                // spinner keeps running until MyOnRenderListener reports the first render.
                Thread t = new Thread() {
                    public void run() {
                        pdfView.fromStream(inputStream)
                                .enableSwipe(true)
                                .swipeHorizontal(false)
                                .enableDoubleTap(true)
                                .defaultPage(0)
                                .enableAnnotationRendering(true)
                                .password(null)
                                .enableAntialiasing(true)
                                .spacing(20)
                                .onRender(new MyOnRenderListener())
                                .onPageChange(new MyOnPageChangeListener())
                                .load();
                    }
                };
                t.start();
            } catch (Exception e) {
                e.printStackTrace();
                // If starting the load fails, nothing will render, so the spinner is stopped here
                // instead of by the render listener.
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    class MyOnRenderListener implements OnRenderListener {
        @Override
        public void onInitiallyRendered(int nbPages) {
            // Called once the document's first render is done; the page count is not used here,
            // because the page listener fills in tvPageNo.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageChanged(int page, int pageCount) {
            // page is zero-based, so the first page of a 12-page file shows "Page 1/12".
            tvPageNo.setText("Page " + (page + 1) + "/" + pageCount);
        }
    }
}
