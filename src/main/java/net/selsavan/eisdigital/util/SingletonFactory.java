/*
 * Keeps one process-wide ExoPlayer. Each getExoplayer call stops and releases any player built
 * earlier, then builds a new one from the given track selector and load control. A player returned
 * by an earlier call is therefore released and must not be used afterwards.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.TrackSelector;

public class SingletonFactory {

    public static ExoPlayer simpleExoPlayer;

    public static ExoPlayer getExoplayer(
            Context context,
            TrackSelector trackSelector,
            DefaultLoadControl defaultLoadControl) {

        if (simpleExoPlayer != null) {
            simpleExoPlayer.stop();
            simpleExoPlayer.release();
            simpleExoPlayer = null;
        }

        simpleExoPlayer = new ExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(defaultLoadControl)
                .build();

        return simpleExoPlayer;
    }
}
