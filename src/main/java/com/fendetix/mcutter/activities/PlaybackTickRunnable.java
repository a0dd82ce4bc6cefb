/*
 * Drives the playback display in 20 ms steps. Each run reads the player position and converts it
 * to a waveform frame. Before the selection end, it moves the played-frame mark and reposts
 * itself. At the end it stops playback, and with repeating set it restarts the selection and keeps
 * ticking. The loop ends when the controller is null, when the end comes without a restart, or
 * when a restart throws.
 */
package com.fendetix.mcutter.activities;

import android.view.View;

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
            int position = this.activity.playbackController.getPosition();
            // The frame offset counts only for byte-range playback, whose position starts at the
            // segment; a player given the whole file has seeked there, so 0 is passed.
            int playedFrame = this.activity.waveformView.millisToFrame(position, this.activity.playbackController.isPrepared() ? this.frame : 0);
            if (playedFrame >= this.activity.waveformView.getSelectionEnd()) {
                this.activity.stopPlayback();
                // stopPlayback runs first, so the restart happens only if the player is no longer
                // playing afterwards.
                if (this.activity.repeating && !this.activity.playbackController.isPlaying()) {
                    try {
                        // The segment restarts from the selection start in milliseconds, bounded
                        // by the start and end frames. The play and pause buttons then swap to
                        // show playing.
                        this.activity.playbackController.playSegment(this.activity.waveformView.getSelectionStartMs(), this.activity.waveformView.getSelectionStart(), this.activity.waveformView.getSelectionEnd());
                        this.activity.playButton.setVisibility(View.INVISIBLE);
                        this.activity.playButton.setEnabled(false);
                        this.activity.pauseButton.setVisibility(View.VISIBLE);
                        this.activity.pauseButton.setEnabled(true);
                        // Reposting keeps the tick loop alive for the new pass. An exception from
                        // playSegment skips the repost, and the loop ends with no message.
                        this.activity.handler.postDelayed(this, 20L);
                    } catch (Exception e) {
                    }
                }
            } else {
                this.activity.waveformView.setPlayedFrame(playedFrame);
                // A repost every 20 ms gives about 50 updates per second while the played frame is
                // before the end.
                this.activity.handler.postDelayed(this, 20L);
            }
        }

    }
}
