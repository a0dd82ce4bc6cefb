package com.fendetix.mcutter.activities;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fendetix.mcutter.Mp3Builder;
import com.fendetix.mcutter.R;
import com.fendetix.mcutter.TestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    static ActivityController<MainActivity> start(File file, String name, int type) {
        Intent intent = new Intent().setData(Uri.parse(file.getPath()))
                .putExtra("extra.display.name", name).putExtra("extra.item.type", type);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void loadsTheWaveformOfAFile() throws Exception {
        File file = Mp3Builder.write(tmp.getRoot(), "song.mp3", Mp3Builder.frames(1000, 10, 0));
        List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity activity = start(file, "song.mp3", 2).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.INVISIBLE, activity.waveformView.getVisibility());
        background.forEach(Runnable::run);
        TestSupport.waitFor(() -> activity.waveformView.getVisibility() == View.VISIBLE);

        assertEquals(1000, activity.playbackController.getCutter().getNumFrames());
        assertEquals(99, activity.waveformView.getSelectionStart());
        assertEquals(599, activity.waveformView.getSelectionEnd());
        assertEquals("00:02", activity.beginningTimeText.getText().toString());
        assertEquals("00:15", activity.endingTimeText.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
    }
}
