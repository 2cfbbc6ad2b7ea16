/*
 * Static helpers shared by the tests. startServer must run before the app opens connections,
 * because the proxy properties and the default SSL factory take effect only for connections opened
 * afterwards. launch, start and next each build an activity and then settle, and launchToRest
 * chains them. visibleTexts and screenshot only inspect the activity they are given.
 */
package org.galdalin.kwjzew;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.RingServer;

/**
 * The host's part under Robolectric: the server stand-in reached as the JVM's HTTP and HTTPS proxy, the
 * launcher's start, the activities that follow, and the main looper run in real time.
 */
public class AppRun {
    /**
     * Kept static, so later tests in the same JVM reuse one server and its proxy settings.
     */
    public static RingServer server;

    public static void startServer() throws Exception {
        // The null check makes every call after the first do nothing.
        if (server == null) {
            server = RingServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
            // Sets the factory from RingServer.trust() as the default for every HttpsURLConnection
            // created afterwards.
            HttpsURLConnection.setDefaultSSLSocketFactory(RingServer.trust());
        }
    }

    /** Runs the main looper for about ms of real time, so replies from other threads arrive. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Each pass advances the paused main looper's clock by 50 ms and runs what became due,
            // then sleeps 20 ms of real time so other threads can post. The do-while runs at least
            // once, even for ms <= 0.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling early.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Starts the activity the launcher would, on a phone with its storage mounted and its default sounds set. */
    public static Activity launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each system sound is a file URI.
        String[][] sounds = {{Settings.System.RINGTONE, "file:///system/media/audio/ringtones/Ring.ogg"},
                {Settings.System.NOTIFICATION_SOUND, "file:///system/media/audio/notifications/Tick.ogg"},
                {Settings.System.ALARM_ALERT, "file:///system/media/audio/alarms/Dawn.ogg"}};
        for (String[] sound : sounds) {
            Settings.System.putString(resolver, sound[0], sound[1]);
            // ShadowMediaPlayer is told each sound lasts 2000 ms with no preparation delay, so
            // playing it works under Robolectric.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound[1]), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppConstants.AppId);
        // The launcher activity is found from the manifest by its MAIN/LAUNCHER filter in the
        // app's package, and found.get(0) throws if none is declared.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(AppConstants.AppId, found.get(0).activityInfo.name);
        return start(main);
    }

    public static Activity start(Intent intent) throws Exception {
        // An intent without a component throws NullPointerException here, which is why next()
        // filters those out first.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, postCreate, resume and visible, and settle then lets
        // pending work run for 300 ms.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(300);
        return activity;
    }

    /** The activity the app started last, or null. */
    public static Activity next() throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // followed at most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started intents without an explicit component, such as implicit ones, are dropped and
        // count as no next activity.
        return intent == null || intent.getComponent() == null ? null : start(intent);
    }

    /** Launches the app and follows the activities it starts until one stays. */
    public static Activity launchToRest(long ms) throws Exception {
        Activity activity = launch();
        // Each following activity gets ms of settling. The loop ends when nothing further was
        // started and returns the last activity built.
        for (Activity following = activity; following != null; following = next()) {
            activity = following;
            settle(ms);
        }
        return activity;
    }

    public static List<String> visibleTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group prunes
        // its whole subtree.
        if (!view.isShown()) {
            return texts;
        }
        // Empty texts are skipped, and texts are collected depth-first in child index order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1×1, since createBitmap rejects zero sizes, as for a
        // view not yet laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a file with the same name is
        // overwritten.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }
}
