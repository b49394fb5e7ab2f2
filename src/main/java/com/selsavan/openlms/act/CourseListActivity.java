/*
 * Shows the signed-in user's Open LMS courses in a swipe-to-refresh list. onCreate wires the views
 * and starts a GetCourseListAsyncTask at once, and each swipe starts another one. The task fetches
 * the list over HTTP with the stored access token, then on the UI thread either shows a toast or
 * hands the parsed courses to successHandler. The adapter is built once over the courses field, so
 * each refresh changes that same list and notifies the adapter instead of replacing the list.
 */
package com.selsavan.openlms.act;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.mobile.domain.Course;
import com.selsavan.openlms.adapter.CourseListAdapter;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;

public class CourseListActivity extends AppCompatActivity {

    Context context;
    RecyclerView recyclerListCourses;
    CustomDialogWithMsg customDialogWithMsg;

    /**
     * Shared with CourseListAdapter by reference; assigning a new list to this field would leave
     * the adapter showing the old one.
     */
    List<Course> courses = new ArrayList<>(0);
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        context = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The views must exist before the first load, because the task's onPreExecute uses
        // swipeRefreshLayout.
        initComponents();
        onSwipeRefresh();
    }

    private void onSwipeRefresh() {
        new GetCourseListAsyncTask().execute();
    }

    private void initComponents() {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
        recyclerListCourses = findViewById(R.id.recyclerListCourses);
        CourseListAdapter adapter = new CourseListAdapter(courses, context);
        recyclerListCourses.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    class GetCourseListAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);

        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the UI thread and returns the raw response string; onPostExecute treats a
            // string starting with "ERROR" as a failure message.
            return HttpUtil.send(context, UrlHelper.getOpenLmsUrl(context) + "/open_lms/getCourseListOfOpenLms", "GET", null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String s) {
            try {

                // A null response throws here and is reported by the catch block as "Unable to
                // load".
                if (s.startsWith("ERROR")) {
                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                } else {
                    List<Course> list = JsonUtil.jsonToList(s, Course.class);

                    // An empty or null result leaves the previously shown courses on screen.
                    if (list == null || list.isEmpty()) {
                        Toast.makeText(context, "Courses not found", Toast.LENGTH_SHORT).show();
                    } else {
                        successHandler(list);
                    }
                }

            } catch (Exception e) {
                Toast.makeText(context, "Unable to load", Toast.LENGTH_SHORT).show();
            }

            // Placed after the try so the spinner stops on every outcome, including parse
            // exceptions.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void successHandler(List<Course> list) {
        // Clearing and refilling in place keeps the adapter's list reference valid.
        courses.clear();
        courses.addAll(list);
        recyclerListCourses.getAdapter().notifyDataSetChanged();

    }
}
