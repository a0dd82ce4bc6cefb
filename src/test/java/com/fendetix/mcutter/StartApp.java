/*
 * For each path in the system property, inserts a music row into the media store and tells
 * Robolectric's metadata retriever a duration worked out by AudioCutter. It then launches whatever
 * activity the package declares as its launcher. It waits until the file list has laid out every
 * row and filled the durations, then prints each title and duration separated by a tab.
 */
package com.fendetix.mcutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;
import android.widget.TextView;

import com.fendetix.mcutter.billing.audio.AudioCutter;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The start: runs the app in Robolectric on the audio files given as -Dmcutter.files=a.mp3,b.mp3
 * and prints the browser's rows. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        TestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        // With the property unset, split gives one empty string, which the next check skips, so
        // the app starts with an empty store.
        for (String path : System.getProperty("mcutter.files", "").split(",")) {
            if (path.isEmpty()) {
                continue;
            }
            File file = new File(path).getAbsoluteFile();
            String name = file.getName();
            // The title is the file name without its last extension, so "a.b.mp3" becomes "a.b".
            TestSupport.addTrack(context, file, name.replaceFirst("\\.[^.]*$", ""), null, null, "is_music");
            // The device's retriever knows each file's length; Robolectric's is told it.
            AudioCutter cutter = AudioCutter.create(file.getPath(), fraction -> true);
            // Frames times samples per frame gives the sample count, which is divided by the rate
            // in milliseconds. The cast to long comes first so the product cannot overflow int.
            // For example, 1000 frames × 1152 × 1000 / 44100 = 26122 ms after integer division.
            long ms = (long) cutter.getNumFrames() * cutter.getSamplesPerFrame() * 1000 / cutter.getSampleRate();
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The screen is found from the manifest's launch intent rather than named in code.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview_file_selection);
        // The rows count as done when the adapter is set, every item has a child view, and the
        // last row's duration text is non-empty. An empty list also ends the wait. Child and item
        // counts match only while all rows fit on screen.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount()
                && (list.getChildCount() == 0 || durationOf(list, list.getChildCount() - 1).length() > 0));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.file_header);
            System.out.println(title.getText() + "\t" + durationOf(list, i));
        }
    }

    /**
     * Row is a child index of the ListView, not an adapter position; the two agree here because
     * every row is laid out.
     */
    private static CharSequence durationOf(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.file_duration)).getText();
    }
}
