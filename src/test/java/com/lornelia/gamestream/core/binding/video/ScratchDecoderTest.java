package com.lornelia.gamestream.core.binding.video;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceView;

import com.lornelia.base.communication.nvstream.av.video.VideoDecoderRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class ScratchDecoderTest {
    @Test
    public void scratch() throws Exception {
        MediaCodecDecoderRenderer none = new MediaCodecDecoderRenderer(RuntimeEnvironment.getApplication(), 0, false);
        System.out.println("SCRATCH none avc=" + none.isAvcSupported());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720)).setIsEncoder(false)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build()).build());
        java.lang.reflect.Field f = DecoderInitializer.class.getDeclaredField("decoders"); f.setAccessible(true); f.set(null, null);
        MediaCodecDecoderRenderer r = new MediaCodecDecoderRenderer(RuntimeEnvironment.getApplication(), 0, false);
        System.out.println("SCRATCH avc=" + r.isAvcSupported() + " hevc=" + r.isHevcSupported() + " caps=" + r.getCapabilities());
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
        boolean ok = r.setup(VideoDecoderRenderer.VideoFormat.H264, 1280, 720, 60, view.getHolder(), 0);
        System.out.println("SCRATCH setup=" + ok);
        r.start();
        for (int i = 0; i < 5; i++) r.submitDecodeUnit(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3}, 0, 8, System.currentTimeMillis());
        Thread.sleep(500);
        System.out.println("SCRATCH e2e=" + r.getAverageEndToEndLatency() + " dec=" + r.getAverageDecoderLatency());
        r.stop(); r.stop(); r.release();
        System.out.println("SCRATCH done");
    }
}
