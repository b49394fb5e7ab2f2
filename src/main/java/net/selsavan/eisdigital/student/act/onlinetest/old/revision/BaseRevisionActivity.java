package net.selsavan.eisdigital.student.act.onlinetest.old.revision;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selsavan.onlinetest.dto.OTTestQuestionNResultDTO;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultViewActivity;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * What the regular and the section-wise revision share: the extras "ottestResultId" and
 * "testName" (the title), the pager of the question and the question grid, back to the question
 * first, the question buttons and the load of the attempted questions.
 */
public abstract class BaseRevisionActivity extends AppCompatActivity {

    static final byte CORRECT = 1, WRONG = 2, PARTIAL = 3;

    private final String LOG_TAG;
    /**
     * The server action that returns the attempted questions.
     */
    private final String revisionAction;

    protected Context context;
    protected Integer ottestResultId;
    protected String testName;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected CustomDialogWithMsg customDialogWithMsg;

    protected BaseRevisionActivity(String logTag, String revisionAction) {
        LOG_TAG = logTag;
        this.revisionAction = revisionAction;
    }

    /**
     * Called from onCreate: the layout, the title, the pager of the question (first tab) and the
     * question grid (second tab, gridTabText), then the load of the questions.
     */
    protected void setUp(int layoutId, Fragment question, Fragment grid, String gridTabText) {
        setContentView(layoutId);
        context = this;
        ottestResultId = getIntent().getIntExtra("ottestResultId", 0);
        testName = getIntent().getStringExtra("testName");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (StringUtility.isNotEmpty(testName)) getSupportActionBar().setTitle(testName);
        }
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Question"));
        tabLayout.addTab(tabLayout.newTab().setText(gridTabText));
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(new RevisionPagerAdapter(getSupportFragmentManager(), question, grid));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        new LoadRevisionAsyncTask().execute();
    }

    /**
     * The attempted questions, in test order (never empty).
     */
    protected abstract void successHandler(List<OTTestQuestionNResultDTO> list);

    /**
     * Shows a question of the grid, 0-based.
     */
    protected abstract void showQuestion(int index);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A question button; its text is the 1-based question number.
     */
    public void loadQuestionByNum(View view) {
        viewPager.setCurrentItem(0);
        showQuestion(Integer.parseInt(((Button) view).getText().toString()) - 1);
    }

    /**
     * A button of the question grid: the 1-based number as text and view id, coloured by the
     * answer (grey not attempted, else correct / partially correct / wrong).
     */
    protected View questionButton(int index, String ansByUser, Byte otCorrect) {
        View quesLayout = LayoutInflater.from(context).inflate(R.layout.layout_button_ques_no, null, false);
        quesLayout.setId(index + 1);
        Button btnQuesNo = quesLayout.findViewById(R.id.btnQuesNo);
        btnQuesNo.setText("" + (index + 1));
        int color = Color.parseColor("#9E9E9E");
        if (StringUtility.isNotEmpty(ansByUser)) {
            if (otCorrect != null && otCorrect == CORRECT) color = Color.parseColor(UtilityService.COLOR_CODE_SUCCESS);
            else if (otCorrect != null && otCorrect == PARTIAL) color = Color.parseColor(UtilityService.COLOR_CODE_PARTIAL_CORRECT);
            else color = Color.parseColor(UtilityService.COLOR_CODE_FAILED);
        }
        btnQuesNo.setBackgroundColor(color);
        btnQuesNo.setTextColor(Color.WHITE);
        return quesLayout;
    }

    /**
     * Serves the two fragments handed to setUp: the question, then the question grid.
     */
    public static class RevisionPagerAdapter extends FragmentStatePagerAdapter {
        Fragment question, detail;

        public RevisionPagerAdapter(FragmentManager fm, Fragment question, Fragment detail) {
            super(fm);
            this.question = question;
            this.detail = detail;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? question : detail;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public class LoadRevisionAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading questions...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            return TestResultViewActivity.sendByResultId(context, revisionAction, ottestResultId);
        }

        @Override
        protected void onPostExecute(String response) {
            customDialogWithMsg.dismiss();
            try {
                if (HttpUtil.hasError(response)) {
                    Toast.makeText(context, "Unable to load revision: " + response, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                List<OTTestQuestionNResultDTO> list = JsonUtil.jsonToList(response, OTTestQuestionNResultDTO.class);
                if (list == null || list.isEmpty()) {
                    Toast.makeText(context, "Questions not found", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                successHandler(list);
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                Toast.makeText(context, "Unable to show revision", Toast.LENGTH_LONG).show();
            }
        }
    }
}
