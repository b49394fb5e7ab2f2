/*
 * A fixed notice screen: it only sets its layout and an up button, and the up arrow acts like
 * back.
 */
package net.selsavan.eisdigital.student.act.videolibrary;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import net.selsavan.eisdigital.R;

/**
 * Shown instead of a video list when no video-library URL is known for the institute.
 */
public class VideoLibNotConfigured extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_lib_not_configured);

        // The action bar can be missing under a theme that has none, so the up button is set only
        // when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
