/*
 * Declares a track-selection dialog fragment with a static factory that requires the selector to
 * already hold mapped track info, and a content check that returns false for every input.
 */
package net.selsavan.eisdigital.util;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

public final class ExoplayerTrackSelectionDialog extends DialogFragment {
  private int titleId;
  private DialogInterface.OnClickListener onClickListener;
  private DialogInterface.OnDismissListener onDismissListener;

  public static ExoplayerTrackSelectionDialog createForTrackSelector(
      DefaultTrackSelector trackSelector, DialogInterface.OnDismissListener onDismissListener) {
    // Assertions.checkNotNull throws when the selector has not mapped any tracks yet, so callers
    // may only use this factory after the player has selected tracks.
    MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
        Assertions.checkNotNull(trackSelector.getCurrentMappedTrackInfo());
    ExoplayerTrackSelectionDialog trackSelectionDialog = new ExoplayerTrackSelectionDialog();
    DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
    return trackSelectionDialog;
  }


  /**
   * Returns false whatever mapped track info it receives, including null.
   */
  public static boolean willHaveContent(MappingTrackSelector.MappedTrackInfo mappedTrackInfo) {
    return false;
  }



}
