/*
 * Runs the background download service: the DownloadService base class asks this subclass for its
 * manager, scheduler and foreground notification, and each answer comes from the shared helpers in
 * ExoplayerDownloadUtil. A listener attached to the manager posts a separate notification when a
 * download completes or fails. The same listener toggles two static image views that a screen
 * registers, showing either a download icon or a done icon. Because the views are static, the last
 * pair registered is the one updated, and the listener only touches them when both are non-null.
 */
package net.selsavan.eisdigital.util;

import android.app.Notification;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.util.NotificationUtil;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.R;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.PlatformScheduler;

import java.util.List;

public class ExoplayerVideoDownloadService extends DownloadService {
    /**
     * The foreground progress notification uses id 1, and terminal-state notifications start at 2,
     * so a finished download never replaces the progress notification.
     */
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    /**
     * Job id passed to PlatformScheduler for the scheduled restart job.
     */
    private static final int JOB_ID = 1;

    /**
     * Static so the static nested listener can reach them; they are shared by every service
     * instance and may stay null.
     */
    private static ImageView iv_download, iv_download_done;

    /**
     * Creates a DownloadService.
     */
    public ExoplayerVideoDownloadService() {
        // A description resource id of 0 creates the notification channel without a description.
        super(
                FOREGROUND_NOTIFICATION_ID,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                ExoplayerDownloadUtil.DOWNLOAD_NOTIFICATION_CHANNEL_ID,
                R.string.exo_download_notification_channel_name,
                /* channelDescriptionResourceId= */ 0);
    }

    /**
     * init button
     */
    public void setPlayingVideoActivity(ImageView iv_download, ImageView iv_download_done) {
        // Writes the static fields, so the change applies to every instance and to any listener
        // already attached.
        ExoplayerVideoDownloadService.iv_download = iv_download;
        ExoplayerVideoDownloadService.iv_download_done = iv_download_done;
    }

    @NonNull
    @Override
    protected DownloadManager getDownloadManager() {
        DownloadManager downloadManager = ExoplayerDownloadUtil.getDownloadManager(/* context= */ this);
        DownloadNotificationHelper downloadNotificationHelper =
                ExoplayerDownloadUtil.getDownloadNotificationHelper(/* context= */ this);
        // Terminal notification ids start one above the foreground id, giving 2, 3, 4 and so on.
        downloadManager.addListener(
                new TerminalStateNotificationHelper(
                        this, downloadNotificationHelper, FOREGROUND_NOTIFICATION_ID + 1));
        return downloadManager;
    }

    @Nullable
    @Override
    protected PlatformScheduler getScheduler() {
        // PlatformScheduler relies on JobScheduler, which needs API 21 or later; below that it
        // returns null, so the service runs without a scheduler.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @NonNull
    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // Builds the progress notification from the current download list and the bitmask of
        // requirements that are not yet met.
        return ExoplayerDownloadUtil.getDownloadNotificationHelper(/* context= */ this)
                .buildProgressNotification(
                        /* context= */ this,
                        net.selsavan.eisdigital.R.drawable.ic_download_file_24,
                        /* contentIntent= */ null,
                        /* message= */ null,
                        downloads,
                        notMetRequirements);
    }

    /**
     * Creates and displays notifications for downloads when they complete or fail.
     *
     * <p>This helper will outlive the lifespan of a single instance of {@link
     * ExoplayerVideoDownloadService}. It is static to avoid leaking the first {@link ExoplayerVideoDownloadService} instance.
     */
    private static final class TerminalStateNotificationHelper implements DownloadManager.Listener {

        /**
         * Holds the application context rather than the service itself, so the listener does not
         * keep the service alive.
         */
        private final Context context;
        private final DownloadNotificationHelper notificationHelper;

        /**
         * Post-incremented on each posted notification, so every completion or failure gets its
         * own id and earlier ones stay visible.
         */
        private int nextNotificationId;

        public TerminalStateNotificationHelper(
                Context context, DownloadNotificationHelper notificationHelper, int firstNotificationId) {
            this.context = context.getApplicationContext();
            this.notificationHelper = notificationHelper;
            nextNotificationId = firstNotificationId;
        }

        @Override
        public void onDownloadChanged(
                DownloadManager downloadManager, Download download, @Nullable Exception finalException) {
            Notification notification;
            // The notification text is the request's custom data decoded as UTF-8.
            if (download.state == Download.STATE_COMPLETED) {
                notification =
                        notificationHelper.buildDownloadCompletedNotification(
                                context,
                                net.selsavan.eisdigital.R.drawable.ic_check_double_24,
                                /* contentIntent= */ null,
                                Util.fromUtf8Bytes(download.request.data));

                // Both views must be registered; the done icon replaces the download icon.
                if (iv_download_done != null && iv_download != null) {
                    iv_download_done.setVisibility(View.VISIBLE);
                    iv_download.setVisibility(View.GONE);
                    iv_download_done.setImageResource(net.selsavan.eisdigital.R.drawable.ic_download_done);
                }
            } else if (download.state == Download.STATE_FAILED) {
                notification =
                        notificationHelper.buildDownloadFailedNotification(
                                context,
                                net.selsavan.eisdigital.R.drawable.ic_cross_red_24,
                                /* contentIntent= */ null,
                                Util.fromUtf8Bytes(download.request.data));

                // On failure the download icon returns so the user can try again.
                if (iv_download_done != null && iv_download != null) {
                    iv_download_done.setVisibility(View.GONE);
                    iv_download.setVisibility(View.VISIBLE);
                }
            } else {
                if (iv_download_done != null && iv_download != null) {
                    iv_download_done.setVisibility(View.VISIBLE);
                    iv_download.setVisibility(View.GONE);
                }
                return;
            }
            NotificationUtil.setNotification(context, nextNotificationId++, notification);
        }
    }
}
