/*
 * Shows the assignment name and submission time from the offlineAssignmentMarksEntryDto field of
 * the hosting AssignmentMarksEntryActivity. setData fills the views when they are created and
 * again 300 ms after every resume. Each fill reads whatever the activity holds at that moment. A
 * null DTO leaves the views unchanged, and exceptions are logged.
 */
package net.selsavan.eisdigital.assignment.act.marksentry.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selsavan.assignment.dto.OfflineAssignmentMarksEntryDto;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.assignment.act.marksentry.AssignmentMarksEntryActivity;

public class SubmittedAnswersFragment extends Fragment {
    Context context;
    /**
     * Cast from the context in onCreate; a host other than AssignmentMarksEntryActivity throws
     * ClassCastException there.
     */
    AssignmentMarksEntryActivity activity;

    GridView gridView;
    TextView tvAssignmentName, tvSubmissionTime;

    public static SubmittedAnswersFragment newInstance() {
        SubmittedAnswersFragment fragment = new SubmittedAnswersFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        activity = (AssignmentMarksEntryActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_submitted_answers, container, false);
        initComponents(view);
        setData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A Handler created without a Looper binds to the current thread's looper, the main thread
        // in onResume, so setData runs on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setData();
            }
        }, 300);
    }

    private void initComponents(View view) {
        gridView = view.findViewById(R.id.gridView);
        tvAssignmentName = view.findViewById(R.id.tvAssignmentName);
        tvSubmissionTime = view.findViewById(R.id.tvSubmissionTime);
    }

    private void setData() {
        try {
            // The shared activity field is read on each call rather than cached, so later changes
            // to it appear on the next fill.
            OfflineAssignmentMarksEntryDto offlineAssignmentMarksEntryDto = activity.offlineAssignmentMarksEntryDto;

            // With no DTO yet, the views keep their earlier text.
            if (offlineAssignmentMarksEntryDto != null) {
                tvAssignmentName.setText(offlineAssignmentMarksEntryDto.getAssignmentName());
                // Gives two lines of text: "Submitted at" and, below it, the time string the DTO
                // supplies.
                tvSubmissionTime.setText("Submitted at\n" + offlineAssignmentMarksEntryDto.getSubmissionTimeStr());

                if (offlineAssignmentMarksEntryDto.getImagesPath() != null && !offlineAssignmentMarksEntryDto.getImagesPath().isEmpty()) {
                } else if (offlineAssignmentMarksEntryDto.getPdfsPath() != null && !offlineAssignmentMarksEntryDto.getPdfsPath().isEmpty()) {
                }
            }
        } catch (Exception e) {
            Log.e("===setData()===", e.getMessage());
        }
    }
}
