/*
 * Streams a ringtone from a URL into a temp file on a background thread while a MediaPlayer plays
 * what has arrived, or plays a complete cached copy directly. playUrl stores the paths, builds the
 * player and its callbacks, then starts run on a new thread. run either plays the cache file or
 * downloads into the temp file, preparing the player once enough bytes are in. When the whole body
 * has arrived, it copies the temp file to the cache. start, pause and stop drive the player and
 * report each step to the listener, while updateThread polls on the handler to report progress as
 * a fraction of the duration. The download thread, the player callbacks and the handler all read
 * and write the same flags and currentPosition.
 */
package org.galdalin.kwjzew.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.galdalin.kwjzew.listenter.RingtonePlayerListenter;
import org.galdalin.kwjzew.utils.AWUtils;
import org.galdalin.kwjzew.utils.SDCardUtils;

public class RingtonePlayer implements Runnable
{
    private String currentUrl;
    private String cachePath, cacheName;
    private String playingCachePath, playingCacheName;
    
    /**
     * 多少 KB 后开始播放
     */
    public static int startPlayOffset;
    
    MediaPlayer mediaPlayer;
    /**
     * isPause tells a resume from a fresh start in start; isEnd is set by stop and releasePlayer
     * and ends both the download loop and the progress poll.
     */
    boolean isPlayed, isPause, isStop;
    Thread currentThread;
    public boolean isDownloadFinished;
    /**
     * Milliseconds as read from MediaPlayer; updateThread only ever raises it, while start, unless
     * a seek is pending, and stop reset it to 0.
     */
    float currentPosition;
    
    /**
     * Set by onCompletion when playback reaches the end of the downloaded part, so start seeks to
     * currentPosition instead of playing from zero.
     */
    private boolean isNeedSeek;
    public boolean isEnd;
    
    /**
     * Download handles are kept as fields so that releaseObject can close them.
     */
    HttpURLConnection connection;
    InputStream is;
    RandomAccessFile fos;
    
    /**
     * Set when preparing the partial temp file fails during the download; start clears it.
     */
    boolean isPlayError;
    
    Handler handler;
    public RingtonePlayerListenter listenter;
    
    public RingtonePlayer(RingtonePlayerListenter lis, Handler mHandler)
    {
        
        handler = mHandler;
        listenter = lis;
        
        // The field is static, so each new player resets the threshold for every instance to 50
        // KB, or to 1 KB on one specific device model and system version.
        startPlayOffset = 50;
        
        if (AWUtils.getDeviceModel().equals("GT-N7100") && AWUtils.getDeviceSystemVersion().equals("4.3"))
        {
            startPlayOffset = 1;
        }
    }
    
