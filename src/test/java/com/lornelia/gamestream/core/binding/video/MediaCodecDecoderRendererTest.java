/*
 * Registers one AVC decoder with Robolectric's codec list and drives MediaCodecDecoderRenderer
 * through support checks, setup, decoding and shutdown. The renderer must refuse H.265 because no
 * decoder for it exists, accept H.264, and report a positive average end-to-end latency once units
 * are decoded. It must also accept stop twice before release.
 */
package com.lornelia.gamestream.core.binding.video;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceView;

import com.lornelia.base.communication.nvstream.av.video.VideoDecoderRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaCodecDecoderRendererTest {

    @Test
    public void decodesUnitsWithTheDevicesDecoderAndRefusesAFormatItLacks() throws Exception {
        // The only decoder added handles video/avc at 1280x720, so HEVC support must come out
        // false.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build())
                .build());
        // The decoder initializer is given the application context before any renderer is created.
        DecoderInitializer.initializeWithContext(RuntimeEnvironment.getApplication());
        MediaCodecDecoderRenderer renderer = new MediaCodecDecoderRenderer(RuntimeEnvironment.getApplication(), 0, false);
        assertTrue(renderer.isAvcSupported());
        assertFalse(renderer.isHevcSupported());

        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        // setup returns false for a format that has no decoder and true once a decoder is found.
        assertFalse(renderer.setup(VideoDecoderRenderer.VideoFormat.H265, 1280, 720, 60, view.getHolder(), 0));
        assertTrue(renderer.setup(VideoDecoderRenderer.VideoFormat.H264, 1280, 720, 60, view.getHolder(), 0));
        renderer.start();
        for (int i = 0; i < 3; i++) {
            // Each eight-byte unit is stamped 20 ms in the past, so a measured latency comes out
            // above zero.
            renderer.submitDecodeUnit(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3}, 0, 8, System.currentTimeMillis() - 20);
        }
        // Waits up to 100 rounds of 20 ms, two seconds in all, for decoding to report a latency.
        for (int i = 0; i < 100 && renderer.getAverageEndToEndLatency() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(renderer.getAverageEndToEndLatency() > 0);
        // A second stop must not throw, and release comes only after stop.
        renderer.stop();
        renderer.stop();
        renderer.release();
    }
}
