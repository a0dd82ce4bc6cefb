/*
 * Draws an audio file's per-frame gains as a scrollable, pinch-zoomable bar waveform with a
 * highlighted selection and a playback line. setSoundFile has to run first, and after layout: it
 * derives the amplitude clip range, the starting zoom (framesPerBar, barWidth), the default
 * selection and the bar heights. The touch handlers and the frame-pixel conversions return early
 * while soundFile is null. Touches go to a GestureDetectorCompat for scroll, fling and taps, and
 * to a DragEvent detector for two-finger zoom. Both change startOffset, the padding counters or
 * the zoom, then send new edge positions to the two PlayheadListeners and invalidate.
 */
package com.fendetix.mcutter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.fendetix.mcutter.R;
import com.fendetix.mcutter.billing.audio.AudioCutter;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class WaveformImageView extends ImageView implements GestureDetector.OnGestureListener, DragListener {

    /**
     * Direction and accumulated speed of a fling, built up in onFling and set to -1 by a scroll or
     * a tap. The FlingRunnable posted in onFling is given this view.
     */
    volatile boolean flingForward;
    volatile int flingVelocity;
    long lastFlingTime;
    final int minBarWidth;
    /**
     * Static, so each newly constructed view overwrites it for every instance with its own
     * context's scaled minimum.
     */
    private static float minFlingVelocity;
    /**
     * Cap for both padding counters; it starts at 12 and updateEdgeBars resets it to 5% of the
     * width in whole bars.
     */
    private int edgeBars;
    /**
     * Clip range for gains, rebuilt from a histogram in setSoundFile; computeBarHeights maps it
     * onto 5% to 90% of the view height.
     */
    private double amplitudeMax = Double.MIN_VALUE;
    private double amplitudeMin = Double.MAX_VALUE;
    private PlayheadListener beginListener;
    private PlayheadListener endListener;
    private int selectionStart;
    private int selectionEnd;
    private Paint playbackPaint;
    private Paint selectedPaint;
    private Paint unselectedPaint;
    AudioCutter soundFile;
    /**
     * One slot per frame gain. Each slot up to the bar count holds one bar's pixel height per
     * group of framesPerBar gains, and Integer.MIN_VALUE fills the rest.
     */
    private int[] barHeights;
    /**
     * First frame shown at the left edge, and how many frames fit across the width at the current
     * zoom.
     */
    int startOffset;
    int visibleFrames;
    private int framesPerBar;
    private int barWidth;
    /**
     * Zoom-out limit, one above the framesPerBar chosen by setSoundFile.
     */
    private int maxFramesPerBar;
    private final int maxBarWidth;
    /**
     * Over-scroll padding counters: scrolling past the start grows leftPadBars and past the end
     * grows rightPadBars, each capped at edgeBars. getPaddingLeft and getPaddingRight report them
     * in pixels.
     */
    private volatile int leftPadBars;
    private volatile int rightPadBars;
    /**
     * Pinch span at the last zoom threshold; onDrag steps only once the span has moved more than
     * 20 px from it.
     */
    private double lastSpan;
    private int touchStartX;
    /**
     * Frame under the pinch focus when the pinch began; each zoom step recentres the window on it.
     */
    private int touchStartFrame;
    private DragEvent dragDetector;
    private GestureDetectorCompat gestureDetector;
    private int maxFlingVelocity;
    /**
     * A negative value hides the playback line.
     */
    private int playedFrame = -1;

    /**
     * Converts 2 dp to pixels by the display density, rounded; a density of 1.5 gives 3.
     */
    private static int twoDpToPx(Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(2 * scale);
    }

    /**
     * Each constructor sets both bar-width limits to 2 dp and edgeBars to 12 before building
     * paints and detectors.
     */
    public WaveformImageView(Context context) {
        super(context);
        maxBarWidth = twoDpToPx(context);
        minBarWidth = twoDpToPx(context);
        this.edgeBars = 12;
        initPaintsAndDetectors(context);
    }

    public WaveformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxBarWidth = twoDpToPx(context);
        minBarWidth = twoDpToPx(context);
        this.edgeBars = 12;
        initPaintsAndDetectors(context);
    }

    public WaveformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxBarWidth = twoDpToPx(context);
        minBarWidth = twoDpToPx(context);
        this.edgeBars = 12;
        initPaintsAndDetectors(context);
    }

    /**
     * Moves the view toward the start of the file. dx is rounded up to whole bars and turned into
     * frames; right padding is used up first, then startOffset drops, and any part past frame 0
     * becomes left padding capped at edgeBars. Example with barWidth 2 and framesPerBar 3: dx 5
     * gives 3 bars, 9 frames; rightPadBars 4 leaves 5 frames, so startOffset 3 becomes 0 and
     * leftPadBars grows by 2.
     */
    private void scrollForward(float dx) {
        double totalBarsPanned = Math.ceil(dx / barWidth);
        double fullFramesToScroll = totalBarsPanned * framesPerBar;
        // consume the right padding first
        if (rightPadBars > 0) {
            rightPadBars -= fullFramesToScroll;
            if (rightPadBars < 0) {
                fullFramesToScroll = -rightPadBars;
                rightPadBars = 0;
            } else {
                fullFramesToScroll = 0;
            }
        }
        if (fullFramesToScroll > 0) {
            if (startOffset > 0) {
                startOffset -= (int) fullFramesToScroll;
                if (startOffset < 0) {
                    leftPadBars -= startOffset;
                    startOffset = 0;
                }
            } else {
                // Already at frame 0, so the whole scroll goes into left padding.
                leftPadBars += fullFramesToScroll;
            }
            if (leftPadBars > edgeBars) {
                leftPadBars = edgeBars;
            }
            if (beginListener != null) {
                // Listeners first get the unadjusted edge positions; updateListenerPositions below
                // then sends the padding-adjusted ones, which are the last values they receive.
                beginListener.onPlayheadMoved(frameToPixel(selectionStart) - getPaddingLeft() + getPaddingRight());
            }
            if (endListener != null) {
                endListener.onPlayheadMoved(frameToPixel(selectionEnd) - getPaddingLeft() + getPaddingRight());
            }
            updateListenerPositions();
            invalidate();
        } else {
            updateListenerPositions();
            invalidate();
        }
    }

    // Static access to the private scroll step for helper classes.
    static void flingScrollForward(WaveformImageView view, float dx) {
        view.scrollForward(dx);
    }

    /**
     * Moves the view toward the end of the file, mirroring scrollForward. Left padding is used up
     * first, then startOffset advances until the last frame reaches the right edge, and the
     * overshoot becomes right padding capped at edgeBars.
     */
    private void scrollBackward(float dx) {
        double totalBarsPanned = Math.ceil(dx / barWidth);
        double fullFramesToScroll = totalBarsPanned * framesPerBar;
        // consume the left padding first
        if (leftPadBars > 0) {
            leftPadBars -= fullFramesToScroll;
            if (leftPadBars < 0) {
                fullFramesToScroll = -leftPadBars;
                leftPadBars = 0;
            } else {
                fullFramesToScroll = 0;
            }
        }
        if (fullFramesToScroll > 0) {
            if (startOffset < soundFile.getNumFrames() - visibleFrames) {
                startOffset += fullFramesToScroll;
                // Example: numFrames 1000, visibleFrames 400, startOffset 590 plus 20 frames gives
                // 610, adjustment 10, so startOffset goes back to 600 and rightPadBars grows by
                // 10.
                int adjustment = startOffset + visibleFrames - soundFile.getNumFrames();
                if (adjustment > 0) {
                    startOffset -= adjustment;
                    rightPadBars += adjustment;
                }
            } else if (getVisibleRightEdge() >= getMeasuredWidth() - edgeBars * barWidth) {
                rightPadBars += fullFramesToScroll;
            }
            if (rightPadBars > edgeBars) {
                rightPadBars = edgeBars;
            }
            if (beginListener != null) {
                beginListener.onPlayheadMoved(frameToPixel(selectionStart));
            }
            if (endListener != null) {
                endListener.onPlayheadMoved(frameToPixel(selectionEnd));
            }
            updateListenerPositions();
            invalidate();
        } else {
            updateListenerPositions();
            invalidate();
        }
    }

    /**
     * Reads the fling limits from ViewConfiguration and builds three paints: black for the
     * playback line, white for the selection and its markers, and a resource gray for unselected
     * bars.
     */
    private void initPaintsAndDetectors(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        playbackPaint = new Paint();
        playbackPaint.setColor(0xFF000000);
        selectedPaint = new Paint();
        selectedPaint.setColor(0xFFFFFFFF);
        selectedPaint.setAntiAlias(false);
        unselectedPaint = new Paint();
        unselectedPaint.setColor(context.getResources().getColor(R.color.inactive_gray));
        unselectedPaint.setAntiAlias(false);
        gestureDetector = new GestureDetectorCompat(context, this);
        dragDetector = new DragEvent(context, this);
    }

    // Static access to the private scroll step for helper classes.
    static void flingScrollBackward(WaveformImageView view, float dx) {
        view.scrollBackward(dx);
    }

    /**
     * Maps an x offset to a frame by whole bars. It returns -1 without a sound file and 0 for
     * negative x, and it clamps to getNumFrames, one past the last frame. Example: startOffset
     * 100, barWidth 2, framesPerBar 3 and px 7 give 100 + 3 * 3 = 109.
     */
    private int pixelToFrame(int px) {
        if (soundFile == null) {
            return -1;
        }
        if (px < 0) {
            return 0;
        }
        int frame = startOffset + (px / barWidth) * framesPerBar;
        if (frame >= soundFile.getNumFrames()) {
            frame = soundFile.getNumFrames();
        }
        return frame;
    }

    /**
     * Converts a frame index to rounded milliseconds, then to mm:ss, or hh:mm:ss from one hour up;
     * a negative result prints --:--. Example: 3,725,000 ms gives 01:02:05 and 65,000 ms gives
     * 01:05.
     */
    private String formatTime(int frame) {
        int sampleRate = soundFile.getSampleRate();
        int totalMs = (int) (frame * (1000.0 * soundFile.getSamplesPerFrame()) / sampleRate + 0.5);

        if (totalMs < 0) {
            return "--:--";
        } else {
            long seconds = TimeUnit.SECONDS.convert(totalMs, TimeUnit.MILLISECONDS) % 60;
            long minutes = TimeUnit.MINUTES.convert(totalMs, TimeUnit.MILLISECONDS) % 60;
            long hours = TimeUnit.HOURS.convert(totalMs, TimeUnit.MILLISECONDS);
            StringBuilder sb = new StringBuilder();
            // Hours 1 to 9 get a leading zero; ten or more print as they are.
            if (hours >= 1 && hours < 10) {
                sb.append("0");
            }

            if (hours > 0) {
                sb.append(hours);
                sb.append(":");
            }

            if (minutes < 10) {
                sb.append("0");
            }

            sb.append(minutes);
            sb.append(":");

            if (seconds < 10) {
                sb.append("0");
            }

            sb.append(seconds);
            return sb.toString();
        }
    }

    /**
     * Sets the padding cap to 5% of the measured width in whole bars; 1080 px with barWidth 2
     * gives 54 / 2 = 27.
     */
    private void updateEdgeBars() {
        float slop = getMeasuredWidth() * 0.05f;
        edgeBars = (int) slop / barWidth;
    }

    /**
     * Averages each run of framesPerBar gains (the last run may be shorter), subtracts
     * amplitudeMin and scales linearly into 5% to 90% of the height. Averages below amplitudeMin
     * get the 5% minimum. Example: height 200, clip range 10 to 110 and average 60 give 10 + 170 *
     * 50 / 100 = 95 px.
     */
    private void computeBarHeights() {
        int[] heights = soundFile.getFrameGains();
        int barHeightsIndex = 0;
        // Every slot past the last bar keeps Integer.MIN_VALUE, which onDraw treats as the end of
        // the waveform.
        Arrays.fill(barHeights, Integer.MIN_VALUE);
        int measuredHeight = getMeasuredHeight();
        int maxPixelHeight = (int) (0.90f * measuredHeight);
        int minPixelHeight = (int) (measuredHeight * 0.05f);
        int pt2 = 0;
        while (pt2 < heights.length) {
            int pt1 = pt2;
            int barEnd = pt1 + framesPerBar;
            float value = 0;
            for (pt2 = pt1; pt2 < heights.length && pt2 < barEnd; pt2++) {
                value += heights[pt2];
            }
            float scaledAvg = (float) ((int) ((value / (pt2 - pt1)) + 0.5) - amplitudeMin);
            if (scaledAvg < 0) {
                barHeights[barHeightsIndex] = minPixelHeight;
            } else {
                float amplitudeSpan = (float) (amplitudeMax - amplitudeMin);
                barHeights[barHeightsIndex] = (int) (minPixelHeight + (maxPixelHeight - minPixelHeight) * scaledAvg / amplitudeSpan);
            }
            barHeightsIndex++;
        }
    }

    /**
     * Reports each selection edge as its bar pixel shifted right by the left padding and left by
     * the right padding, matching where onDraw places the bars.
     */
    private void updateListenerPositions() {
        if (beginListener != null) {
            beginListener.onPlayheadMoved(frameToPixel(selectionStart) + leftPadBars * barWidth - rightPadBars * barWidth);
        }
        if (endListener != null) {
            endListener.onPlayheadMoved(frameToPixel(selectionEnd) + leftPadBars * barWidth - rightPadBars * barWidth);
        }
    }

    /**
     * Rounds to whole milliseconds, then truncates to seconds; at 44100 Hz and 1152 samples per
     * frame, 100 frames give 2612 ms, so 2.
     */
    public final int framesToSeconds(int frames) {
        float sampleRate = soundFile.getSampleRate();
        int iSeconds = (int) (frames * 1000.0 * soundFile.getSamplesPerFrame() / sampleRate + 0.5);
        iSeconds = iSeconds / 1000;

        return iSeconds;
    }

    /**
     * Computes (sampleRate * ms - sampleRate / 2) / (samplesPerFrame * 1000), truncated, then adds
     * the startOffset parameter, not the field. At 44100 Hz and 1152 samples per frame, 1000 ms
     * gives 38.
     */
    public final int millisToFrame(long mills, long startOffset) {
        int sampleRate = soundFile.getSampleRate();
        int frame = (int) ((sampleRate * mills - 0.5 * sampleRate) / (soundFile.getSamplesPerFrame() * 1000));
        return (int) (frame + startOffset);
    }

    /**
     * Redraws and sends both edge positions to the listeners again.
     */
    public final void refresh() {
        invalidate();
        updateListenerPositions();
    }

    /**
     * Both values are frame indexes: they are checked against getNumFrames and formatted as
     * frames. Returns false and changes nothing when start is negative, end passes the frame
     * count, or the range is empty or reversed.
     */
    public final boolean setSelectedRange(int startTime, int endTime) {
        if (startTime >= endTime || startTime < 0 || endTime > soundFile.getNumFrames()) {
            return false;
        }
        this.selectionStart = startTime;
        this.selectionEnd = endTime;

        if (beginListener != null) {
            beginListener.setLabelText(formatTime(selectionStart));
        }

        if (endListener != null) {
            endListener.setLabelText(formatTime(selectionEnd));
        }

        updateListenerPositions();
        invalidate();
        return true;
    }

    /**
     * Pinch zoom in steps: a span more than 20 px wider than lastSpan zooms in, and more than 20
     * px narrower zooms out. lastSpan changes only when a threshold is crossed, so a slow pinch
     * still adds up to a step.
     */
    @Override
    public final boolean onDrag(DragEvent event) {
        if (soundFile == null) {
            return false;
        }
        double span = Math.abs(event.getSpan());
        if (span - this.lastSpan > 20) {
            int oldFpb = this.framesPerBar;
            int oldBW = this.barWidth;
            // Zooming in first merges fewer frames per bar, and only at one frame per bar widens
            // bars, up to maxBarWidth.
            if (this.framesPerBar > 1) {
                this.framesPerBar--;
            } else if (this.barWidth < this.maxBarWidth) {
                this.barWidth += 1;
            }
            if ((this.framesPerBar != oldFpb) || (this.barWidth != oldBW)) {
                // After a zoom change the padding is dropped and the window is recentred on the
                // pinch's frame, then clamped into the file. Example: touchStartFrame 500,
                // visibleFrames 400 and 600 frames give 300, adjustment 100, so startOffset 200.
                leftPadBars = 0;
                rightPadBars = 0;
                visibleFrames = framesPerBar * getMeasuredWidth() / barWidth;
                startOffset = this.touchStartFrame - visibleFrames / 2;
                int adjustment = startOffset + visibleFrames - soundFile.getNumFrames();
                if (adjustment > 0) {
                    startOffset -= adjustment;
                }
                if (startOffset < 0) {
                    startOffset = 0;
                }
                if (this.beginListener != null) {
                    this.beginListener.onPlayheadMoved(frameToPixel(selectionStart));
                }
                if (this.endListener != null) {
                    this.endListener.onPlayheadMoved(frameToPixel(selectionEnd));
                }
                updateEdgeBars();
                computeBarHeights();
                updateListenerPositions();
                invalidate();
            }
            this.lastSpan = span;
        }
        if (span - this.lastSpan < -20) {
            int oldFpb = this.framesPerBar;
            int oldBW = this.barWidth;
            int oldWidth = getMeasuredWidth();
            // Pixel width of the waveform at the current zoom; zooming out happens only while this
            // is at least the view width.
            int numBarsIfZooming = Math.min(visibleFrames, soundFile.getNumFrames() / framesPerBar) * barWidth;
            if (numBarsIfZooming >= oldWidth) {
                // Zooming out narrows bars down to 1 px first, then merges more frames per bar up
                // to maxFramesPerBar.
                if (this.barWidth > 1) {
                    this.barWidth -= 1;
                } else if ((this.barWidth == 1) && this.framesPerBar < maxFramesPerBar) {
                    this.framesPerBar++;
                }
                if ((this.framesPerBar != oldFpb) || (this.barWidth != oldBW)) {
                    leftPadBars = 0;
                    rightPadBars = 0;
                    visibleFrames = framesPerBar * oldWidth / barWidth;
                    startOffset = this.touchStartFrame - visibleFrames / 2;
                    int adjustment = startOffset + visibleFrames - soundFile.getNumFrames();
                    if (adjustment > 0) {
                        startOffset -= adjustment;
                    }
                    if (startOffset < 0) {
                        startOffset = 0;
                    }
                    if (this.beginListener != null) {
                        this.beginListener.onPlayheadMoved(frameToPixel(selectionStart));
                    }
                    if (this.endListener != null) {
                        this.endListener.onPlayheadMoved(frameToPixel(selectionEnd));
                    }
                    computeBarHeights();
                    updateListenerPositions();
                    updateEdgeBars();
                    invalidate();
                }
            }
            this.lastSpan = span;
        }
        return true;
    }

    /**
     * Moves one selection edge to the frame under dx after taking the padding shift back out. The
     * start must stay below the end, and the end above the start and below getNumFrames.
     * Otherwise, or without a sound file, it returns false. Only the label text changes here, not
     * the listener positions.
     */
    public final boolean moveSelectionEdge(boolean isStart, float dx) {
        int frame = pixelToFrame((int) dx - getPaddingLeft() + getPaddingRight());
        if (frame < 0) {
            return false;
        }

        if (isStart && frame < selectionEnd) {
            selectionStart = frame;
            if (beginListener != null) {
                beginListener.setLabelText(formatTime(selectionStart));
            }
            invalidate();
            return true;
        } else if (!isStart && frame > selectionStart && frame < soundFile.getNumFrames()) {
            selectionEnd = frame;
            if (endListener != null) {
                endListener.setLabelText(formatTime(selectionEnd));
            }
            invalidate();
            return true;
        }

        return false;
    }

    public final int getSelectionStart() {
        return selectionStart;
    }

    /**
     * Rounds sampleRate * seconds / samplesPerFrame and adds one; at 44100 Hz and 1152 samples per
     * frame, 10 seconds give 383 + 1 = 384.
     */
    public final int secondsToFrame(int seconds) {
        float dt = (float) soundFile.getSampleRate() * seconds / soundFile.getSamplesPerFrame();
        return (int) (dt + 0.5) + 1;
    }

    /**
     * Records the pinch focus, the frame under it as the zoom anchor, and the starting span that
     * onDrag measures against.
     */
    @Override
    public final boolean onDragStart(DragEvent event) {
        if (soundFile == null) {
            return false;
        }
        this.touchStartX = (int) event.getFocusX();
        this.touchStartFrame = pixelToFrame(this.touchStartX);
        this.lastSpan = Math.abs(event.getSpan());
        return true;
    }

    public final int getSelectionEnd() {
        return selectionEnd;
    }

    /**
     * Returns Integer.MIN_VALUE without a sound file. Divides into whole bars, so frames within
     * one bar share a pixel, and frames more than a bar before startOffset give negative values.
     * Frame 109 with startOffset 100, framesPerBar 3 and barWidth 2 gives 6.
     */
    public final int frameToPixel(int frame) {
        if (soundFile == null) {
            return Integer.MIN_VALUE;
        }
        return ((frame - startOffset) / framesPerBar) * barWidth;
    }

    @Override
    public final void onDragEnd(DragEvent event) {
    }

    public final int getBarWidth() {
        return barWidth;
    }

    public final int getDurationSeconds() {
        return framesToSeconds(soundFile.getNumFrames());
    }

    /**
     * Same rounding as formatTime: frames times samples per frame, in milliseconds, plus 0.5 and
     * truncated.
     */
    public final int getSelectionStartMs() {
        int sampleRate = soundFile.getSampleRate();
        int samplesPerFrame = soundFile.getSamplesPerFrame();

        int totalMs = (int) (selectionStart * (1000.0 * samplesPerFrame) / sampleRate + 0.5);
        return totalMs;
    }

    /**
     * Pixel of the last frame shown, capped at the end of the file, with the same padding shift as
     * updateListenerPositions.
     */
    public final int getVisibleRightEdge() {
        return frameToPixel(Math.min(startOffset + visibleFrames, soundFile.getNumFrames())) - getPaddingRight() + getPaddingLeft();
    }

    /**
     * Overridden to report the over-scroll padding in pixels; the scroll, edge-moving and drawing
     * code here reads padding through these getters.
     */
    @Override
    public int getPaddingLeft() {
        return leftPadBars * barWidth;
    }

    @Override
    public int getPaddingRight() {
        return rightPadBars * barWidth;
    }

    public final void clearListeners() {
        endListener = null;
        beginListener = null;
    }

    /**
     * Returning false leaves the down event unconsumed by the gesture detector, so onTouchEvent
     * passes it on to the drag detector too.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Without a sound file only a centre line is drawn. Otherwise one vertical line per bar is
     * drawn from the padding-shifted left edge until the right padding, the bars or the file run
     * out. Bar i stands for frame startOffset + i * framesPerBar and is white inside the
     * selection, gray outside.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        if (soundFile == null) {
            canvas.drawLine(0, measuredHeight / 2, measuredWidth, measuredHeight / 2, selectedPaint);
            return;
        }
        int totalFrames = soundFile.getNumFrames();
        boolean beforeSelection = true;
        boolean selectionOpen = false;
        int left = leftPadBars * barWidth - rightPadBars * barWidth;
        int rightLimit = measuredWidth - rightPadBars * barWidth;
        for (int i = 0; left < rightLimit && i < barHeights.length; left += barWidth, i++) {
            int x = framesPerBar * i + startOffset;
            if (x > totalFrames) {
                break;
            }
            Paint paint = ((x >= selectionStart) && (x <= selectionEnd)) ? selectedPaint : unselectedPaint;
            if (beforeSelection && paint == selectedPaint) {
                selectionOpen = true;
            }
            // When the selection start is on screen, its first bar is replaced by a full-height
            // marker.
            if (beforeSelection && paint == selectedPaint && selectionStart >= startOffset) {
                // selection start marker
                canvas.drawLine(left, 0.0f, left, measuredHeight, paint);
                beforeSelection = false;
            } else {
                // The first unselected bar after selected ones puts the end marker one column
                // back, on the last selected bar.
                if (selectionOpen && paint == unselectedPaint) {
                    // selection end marker
                    canvas.drawLine(left - barWidth, 0.0f, left - barWidth, measuredHeight, selectedPaint);
                    selectionOpen = false;
                }
                // Bar indexes count from the file's start, so the offset in whole bars is added; a
                // MIN_VALUE slot means no bars remain.
                int ht = barHeights[i + startOffset / framesPerBar];
                if (ht == Integer.MIN_VALUE) {
                    break;
                }
                int top = (measuredHeight - ht) / 2;
                int bot = (ht + measuredHeight) / 2;
                canvas.drawLine(left, top, left, bot, paint);
            }
        }
        // Still open means the loop stopped inside the selection, so the end marker is placed from
        // selectionEnd directly.
        if (selectionOpen) {
            int right = frameToPixel(selectionEnd) + getPaddingLeft() - getPaddingRight();
            canvas.drawLine(right, 0, right, measuredHeight, selectedPaint);
        }
        // The playback line shows only while playedFrame is non-negative and inside the visible
        // window.
        if (this.playedFrame >= 0 && this.playedFrame >= this.startOffset && this.playedFrame <= (this.startOffset + this.visibleFrames)) {
            int playRight = frameToPixel(this.playedFrame) + getPaddingLeft() - getPaddingRight();
            canvas.drawLine(playRight, 0, playRight, measuredHeight, this.playbackPaint);
        }
    }

    /**
     * Adds the horizontal speed to flingVelocity whichever way the fling goes, flips flingForward
     * when the direction changes, and caps the sum at the system maximum. A fling at or above the
     * minimum velocity stamps lastFlingTime and posts a FlingRunnable on a new Handler for the
     * current thread's looper.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (soundFile == null) {
            return true;
        }
        boolean sufficientVelocity = velocityX <= -minFlingVelocity || velocityX >= minFlingVelocity;
        if (!(velocityX > 0) || !this.flingForward) {
            if (!(velocityX > 0) && !this.flingForward) {
                this.flingVelocity += (int) Math.abs(velocityX);
            } else {
                this.flingVelocity += (int) Math.abs(velocityX);
                this.flingForward = velocityX > 0;
            }
        } else {
            this.flingVelocity += (int) Math.abs(velocityX);
        }
        if (this.flingVelocity > this.maxFlingVelocity) {
            this.flingVelocity = this.maxFlingVelocity;
        }
        if (sufficientVelocity) {
            lastFlingTime = System.nanoTime();
            Handler h = new Handler();
            h.post(new FlingRunnable(this, h));
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * GestureDetector gives distanceX as previous minus current x, so a negative value means the
     * finger moved right and the view scrolls toward the start. Any fling value is replaced by -1.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        if (soundFile == null) {
            return true;
        }
        boolean forward = distanceX < 0;
        flingVelocity = -1;
        if (forward) {
            final float dx = Math.abs(distanceX);
            scrollForward(dx);
        } else {
            final float dx = Math.abs(distanceX);
            scrollBackward(dx);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap resets a positive fling velocity to -1.
        if (soundFile == null) {
            return true;
        }
        if (flingVelocity > 0) {
            flingVelocity = -1;
        }
        return true;
    }

    /**
     * Multi-touch events skip the gesture detector and go straight to the drag detector.
     * Single-touch events reach it only when the gesture detector doesn't consume them. Always
     * returns true to keep receiving the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((event.getPointerCount() > 1 || gestureDetector == null
                || !gestureDetector.onTouchEvent(event))
                && dragDetector != null) {
            dragDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Redraws only when the new frame is inside the visible window or a negative value hides the
     * line.
     */
    public void setPlayedFrame(int frame) {
        this.playedFrame = frame;
        if (this.playedFrame >= 0) {
            if (playedFrame >= this.startOffset && playedFrame <= this.startOffset + visibleFrames)  // we're visible
                invalidate();
        } else {
            if (frame < 0)
                invalidate();
        }
    }

    /**
     * Has to run after layout, since bar sizing divides the frame count by getWidth(). Resets
     * padding, then builds the amplitude clip range, the starting zoom, the default selection and
     * the bar heights, and pushes labels and positions to any listeners.
     */
    public void setSoundFile(AudioCutter audioCutter) {
        this.soundFile = audioCutter;
        this.leftPadBars = 0;
        this.rightPadBars = 0;
        int len = this.soundFile.getNumFrames();
        int[] values = this.soundFile.getFrameGains();
        int i = 0;
        while (i < len) {
            if (values[i] > this.amplitudeMax) {
                this.amplitudeMax = values[i];
            }
            i++;
        }
        // Gains are scaled so the largest is at most 255, then counted into 256 buckets clamped to
        // 0..255.
        double scaleFactor = 1.0d;
        if (this.amplitudeMax > 255.0d) {
            scaleFactor = 255.0d / this.amplitudeMax;
        }
        this.amplitudeMax = 0.0d;
        int numHistogramBuckets = 256;
        int[] histogramBuckets = new int[numHistogramBuckets];
        int j = 0;
        while (j < len) {
            int value = (int) (values[j] * scaleFactor);
            if (value < 0) {
                value = 0;
            }
            if (value > 255) {
                value = 255;
            }
            if (value > this.amplitudeMax) {
                this.amplitudeMax = value;
            }
            histogramBuckets[value] = histogramBuckets[value] + 1;
            j++;
        }
        // amplitudeMin walks up until the quietest 5% of frames are passed. amplitudeMax walks
        // down, not below 2, until the loudest 1% are passed, so rare peaks and the quiet floor
        // don't set the scale. For 1000 frames the cutoffs are 50 and 10 frames.
        this.amplitudeMin = 0.0d;
        int amplitudeCutoff = len / 20;
        int histogramCtr = 0;
        while (this.amplitudeMin < 255.0d && histogramCtr < amplitudeCutoff) {
            histogramCtr += histogramBuckets[(int) this.amplitudeMin];
            this.amplitudeMin += 1.0d;
        }
        amplitudeCutoff = len / 100;
        histogramCtr = 0;
        while (this.amplitudeMax > 2.0d && histogramCtr < amplitudeCutoff) {
            histogramCtr += histogramBuckets[(int) this.amplitudeMax];
            this.amplitudeMax -= 1.0d;
        }
        int width = getWidth();
        // Starts with as many frames per bar as frames per pixel of width, at least 1, and keeps
        // one more as the zoom-out limit.
        this.framesPerBar = (int) (((double) this.soundFile.getNumFrames()) / ((double) width));
        this.barWidth = 1;
        if (this.framesPerBar <= 0) {
            this.framesPerBar = 1;
        }
        this.maxFramesPerBar = this.framesPerBar + 1;
        // Loops until barWidth * framesPerBar * visibleFrames exceeds the width, lowering
        // framesPerBar to 1 first and then widening bars up to maxBarWidth. When the measured and
        // laid-out widths match, framesPerBar of 2 or more ends it at once, so bars widen only
        // from a one-frame-per-bar start.
        while (true) {
            this.visibleFrames = (getMeasuredWidth() * this.framesPerBar) / this.barWidth;
            if ((this.barWidth * this.framesPerBar) * this.visibleFrames > width) {
                break;
            }
            if (this.framesPerBar > 1) {
                this.framesPerBar--;
                continue;
            }
            if (this.barWidth >= maxBarWidth) {
                break;
            }
            this.barWidth++;
        }
        this.startOffset = 0;
        this.visibleFrames = Math.min(soundFile.getNumFrames(), (framesPerBar * getMeasuredWidth()) / barWidth);
        // The default selection is 10% to 60% of the frames, each moved back one when above 0;
        // 1000 frames give 99 to 599. If both land on one frame in a very short file, the end
        // moves forward, or else the start moves back.
        this.selectionStart = (int) (soundFile.getNumFrames() * 0.10f);
        this.selectionEnd = (int) (soundFile.getNumFrames() * 0.6f);
        if (this.selectionStart > 0) {
            this.selectionStart--;
        }
        if (this.selectionEnd > 0) {
            this.selectionEnd--;
        }
        if (this.selectionStart == this.selectionEnd) {
            if (this.selectionEnd < this.soundFile.getNumFrames() - 1) {
                this.selectionEnd++;
            } else if (this.selectionStart > 0) {
                this.selectionStart--;
            }
        }
        if (this.beginListener != null) {
            this.beginListener.setLabelText(formatTime(this.selectionStart));
        }
        if (this.endListener != null) {
            this.endListener.setLabelText(formatTime(this.selectionEnd));
        }
        updateEdgeBars();
        // Allocated before computeBarHeights, which fills it; one slot per gain is enough even at
        // one frame per bar.
        this.barHeights = new int[this.soundFile.getFrameGains().length];
        computeBarHeights();
        updateListenerPositions();
        invalidate();
    }

    /**
     * The setters only store the listener; refresh, setSelectedRange or the next scroll or zoom
     * sends it positions.
     */
    public void setWaveformSelectionBeginningPositionListener(PlayheadListener listener) {
        this.beginListener = listener;
    }

    public void setWaveformSelectionEndingPositionListener(PlayheadListener listener) {
        this.endListener = listener;
    }

}
