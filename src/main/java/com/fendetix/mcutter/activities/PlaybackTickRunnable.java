package com.fendetix.mcutter.activities;

import android.view.View;

/**
 * Playback tick: re-posts itself every 20 ms until the played frame reaches the end frame or the
 * controller is gone.
 */
final class PlaybackTickRunnable implements Runnable {
    private final int frame;
    final MainActivity activity;

    PlaybackTickRunnable(MainActivity activity, int frame) {
        this.activity = activity;
        this.frame = frame;
    }

    @Override
    public final void run() {
        if (this.activity.playbackController != null) {
            int position = this.activity.playbackController.getCurrentPosition();
            // The frame offset counts only while playing; when paused, 0 is passed.
            int playedFrame = this.activity.waveformView.positionToFrame((long)position, (long)(this.activity.playbackController.isPlaying() ? this.frame : 0));
            if (playedFrame >= this.activity.waveformView.getEndFrame()) {
                this.activity.stopPlayback();
                // Restarts from the start frame only when repeat is on and stopPlayback actually
                // stopped playback. It then swaps the buttons and resumes ticking. If play throws,
                // no further tick is posted.
                if (this.activity.repeating && !this.activity.playbackController.isPlaying()) {
                    try {
                        this.activity.playbackController.play(this.activity.waveformView.getAudioSource(), this.activity.waveformView.getStartFrame(), this.activity.waveformView.getEndFrame());
                        this.activity.playButton.setVisibility(View.INVISIBLE);
                        this.activity.playButton.setEnabled(false);
                        this.activity.pauseButton.setVisibility(View.VISIBLE);
                        this.activity.pauseButton.setEnabled(true);
                        this.activity.handler.postDelayed(this, 20L);
                    } catch (Exception e) {
                        ;
                    }
                }
            } else {
                this.activity.waveformView.setPlayedFrame(playedFrame);
                this.activity.handler.postDelayed(this, 20L);
            }
        }

    }
}
