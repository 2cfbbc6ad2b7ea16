/*
 * Tests the receiver for the change-ring broadcast. It adds the named file to the media store as a
 * notification sound and stores the new row's uri in the preferences of the com.android.mms
 * package. MediaProvider serves one in-memory SQLite audio table under the media store's
 * authority, and RefusingMediaProvider returns null from insert. The mms helper installs that
 * package with its own data directory, so its shared preferences can be read back through a
 * package context. One test checks the added row and the stored preference; the other checks that
 * nothing is stored when the package is absent or the insert is refused.
 */
package org.galdalin.kwjzew.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.galdalin.kwjzew.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChageRingReceiverTest {
    /** The phone's media store, as far as the receiver uses it: one audio table. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Opened in onCreate; the tests query it directly to see the rows the receiver left.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path makes an in-memory database, which lasts only as long as this provider
            // object.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER,"
                    + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored here, so every audio uri, internal or external, reads the same
            // table.
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given table uri with the new row id appended, the form the receiver
            // stores in the preferences.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("audio", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update("audio", values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** A media store that refuses the insert, as a restricted one does. */
    public static class RefusingMediaProvider extends MediaProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Null is how a content provider reports an insert that did not happen.
            return null;
        }
    }

    static Context mms(Application app) throws Exception {
        PackageInfo mms = new PackageInfo();
        mms.packageName = "com.android.mms";
        mms.applicationInfo = new ApplicationInfo();
        mms.applicationInfo.packageName = "com.android.mms";
        // Gives the package a data directory under the test's temp folder, where its shared
        // preferences are written.
        mms.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().create("mms").toString();
        shadowOf(app.getPackageManager()).installPackage(mms);
        // CONTEXT_IGNORE_SECURITY lets the test open another package's context and read that
        // package's preferences.
        return app.createPackageContext("com.android.mms", Context.CONTEXT_IGNORE_SECURITY);
    }

    @Test
    public void changeRingAddsNotificationSoundAndSetsItForMms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get();
        Context mmsContext = mms(app);

        File sound = new File(Environment.getExternalStorageDirectory(), "sms.mp3");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            // 64 zero bytes, so the size column can be checked against a known length.
            out.write(new byte[64]);
        }
        // getContentUriForPath chooses the external or internal audio uri by path; this provider
        // treats both the same.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(sound.getAbsolutePath());
        ContentValues old = new ContentValues();
        old.put(MediaStore.MediaColumns.DATA, sound.getAbsolutePath());
        app.getContentResolver().insert(table, old);
        old.put(MediaStore.MediaColumns.DATA, "/sdcard/music/song.mp3");
        // One row already names the sound file and one names an unrelated song. Two rows remain
        // after the broadcast, so the receiver deletes the old row for this path and keeps the
        // song's row.
        app.getContentResolver().insert(table, old);

        app.sendBroadcast(new Intent("com.android.mms.change.ring").putExtra("path", sound.getAbsolutePath()));
        // Settling gives the broadcast time to reach the receiver and for its work to finish.
        AppRun.settle(200);

        Cursor rows = media.db.query("audio", null, null, null, null, null, "_id");
        assertEquals(2, rows.getCount());
        rows.moveToLast();
        assertEquals(sound.getAbsolutePath(), rows.getString(rows.getColumnIndex("_data")));
        // The title is the file name with its extension.
        assertEquals("sms.mp3", rows.getString(rows.getColumnIndex("title")));
        assertEquals(64, rows.getInt(rows.getColumnIndex("_size")));
        assertEquals(1, rows.getInt(rows.getColumnIndex("is_notification")));
        assertEquals(0, rows.getInt(rows.getColumnIndex("is_ringtone")));
        // Rebuilds the new row's uri the same way insert returned it, for comparison with the
        // stored preference.
        String added = ContentUris.withAppendedId(table, rows.getLong(rows.getColumnIndex("_id"))).toString();
        rows.moveToFirst();
        assertEquals("/sdcard/music/song.mp3", rows.getString(rows.getColumnIndex("_data")));
        rows.close();

        assertEquals(added, mmsContext.getSharedPreferences("com.android.mms_preferences", Context.MODE_PRIVATE)
                .getString("pref_key_ringtone", null));
    }

    @Test
    public void changeRingWithoutMmsOrRefusedByMediaStoreSetsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The refusing provider answers every insert with null; the first broadcast is sent before
        // the package exists.
        Robolectric.buildContentProvider(RefusingMediaProvider.class).create(MediaStore.AUTHORITY);
        Intent change = new Intent("com.android.mms.change.ring").putExtra("path", "/sdcard/sms.mp3");
        app.sendBroadcast(change);
        AppRun.settle(200);
        Context mmsContext = mms(app);
        // The second broadcast finds the package, but the insert is still refused, so no
        // preference may be written.
        app.sendBroadcast(change);
        AppRun.settle(200);
        assertNull(mmsContext.getSharedPreferences("com.android.mms_preferences", Context.MODE_PRIVATE).getString("pref_key_ringtone", null));
    }
}
