/*
 * Copies a ringtone file into a fixed download folder through one lazily created shared instance.
 * The folder path is set once on first access and read back through getDownloadPath.
 * copyRigntoneToDownload joins a source folder with a file name and checks the download folder
 * through SDCardUtils. It then copies the file in 1 KB chunks and returns true only when the copy
 * ran to its end.
 */
package org.galdalin.kwjzew.manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.utils.SDCardUtils;

public class RingtoneDownloadManager
{
    private static volatile RingtoneDownloadManager ringtoneDownloadManager;
    /**
     * Holds a folder path, not a file path; only the getter writes it, before the instance is
     * published.
     */
    private String downloadPath;
    
    public static RingtoneDownloadManager getRingtoneDownloadManager()
    {
        if (ringtoneDownloadManager == null)
        {
            synchronized (RingtonePlayerManager.class)
            {
                if (ringtoneDownloadManager == null)
                {
                    RingtoneDownloadManager manager = new RingtoneDownloadManager();
                    // The folder is chosen once, on the first call. It is on the SD card when
                    // available, otherwise under the app cache directory. The instance is
                    // published only once its folder is set.
                    if (SDCardUtils.isSDCardEnable())
                    {
                        manager.downloadPath = String.format("%s/下载的铃声", SDCardUtils.getSDCardPath());
                    }
                    else
                    {
                        // getCacheDir returns a File, so the format uses its path text followed by
                        // the fixed folder name.
                        manager.downloadPath = String.format("%s/%s", RingtonesBoxApplication.getInstance().getApplicationContext().getCacheDir(), "下载的铃声");
                    }
                    ringtoneDownloadManager = manager;
                }
            }
        }
        return ringtoneDownloadManager;
    }
    
    private RingtoneDownloadManager()
    {
    
    }
    
    public String getDownloadPath()
    {
        return downloadPath;
    }
    
    public boolean copyRigntoneToDownload(String originalRingtonePath, String ringtoneName)
    {
        boolean result = false;
        // When SDCardUtils.isFolderExists reports false, the copy is skipped and false is
        // returned. Both ends use the same name, so source folder /a and name x.mp3 copy /a/x.mp3
        // to downloadPath/x.mp3.
        if (SDCardUtils.isFolderExists(this.downloadPath))
        {
            String filePath = String.format("%s/%s", this.downloadPath, ringtoneName);
            String tempPath = String.format("%s/%s", originalRingtonePath, ringtoneName);
            result = copyFile(tempPath, filePath);
        }
        return result;
    }
    
    /**
     * Returns false when the source file is missing or any exception is raised; an existing target
     * is overwritten, because FileOutputStream opens it without append.
     */
    private boolean copyFile(String oldPath, String newPath)
    {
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
                // Writes only the bytes each read returned, so the last partial chunk is not
                // padded.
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
}
