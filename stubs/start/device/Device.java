// Stand-in for an Android phone: it runs the real app under Robolectric (JUnit's runner, from main)
// and reads commands from standard input, doing what the phone's screen and system do.
package device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import pelvario.soudapp.MainActivity;
import pelvario.soudapp.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Speaker.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    ActivityController<? extends Activity> controller, requester;
    IntentForResult request;
    Path storage;
    int toasts;

    /** The phone's speaker: it hears the pool pause its streams and let go of its samples. */
    @Implements(SoundPool.class)
    public static class Speaker extends ShadowSoundPool {
        public boolean paused, released;

        @Implementation
        protected void autoPause() {
            // Unlike Android's SoundPool.autoPause, which pauses every active stream, this only
            // sets the flag, and no stream is touched.
            paused = true;
        }

        @Implementation
        protected void release() {
            // Unlike SoundPool.release, which frees the pool's native resources and loaded
            // samples, this only records the call.
            released = true;
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The phone's storage card is a real folder.
        storage = Paths.get(System.getProperty("storage", "sdcard")).toAbsolutePath();
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(storage));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("started MainActivity (storage " + storage + ")");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = (line.trim() + " 0").split("\\s+");
            try {
                command(controller.get(), words[0], words[1]);
            } catch (RuntimeException e) {
                System.out.println("cannot: " + e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            report(controller.get());
        }
    }

    void command(Activity front, String command, String argument) throws Exception {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        switch (command) {
            case "tap":
                int n = Integer.parseInt(argument);
                AbsListView list = front instanceof ListActivity
                        ? ((ListActivity) front).getListView() : front.findViewById(R.id.gridview);
                list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n,
                        list.getItemIdAtPosition(n));
                break;
            case "hold":
                AbsListView grid = front.findViewById(R.id.gridview);
                grid.getChildAt(Integer.parseInt(argument)).performLongClick();
                menu = ShadowAlertDialog.getLatestAlertDialog();
                if (menu == null || !menu.isShowing()) {
                    System.out.println("no menu opened");
                    break;
                }
                System.out.println("menu: " + shadowOf(menu).getTitle());
                print(menu.getListView().getAdapter());
                break;
            case "menu":
                if (menu == null || !menu.isShowing()) {
                    System.out.println("no menu is open");
                } else {
                    shadowOf(menu).clickOnItem(Integer.parseInt(argument));
                }
                break;
            case "pause":
            case "exit":
                front.findViewById(command.equals("exit") ? R.id.exit : R.id.pause).performClick();
                break;
            case "back":
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "shot":
                View screen = front.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(argument)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + argument);
                break;
            default:
                System.out.println("commands: tap N, hold N, menu K, pause, exit, back, shot FILE");
        }
    }

    void report(Activity front) throws Exception {
        if (front instanceof MainActivity) {
            Speaker pool = Shadow.extract(ReflectionHelpers.getField(front, "soundPool"));
            for (Field field : R.raw.class.getFields()) {
                if (pool.wasResourcePlayed(field.getInt(null))) {
                    System.out.println("played " + field.getName());
                }
            }
            try (Stream<Path> files = Files.walk(storage)) {
                files.filter(file -> pool.wasPathPlayed(file.toString()))
                        .forEach(file -> System.out.println("played " + file));
            }
            if (pool.paused) {
                System.out.println("paused every stream");
            }
            pool.paused = false;
            pool.clearPlayed();
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        IntentForResult started = shadowOf(front).getNextStartedActivityForResult();
        if (started != null && started.intent.hasCategory(Intent.CATEGORY_HOME)) {
            System.out.println("home screen opened");
        } else if (started != null) {
            // The started activity comes to the front; its result goes back when it finishes.
            request = started;
            requester = controller;
            controller = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup();
            System.out.println("started " + controller.get().getClass().getSimpleName());
        } else if (front.isFinishing() && requester != null) {
            System.out.println(front.getClass().getSimpleName() + " closed");
            controller = requester;
            requester = null;
            shadowOf(controller.get()).receiveResult(request.intent, shadowOf(front).getResultCode(),
                    shadowOf(front).getResultIntent());
            // A recreated activity is a new instance under the same controller.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (controller.get() instanceof ListActivity) {
            print(((ListActivity) controller.get()).getListAdapter());
        }
    }

    static void print(ListAdapter rows) {
        for (int k = 0; k < rows.getCount(); k++) {
            System.out.println("  " + k + " " + rows.getItem(k));
        }
    }
}
