package org.galdalin.kwjzew;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The host's part: one of the phone's content providers (its contacts, its media store) as a
 * single SQLite table of the given columns. A row's uri is the uri it was inserted at plus its _id.
 */
public class PhoneTable extends ContentProvider {
    /** The last test's tables, closed when the next test gives the phone new ones. */
    private static final Map<String, PhoneTable> LAST = new HashMap<>();
    public SQLiteDatabase db;

    private static PhoneTable register(String authority, String... columns) {
        PhoneTable table = Robolectric.setupContentProvider(PhoneTable.class, authority);
        PhoneTable last = LAST.put(authority, table);
        if (last != null) last.db.close();
        table.db = SQLiteDatabase.create(null);
        table.db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(", ", columns) + ")");
        return table;
    }

    /** The phone's media store, with the columns the app writes. */
    public static PhoneTable mediaStore() {
        return register(MediaStore.AUTHORITY, "_data", "title", "mime_type", "artist", "is_ringtone", "is_notification", "is_alarm", "is_music");
    }

    /** The phone's contacts: name, the key they sort (and are searched) by, their own ringtone. */
    public static PhoneTable contacts() {
        return register(ContactsContract.AUTHORITY, "display_name", "sort_key", "custom_ringtone");
    }

    /** Adds a row of the given columns and values, as the phone had it before. */
    public long add(String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        return db.insertOrThrow("t", null, values);
    }

    public String get(long id, String column) {
        try (Cursor c = db.query("t", new String[]{column}, "_id=?", new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A uri ending in a number names that row. */
    private static boolean isRow(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        if (!isRow(uri)) return selection;
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) return selectionArgs;
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("t", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insertOrThrow("t", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("t", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("t", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
