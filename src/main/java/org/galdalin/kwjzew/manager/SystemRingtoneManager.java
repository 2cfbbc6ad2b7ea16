/*
 * Registers a local audio file with the MediaStore and points system sound settings at it.
 * setVoice inserts a fresh media row for the file and, depending on the requested type and on
 * which current defaults already carry the file's name, makes it the default ringtone,
 * notification or alarm sound. A notification change also writes the message-sound settings named
 * by a config string. setRingtoneForContact inserts a similar row and stores its URI as the custom
 * ringtone of a list of contacts, or clears that ringtone when no file is given. Every write goes
 * through the application's ContentResolver, and the class is a stateless lazy singleton.
 */
package org.galdalin.kwjzew.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;

import org.galdalin.kwjzew.AppConstants;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.utils.AWUtils;

public class SystemRingtoneManager {

    private static volatile SystemRingtoneManager systemRingtoneManager;

    private SystemRingtoneManager() {
    }

    public static SystemRingtoneManager getSystemRingtoneManager() {

        if (systemRingtoneManager == null) {
            synchronized (SystemRingtoneManager.class) {
                if (systemRingtoneManager == null) {
                    systemRingtoneManager = new SystemRingtoneManager();
                }
            }
        }

        return systemRingtoneManager;
    }

    /**
     * flag picks the target sound type by comparison with AppConstants.RINGTONE, NOTIFICATION or
     * ALARM.
     */
    public void setVoice(String fname, int flag) {

        RingtonesBoxApplication currentApp = RingtonesBoxApplication.getInstance();

        File newSoundFile = new File(fname);
        // The row starts with every sound-type column false; only the types chosen below are
        // switched to true.
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath());
        contentValues.put(MediaStore.MediaColumns.TITLE, newSoundFile.getName());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        contentValues.put(MediaStore.Audio.Media.ARTIST, "None");
        contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        contentValues.put(MediaStore.Audio.Media.IS_ALARM, false);
        contentValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

        boolean isSameRingtone = false;
        boolean isSameNotification = false;
        boolean isSameAlarm = false;

        // An unset sound has no default ringtone: it counts as one with no title.
        Ringtone defaultRingtone = getDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
        String ringtoneTitle = defaultRingtone == null ? null : defaultRingtone.getTitle(currentApp);
        Ringtone defaultNotification = getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
        String notificationTitle = defaultNotification == null ? null : defaultNotification.getTitle(currentApp);
        Ringtone defaultAlarm = getDefaultRingtone(RingtoneManager.TYPE_ALARM);
        String alarmTitle = defaultAlarm == null ? null : defaultAlarm.getTitle(currentApp);

        if(newSoundFile.getName()!=null)
        {
            if(ringtoneTitle!=null)
            {
                // A type is chosen when the flag asks for it or when its current default already
                // has the file's name as title, so a file that is already a default sound is
                // pointed at its new row. Example: flag RINGTONE for "Bell.mp3", while the default
                // notification title is also "Bell.mp3", selects both ringtone and notification. A
                // type with no current default title is never chosen.
                if (flag == AppConstants.RINGTONE || newSoundFile.getName().equals(ringtoneTitle)) {
                    isSameRingtone = true;
                    contentValues.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                }
            }
            if (notificationTitle != null)
            {
                if (AppConstants.NOTIFICATION == flag || newSoundFile.getName().equals(notificationTitle)) {
                    isSameNotification = true;
                    contentValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                }
            }
            if (alarmTitle != null) {
                if (AppConstants.ALARM == flag || newSoundFile.getName().equals(alarmTitle)) {
                    isSameAlarm = true;
                    contentValues.put(MediaStore.Audio.Media.IS_ALARM, true);
                }
            }

            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());

            // Any existing row for the same path is deleted first, so the insert does not add a
            // second row for this path and yields a fresh URI.
            RingtonesBoxApplication.getInstance().getContentResolver().delete(
                    newUri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{newSoundFile.getAbsolutePath()});

            Uri insertedUri = RingtonesBoxApplication.getInstance().getContentResolver().insert(newUri, contentValues);


