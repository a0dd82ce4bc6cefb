/*
 * Tests that TimelineView reads three text fields as one total in seconds, writes a total back
 * across them, and applies its snapper once a field loses focus.
 */
package com.fendetix.mcutter.view;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelineViewTest {
    final EditText hours = new EditText(RuntimeEnvironment.getApplication());
    final EditText minutes = new EditText(RuntimeEnvironment.getApplication());
    final EditText seconds = new EditText(RuntimeEnvironment.getApplication());
    /**
     * JUnit builds a fresh instance for each test, so every test starts with empty fields.
     */
    final TimelineView timeline = new TimelineView(hours, minutes, seconds);

    @Test
    public void readsAndShowsSecondsInThreeFields() {
        hours.setText("1");
        seconds.setText("5");
        // The empty minutes field counts as zero: 1 × 3600 + 5 = 3605.
        assertEquals(3605, timeline.getValue());
        // 3725 splits as 1 hour (3600), 2 minutes (120) and 5 seconds.
        timeline.setValue(3725);
        assertEquals("1", hours.getText().toString());
        assertEquals("2", minutes.getText().toString());
        assertEquals("5", seconds.getText().toString());
    }

    @Test
    public void aFieldLosingFocusClampsTheTime() {
        timeline.setSnapper(value -> Math.min(value, 90));
        minutes.setText("2");
        minutes.requestFocus();
        // While the field keeps focus, the snapper has not run, so 2 minutes stays 120.
        assertEquals(120, timeline.getValue());
        minutes.clearFocus();
        assertEquals(90, timeline.getValue());
    }
}