    public void playUrl(String path, String cachePath, String cacheName, String playingCachePath, String playingCacheName)
    {
        isDownloadFinished = false;
        currentUrl = path;
        currentPosition = 0.0f;
        this.cachePath = cachePath;
        this.cacheName = cacheName;
        this.playingCachePath = playingCachePath;
        this.playingCacheName = playingCacheName;
        
        // The player gets a data source only later in run, once the cache file or enough of the
        // download is available.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Counts as a real end only when the download is finished and the tracked position
                // is past half the duration. For a 30000 ms track, completing at 20000 ms after
                // the download ends playback, while completing at 12000 ms or during the download
                // resumes instead.
                if (isDownloadFinished && mediaPlayer != null && currentPosition > mediaPlayer.getDuration() / 2)
                {
                    // stop reports didPlayerStop before the player is released and
                    // didPlayerComplete is sent.
                    RingtonePlayer.this.stop();
                    releasePlayer();
                    if (listenter != null)
                    {
                        listenter.didPlayerComplete(RingtonePlayer.this);
                    }
                }
                else
                {
                    // 播放到已下载部分的末尾时，从当前位置继续播放
                    if (!isPause)
                    {
                        // Without this flag start would reset currentPosition to 0 and replay from
                        // the beginning.
                        isNeedSeek = true;
                        RingtonePlayer.this.start();
                    }
                }
            }
        });
        
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                listenter.didPlayerError(RingtonePlayer.this, mp, what, extra);
                // Handled by the listener, so MediaPlayer does not also call onCompletion: a player
                // in its error state can't resume, and its resume would rebuild a released one.
                return true;
            }
        });
        
        // Download and preparation run on this thread, off the caller's thread.
        currentThread = new Thread(this);
        currentThread.start();
        
    }
    
    public void start()
    {
        
        try
        {
            isPlayError = false;
            positionFlag = 0;
            // Seeks only for a resume after reaching the end of the downloaded part; a plain start
            // resets the tracked position instead.
            if (isNeedSeek && mediaPlayer != null)
            {
                mediaPlayer.seekTo((int) currentPosition);
            }
            else
            {
                currentPosition = 0.0f;
            }
            
            isStop = false;
            isEnd = false;
            
            if (mediaPlayer != null)
            {
                // isPause is read before it is cleared, so a start after pause reports
                // didPlayerResume and any other start reports didPlayerStart.
                boolean isResume = isPause;
                isPause = false;
                mediaPlayer.start();
                // Starts the progress poll 10 ms later; updateThread posts itself again while the
                // player is playing.
                handler.postDelayed(updateThread, 10);
                if (isResume)
                {
                    if (listenter != null)
                        listenter.didPlayerResume(RingtonePlayer.this);
                }
                else
                {
                    if (listenter != null)
                        listenter.didPlayerStart(RingtonePlayer.this);
                }
            }
            else
            {
                // With no player, for example after releasePlayer, start falls back to playUrl
                // with the stored URL and paths, which builds a new player and thread.
                playUrl(currentUrl, cachePath, cacheName, playingCachePath, playingCacheName);
            }
            
        }
        catch (Exception e)
        {
            
        }
        
    }
    
    public boolean isDownloadFinished()
    {
        return isDownloadFinished;
    }
    
    public boolean isPause()
    {
        return isPause;
    }
    
    public boolean isStop()
    {
        return isStop;
    }
    
    public void stop()
    {
        
        try
        {
            isStop = true;
            isPause = false;
            currentPosition = 0.0f;
            // Setting isEnd makes a running download loop exit after its current chunk; the player
            // is stopped but not released.
            currentUrl = null;
            isEnd = true;
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
            }
            if (listenter != null)
                listenter.didPlayerStop(RingtonePlayer.this);
        }
        catch (Exception e)
        {
            ;
        }
        
    }
    
    public void pause()
    {
        // While set, the flag keeps the download loop and onCompletion from restarting playback,
        // and it makes the next start report a resume.
        isPause = true;
        if (mediaPlayer != null)
        {
            mediaPlayer.pause();
            if (listenter != null)
                listenter.didPlayerPause(RingtonePlayer.this);
        }
    }
    
    @Override
    public void run()
    {
        
        String tmp_path = "";
        
        // The temp path is set only when the playingCachePath folder exists or can be made (on the
        // SD card, or in the cache directory when there is none).
        if (SDCardUtils.isFolderExists(playingCachePath))
        {
            tmp_path = String.format("%s/%s", playingCachePath, playingCacheName);
        }
        
        File tmp = new File(tmp_path);
        // A temp file left from an earlier play is deleted so that the new download starts from an
        // empty file.
        if (tmp.exists())
        {
            tmp.delete();
        }
        
        String cacheFullPath = String.format("%s/%s", cachePath, cacheName);
        File cacheFile = new File(cacheFullPath);
        // A complete cache file skips the network and is played directly.
        if (cacheFile.exists())
        {
            isDownloadFinished = true;
            try
            {
                // Skipped when the player was released or is already playing; errors from
                // preparing it are swallowed.
                if (mediaPlayer != null && !mediaPlayer.isPlaying())
                {
                    isPlayed = true;
                    mediaPlayer.setDataSource(cacheFullPath);
                    mediaPlayer.prepare();
                    start();
                }
            }
            catch (Exception e)
            {
                ;
            }
        }
        else
        {
            try
            {
                URL mUrl = new URL(currentUrl);
                
                // Opened read-write so the file can be sized first and then written from the
                // start.
                fos = new RandomAccessFile(tmp, "rw");
                
                connection = (HttpURLConnection) mUrl.openConnection();
                
                connection.setUseCaches(false);
                // Asks the server to close the connection after the response instead of keeping it
                // alive.
                connection.setRequestProperty("Connection", "close");
                
                is = connection.getInputStream();
                
                // Sizes the temp file to the advertised length (empty when the server gives none).
                // Writes then fill it from offset 0.
                fos.setLength(Math.max(connection.getContentLength(), 0));
                fos.seek(0);
                
                byte[] buffer = new byte[1024];
                int length;
                int filesize = 0;
                
                // Reads 1 KB at a time until the body ends or isEnd is set by stop or
                // releasePlayer.
                while ((length = is.read(buffer)) != -1 && !RingtonePlayer.this.isEnd)
                {
                    
                    fos.write(buffer, 0, length);
                    
                    filesize += length;
                    
                    // 已下载足够数据时，边下载边播放
                    if (filesize > startPlayOffset * 1024 && connection.getContentLength() > 100 * 1024 && mediaPlayer != null && !mediaPlayer.isPlaying() && !isPlayError && !isPause)
                    {
                        // With the default 50 KB offset, this starts once more than 51200 bytes
                        // are written, and only for files longer than 102400 bytes by content
                        // length. The check repeats for every chunk, so a player that is not
                        // playing, not paused and not in error is reset and prepared again from
                        // the larger temp file.
                        try
                        {
                            isPlayed = true;
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(tmp_path);
                            mediaPlayer.prepare();
                            start();
                        }
                        catch (Exception e)
                        {
                            // A failed prepare stops further attempts inside the loop; the block
                            // after the loop tries once more.
                            isPlayError = true;
                        }
                    }
                }
                
                // Covers files too small to start early, downloads of unknown length and earlier
                // failures by playing the temp file once the loop has ended for any reason.
                if (!isPlayed || isPlayError)
                {
                    
                    if (mediaPlayer != null && !mediaPlayer.isPlaying())
                    {
                        try
                        {
                            isPlayed = true;
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(tmp_path);
                            mediaPlayer.prepare();
                            start();
                        }
                        catch (Exception e)
                        {
                            ;
                        }
                    }
                    
                }
                
                // Only a download read to its end, with at least the content length in bytes, is
                // copied to the cache and reported as finished. An aborted loop leaves just the
                // temp file.
                if (length == -1 && filesize >= connection.getContentLength())
                {
                    // When the folder check fails, the cache copy is skipped, but the download is
                    // still reported as finished.
                    if (SDCardUtils.isFolderExists(cachePath))
                    {
                        String filePath = String.format("%s/%s", cachePath, cacheName);
                        copyFile(tmp_path, filePath);
                    }
                    
                    // With this set, onCompletion can treat a later end of playback as a real end
                    // instead of resuming.
                    isDownloadFinished = true;
                    if (listenter != null)
                        listenter.didPlayerDownloadFinished(RingtonePlayer.this);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closes the temp file, the stream and the connection whether the download
                // finished, was stopped or failed.
                releaseObject();
            }
        }
    }
    
    private boolean copyFile(String oldPath, String newPath)
    {
        // Returns false when the source is missing or any exception occurs; otherwise it
        // overwrites the target in 1 KB chunks.
        boolean isok = true;
        try
        {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists())
            {
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1)
                {
                    bytesum += byteread;
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();
                inStream.close();
            }
            else
            {
                isok = false;
            }
        }
        catch (Exception e)
        {
            isok = false;
        }
        return isok;
        
    }
    
    static int positionFlag = 0;
    
    /**
     * Runs on the handler every 10 ms while the player is playing. Each run raises currentPosition
     * to the player's position and reports currentPosition divided by the duration.
     */
    public Runnable updateThread = new Runnable()
    {
        public void run()
        {
            try
            {
                if (mediaPlayer != null && !RingtonePlayer.this.isEnd)
                {
                    
                    if (listenter != null)
                    {
                        
                        // The tracked position never moves back, so resetting the player to an
                        // earlier point while streaming doesn't make the reported progress jump
                        // backwards.
                        if (RingtonePlayer.this.currentPosition < mediaPlayer.getCurrentPosition())
                        {
                            RingtonePlayer.this.currentPosition = mediaPlayer.getCurrentPosition();
                        }
                        
                        // 接近结尾时直接视为播放到末尾
                        if (currentPosition + 105 >= mediaPlayer.getDuration())
                        {
                            // With a 30000 ms duration, any position from 29895 ms onward is
                            // reported as exactly 1.0.
                            currentPosition = mediaPlayer.getDuration();
                        }
                        
                        float duration = mediaPlayer.getDuration();
                        listenter.didPlayerProgress(RingtonePlayer.this, currentPosition / duration);
                        
                    }
                    
                    // The poll stops once the player pauses, stops or completes; start posts it
                    // again.
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                    {
                        handler.postDelayed(RingtonePlayer.this.updateThread, 10);
                    }
                }
            }
            catch (Exception e)
            {
            }
            
        }
    };
    
    public void releasePlayer()
    {
        
        try
        {
            // isEnd is set first so that the download loop and the progress poll stop touching the
            // player.
            isEnd = true;
            
            if (currentThread != null)
            {
                // The download loop itself checks isEnd, not the interrupt flag.
                currentThread.interrupt();
                currentThread = null;
            }
            
            if (mediaPlayer != null)
            {
                isPause = false;
                if (mediaPlayer.isPlaying())
                {
                    mediaPlayer.stop();
                }
                // The player is reset before release and the field is set to null, so a later
                // start rebuilds it through playUrl.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch (Exception e)
        {
            ;
        }
    }
    
    public void releaseObject()
    {
        try
        {
            // Each handle is closed under its own guard and then set to null, so a second call
            // finds nothing left to close.
            if (fos != null)
            {
                try
                {
                    fos.close();
                    
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                fos = null;
            }
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                is = null;
            }
            
            if (connection != null)
            {
                connection.disconnect();
                connection = null;
            }
        }
        catch (Exception e)
        {
        }
        
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        // Runs both release steps when the object is garbage collected.
        releasePlayer();
        releaseObject();
        super.finalize();
    }
    
}