            // Each chosen type's default is pointed at the newly inserted row; only the
            // notification case also updates the message-sound settings.
            if(isSameRingtone)
            {
                RingtoneManager.setActualDefaultRingtoneUri(RingtonesBoxApplication.getInstance(), RingtoneManager.TYPE_RINGTONE, insertedUri);
            }
            if(isSameNotification)
            {
                RingtoneManager.setActualDefaultRingtoneUri(RingtonesBoxApplication.getInstance(), RingtoneManager.TYPE_NOTIFICATION, insertedUri);
                setMessage(insertedUri, fname, newSoundFile.getName());
            }
            if (isSameAlarm) {
                RingtoneManager.setActualDefaultRingtoneUri(RingtonesBoxApplication.getInstance(), RingtoneManager.TYPE_ALARM, insertedUri);
            }
        }
    }

    /**
     * Looks up the current default URI of the given RingtoneManager type and wraps it as a
     * Ringtone; setVoice treats a null result as no default.
     */
    public static Ringtone getDefaultRingtone(int type) {
        return RingtoneManager.getRingtone(RingtonesBoxApplication.getInstance(),
                RingtoneManager.getActualDefaultRingtoneUri(RingtonesBoxApplication.getInstance(), type));
    }

    static void setMessage(Uri uri, String filePath, String fileName) {
        // Any exception, for example a refused Settings.System write, is dropped silently and ends
        // the loop, so later entries are not written.
        try {
            final RingtonesBoxApplication currentApp = RingtonesBoxApplication.getInstance();

            ContentResolver cr = currentApp.getContentResolver();
            // entries are "type:key", type being uri, path or name
            String configString = AWConfig.getStringByName("rt_set_shortmessage_config",
                    "uri:sms_received_sound;uri:oppo_sms_notification_sound;uri:notification_sim2;path:mms_sound_file_path;uri:message_sound");
            // Entries are split on ";" and then ":"; any that do not give exactly two parts, such
            // as "uri:a:b", are skipped. Example: "path:mms_sound_file_path" stores filePath under
            // the system setting mms_sound_file_path.
            String typeKeyArray[] = configString.split(";");
            for (String string : typeKeyArray) {
                if (string != null && !"".equals(string)) {
                    String typeKey[] = string.split(":");
                    if(typeKey.length == 2) {

                        String type = typeKey[0];
                        String key = typeKey[1];
                        if (type != null && key != null && !"".equals(key)) {
                            // "uri" entries need a non-null URI. "path" and "name" entries both
                            // need filePath to be non-null, and "name" writes fileName.
                            if ("uri".equals(type) && uri != null) {
                                Settings.System.putString(currentApp.getContentResolver(), key, uri.toString());
                            }
                            if ("path".equals(type) && filePath != null) {
                                Settings.System.putString(currentApp.getContentResolver(), key, filePath);
                            }
                            if ("name".equals(type) && filePath != null) {
                                Settings.System.putString(currentApp.getContentResolver(), key, fileName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Wraps one contact ID in a list for setRingtoneForContact.
     */
    public void setContactRingtone(String contactID, String fileName) {
        ArrayList<String> contactsList = new ArrayList<>(1);
        contactsList.add(contactID);

        setRingtoneForContact(contactsList, fileName);
    }

    public void setContactRingtone(ArrayList<String> contactIDs, String fileName) {

        setRingtoneForContact(contactIDs, fileName);
    }

    /**
     * Replaces each double quote with a backslash, so a"b becomes a\b; its one use here is the log
     * line.
     */
    public String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("\"", "\\");
        return keyWord;
    }
    /**
     * A null uriFile clears each contact's custom ringtone. Otherwise the file gets a fresh
     * MediaStore row marked as a ringtone, and each contact's CUSTOM_RINGTONE is set to that row's
     * URI.
     */
    public void setRingtoneForContact(ArrayList<String> contactIDs, String uriFile) {
        final RingtonesBoxApplication context = RingtonesBoxApplication.getInstance();
        try
        {
            ArrayList<String> setContacts = new ArrayList<>();
            // Copied so the contacts added from AWUtils.getSameContacts do not change the caller's
            // list.
            setContacts.addAll(contactIDs);

            ContentValues content = new ContentValues();
            if(uriFile==null)
            {
                content.putNull(ContactsContract.Data.CUSTOM_RINGTONE);
            }
            else
            {
                File ringtone = new File(uriFile);
                Uri uriRingtone=MediaStore.Audio.Media.getContentUriForPath(ringtone.getAbsolutePath());
                content.put(MediaStore.Audio.Media.DATA, ringtone.getAbsolutePath());
                content.put(MediaStore.Audio.Media.TITLE,ringtone.getName());
                content.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
                content.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                ArrayList<String> sameContacts = AWUtils.getSameContacts(uriFile);
                if(sameContacts!=null)
                {
                    setContacts.addAll(sameContacts);
                }

                RingtonesBoxApplication.getInstance().getContentResolver().delete(
                        uriRingtone,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{ringtone.getAbsolutePath()});
                com.orhanobut.logger.Logger.i("sql string:" + sqliteEscape(ringtone.getAbsolutePath()));
                Uri insertedUri = RingtonesBoxApplication.getInstance().getContentResolver().insert(uriRingtone, content);
                // content is replaced so that only CUSTOM_RINGTONE, not the media columns, is
                // written to the contact rows.
                content = new ContentValues();
                content.put(ContactsContract.Data.CUSTOM_RINGTONE, insertedUri.toString());
            }

            String where = "_id=?";
            ContentResolver resolver = context.getContentResolver();
            // Each ID updates the Contacts row with that _id, and a repeated ID is simply updated
            // twice. An exception stops the remaining updates and is printed.
            for(String id:setContacts)
            {
                resolver.update(ContactsContract.Contacts.CONTENT_URI, content, where, new String[]{id});
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
