package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's songs and what plays them: the media store (a content provider of
 * authority "media" whose audio table holds the songs of stubs/data/music.txt, read only with the
 * storage permission), each song's length for the media player, the activity manager's list of
 * running services, a person answering the system's permission request, and the home button.
 */
public class Music {

    /** The media store's audio table: a query on MediaStore.Audio.Media.EXTERNAL_CONTENT_URI runs on it. */
    public static class Store extends ReadOnlyProvider {
        @Override
        public boolean onCreate() {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                    + " _data TEXT, is_music INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("the media store needs " + Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                    ? db.query("audio", projection, selection, args, null, null, order) : null;
        }
    }

    public static void install(Device device) {
        Store store = Robolectric.setupContentProvider(Store.class, "media");
        try {
            // One song a line: title | artist | album | path | is_music | seconds.
            for (String line : Files.readAllLines(Paths.get("stubs/data/music.txt"))) {
                String[] song = line.split("\\s*\\|\\s*", -1);
                if (line.startsWith("#") || song.length < 6) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("title", song[0].trim());
                values.put("artist", song[1]);
                values.put("album", song[2]);
                values.put("_data", song[3]);
                values.put("is_music", Integer.parseInt(song[4]));
                store.db.insert("audio", null, values);
                device.durations.put(song[3], Integer.parseInt(song[5].trim()) * 1000);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        device.commands.put(":home", arg -> device.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                device.stack.get(device.stack.size() - 1), -1));
    }

    /** Lists the services that the app started and has not stopped, as the activity manager does. */
    static void listServices(Device device) {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> cls : device.services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(device.app, cls);
            running.add(info);
        }
        shadowOf(device.app.getSystemService(ActivityManager.class)).setServices(running);
    }
}
