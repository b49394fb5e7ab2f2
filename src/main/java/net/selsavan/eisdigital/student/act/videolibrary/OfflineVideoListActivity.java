/*
 * Lists the videos saved for offline viewing, read from the local store by a background task. Each
 * row opens the video player in offline mode. A failed read and an empty store each show their own
 * placeholder message.
 */
package net.selsavan.eisdigital.student.act.videolibrary;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.OfflineVideoDao;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.pojo.OfflineVideo;

/**
 * Lists the videos saved for offline viewing (OfflineVideoDao), newest id first. A row opens
 * PlayVideoLibraryActivity in offline mode, which reads the video from the same store.
 */
public class OfflineVideoListActivity extends AppCompatActivity {
    private final String LOG_TAG = "EISDIG_OfflineVideos";
    Context context;
    LinearLayout layoutVideosList;
    OfflineVideoDao offlineVideoDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_video_list);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Holds either the video rows or a placeholder message.
        layoutVideosList = (LinearLayout) findViewById(R.id.layoutVideosList);
        offlineVideoDao = new OfflineVideoDao(context);
        // The store is read off the main thread, and the rows are added when the task finishes.
        new FindOfflineVideosAsyncTask().execute();
    }

    private void addVideoList(List<OfflineVideo> list) {
        // Clears the list first, so repeated calls do not duplicate rows.
        layoutVideosList.removeAllViews();
        for (final OfflineVideo video : list) {
            // The row is inflated against the list for its layout params but not attached, because
            // it is added below.
            View row = getLayoutInflater().inflate(R.layout.layout_video_row, layoutVideosList, false);
            // Row contents are filled by the same helper the online library list uses.
            VideoLibListActivity.setVideoRow(context, row, video.getTitle(), video.getDescription(),
                    video.getUploadDate(), video.getThumbnail());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras PlayVideoLibraryActivity reads; no batch, so its list below shows
                    // the other offline videos.
                    Intent intent = new Intent(context, PlayVideoLibraryActivity.class);
                    intent.putExtra("videoId", video.getVideoId());
                    intent.putExtra("isOfflineVideo", true);
                    startActivity(intent);
                }
            });
            layoutVideosList.addView(row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class FindOfflineVideosAsyncTask extends AsyncTask<Void, Void, List<OfflineVideo>> {

        @Override
        protected List<OfflineVideo> doInBackground(Void... voids) {
            try {
                return offlineVideoDao.findAll();
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<OfflineVideo> list) {
            // Null means the read failed, an empty list means nothing has been downloaded, and
            // anything else is drawn as rows.
            if (list == null) {
                CommonService.addRecordNotFoundView(context, layoutVideosList, "Issue while loading videos", "Unable to Load");
            } else if (list.isEmpty()) {
                CommonService.addRecordNotFoundView(context, layoutVideosList, "Videos you download are listed here", "No downloaded videos");
            } else {
                addVideoList(list);
            }
        }
    }
}
