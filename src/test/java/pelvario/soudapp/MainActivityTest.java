/*
 * Robolectric tests that drive MainActivity as a user would: taps and long presses on its 16-cell
 * grid, the sound menu, the pause and exit buttons, the back key, and a round trip through
 * FileChooser. Played sounds and the pause and release flags are read from the Device.Speaker
 * shadow on the activity's sound pool. Stored choices are read from the shared preferences.
 * Picking a menu item or receiving a chooser result can recreate the activity, so pick and choose
 * return the current instance from the shared controller, and later steps must use it.
 */
package pelvario.soudapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.security.Permission;

import device.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.Speaker.class)
public class MainActivityTest {
    /**
     * JUnit makes a new test object for each test, so every test starts with its own controller.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    static Device.Speaker pool(Activity activity) {
        // Reads the activity's soundPool field by reflection; Shadow.extract gives the Speaker
        // shadow that @Config registers.
        return Shadow.extract(ReflectionHelpers.getField(activity, "soundPool"));
    }

    static void tap(Activity activity, int cell) {
        GridView grid = activity.findViewById(R.id.gridview);
        // The cell index is passed as both position and id.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
    }

    static AlertDialog hold(Activity activity, int cell) {
        GridView grid = activity.findViewById(R.id.gridview);
        grid.getChildAt(cell).performLongClick();
        // Gives null when no dialog has been shown, which the test at 212 relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static SharedPreferences preferences() {
        // This is the same preferences file that FileChooser reads "button" from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("pelvario.soudapp", Context.MODE_PRIVATE);
    }

    /** Picks a menu item as the user does; the activity recreates itself once the looper idles. */
    MainActivity pick(MainActivity activity, int cell, int item) {
        // The tap comes first because a long press opens the menu only after a tap (see 212 to
        // 214).
        tap(activity, cell);
        shadowOf(hold(activity, cell)).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void startShowsSixteenCellsTheLoadedBannerAndButtons() {
        MainActivity activity = controller.setup().get();
        assertEquals(16, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        assertTrue(activity.findViewById(R.id.exit).isShown() && activity.findViewById(R.id.pause).isShown());
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void tapPlaysTheCellsOwnSound() {
        MainActivity activity = controller.setup().get();
        tap(activity, 0);
        // Cell 0 maps to thunder and cell 15 to rimshot, so the first and last cells are both
        // covered.
        assertTrue(pool(activity).wasResourcePlayed(R.raw.thunder));
        tap(activity, 15);
        assertTrue(pool(activity).wasResourcePlayed(R.raw.rimshot));
    }

    @Test
    public void pauseButtonPausesEveryStream() {
        MainActivity activity = controller.setup().get();
        tap(activity, 4);
        activity.findViewById(R.id.pause).performClick();
        assertTrue(pool(activity).paused);
    }

    @Test
    public void exitButtonFinishesAndEndsTheProcessWithStatusZero() {
        MainActivity activity = controller.setup().get();
        // checkPermission allows everything, so installing and removing the manager works.
        // checkExit throws with the status, so System.exit is caught instead of ending the test
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.findViewById(R.id.exit).performClick();
            fail("the process did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // This can hold only if the click handler calls finish before System.exit, because exit
        // throws here.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWarnsOnceThenOpensTheHomeScreen() {
        MainActivity activity = controller.setup().get();
        for (int press = 0; press < 3; press++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // Each call takes the intent off the queue, so every round sees only what that press
            // started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (press == 0) {
                assertEquals("Press the back button once again to close the application.",
                        ShadowToast.getTextOfLatestToast());
                assertNull(started);
            } else {
                // The second and third presses both open the home screen. The count of 1 below
                // shows that they add no toast.
                assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
            }
        }
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void longPressOpensTheMenuOnlyAfterATap() {
        MainActivity activity = controller.setup().get();
        assertNull(hold(activity, 3));
        tap(activity, 3);
        AlertDialog menu = hold(activity, 3);
        assertEquals("Choose a sound", shadowOf(menu).getTitle());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals("Default sound", items.getItem(0).toString());
        assertEquals("Custom sound", items.getItem(1).toString());
        // The long press stores "tagButton" plus the cell number, and FileChooser returns that
        // value under "Button".
        assertEquals("tagButton3", preferences().getString("button", null));
    }

    /** Runs the FileChooser that the activity started: taps the rows, or the back key for none. */
    MainActivity choose(MainActivity activity, int... rows) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileChooser.class.getName(), started.intent.getComponent().getClassName());
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, started.intent).setup().get();
        for (int row : rows) {
            // The view is null, and FileChooser uses only the position. A tap on a folder refills
            // the list, so each row number refers to the current listing.
            chooser.getListView().performItemClick(null, row, row);
        }
        if (rows.length == 0) {
            // No result was set, so the result code stays RESULT_CANCELED and the result intent
            // stays null.
            chooser.onBackPressed();
        }
        shadowOf(activity).receiveResult(started.intent, shadowOf(chooser).getResultCode(),
                shadowOf(chooser).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void customSoundPlaysThePickedFile() throws Exception {
        // The folder lives in the app's cache dir, so the test can create real files for
        // FileChooser to list.
        File storage = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card");
        File sound = new File(storage, "sounds/a.wav");
        assertTrue(sound.getParentFile().mkdirs() && sound.createNewFile());
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());

        // Leaving the chooser with the back key changes nothing.
        MainActivity activity = pick(controller.setup().get(), 6, 1);
        // A cancelled pick keeps the same activity instance and stores nothing.
        assertSame(activity, choose(activity));
        assertFalse(preferences().contains("tagButton6"));

        // Rows: "sounds"; in it "..", "a.wav".
        activity = choose(pick(activity, 6, 1), 0, 0, 0, 1);
        tap(activity, 6);
        tap(activity, 7);
        // Cell 7 still plays its built-in sound, so only cell 6 changed.
        assertTrue(pool(activity).wasPathPlayed(sound.getAbsolutePath()));
        assertTrue(pool(activity).wasResourcePlayed(R.raw.cricket));
    }

    @Test
    public void defaultSoundRemovesTheStoredFile() {
        // commit writes before setup, so the activity starts with a custom file for cell 5.
        preferences().edit().putString("tagButton5", "/sdcard/boo.wav").commit();
        MainActivity before = controller.setup().get();
        MainActivity activity = pick(before, 5, 0);
        // The old pool played the stored file on the tap inside pick, and was released when that
        // activity was replaced.
        assertTrue(pool(before).wasPathPlayed("/sdcard/boo.wav") && pool(before).released);
        assertFalse(preferences().contains("tagButton5"));
        tap(activity, 5);
        assertTrue(pool(activity).wasResourcePlayed(R.raw.booh));
    }
}
