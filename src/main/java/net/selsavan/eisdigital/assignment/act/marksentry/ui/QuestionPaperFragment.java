/*
 * Shows the question paper as a PDF, downloading it from the questionPaperUrl field of the hosting
 * AssignmentMarksEntryActivity. Creating the view starts LoadPdfAsyncTask. Its background step
 * opens an HTTP connection and, on a 200 response, keeps the buffered response stream in the task.
 * onPostExecute then hands that stream to the PDFView builder on a new thread. The swipe-refresh
 * spinner turns on before the download. It turns off on an error result, or when the render
 * listener reports the first render. The page listener keeps the page counter text current.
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
import net.selsavan.eisdigital.util.UtilityService;

public class QuestionPaperFragment extends Fragment {
    /**
     * Captured in onCreate and later cast to AssignmentMarksEntryActivity, so this fragment must
     * be hosted by that activity; the cast would otherwise throw ClassCastException, which the
     * IOException handler does not catch.
     */
    Context context;

    SwipeRefreshLayout swipeRefreshLayout;
    PDFView pdfView;
    TextView tvPageNo;

    /**
     * The attached Bundle is empty; the fragment carries no arguments and takes all its input from
     * the host activity.
     */
    public static QuestionPaperFragment newInstance() {
        QuestionPaperFragment fragment = new QuestionPaperFragment();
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
        View view = inflater.inflate(R.layout.fragment_question_paper, container, false);
        // Must run before the task starts, because onPreExecute immediately uses
        // swipeRefreshLayout and tvPageNo.
        initComponents(view);
        onSwipeRefresh();
        return view;
    }

    private void onSwipeRefresh() {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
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
            // The page count is ignored; the first render only ends the loading spinner.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    class MyOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageChanged(final int page, final int pageCount) {
            // The library's page index starts at zero, so page 0 of a 5-page file shows "Page
            // 1/5".
            tvPageNo.setText("Page " + (page + 1) + "/" + pageCount);
        }
    }

    /**
     * The String result is a status: "SUCCESS", or text starting with "ERROR" that onPostExecute
     * checks by prefix.
     */
    public class LoadPdfAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Set only on an HTTP 200 response; it carries the open stream from doInBackground to
         * onPostExecute and otherwise stays null.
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
                // A malformed address raises MalformedURLException, a subclass of IOException, so
                // it ends in the catch below as an "ERROR: ..." result.
                URL url = new URL(((AssignmentMarksEntryActivity) context).questionPaperUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Only 200 counts as success; a 404 or 500, for example, yields "ERROR: File not
                // found".
                int responseCode = urlConnection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The connection is not disconnected on this path because the stream is still
                    // read later by PDFView.
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    return "SUCCESS";
                } else {
                    urlConnection.disconnect();
                    return "ERROR: File not found";
                }
            } catch (IOException e) {
                // Even a null exception message gives "ERROR: null", which still matches the
                // prefix check in onPostExecute.
                return "ERROR: " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result.startsWith("ERROR")) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                // The builder is configured and loaded from a separate thread, so onPostExecute
                // returns at once; the listeners later clear the spinner and set the page text.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // Vertical scrolling, opening on the first page, 20 units of spacing
                        // between pages and no password.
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
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }
}
