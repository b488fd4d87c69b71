/*
 * Decodes the host's H.264 / H.265 units with the device's MediaCodec decoder straight onto the
 * stream view's surface. A render thread releases each decoded frame to the surface and measures
 * the latencies the stream screen reports when the session ends.
 */
package com.lornelia.gamestream.core.binding.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One MediaCodec lives here at a time: setup creates and configures it, start launches the render
 * thread, stop halts both, and release frees the codec. The latency sums survive release, so the
 * averages can still be read afterwards.
 */
public class MediaCodecDecoderRenderer extends VideoDecoder {
    private static final String MIME_AVC = "video/avc";
    private static final String MIME_HEVC = "video/hevc";
    // SPController.FORCE_H265_0FF
    private static final int NEVER_H265 = 1;

    /**
     * Only compared with NEVER_H265; any other value leaves H.265 support to whether the device
     * has a decoder.
     */
    private final int videoFormatPreference;
    private final boolean batterySaver;
    private final MediaCodecInfo avcDecoder;
    private final MediaCodecInfo hevcDecoder;

    private MediaCodec codec;
    private Thread renderThread;
    private volatile boolean running;
    /**
     * Presentation time (the unit's arrival, in us) to the time the unit was queued, in ms.
     */
    private final Map<Long, Long> queuedAt = new ConcurrentHashMap<>();
    /**
     * Both sums are in ms and, like frames, are read and written only under this object's lock.
     */
    private long endToEndSum, decoderSum;
    private int frames;

    /**
     * videoFormat is the stored preference: 0 auto, -1 always H.265, 1 never H.265. The decoders
     * are those DecoderInitializer found.
     */
    public MediaCodecDecoderRenderer(Context context, int videoFormat, boolean batterySaver) {
        this.videoFormatPreference = videoFormat;
        this.batterySaver = batterySaver;
        avcDecoder = DecoderInitializer.findDecoder(MIME_AVC);
        hevcDecoder = DecoderInitializer.findDecoder(MIME_HEVC);
    }

    @Override
    public boolean isAvcSupported() {
        return avcDecoder != null;
    }

    @Override
    public boolean isHevcSupported() {
        return hevcDecoder != null && videoFormatPreference != NEVER_H265;
    }

    @Override
    public int getCapabilities() {
        // Adaptive playback can only be queried from API 19, so older devices and devices without
        // an AVC decoder report 0. Otherwise the result is 1 exactly when the AVC decoder supports
        // the feature.
        if (avcDecoder == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        MediaCodecInfo.CodecCapabilities caps = avcDecoder.getCapabilitiesForType(MIME_AVC);
        return caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_AdaptivePlayback) ? 1 : 0;
    }

    @Override
    public boolean setup(VideoFormat format, int width, int height, int redrawRate, Object renderTarget, int drFlags) {
        String mime = format == VideoFormat.H265 ? MIME_HEVC : MIME_AVC;
        MediaCodecInfo decoder = format == VideoFormat.H265 ? hevcDecoder : avcDecoder;
        if (decoder == null) {
            return false;
        }
        // Any failure while creating or configuring frees the codec held and returns false. This
        // includes a render target that is not a SurfaceHolder.
        try {
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, redrawRate);
            // KEY_PRIORITY exists from API 23. In battery saver mode the decoder keeps its default
            // priority.
            if (!batterySaver && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 0 asks for real-time priority
                mediaFormat.setInteger(MediaFormat.KEY_PRIORITY, 0);
            }
            codec = MediaCodec.createByCodecName(decoder.getName());
            codec.configure(mediaFormat, ((SurfaceHolder) renderTarget).getSurface(), null, 0);
            return true;
        } catch (Exception e) {
            if (codec != null) {
                codec.release();
                codec = null;
            }
            return false;
        }
    }

    @Override
    public synchronized void start() {
        if (codec == null || running) {
            return;
        }
        codec.start();
        running = true;
        // The thread keeps its own reference, so release nulling the field does not reach it. A
        // released codec throws IllegalStateException instead, which ends the loop.
        final MediaCodec started = codec;
        renderThread = new Thread("Video - Render") {
            @Override
            public void run() {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                while (running) {
                    int index;
                    try {
                        // The 50 ms timeout lets the loop see running turn false within that time,
                        // well inside the 1 s that stop waits in its join.
                        index = started.dequeueOutputBuffer(info, 50000);
                    } catch (IllegalStateException e) {
                        return;
                    }
                    // Negative results, such as a timeout or a format or buffer change, are
                    // skipped. Passing true draws the frame on the surface.
                    if (index >= 0) {
                        started.releaseOutputBuffer(index, true);
                        frameRendered(info.presentationTimeUs);
                    }
                }
            }
        };
        renderThread.start();
    }

    private synchronized void frameRendered(long presentationTimeUs) {
        long now = System.currentTimeMillis();
        Long queued = queuedAt.remove(presentationTimeUs);
        // The presentation time carries the arrival time, so both values here are in ms. For
        // example, a unit received at 1000, queued at 1003 and shown at 1020 adds 20 end-to-end
        // and 17 to the decoder sum.
        endToEndSum += now - presentationTimeUs / 1000;
        // A frame without a queued entry still counts but adds 0. Two units received in the same
        // ms share one key, so the second of them to render finds no entry.
        decoderSum += queued == null ? 0 : now - queued;
        frames++;
    }

    @Override
    public void submitDecodeUnit(byte[] data, int offset, int length, long receiveTimeMs) {
        // Read once, so a concurrent release that nulls the field cannot swap the codec out in the
        // middle of the call.
        MediaCodec c = codec;
        if (c == null || !running) {
            return;
        }
        try {
            // Waits up to 100 ms for a free input buffer; if none frees up, the unit is dropped.
            int index = c.dequeueInputBuffer(100000);
            if (index < 0) {
                return;
            }
            ByteBuffer buffer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? c.getInputBuffer(index) : c.getInputBuffers()[index];
            buffer.clear();
            buffer.put(data, offset, length);
            long presentationTimeUs = receiveTimeMs * 1000;
            // Stored before queueing, so the entry exists before the decoder can output the frame.
            queuedAt.put(presentationTimeUs, System.currentTimeMillis());
            c.queueInputBuffer(index, 0, length, presentationTimeUs, 0);
        } catch (IllegalStateException e) {
            // the decoder was stopped meanwhile
        }
    }

    @Override
    public synchronized int getAverageEndToEndLatency() {
        return frames == 0 ? 0 : (int) (endToEndSum / frames);
    }

    @Override
    public synchronized int getAverageDecoderLatency() {
        return frames == 0 ? 0 : (int) (decoderSum / frames);
    }

    @Override
    public void stop() {
        Thread thread;
        // Only the flag changes under the lock. The join happens outside it because the render
        // thread calls the synchronized frameRendered, and it would block on this lock until the
        // join timed out.
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            thread = renderThread;
            renderThread = null;
        }
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            codec.stop();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public synchronized void release() {
        if (codec != null) {
            codec.release();
            codec = null;
        }
        // Drops the pending queue times but keeps the sums and the frame count.
        queuedAt.clear();
    }
}
