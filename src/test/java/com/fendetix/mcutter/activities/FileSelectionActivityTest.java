/*
 * Robolectric tests of the file browser against a media store that setUp seeds with three rows.
 * The helpers start the activity and wait for its list, read rows through their FileRowHolder
 * tags, answer the long-press dialog, and type searches until the listed names match. Tests cover
 * loading, search, opening, unreadable files, deletion, picking a file and the double-back quit.
 */
package com.fendetix.mcutter.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.fendetix.mcutter.R;
import com.fendetix.mcutter.TestSupport;
import com.fendetix.mcutter.billing.MediaLibrary;
import com.fendetix.mcutter.billing.Track;
import com.fendetix.mcutter.util.ArtworkCache;

import java.io.File;
import java.time.Duration;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FileSelectionActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Both are empty files in the temporary folder; only beta is given a duration by the metadata
     * retriever.
     */
    File beta;
    File alpha;

    /**
     * The rows are inserted as beta, c.wav, alpha. The tests expect beta then alpha, because
     * AudioFormats.isSupported accepts only ".mp3", which drops the wav row.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        beta = tmp.newFile("beta.mp3");
        alpha = tmp.newFile("alpha.mp3");
        TestSupport.addTrack(RuntimeEnvironment.getApplication(), beta, "Beta", "Bob", "Blue", "is_music");
        TestSupport.addTrack(RuntimeEnvironment.getApplication(), tmp.newFile("c.wav"), "Wave", "Bob", "Blue", null);
        TestSupport.addTrack(RuntimeEnvironment.getApplication(), alpha, "Alpha", "Ann", "Red", "is_alarm");
        ShadowMediaMetadataRetriever.addMetadata(beta.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }

    /**
     * The list stays hidden while loading, so waiting for it to be visible means the tracks are
     * in.
     */
    static FileSelectionActivity start() {
        FileSelectionActivity activity = Robolectric.buildActivity(FileSelectionActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.listview_file_selection).getVisibility() == View.VISIBLE);
        return activity;
    }

    static ListView list(Activity activity) {
        return activity.findViewById(R.id.listview_file_selection);
    }

    /**
     * Position is a child index, which matches the adapter position only while every row is on
     * screen.
     */
    static FileRowHolder row(Activity activity, int position) {
        return (FileRowHolder) list(activity).getChildAt(position).getTag();
    }

    /**
     * Action is the item index in the dialog; the tests use 0 to open and 1 to delete.
     */
    static void longPress(Activity activity, int position, int action) {
        ListView list = list(activity);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    /**
     * Every name is followed by one space, so two rows give "beta.mp3 alpha.mp3 ".
     */
    static String names(Activity activity) {
        String names = "";
        for (int i = 0; i < list(activity).getCount(); i++) {
            names += ((Track) list(activity).getItemAtPosition(i)).getDisplayName() + " ";
        }
        return names;
    }

    /**
     * Filtering is awaited rather than checked at once; waitFor fails after 5 s if the names never
     * match.
     */
    static void search(Activity activity, String text, String names) {
        ((EditText) activity.findViewById(R.id.menu_search)).setText(text);
        TestSupport.waitFor(() -> names(activity).equals(names));
    }

    @Test
    public void listsSupportedTracksInMediaOrder() {
        // Queuing the background tasks instead of running them lets the loading state be checked
        // before any of them have run.
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        FileSelectionActivity activity = Robolectric.buildActivity(FileSelectionActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_loading_files).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
        // Running the queued tasks finishes loading; the wait then lasts until the first row's
        // duration is filled.
        background.forEach(Runnable::run);
        TestSupport.waitFor(() -> row(activity, 0).duration.getText().length() > 0);

        assertEquals(2, list(activity).getCount());
        assertEquals("beta.mp3", row(activity, 0).header.getText().toString());
        // The 65000 ms given in setUp shows as minutes and seconds.
        assertEquals("01:05", row(activity, 0).duration.getText().toString());
        assertEquals("alpha.mp3", row(activity, 1).header.getText().toString());
        ArtworkCache icons = ArtworkCache.getInstance(activity);
        // assertSame holds because ArtworkCache decodes each icon once and hands back the same
        // bitmap.
        assertSame(icons.getMusicIcon(activity), ((BitmapDrawable) row(activity, 0).miniature.getDrawable()).getBitmap());
        assertSame(icons.getAlarmIcon(activity), ((BitmapDrawable) row(activity, 1).miniature.getDrawable()).getBitmap());
        // Row backgrounds alternate by parity: even rows use 0mod2, odd rows use 1mod2.
        assertEquals(R.drawable.selection_listview_item_background_0mod2, shadowOf(row(activity, 0).row.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.selection_listview_item_background_1mod2, shadowOf(row(activity, 1).row.getBackground()).getCreatedFromResId());
    }

    @Test
    public void searchMatchesArtistTitleOrAlbumAndCollapsingRestores() {
        FileSelectionActivity activity = start();
        // The search field exists only once the menu item has been expanded.
        assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_search, 0));
        // The match ignores case and takes artist, title or album. "ANN" is alpha's artist, "eta"
        // is in Beta, "red" is alpha's album. "b" appears in Beta, Bob and Blue but in none of
        // alpha's fields.
        search(activity, "ANN", "alpha.mp3 ");
        search(activity, "eta", "beta.mp3 ");
        search(activity, "red", "alpha.mp3 ");
        search(activity, "b", "beta.mp3 ");
        // Back first collapses the search, restores the full list and leaves the activity running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.waitFor(() -> names(activity).equals("beta.mp3 alpha.mp3 "));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tapOrLongPressOpenStartsTheTrimScreen() {
        FileSelectionActivity activity = start();
        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(beta.getPath(), intent.getData().getPath());
        assertEquals("beta.mp3", intent.getStringExtra("extra.display.name"));
        // The item type follows the row's flag: 2 for the music row here, 4 for the alarm row
        // below.
        assertEquals(2, intent.getIntExtra("extra.item.type", 0));

        longPress(activity, 1, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(alpha.getPath(), intent.getData().getPath());
        assertEquals(4, intent.getIntExtra("extra.item.type", 0));
    }

    @Test
    public void unplayableTrackGivesTheErrorToast() {
        // The retriever throws for beta, so a tap shows the toast instead of starting the trim
        // screen.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(beta.getPath()), new IllegalArgumentException());
        FileSelectionActivity activity = start();
        list(activity).performItemClick(list(activity).getChildAt(0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("This file cannot be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDeleteRemovesFileAndRow() {
        FileSelectionActivity activity = start();
        longPress(activity, 0, 1);
        // Deletion finishes in posted work, so the looper is run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(beta.exists());
        // The row is gone from the media store as well as from the list.
        assertNull(MediaLibrary.getTrackFromPath(activity, beta.getPath()));
        assertEquals(1, list(activity).getCount());
        assertEquals("alpha.mp3", row(activity, 0).header.getText().toString());
    }

    @Test
    public void failedDeleteKeepsTheRowAndToasts() {
        FileSelectionActivity activity = start();
        // The file is removed first, so the delete from the dialog fails and the row stays.
        assertTrue(beta.delete());
        longPress(activity, 0, 1);
        assertEquals(2, list(activity).getCount());
        assertEquals("The file could not be deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedFileOpensOrToasts() {
        FileSelectionActivity activity = start();
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_add_file, 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent chooser = request.intent;
        // The picker goes through a chooser that wraps a GET_CONTENT intent, under request code
        // 100.
        assertEquals(100, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(alpha)));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(alpha.getPath(), opened.getData().getPath());
        // A .wav result is not supported, so it toasts instead of opening.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///x/c.wav")));
        assertEquals("This file cannot be opened", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFileManagerToasts() {
        FileSelectionActivity activity = start();
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException; the screen turns this into the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_add_file, 0);
        assertEquals("No file manager found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondBackWithinFiveSecondsQuits() {
        FileSelectionActivity activity = start();
        activity.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        // After a full 5 s the first press no longer counts. The next back only repeats the toast,
        // and the third, pressed straight after, quits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
