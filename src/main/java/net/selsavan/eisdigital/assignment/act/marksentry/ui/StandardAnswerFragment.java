/*
 * Shows the answer sheet as a PDF, downloading it from the answerSheetUrl field of the hosting
 * AssignmentMarksEntryActivity. Creating the view starts LoadPdfAsyncTask. The task returns an
 * error without any network call when that address is empty. Otherwise it opens an HTTP connection
 * and, on a 200 response, keeps the buffered stream for onPostExecute. onPostExecute passes the
 * stream to the PDFView builder on a new thread. Any error text replaces the page counter, so the
 * user sees why nothing loaded. The spinner stops either then or when the render listener reports
 * the first render.
 */
package net.selsavan.eisdigital.assignment.act.marksentry.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import net.selsavan.eisdigital.assignment.act.marksentry.AssignmentMarksEntryActivity;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class StandardAnswerFragment extends Fragment {
    /**
     * Set in onCreate and cast to AssignmentMarksEntryActivity in doInBackground, so the host must
     * be that activity.
     */
    Context context;

    SwipeRefreshLayout swipeRefreshLayout;
    PDFView pdfView;
    TextView tvPageNo;

    /**
     * The Bundle carries no arguments; the URL comes from the host activity instead.
     */
    public static StandardAnswerFragment newInstance() {
        StandardAnswerFragment fragment = new StandardAnswerFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standard_answer, container, false);
        // Views must be bound before the task runs, since onPreExecute writes to the spinner and
        // page label.
        initComponents(view);
        onSwipeRefresh();
        return view;
    }

    private void onSwipeRefresh() {
        // Each call creates a fresh task, as one AsyncTask can be executed only once.
        LoadPdfAsyncTask pdfAsyncTask = new LoadPdfAsyncTask();
        pdfAsyncTask.execute();
    }

    private void initComponents(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        pdfView = view.findViewById(R.id.pdfView);
        tvPageNo = view.findViewById(R.id.tvPageNo);
    }

    class MyOnRenderListener implements OnRenderListener {
        @Override
        public void onInitiallyRendered(int pageCount) {
            // Ends the loading spinner once the document first renders; pageCount is not used.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageChanged(final int page, final int pageCount) {
            // The page index is zero-based, so index 2 of 7 displays "Page 3/7".
            tvPageNo.setText("Page " + (page + 1) + "/" + pageCount);
        }
    }

    /**
     * Returns "SUCCESS", or a message beginning with "ERROR" that onPostExecute matches by prefix
     * and shows to the user.
     */
    public class LoadPdfAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Filled only when the server answers 200; it hands the open stream across threads to
         * onPostExecute.
         */
        InputStream inputStream = null;

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            tvPageNo.setText("Loading...");
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // An address that StringUtility.isEmpty rejects short-circuits to the same message
                // a failed request gives, so no connection is attempted.
                if (StringUtility.isEmpty(((AssignmentMarksEntryActivity) context).answerSheetUrl))
                    return "ERROR: File not found";

                URL url = new URL(((AssignmentMarksEntryActivity) context).answerSheetUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                int responseCode = urlConnection.getResponseCode();

                // Any status but 200, such as 404, is reported as "ERROR: File not found".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The connection stays open on success because PDFView reads this stream
                    // afterwards.
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    return "SUCCESS";
                } else {
                    urlConnection.disconnect();
                    return "ERROR: File not found";
                }
            } catch (IOException e) {
                // A MalformedURLException for a bad address also lands here, as "ERROR: " plus its
                // message.
                return "ERROR: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result.startsWith("ERROR")) {
                    swipeRefreshLayout.setRefreshing(false);
                    // The page counter doubles as the error display, e.g. "ERROR: File not found".
                    tvPageNo.setText(result);
                    return;
                }

                // Loading runs on a new thread so this UI callback returns immediately; the
                // listeners finish the spinner and page text.
                Thread thread = new Thread() {
                    @Override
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
                thread.start();
            } catch (Exception e) {
                // Reached only if setting up or starting the thread fails; errors inside run() are
                // not caught here.
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                tvPageNo.setText(e.getMessage());
            }
        }
    }
}
