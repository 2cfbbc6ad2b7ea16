/*
 * Manager-level playback events mirroring RingtonePlayerListenter. This interface has no error
 * callback, so errors never reach its listeners.
 */
package org.galdalin.kwjzew.listenter;

import org.galdalin.kwjzew.manager.RingtonePlayerManager;

public interface RingtonePlayerManagerListenter {
    void didPlayerStart (RingtonePlayerManager manager);

    void didPlayerResume (RingtonePlayerManager manager);

    void didPlayerPause (RingtonePlayerManager manager);

    void didPlayerProgress (RingtonePlayerManager manager, float percent);

    void didPlayerStop (RingtonePlayerManager manager);

    void didPlayerDownloadFinished (RingtonePlayerManager manager);

    void didPlayerComplete (RingtonePlayerManager manager);
}
