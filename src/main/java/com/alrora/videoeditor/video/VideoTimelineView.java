/*
 * Sets the RangeSeekBar's range to 0 through the file length in milliseconds, so the handles'
 * values are milliseconds and the progress getters divide them by that length. setVideoPath and
 * reset both return the selection to the whole range.
 */
package com.alrora.videoeditor.video;

import android.content.Context;
import android.util.AttributeSet;

import com.alrora.videoeditor.util.VideoUtils;
import com.alrora.videoeditor.view.RangeSeekBar;

/**
 * The length of a video file in milliseconds, with the two handles that choose the part to keep,
 * given as fractions of that length.
 */
public class VideoTimelineView extends RangeSeekBar {

    public interface OnProgressChangeListener {
        /**
         * left and right are the handles' places in milliseconds.
         */
        void onProgressChanged(boolean touched, long left, long right);
    }

    private long videoLength = 0;

    public VideoTimelineView(Context context) {
        super(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the file's length; a file it can't read has length 0.
     */
    public void setVideoPath(String path) {
        videoLength = VideoUtils.readDuration(path);
        setRangeValues(0, (int) videoLength);
    }

    public void reset() {
        videoLength = 0;
        // A 0..0 range makes RangeSeekBar ignore touches and draw only its track.
        setRangeValues(0, 0);
    }

    public long getVideoLength() {
        return videoLength;
    }

    public float getLeftProgress() {
        // A 60000 ms video with the left handle at 15000 gives 0.25. With length 0 the getters
        // give 0 and 1, which is the whole video.
        return videoLength == 0 ? 0f : (float) getSelectedMinValue() / videoLength;
    }

    public float getRightProgress() {
        return videoLength == 0 ? 1f : (float) getSelectedMaxValue() / videoLength;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        // touched is always true here, since RangeSeekBar calls its listener only from touches; a
        // new listener replaces the old one.
        setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> listener.onProgressChanged(true, minValue, maxValue));
    }
}
