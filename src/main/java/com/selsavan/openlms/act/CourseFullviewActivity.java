/*
 * Shows one course in full, taken from the intent extra "course": its name, fee, thumbnail and
 * HTML description, with buttons to register or to go back. onCreate binds the views, attaches the
 * click handlers and then fills the views, so the course must be read in initComponents before
 * setDataToView runs. When no course is present, a toast is shown and the screen closes.
 */
package com.selsavan.openlms.act;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.mobile.domain.Course;
import com.selsavan.openlms.service.AppNavigatorOpenLms;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.UtilityService;

public class CourseFullviewActivity extends AppCompatActivity {
    Context context;
    Course course;
    Button btnRegister;
    Button btnCancel;
    TextView tvTitle;
    TextView tvCourseFees;
    WebView webView;
    ImageView ivLabelThumbnail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_fullview);
        context = this;

        // getSupportActionBar returns null when the theme has no action bar, so the up arrow is
        // enabled only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initComponents();
        registerAction();
        setDataToView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            // The up arrow is handled exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    private void initComponents() {
        // Null when the intent has no "course" extra; setDataToView checks for this before using
        // it.
        course = (Course) getIntent().getSerializableExtra("course");
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCourseFees = (TextView) findViewById(R.id.tvCourseFees);
        webView = (WebView) findViewById(R.id.webView);

        ivLabelThumbnail = (ImageView) findViewById(R.id.ivLabelThumbnail);
    }

    private void registerAction() {

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the same course object on to the registration screen.
                AppNavigatorOpenLms.registration(context, course);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setDataToView() {
        if (course != null) {
            tvTitle.setText(course.getName());
            tvCourseFees.setText(course.getFees().toString());
            webView.setVisibility(View.VISIBLE);

            // Built as the upload base URL, then "/", then the course's image path, so the image
            // path needs no leading slash of its own.
            String iconImageURI = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + course.getImgPath();
            UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail, iconImageURI,
                    UtilityService.DefImageType.INST_LOGO);

            // A null description becomes an empty string, so the web view is still loaded, with
            // empty content.
            String content = (course.getDescription() != null) ? course.getDescription() : "";
            UtilityService.setHtmlToWebView(context, content, webView);

        } else {
            Toast.makeText(context, "Data Not found", Toast.LENGTH_SHORT).show();
            // The toast outlives the activity, so the message stays on screen after finish returns
            // the user to the previous screen.
            finish();
        }
    }
}
