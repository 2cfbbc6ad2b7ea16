/*
 * Receives playback lifecycle events from a single RingtonePlayer, including download completion,
 * progress and errors.
 */
package org.galdalin.kwjzew.listenter;

import android.media.MediaPlayer;

import org.galdalin.kwjzew.manager.RingtonePlayer;

public interface RingtonePlayerListenter {
    void didPlayerStart (RingtonePlayer player);

    void didPlayerResume (RingtonePlayer player);

    void didPlayerPause (RingtonePlayer player);

    void didPlayerProgress (RingtonePlayer player, float percent);

    void didPlayerStop (RingtonePlayer player);

    void didPlayerDownloadFinished (RingtonePlayer player);

    void didPlayerComplete (RingtonePlayer player);

    /**
     * Passes the MediaPlayer with its what and extra codes, the same shape as MediaPlayer's error
     * callback.
     */
    void didPlayerError (RingtonePlayer player, MediaPlayer mp, int what, int extra);
}
