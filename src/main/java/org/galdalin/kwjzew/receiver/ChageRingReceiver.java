/*
 * Handles the "com.android.mms.change.ring" broadcast. It registers the audio file named by the
 * "path" extra in the media store as a notification sound, then stores the new content URI under
 * "pref_key_ringtone" in the com.android.mms package's preferences. Any earlier media row for the
 * same file path is deleted before the insert. The package context of com.android.mms must be
 * obtained first, because both the insert and the preference write go through it.
 */
package org.galdalin.kwjzew.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;

import com.orhanobut.logger.Logger;

import java.io.File;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.utils.FileUtils;

//com.android.mms.change.ring
public class ChageRingReceiver extends BroadcastReceiver {

    private static final String mACTION = "com.android.mms.change.ring";

    private static ChageRingReceiver sInstance;
    /**
     * Lazily creates one shared instance on the first call; every later call returns that same
     * object.
     */
    public static ChageRingReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ChageRingReceiver();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the change-ring action is acted on; any other action falls through and nothing
        // happens.
        if (intent.getAction().equals(mACTION)) {
            Context mmsContext = null;
            try {
                // The messaging package's context is needed for the insert and for reaching its
                // preferences file; if that package is not installed, the method returns before
                // touching the media store.
                mmsContext = context.createPackageContext("com.android.mms", Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            // The "path" extra supplies the file; its absolute path, file name and byte length
            // fill DATA, TITLE and SIZE.
            String path = intent.getStringExtra("path");
            File sdfile = new File(path);

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, sdfile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, sdfile.getName());
            values.put(MediaStore.MediaColumns.SIZE, sdfile.length());
            // These four flags mark the entry as a notification sound only, not as a ringtone,
            // alarm or music.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The media store picks the internal or external audio table from where the path lies,
            // so the delete and insert below hit the same table.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(sdfile.getAbsolutePath());
            String pathBefore = FileUtils.getPath(mmsContext,uri);
            Logger.d("path_"+pathBefore);
            System.out.println("newUri------222------------->" + uri);

            // Removing any row whose DATA equals this path keeps repeated broadcasts for the same
            // file from leaving duplicate rows.
            RingtonesBoxApplication.getInstance().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{sdfile.getAbsolutePath()});

            final Uri newUri = mmsContext.getContentResolver().insert(uri, values);
            // If the insert yields no URI, the stored preference is left as it was.
            if (newUri == null) {
                return;
            }

            String pathAfter = FileUtils.getPath(mmsContext,uri);
            Logger.d("path_222"+pathAfter);
            System.out.println("newUri------222------------->" + newUri);

            SharedPreferences share = mmsContext.getSharedPreferences("com.android.mms_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = share.edit();

            // The previous value is read only for logging; "11112" is what comes back when the key
            // is absent.
            String oldRingtone = share.getString("pref_key_ringtone","11112");
            System.out.println("s-------222------------->"+oldRingtone);


            editor.putString("pref_key_ringtone", newUri.toString());
            // Both apply and commit run; an editor that lacks apply throws AbstractMethodError,
            // and the catch then falls back to commit alone.
            try {
                editor.apply();
                editor.commit();
            } catch (AbstractMethodError e) {
                editor.commit();
            }
        }
    }

    static final Object mStartingServiceSync = new Object();
    static PowerManager.WakeLock mStartingService;

}
