package net.selsavan.eisdigital.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadIndex;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.offline.DownloadService;

import java.io.IOException;
import java.util.HashMap;

import net.selsavan.eisdigital.base.dao.OfflineVideoDao;

/**
 * Keeps the state of every video download, by URI, from the shared DownloadManager of
 * ExoplayerDownloadUtil, and starts or removes downloads by sending actions to
 * ExoplayerVideoDownloadService.
 */
public class ExoplayerDownloadTracker {

    /**
     * Implemented by the players; the tracker itself calls no listener.
     */
    public interface Listener {
        void onDownloadsChanged();
    }

    private static final String LOG_TAG = "EISDIG_DownloadTracker";

    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    private final HashMap<Uri, Download> downloads = new HashMap<>();
    private final DownloadIndex downloadIndex;
    private DownloadHelper pendingHelper;

    public ExoplayerDownloadTracker(Context context) {
        this.context = context.getApplicationContext();
        this.dataSourceFactory = ExoplayerDownloadUtil.getDataSourceFactory(context);
        DownloadManager downloadManager = ExoplayerDownloadUtil.getDownloadManager(context);
        this.downloadIndex = downloadManager.getDownloadIndex();
        downloadManager.addListener(new DownloadManagerListener());
        loadDownloads();
    }

    /**
     * A video that is downloaded or still downloading is removed; otherwise (never downloaded or
     * failed) its download starts. The download keeps the item's title as its data, which the
     * service's notifications show. Tracks are chosen by the default selection, so no dialog is
     * shown and the fragment manager is not needed.
     */
    public void toggleDownload(FragmentManager fragmentManager, MediaItem mediaItem, RenderersFactory renderersFactory) {
        Uri uri = mediaItem.localConfiguration.uri;
        Download download = downloads.get(uri);
        if (download != null && download.state != Download.STATE_FAILED) {
            DownloadService.sendRemoveDownload(context, ExoplayerVideoDownloadService.class, download.request.id, false);
            return;
        }

        if (pendingHelper != null) {
            pendingHelper.release();
        }
        final byte[] data = Util.getUtf8Bytes(mediaItem.mediaMetadata.title != null
                ? mediaItem.mediaMetadata.title.toString() : uri.toString());
        pendingHelper = DownloadHelper.forMediaItem(context, mediaItem, renderersFactory, dataSourceFactory);
        pendingHelper.prepare(new DownloadHelper.Callback() {
            @Override
            public void onPrepared(DownloadHelper helper) {
                DownloadRequest request = helper.getDownloadRequest(data);
                DownloadService.sendAddDownload(context, ExoplayerVideoDownloadService.class, request, false);
                releaseHelper(helper);
            }

            @Override
            public void onPrepareError(DownloadHelper helper, IOException e) {
                Log.e(LOG_TAG, "Failed to start download: " + e);
                Toast.makeText(context, "Failed to start download", Toast.LENGTH_LONG).show();
                releaseHelper(helper);
            }
        });
    }

    private void releaseHelper(DownloadHelper helper) {
        helper.release();
        if (pendingHelper == helper) {
            pendingHelper = null;
        }
    }

    private void loadDownloads() {
        try {
            DownloadCursor cursor = downloadIndex.getDownloads();
            try {
                while (cursor.moveToNext()) {
                    Download download = cursor.getDownload();
                    downloads.put(download.request.uri, download);
                }
            } finally {
                cursor.close();
            }
        } catch (IOException e) {
            Log.w(LOG_TAG, "Failed to query downloads", e);
        }
    }

    /**
     * The players save a video's offline record when its download is toggled, so a download that
     * fails or is removed takes its record with it.
     */
    private class DownloadManagerListener implements DownloadManager.Listener {
        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            downloads.put(download.request.uri, download);
            if (download.state == Download.STATE_FAILED) {
                deleteOfflineVideo(download);
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            downloads.remove(download.request.uri);
            deleteOfflineVideo(download);
        }

        private void deleteOfflineVideo(Download download) {
            OfflineVideoDao offlineVideoDao = new OfflineVideoDao(context);
            offlineVideoDao.open();
            offlineVideoDao.deleteByVideoLink(download.request.uri.toString());
        }
    }
}
