// Stand-in for media3's HLS media source: the media3-exoplayer-hls module is not served here.
// It hands the media item on to media3's ProgressiveMediaSource, so the URL must point at a
// single media file, not at a playlist.
package androidx.media3.exoplayer.hls;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.source.WrappingMediaSource;

public final class HlsMediaSource extends WrappingMediaSource {

    private HlsMediaSource(MediaSource mediaSource) {
        super(mediaSource);
    }

    public static final class Factory {

        private final ProgressiveMediaSource.Factory progressiveFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            progressiveFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
        }

        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            // A progressive source has no chunks.
            return this;
        }

        public HlsMediaSource createMediaSource(MediaItem mediaItem) {
            return new HlsMediaSource(progressiveFactory.createMediaSource(mediaItem));
        }
    }
}
