/*
 * Robolectric tests that open the trim screen on an MP3 built in a temporary folder, check the
 * screen while loading and once the waveform is shown, and save a selection into the media store.
 * The file reaches MainActivity as the intent's data URI, with a display name and an item type as
 * extras. Background AsyncTask work is collected in a list and run by hand after setup, so a test
 * can look at the screen before and after loading. load packages that sequence for
 * MainActivityTrimTest and ProAndAdsTest.
 */
package com.fendetix.mcutter.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.fendetix.mcutter.Mp3Builder;
import com.fendetix.mcutter.R;
import com.fendetix.mcutter.TestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLoadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Builds the launch intent from the plain file path and takes the activity through setup, so
     * its layout exists on return; the type value is passed on unchanged.
     */
    static ActivityController<MainActivity> start(File file, String name, int type) {
        Intent intent = new Intent().setData(Uri.parse(file.getPath()))
                .putExtra("extra.display.name", name).putExtra("extra.item.type", type);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Starts the trim screen on file and waits for its waveform. The waveform takes its scale from
     * its width, so the load finishes after setup has laid the screen out.
     */
    static ActivityController<MainActivity> load(File file) {
        List<Runnable> background = new ArrayList<>();
        // From here on, each AsyncTask's background work is added to the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<MainActivity> controller = start(file, file.getName(), 2);
        background.forEach(Runnable::run);
        // The waveform turns visible once the loaded result reaches the screen, so this is the
        // sign that loading has finished.
        TestSupport.waitFor(() -> controller.get().waveformView.getVisibility() == View.VISIBLE);
        return controller;
    }

    @Test
    public void loadsTheWaveformOfAFile() throws Exception {
        File file = Mp3Builder.write(tmp.getRoot(), "song.mp3", Mp3Builder.frames(1000, 10, 0));
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity activity = start(file, "song.mp3", 2).get();
        // The background work has not run yet, so the progress bar still shows and the waveform is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.INVISIBLE, activity.waveformView.getVisibility());
        background.forEach(Runnable::run);
        TestSupport.waitFor(() -> activity.waveformView.getVisibility() == View.VISIBLE);

        assertEquals(1000, activity.playbackController.getCutter().getNumFrames());
        // These are MPEG-1 frames at 44100 Hz with 1152 samples each, about 26.12 ms a frame.
        // Frame 99 starts at 99 × 1152 / 44100 ≈ 2.586 s and frame 599 at ≈ 15.65 s, so the labels
        // read 00:02 and 00:15 with the fraction dropped.
        assertEquals(99, activity.waveformView.getSelectionStart());
        assertEquals(599, activity.waveformView.getSelectionEnd());
        assertEquals("00:02", activity.beginningTimeText.getText().toString());
        assertEquals("00:15", activity.endingTimeText.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void aFileThatIsNotAudioGivesTheErrorToastAndCloses() throws Exception {
        File file = Mp3Builder.write(tmp.getRoot(), "notes.mp3", "plain text, no frames".getBytes());
        MainActivity activity = start(file, "notes.mp3", 2).get();
        // Text with no frame in it fails the load, which shows the error toast and finishes the
        // activity.
        TestSupport.waitFor(activity::isFinishing);

        assertEquals(activity.getString(R.string.external_file_manager_selection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesTheSelectedFramesAsANewMediaFile() throws Exception {
        byte[] data = Mp3Builder.frames(1000, 10, 0);
        File file = Mp3Builder.write(tmp.getRoot(), "song.mp3", data);
        // Registers the file in the media store, so the save dialog can fill in its title from the
        // track.
        TestSupport.addTrack(RuntimeEnvironment.getApplication(), file, "My Song", "Artist", "Album", "is_music");
        MainActivity activity = load(file).get();

        activity.findViewById(R.id.main_save).performClick();
        // Runs the posted work that opens the save dialog.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.dialog.findViewById(R.id.save_button).getRootView();
        assertEquals("My Song", ((EditText) dialog.findViewById(R.id.save_title)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.save_type)).setSelection(3);
        ((EditText) dialog.findViewById(R.id.save_title)).setText("My Ring");
        // With the type at spinner index 3 and the title "My Ring", the asserts below expect a
        // ringtone row in the Ringtones album.
        dialog.findViewById(R.id.save_button).performClick();

        assertEquals(activity.getString(R.string.main_file_saved), ShadowToast.getTextOfLatestToast());
        // The file name is the typed title with its space removed.
        File saved = new File(Environment.getExternalStorageDirectory(), "media/mcutter/MyRing.mp3");
        // The selection ends are frames 99 and 599, and the saved bytes run from frame 99 up to,
        // but not including, frame 599. Each frame is FRAME_SIZE bytes because the data has no tag
        // and no padding flag.
        int from = 99 * Mp3Builder.FRAME_SIZE, to = 599 * Mp3Builder.FRAME_SIZE;
        assertArrayEquals(Arrays.copyOfRange(data, from, to), Files.readAllBytes(saved.toPath()));
        Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"title", "album", "is_ringtone", "is_music"}, "_data=?", new String[] {saved.getPath()}, null);
        assertTrue(row.moveToFirst());
        // For a free user the title carries the " - mCutter" suffix; ProAndAdsTest shows that this
        // option stays on until Pro is bought.
        assertEquals("My Ring - mCutter", row.getString(0));
        assertEquals("Ringtones", row.getString(1));
        assertEquals(1, row.getInt(2));
        assertEquals(0, row.getInt(3));
        row.close();
    }
}
