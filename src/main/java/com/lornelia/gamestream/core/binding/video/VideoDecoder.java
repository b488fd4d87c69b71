/*
 * The video renderer the stream screen keeps: what the decoder supports and the latencies it
 * measured.
 */
package com.lornelia.gamestream.core.binding.video;

import com.lornelia.base.communication.nvstream.av.video.VideoDecoderRenderer;

public abstract class VideoDecoder extends VideoDecoderRenderer {

    public abstract boolean isAvcSupported();

    public abstract boolean isHevcSupported();

    /**
     * Mean time from a unit's arrival to its frame leaving the decoder, in ms (0 before any).
     */
    public abstract int getAverageEndToEndLatency();

    /**
     * Mean time a unit spent inside the decoder, in ms (0 before any).
     */
    public abstract int getAverageDecoderLatency();
}
