/*
 * Wraps one MediaMuxer for an MP4 output path. Every method is synchronized, so separate audio and
 * video encoder threads can share an instance. The expected order is addTrack for audio, then
 * addTrack for video (which starts muxing), then pumpStream calls, then release. Track indices
 * stay -1 until added, and pumpStream ignores a kind whose track is still -1.
 */
package com.evrovex.library.multimedia.mp4;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes encoded samples into an MP4 file through MediaMuxer. The muxer starts when the video
 * track is added; samples before that are dropped. Calls may come from the encoder thread.
 */
public class AVMuxer {
    private MediaMuxer mMuxer;
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    private boolean mStarted;

    public AVMuxer(String path) {
        try {
            // If creation fails the muxer stays null, and every later call does nothing.
            mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks can only be added before the start, so calls after the video track do nothing.
     */
    public synchronized void addTrack(MediaFormat format, boolean isVideo) {
        if (mMuxer == null || mStarted) {
            return;
        }
        int track = mMuxer.addTrack(format);
        if (isVideo) {
            mVideoTrack = track;
            mMuxer.start();
            mStarted = true;
        } else {
            mAudioTrack = track;
        }
    }

    public synchronized void pumpStream(ByteBuffer buffer, MediaCodec.BufferInfo info, boolean isVideo) {
        int track = isVideo ? mVideoTrack : mAudioTrack;
        // Empty buffers are skipped, as are samples that arrive before the start.
        if (mStarted && track >= 0 && info.size > 0) {
            mMuxer.writeSampleData(track, buffer, info);
        }
    }

    public synchronized void release() {
        if (mMuxer != null) {
            if (mStarted) {
                // stop is only valid after start, so a muxer that never started is only released.
                mMuxer.stop();
            }
            mMuxer.release();
            mMuxer = null;
            mStarted = false;
        }
    }
}
