/*
 * Plays one remote ringtone at a time through a RingtonePlayer and passes that player's events on
 * to a single listener, with the manager as source. Each play request records the ringtone and
 * derives a cache file name. A background job then releases any previous player and starts a new
 * one that downloads into the cache directory and plays. The player calls back into this object,
 * which retries once on the first error of a request and tears down players that report progress
 * after they were replaced. The remaining methods measure or clear the same cache directory.
 */
package org.galdalin.kwjzew.manager;

import android.media.MediaPlayer;
import android.os.Handler;

import com.arasthel.asyncjob.AsyncJob;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.listenter.RingtonePlayerListenter;
import org.galdalin.kwjzew.listenter.RingtonePlayerManagerListenter;
import org.galdalin.kwjzew.utils.FileUtil;
import org.galdalin.kwjzew.utils.SDCardUtils;

public class RingtonePlayerManager implements RingtonePlayerListenter {

    private static volatile RingtonePlayerManager ringtonePlayerManager;

    /**
     * Single listener slot. Setting it replaces the previous listener, and every player event
     * below is passed on only while it is non-null.
     */
    public RingtonePlayerManagerListenter listenter;
    /**
     * The one live player, replaced on a background job in playRingtoneByUrl. The query and
     * control methods treat null as no playback.
     */
    private RingtonePlayer player;
    private String currentUrl;
    /**
     * File name inside cachePath for the current request, rebuilt on each playRingtoneByUrl call.
     */
    private String cacheName;
    private String cachePath;
    /**
     * Fixed name, set in the accessor, passed together with playingCachePath to every new player.
     */
    private String playingCacheName;
    private String playingCachePath;
    /**
     * Last requested ringtone, kept so the error retry can replay it.
     */
    private Ringtone ringtone;
    /**
     * True once the current request has used its single error retry; each new request clears it.
     */
    private boolean isErrorRetried;

    /**
     * The no-argument Handler attaches to the looper of the thread that creates the instance,
     * which is the first caller of getRingtonePlayerManager, and every player shares it. Creating
     * it on a thread without a looper throws.
     */
    Handler handler = new Handler();

    private RingtonePlayerManager() {
    }

