/*
 * What InputChannel hands the video units it receives to: set up for the format the host chose,
 * started, fed with one unit per call, stopped and released when the connection stops.
 */
package com.lornelia.base.communication.nvstream.av.video;

public abstract class VideoDecoderRenderer {

    public enum VideoFormat {
        Unknown,
        H264,
        H265
    }

    /**
     * renderTarget is the stream view's SurfaceHolder. Returns false when no decoder can be set up.
     */
    public abstract boolean setup(VideoFormat format, int width, int height, int redrawRate, Object renderTarget, int drFlags);

    public abstract void start();

    /**
     * Called again after a stop or before start is harmless.
     */
    public abstract void stop();

    public abstract void release();

    public abstract void submitDecodeUnit(byte[] data, int offset, int length, long receiveTimeMs);

    /**
     * Bit 1: the decoder follows resolution changes within the stream.
     */
    public abstract int getCapabilities();
}
