/*
 * Robolectric tests of the loaded trim screen: marker drags, scrolling, pinch zoom and flings,
 * playback with a moving playhead and repeat, the colours of the drawn selection, the
 * accurate-time dialog, hardware keys and the position snappers. setUp loads a fixed 1000-frame
 * file through MainActivityLoadTest.load, so every pixel and frame expectation starts from the
 * same zoom and selection. Gestures are built as MotionEvents and sent through the activity, so
 * they reach views by normal hit-testing. idle moves the main looper's clock forward to drive
 * flings and playback.
 */
package com.fendetix.mcutter.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendetix.mcutter.Mp3Builder;
import com.fendetix.mcutter.R;
import com.fendetix.mcutter.TestSupport;
import com.fendetix.mcutter.view.PositionSnapper;
import com.fendetix.mcutter.view.TimelineView;
import com.fendetix.mcutter.view.WaveformImageView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTrimTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    MainActivity activity;
    WaveformImageView waveform;

    /** Loads 1000 frames (26 s) into a 320 px waveform: 3 frames a pixel, selection 99..599. */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        File file = Mp3Builder.write(tmp.getRoot(), "song.mp3", Mp3Builder.frames(1000, 10, 0));
        activity = MainActivityLoadTest.load(file).get();
        waveform = activity.waveformView;
    }

    /** Sends a touch through the window with one pointer per x, in the view's coordinates. */
    void touch(View view, int action, long time, float... xs) {
        // Window coordinates are the view's position in the window plus the given x, with y at the
        // view's vertical middle; pointer ids run 0..n-1 in the order of xs.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xs[i];
            coords[i].y = at[1] + view.getHeight() / 2;
        }
        // Down time is always 0 and event time is the caller's, and gesture handling reads
        // velocities and durations from these times.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, time, action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    static int leftMargin(View view) {
        // Markers are placed by their FrameLayout left margin, so this reads a marker's x on
        // screen.
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs the tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Spreads two fingers around 150 px (frame 450): 2 frames a pixel, shown from frame 130. */
    void pinch() {
        touch(waveform, MotionEvent.ACTION_DOWN, 0, 50);
        // The second finger goes down: pointer index 1 is shifted into the action's index bits.
        touch(waveform, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 50, 250);
        touch(waveform, MotionEvent.ACTION_MOVE, 10, 30, 270);
        // The fingers move from 200 px apart to 280 px apart, a 1.4× spread; the tests' asserts
        // show the zoom settling at 2 frames a pixel.
        touch(waveform, MotionEvent.ACTION_MOVE, 20, 10, 290);
    }

    @Test
    public void touchesMoveTheMarkersScrollAndZoomTheWaveform() {
        View beginning = activity.findViewById(R.id.beginning_marker_slide_bus);
        touch(beginning, MotionEvent.ACTION_DOWN, 0, 60);
        touch(beginning, MotionEvent.ACTION_UP, 10, 60);
        // Snapped to 61 px, frame 183; the 16 px marker is centred there.
        assertEquals(183, waveform.getSelectionStart());
        assertEquals(183, activity.selectionStart);
        assertEquals(53, leftMargin(activity.beginningMarker));
        // 183 × 26.12 ms ≈ 4.78 s, shown as 00:04.
        assertEquals("00:04", activity.beginningTimeText.getText().toString());

        View ending = activity.findViewById(R.id.ending_marker_slide_bus);
        touch(ending, MotionEvent.ACTION_DOWN, 0, 100);
        touch(ending, MotionEvent.ACTION_MOVE, 10, 250);
        touch(ending, MotionEvent.ACTION_UP, 20, 250);
        // The drag ends at 250 px, which snaps to 251 just as the tap above snapped to 61. So 251
        // × 3 = 753, the marker sits at 251 − 8 = 243, and 753 frames ≈ 19.67 s reads 00:19.
        assertEquals(753, waveform.getSelectionEnd());
        assertEquals(753, activity.selectionEnd);
        assertEquals(243, leftMargin(activity.endingMarker));
        assertEquals("00:19", activity.endingTimeText.getText().toString());

        pinch();
        // After the pinch, frame 130 is at the left edge and 200 frames span 100 px, which is 2
        // frames a pixel.
        assertEquals(0, waveform.frameToPixel(130));
        assertEquals(100, waveform.frameToPixel(330));

        // Dragging 40 px right shows 80 frames before.
        touch(waveform, MotionEvent.ACTION_DOWN, 100, 100);
        touch(waveform, MotionEvent.ACTION_MOVE, 110, 140);
        // 130 − 80 = 50 is now at the left edge.
        assertEquals(0, waveform.frameToPixel(50));
    }

    @Test
    public void theEndMarkerStopsAtTheWaveformsRightEdge() {
        pinch();
        View ending = activity.findViewById(R.id.ending_marker_slide_bus);
        // Frames 130..770 are shown; a drag past the right edge puts the end at 770, under its marker.
        touch(ending, MotionEvent.ACTION_DOWN, 100, 200);
        touch(ending, MotionEvent.ACTION_MOVE, 110, 330);
        touch(ending, MotionEvent.ACTION_UP, 120, 330);
        assertEquals(770, waveform.getSelectionEnd());
        // The marker is centred on the right edge: 320 − 8 = 312.
        assertEquals(312, leftMargin(activity.endingMarker));

        touch(ending, MotionEvent.ACTION_DOWN, 200, 150);
        touch(ending, MotionEvent.ACTION_UP, 210, 150);
        // A tap at 150 px snaps to 151 like the others: 130 + 151 × 2 = 432.
        assertEquals(432, waveform.getSelectionEnd());
        // A tap that lifts past the edge stops there too.
        touch(ending, MotionEvent.ACTION_DOWN, 300, 318);
        touch(ending, MotionEvent.ACTION_UP, 310, 325);
        // The result is 770, not the 768 that a tap at 318 would give, so the lift point, clamped
        // to the edge, sets the end.
        assertEquals(770, waveform.getSelectionEnd());
        assertEquals(312, leftMargin(activity.endingMarker));
    }

    /** Flicks the waveform left, scrolling on to later frames. */
    void fling(long time) {
        touch(waveform, MotionEvent.ACTION_DOWN, time, 200);
        touch(waveform, MotionEvent.ACTION_MOVE, time + 10, 183);
        touch(waveform, MotionEvent.ACTION_MOVE, time + 20, 182);
        touch(waveform, MotionEvent.ACTION_UP, time + 30, 181);
    }

    @Test
    public void aFlingScrollsUntilATapOrAScrollStopsIt() {
        pinch();
        fling(100);
        // frameToPixel(0) is negative here, since frame 0 lies left of the shown range; its change
        // tracks the scroll.
        int flung = waveform.frameToPixel(0);
        idle(50);
        // The fling keeps scrolling on its own as the clock moves on, carrying frame 0 further
        // left.
        assertTrue(waveform.frameToPixel(0) < flung);
        touch(waveform, MotionEvent.ACTION_DOWN, 200, 100);
        touch(waveform, MotionEvent.ACTION_UP, 210, 100);
        int stopped = waveform.frameToPixel(0);
        idle(500);
        assertEquals(stopped, waveform.frameToPixel(0));

        fling(1000);
        idle(50);
        touch(waveform, MotionEvent.ACTION_DOWN, 1100, 100);
        // A 17 px drag during the fling also stops it. The position is read after this scroll, so
        // only further fling motion could change it.
        touch(waveform, MotionEvent.ACTION_MOVE, 1110, 117);
        stopped = waveform.frameToPixel(0);
        idle(500);
        assertEquals(stopped, waveform.frameToPixel(0));
    }

    int pixelAtTop(int x) {
        // Draws the waveform alone into an ARGB bitmap. A top-row pixel of 0 is fully transparent,
        // and the tests expect only the playhead to mark that row at x = 96.
        Bitmap bitmap = Bitmap.createBitmap(waveform.getWidth(), waveform.getHeight(), Bitmap.Config.ARGB_8888);
        waveform.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playsTheSelectionWithAMovingPlayheadAndRepeatsIt() {
        // The player is given the file's length, as the host's would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(26122, 0));
        activity.playButton.performClick();
        assertTrue(activity.playbackController.isPlaying());
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.playButton.getVisibility());
        // 4.98 s after frame 99 is frame 289, drawn at 96 px.
        idle(4980);
        // 4980 ms ÷ 26.12 ms ≈ 190 frames, 99 + 190 = 289, and 289 ÷ 3 ≈ 96 px.
        assertNotEquals(0, pixelAtTop(96));
        // The selection ends at 13.06 s.
        idle(8200);
        // (599 − 99) × 26.12 ms ≈ 13.06 s, and 4980 + 8200 = 13180 ms is past that, so playback
        // has stopped by itself.
        assertFalse(activity.playbackController.isPlaying());
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.pauseButton.getVisibility());
        assertEquals(0, pixelAtTop(96));

        activity.findViewById(R.id.main_repeat).performClick();
        assertTrue(activity.findViewById(R.id.main_repeat).isSelected());
        activity.playButton.performClick();
        idle(13200);
        // 13200 ms is past the 13.06 s selection, so the player still playing here means repeat
        // started it again.
        assertTrue(activity.playbackController.isPlaying());
        assertEquals(View.VISIBLE, activity.pauseButton.getVisibility());
        activity.pauseButton.performClick();
        assertFalse(activity.playbackController.isPlaying());
        assertEquals(View.VISIBLE, activity.playButton.getVisibility());
    }

    @Test
    public void withoutTheByteRangeTheWholeFilePlaysFromTheSelection() {
        // The player takes only the file's path, so the byte-range path falls back.
        DataSource path = DataSource.toDataSource(activity.playbackController.getSourcePath());
        // Only a data source equal to the plain path gets media info; the provider returns null
        // for any other source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(path) ? new ShadowMediaPlayer.MediaInfo(26122, 0) : null);
        activity.playButton.performClick();
        // Running the due tasks without moving the clock leaves the player at the selection start,
        // 99 × 1152 / 44100 ≈ 2586 ms.
        idle(0);
        // Frame 99 starts at 2586 ms.
        assertEquals(2586, activity.playbackController.getPosition());
        // The selection lasts 13.06 s.
        idle(12900);
        // 2586 + 12900 = 15486 ms is still short of the selection end at about 15647 ms (frame
        // 599).
        assertTrue(activity.playbackController.isPlaying());
        idle(300);
        // Another 300 ms passes frame 599, so the controller stops the whole-file player at the
        // selection end.
        assertFalse(activity.playbackController.isPlaying());
    }

    /** Sums the channel differences of two colours. */
    static int distance(int a, int b) {
        int sum = 0;
        for (int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 cover the blue, green and red bytes of an ARGB int. Alpha is left
            // out, so the sum runs from 0 to 765.
            sum += Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF));
        }
        return sum;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSelectionShowsApartFromTheBarsAndTheBackground() {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        int[] at = new int[2];
        waveform.getLocationInWindow(at);
        // Samples the drawn window on the waveform's middle row inside the selection (frame 300,
        // 100 px) and outside it (frame 800, about 266 px). It also samples the top row at frame
        // 800 as background.
        int middle = at[1] + waveform.getHeight() / 2;
        int selected = bitmap.getPixel(at[0] + waveform.frameToPixel(300), middle);
        int unselected = bitmap.getPixel(at[0] + waveform.frameToPixel(800), middle);
        int background = bitmap.getPixel(at[0] + waveform.frameToPixel(800), at[1]);
        // Each pair must differ by more than 96 of the 765 possible, so the three areas stay apart
        // on screen.
        assertTrue(distance(selected, unselected) > 96);
        assertTrue(distance(selected, background) > 96);
        assertTrue(distance(unselected, background) > 96);
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccurateDialogClampsAndAppliesTheSelection() {
        activity.findViewById(R.id.menu_accurate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The fields start from the current selection: 2.586 s gives 0 min 2 s, and 15.65 s gives
        // 15 s with the fraction dropped.
        assertEquals("0", text(dialog, R.id.et_accurate_from_minutes));
        assertEquals("2", text(dialog, R.id.et_accurate_from_seconds));
        assertEquals("15", text(dialog, R.id.et_accurate_to_seconds));

        type(dialog, R.id.et_accurate_from_seconds, "5");
        type(dialog, R.id.et_accurate_to_minutes, "1");
        dialog.findViewById(R.id.save_button).performClick();
        // 1:15 is past the file's 26 s: the end is clamped and applied.
        assertEquals("0", text(dialog, R.id.et_accurate_to_minutes));
        assertEquals("26", text(dialog, R.id.et_accurate_to_seconds));
        // 5 s × 44100 / 1152 ≈ 191.4 frames gives a start of 192; the clamped 26 s ≈ 995.3 frames
        // gives an end of 996.
        assertEquals(192, waveform.getSelectionStart());
        assertEquals(996, waveform.getSelectionEnd());
        assertEquals("00:05", activity.beginningTimeText.getText().toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void keysChangeTheVolumeOpenSettingsAndUpCloses() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Volume keys step STREAM_MUSIC by one: 7 up to 8 here, then down twice to 6.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Only an ACTION_UP of the menu key is sent, and it opens settings.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    TimelineView timeline(int seconds) {
        // A TimelineView over three spare EditTexts, set to whole seconds; in the snapper test it
        // gives the other end's position.
        TimelineView view = new TimelineView(new EditText(activity), new EditText(activity), new EditText(activity));
        view.setValue(seconds);
        return view;
    }

    @Test
    public void snappersKeepEachEndInTheFileAndApartFromTheOther() {
        PositionSnapper start = new StartPositionSnapper(activity, timeline(20));
        // With the end at 20 s, the start is kept in 0..19, one second short of the end.
        assertEquals(0, start.clamp(-3));
        assertEquals(7, start.clamp(7));
        assertEquals(19, start.clamp(20));
        assertEquals(19, start.clamp(30));
        PositionSnapper end = new EndPositionSnapper(activity, timeline(5));
        // With the start at 5 s, the end is kept in 6..26: at least one second past the start and
        // within the file's 26 whole seconds.
        assertEquals(6, end.clamp(0));
        assertEquals(6, end.clamp(5));
        assertEquals(20, end.clamp(20));
        assertEquals(26, end.clamp(30));
    }
}
