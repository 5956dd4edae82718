/*
 * Runs a sixteen-button sound board: a grid of thumbnails where tapping a cell plays the sample
 * loaded for that position in a SoundPool. Each button's sound is either a bundled raw resource or
 * a file path stored in shared preferences under "tagButton" plus the position. A long press opens
 * a context menu that records the chosen button in btnid and then either clears the stored path or
 * starts FileChooser. Both of those choices end in recreate(), which rebuilds the pool from
 * preferences. An ad banner, a pause button, an exit button and a double-press back handler
 * complete the screen.
 */
package pelvario.soudapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivity extends Activity {
    /**
     * Music stream volumes read in onCreate; volume is the ratio of the current volume to the
     * maximum.
     */
    float actVolume, maxVolume, volume;
    AudioManager audioManager;

    private SoundPool soundPool;

    String curFileName, newButton;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    String btnid;
    int counter;

    /**
     * Counts back presses; after one earlier press, the next press leaves for the home screen.
     */
    public int backButtonCount;

    boolean plays = false, loaded = false;

    private static final int REQUEST_PATH = 1;
    /**
     * Sample ids returned by soundPool.load, indexed by grid position and passed to play.
     */
    private int[] soundID = new int [16];
    /**
     * Raw resource ids of the bundled sounds, indexed by grid position.
     */
    int[] sound = new int[16];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        MobileAds.initialize(this.getApplicationContext(), "YOUR_ADMOB_APP_ID");

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mAdView.loadAd(adRequest);

        // Preferences hold one "tagButtonN" path for each customised button and a "button" entry
        // naming the button that was last long-pressed.
        sharedPref = getApplicationContext().getSharedPreferences("pelvario.soudapp", Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(this));

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Registers the grid for a context menu on each tap, so that a long press on a
                // cell can open the sound menu.
                registerForContextMenu(parent);

                // Every case plays the sample at the tapped position at full left and right
                // volume, priority 1, no loop (0) and normal rate (1f).
                switch (position) {
                    case 0:
                        soundPool.play(soundID[0], 1, 1, 1, 0, 1f);
                        break;

                    case 1:
                        soundPool.play(soundID[1], 1, 1, 1, 0, 1f);
                        break;

                    case 2:
                        soundPool.play(soundID[2], 1, 1, 1, 0, 1f);
                        break;

                    case 3:
                        soundPool.play(soundID[3], 1, 1, 1, 0, 1f);
                        break;

                    case 4:
                        soundPool.play(soundID[4], 1, 1, 1, 0, 1f);
                        break;

                    case 5:
                        soundPool.play(soundID[5], 1, 1, 1, 0, 1f);
                        break;

                    case 6:
                        soundPool.play(soundID[6], 1, 1, 1, 0, 1f);
                        break;

                    case 7:
                        soundPool.play(soundID[7], 1, 1, 1, 0, 1f);
                        break;

                    case 8:
                        soundPool.play(soundID[8], 1, 1, 1, 0, 1f);
                        break;

                    case 9:
                        soundPool.play(soundID[9], 1, 1, 1, 0, 1f);
                        break;

                    case 10:
                        soundPool.play(soundID[10], 1, 1, 1, 0, 1f);
                        break;

                    case 11:
                        soundPool.play(soundID[11], 1, 1, 1, 0, 1f);
                        break;

                    case 12:
                        soundPool.play(soundID[12], 1, 1, 1, 0, 1f);
                        break;

                    case 13:
                        soundPool.play(soundID[13], 1, 1, 1, 0, 1f);
                        break;

                    case 14:
                        soundPool.play(soundID[14], 1, 1, 1, 0, 1f);
                        break;

                    case 15:
                        soundPool.play(soundID[15], 1, 1, 1, 0, 1f);
                        break;
                }
            }
        });

        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        actVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a current volume of 7 out of a maximum of 15 gives about 0.47.
        volume = actVolume / maxVolume;
        // The hardware volume keys then adjust the music stream that the sounds play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        counter=0;

        // Allows one stream at a time: because every play uses equal priority, starting a new
        // sound stops the one that is playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set on any completed load, whatever the sample or status.
                loaded = true;
            }
        });
        
        sound[0] = R.raw.thunder;
        sound[1] = R.raw.dramatic;
        sound[2] = R.raw.ak47;
        sound[3] = R.raw.alarm;
        sound[4] = R.raw.applause;
        sound[5] = R.raw.booh;
        sound[6] = R.raw.cow_madcow;
        sound[7] = R.raw.cricket;
        sound[8] = R.raw.denkey;
        sound[9] = R.raw.evil_laughing;
        sound[10] = R.raw.fart;
        sound[11] = R.raw.happy_birthday;
        sound[12] = R.raw.jaws_x;
        sound[13] = R.raw.lullababy;
        sound[14] = R.raw.whip;
        sound[15] = R.raw.rimshot;

        // a stored file path overrides the bundled sound of a button
        for(int i = 0; i < 16; i++) {
            if (sharedPref.getString("tagButton" + i, "") != "") {
                // Loads from a file system path; load returns the sample id at once while decoding
                // continues in the background and is reported through the listener above.
                soundID[i] = soundPool.load(sharedPref.getString("tagButton" + i, ""), 1);
            } else {
                soundID[i] = soundPool.load(this, sound[i], 1);
            }
        }
  
        ImageButton exitButton = findViewById(R.id.exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // finish() alone would leave the process running; System.exit(0) then ends it.
                System.exit(0);
            }
        });
        ImageButton pauseButton = findViewById(R.id.pause);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses every stream the pool is playing.
                soundPool.autoPause();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Frees the pool's native resources; this also runs on each recreate(), before onCreate
        // builds a new pool.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The grid is an AdapterView, so menuInfo carries the position of the long-pressed cell.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;

        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Choose a sound");
        // Both items share the view's id; onContextItemSelected tells them apart by their order, 0
        // or 1.
        menu.add(Menu.NONE, v.getId(), 0, "Default sound");
        menu.add(Menu.NONE, v.getId(), 1, "Custom sound");

        // Maps positions 0 to 15 to "tagButton0" through "tagButton15"; any other position keeps
        // the previous btnid.
        switch(position) {
            case 0:
                btnid = "tagButton0";
                break;
            case 1:
                btnid = "tagButton1";
                break;
            case 2:
                btnid = "tagButton2";
                break;
            case 3:
                btnid = "tagButton3";
                break;
            case 4:
                btnid = "tagButton4";
                break;
            case 5:
                btnid = "tagButton5";
                break;
            case 6:
                btnid = "tagButton6";
                break;
            case 7:
                btnid = "tagButton7";
                break;
            case 8:
                btnid = "tagButton8";
                break;
            case 9:
                btnid = "tagButton9";
                break;
            case 10:
                btnid = "tagButton10";
                break;
            case 11:
                btnid = "tagButton11";
                break;
            case 12:
                btnid = "tagButton12";
                break;
            case 13:
                btnid = "tagButton13";
                break;
            case 14:
                btnid = "tagButton14";
                break;
            case 15:
                btnid = "tagButton15";
                break;
        }

        // commit writes synchronously, so the "button" entry is stored before a menu item is
        // picked.
        editor.putString("button", btnid);
        editor.commit();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getOrder()) {
            case 0:
                // Storing null removes the key, so the next onCreate loads the bundled sound for
                // this button.
                editor.putString(btnid, null);
                editor.commit();

                // Rebuilds the activity so that onCreate reloads every sample from preferences.
                recreate();
                handled = true;
                break;

            case 1:
                Intent chooser = new Intent(this, FileChooser.class);
                    // The result arrives in onActivityResult under REQUEST_PATH.
                    startActivityForResult(chooser, REQUEST_PATH);

                handled = true;
                break;

            default:
                // Unknown orders go to the default handling, which reports whether the item was
                // consumed.
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // The home intent sends the task to the background instead of finishing the activity.
        if(backButtonCount >= 1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Press the back button once again to close the application.", Toast.LENGTH_SHORT).show();
            backButtonCount++;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_PATH) {

            if(resultCode == RESULT_OK) {
                curFileName = data.getStringExtra("GetFileName");

                // The preference key comes back from the chooser in the "Button" extra rather than
                // from btnid, and the file path is stored under that key.
                newButton = data.getStringExtra("Button");
                editor.putString(newButton, curFileName);
                editor.commit();

                // Recreating applies the new path at once, through the load loop in onCreate.
                recreate();
            }
        }
    }
}
