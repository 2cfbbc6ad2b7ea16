/*
 * Checks SystemRingtoneManager against a simulated phone: a media store table from PhoneTable, the
 * system settings, and a downloaded mp3 in the external ringtone_cache folder. setVoice registers
 * the file as a media row and points settings at that row. setContactRingtone writes the row's uri
 * into contacts. The rows helper reads the media table directly, so each test can see which rows
 * exist for the file and which kind flags they carry. As the flags after each call show, kind 0 is
 * the ringtone and kind 2 the alarm.
 */
package org.galdalin.kwjzew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.galdalin.kwjzew.PhoneTable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SystemRingtoneManagerTest {
    static final String RING = "file:///system/media/audio/ringtones/Ring.ogg";
    static final String DAWN = "file:///system/media/audio/alarms/Dawn.ogg";
    PhoneTable media;
    ContentResolver resolver;
    String path;

    /** The phone: a media store whose sounds play, and a downloaded ringtone. */
    @Before
    public void phone() throws Exception {
        // External storage must be mounted for the external directory below to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any data source opened with the media player reports 2000 ms of sound and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        media = PhoneTable.mediaStore();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File file = new File(Environment.getExternalStorageDirectory(), "ringtone_cache/晨曦-清新钢琴.mp3");
        file.getParentFile().mkdirs();
        // Copies an audio file from the local server's stub files, so the manager has a real file
        // at the path.
        Files.copy(new File("stubs/server/audio/10001.mp3").toPath(), file.toPath());
        path = file.getAbsolutePath();
    }

    String setting(String key) {
        return Settings.System.getString(resolver, key);
    }

    /** The media store's rows for the file: uri, is_ringtone, is_notification, is_alarm. */
    String rows() {
        // Selects rows by the file's path, so a leftover row for the same file shows up as a
        // second entry.
        try (Cursor c = media.db.rawQuery("SELECT _id, is_ringtone, is_notification, is_alarm FROM t WHERE _data=?", new String[]{path})) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) {
                rows.append(MediaStore.Audio.Media.INTERNAL_CONTENT_URI).append('/').append(c.getLong(0))
                        .append(' ').append(c.getInt(1)).append(c.getInt(2)).append(c.getInt(3)).append(';');
            }
            return rows.toString();
        }
    }

    /** The chosen kind is set, so is any kind whose sound has the file's title; a notification also writes the config's keys. */
    @Test
    public void setVoiceSetsTheChosenKindAndEachKindPlayingTheSameFile() {
        Settings.System.putString(resolver, Settings.System.RINGTONE, RING);
        // The notification sound points at another path whose file name matches the downloaded
        // file's, while the ringtone and alarm play other sounds.
        Settings.System.putString(resolver, Settings.System.NOTIFICATION_SOUND, "file:///sdcard/Notifications/晨曦-清新钢琴.mp3");
        Settings.System.putString(resolver, Settings.System.ALARM_ALERT, DAWN);

        SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, 0);
        String uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/1";
        // Flags 110 mean ringtone and notification but not alarm. The ringtone flag comes from the
        // chosen kind, the notification flag from its sound sharing the file's title, and the
        // alarm's sound differs.
        assertEquals(uri + " 110;", rows());
        assertEquals(uri, setting(Settings.System.RINGTONE));
        assertEquals(uri, setting(Settings.System.NOTIFICATION_SOUND));
        assertEquals(DAWN, setting(Settings.System.ALARM_ALERT));
        // Each of these extra message and notification keys also gets the new row's uri.
        for (String key : new String[]{"sms_received_sound", "oppo_sms_notification_sound", "notification_sim2", "message_sound"}) {
            assertEquals(uri, setting(key));
        }
        // This key holds the file's path, not the media uri.
        assertEquals(path, setting("mms_sound_file_path"));

        // the old row goes; the ringtone and notification, playing the file, follow the new one
        SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, 2);
        uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2";
        // Row 2 with flags 111: the ringtone and notification carry over from the file's earlier
        // use, and the alarm is added as the chosen kind.
        assertEquals(uri + " 111;", rows());
        for (String key : new String[]{Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT, "message_sound"}) {
            assertEquals(uri, setting(key));
        }
    }

    /** Setting gives the contacts, and those already ringing with the file, its new media row; clearing takes it off. */
    @Test
    public void contactRingtoneIsSetAndCleared() {
        PhoneTable contacts = PhoneTable.contacts();
        // A row is made directly for the file first, so earlier is that row's uri, row 1.
        String earlier = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + media.add("_data", path);
        long alice = contacts.add("display_name", "Alice Wang");
        long bob = contacts.add("display_name", "Bob Li");
        // The third contact already rings with the file's earlier row.
        long chen = contacts.add("display_name", "陈晨", "custom_ringtone", earlier);

        SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(new ArrayList<>(Arrays.asList(String.valueOf(alice))), path);
        // The manager replaces row 1 with row 2 and flags it as a ringtone only.
        String uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2";
        assertEquals(uri + " 100;", rows());
        assertEquals(uri, contacts.get(alice, "custom_ringtone"));
        assertNull(contacts.get(bob, "custom_ringtone"));
        // The third contact was not in the list given, yet it moves to the new uri because it
        // already rang with this file.
        assertEquals(uri, contacts.get(chen, "custom_ringtone"));

        // A null path clears the ringtone of the named contact only.
        SystemRingtoneManager.getSystemRingtoneManager().setContactRingtone(String.valueOf(alice), null);
        assertNull(contacts.get(alice, "custom_ringtone"));
        assertEquals(uri, contacts.get(chen, "custom_ringtone"));
    }
}