    /**
     * Lazily creates the process-wide instance with double-checked locking on the class; the
     * volatile field lets other threads see the fully built instance.
     */
    public static RingtonePlayerManager getRingtonePlayerManager() {

        if (ringtonePlayerManager == null) {
            synchronized (RingtonePlayerManager.class) {
                if (ringtonePlayerManager == null) {
                    RingtonePlayerManager manager = new RingtonePlayerManager();
                    // Both paths are fixed once, when the instance is created. If the SD card
                    // state changes later, they do not move. The SD card path and the package name
                    // are joined with no separator added. The instance is published only once its
                    // paths are set.
                    if (SDCardUtils.isSDCardEnable()) {
                        manager.cachePath = String.format("%s%s/ringtone_cache", SDCardUtils.getSDCardPath(), RingtonesBoxApplication.getInstance().getPackageName());
                        manager.playingCachePath = String.format("%s%s/current_playing_cache", SDCardUtils.getSDCardPath(), RingtonesBoxApplication.getInstance().getPackageName());
                    } else {
                        manager.cachePath = String.format("%s/%s", RingtonesBoxApplication.getInstance().getApplicationContext().getCacheDir(), "ringtone_cache");
                        manager.playingCachePath = String.format("%s/%s", RingtonesBoxApplication.getInstance().getApplicationContext().getCacheDir(), "current_playing_cache");
                    }
                    manager.playingCacheName = "RingtonePlayingCache";
                    ringtonePlayerManager = manager;
                }
            }
        }

        return ringtonePlayerManager;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public String getCachePath() {
        return cachePath;
    }

    public String getCacheName() {
        return cacheName;
    }

    public RingtonePlayerManagerListenter getListenter() {
        return listenter;
    }

    public void setListenter(RingtonePlayerManagerListenter listenter) {
        this.listenter = listenter;
    }

    /**
     * The request state is updated at once on the caller's thread, while the player swap runs
     * later on a background job. Example: name "Bell" with description "Soft" gives cacheName
     * "Bell-Soft.mp3", and a null or empty description gives "Bell.mp3".
     */
    public void playRingtoneByUrl(Ringtone ringtone) {

        this.ringtone = ringtone;
        isErrorRetried = false;
        currentUrl = ringtone.getUrl();
        String ringtoneDescription = ringtone.getDescription();

        if (ringtoneDescription == null || "".equals(ringtoneDescription)) {
            cacheName = String.format("%s.mp3", ringtone.getName());
        } else {
            cacheName = String.format("%s-%s.mp3", ringtone.getName(), ringtoneDescription);
        }

        // The job reads currentUrl and cacheName when it runs, not when it is queued, so a second
        // request made before it starts makes it play the newer values.
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {

                try {
                    // The old player is marked ended, released and dropped before a new one is
                    // made, in the same order as the stale-player cleanup in didPlayerProgress.
                    if (player != null) {
                        player.isEnd = true;
                        player.releasePlayer();
                        player.releaseObject();
                        player = null;
                    }

                    // Resets the listener's progress to 0 for the new request before the new
                    // player reports any. This call comes from the background thread.
                    if (listenter != null) {
                        listenter.didPlayerProgress(RingtonePlayerManager.this, 0);
                    }

                    // The new player reports back to this manager and gets the shared handler. Any
                    // exception in the swap is printed and not rethrown, so the caller gets no
                    // sign of failure.
                    player = new RingtonePlayer(RingtonePlayerManager.this, handler);
                    player.playUrl(currentUrl, cachePath, cacheName, playingCachePath, playingCacheName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns 0 when sizing the cache directory throws, so 0 also covers an unreadable cache.
     */
    public long getRingtoneCacheSize() {
        long size = 0;

        try {
            size = FileUtil.getFileSize(new File(getCachePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    /** 删除单个文件
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }


    /**
     * Deletes the top-level regular files of the cache directory, except those whose absolute path
     * contains any ignore entry as a substring; subdirectories are left alone. Example: the entry
     * "Bell.mp3" keeps both ".../Bell.mp3" and ".../OldBell.mp3". An empty list deletes every
     * file, and a missing or non-directory path returns at once.
     */
    public void clearRingtoneCacheByIgnoreArray(ArrayList<String> ignoreArray) {

        String cachePath = getCachePath();

        File dirFile = new File(cachePath);
        if (!dirFile.exists()) {
            return;
        }
        if (!dirFile.isDirectory()) {
            return;
        }

        File[] files = dirFile.listFiles();

        for (File file : files) {
            if (file.isFile()) {
                String deleteFileName = file.getAbsolutePath();
                boolean needDeleteFlag = true;
                for (String ignoreFileName : ignoreArray) {
                    if (deleteFileName.contains(ignoreFileName)) {
                        needDeleteFlag = false;
                        break;
                    }
                }

                if (needDeleteFlag) {
                    deleteFile(deleteFileName);
                }
            }
        }
    }

    /**
     * Hands the cache directory to FileUtil.deleteDir; an exception is printed and swallowed.
     */
    public void clearRingtoneCache() {

        try {
            FileUtil.deleteDir(new File(getCachePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a player, these report not finished and not paused, while isStop reports stopped.
     */
    public boolean isDownloadFinished() {
        return player != null ? player.isDownloadFinished : false;
    }

    public boolean isPause() {
        return player != null ? player.isPause() : false;
    }

    public boolean isStop() {
        return player != null ? player.isStop() : true;
    }

    /**
     * These control calls do nothing when no player exists yet, for example before the background
     * job of the first request has run.
     */
    public void start() {

        if (player != null) {
            player.start();
        }
    }

    public void pause() {

        if (player != null) {
            player.pause();
        }
    }

    public void stop() {

        if (player != null) {
            player.stop();
        }
    }

    /**
     * Each player callback is forwarded with the manager, not the player, as source, and is
     * dropped when no listener is set.
     */
    @Override
    public void didPlayerStart(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerStart(this);
        }
    }

    @Override
    public void didPlayerStop(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerStop(this);
        }
    }

    @Override
    public void didPlayerPause(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerPause(this);
        }
    }

    @Override
    public void didPlayerResume(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerResume(this);
        }
    }

    @Override
    public void didPlayerComplete(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerComplete(this);
        }
    }

    @Override
    public void didPlayerError(RingtonePlayer ringtonePlayer, MediaPlayer mp, int what, int extra) {
        // The first error of a request restarts the last requested ringtone with a fresh player,
        // through the same path as a new request; a later error of that request is told to the
        // listener as a stop.
        if (!isErrorRetried) {
            playRingtoneByUrl(ringtone);
            // Set after the call because playRingtoneByUrl clears the flag; swapping the two lines
            // would let every error retry again.
            isErrorRetried = true;
        } else {
            didPlayerStop(ringtonePlayer);
        }
    }

    @Override
    public void didPlayerProgress(final RingtonePlayer player, float progress) {

        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {

                if (player != null && RingtonePlayerManager.this.player != player) {
                    Logger.d("error play");
                    player.isEnd = true;
                    player.releasePlayer();
                    player.releaseObject();
                }
            }
        });

        if (listenter != null) {
            listenter.didPlayerProgress(this, progress);
        }
    }

    @Override
    public void didPlayerDownloadFinished(RingtonePlayer player) {
        if (listenter != null) {
            listenter.didPlayerDownloadFinished(this);
        }
    }

}
