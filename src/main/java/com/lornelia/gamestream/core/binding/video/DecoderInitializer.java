/*
 * Looks up the device's video decoders before a renderer is built, and keeps the first listed
 * decoder for each type.
 */
package com.lornelia.gamestream.core.binding.video;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DecoderInitializer {
    private static Map<String, MediaCodecInfo> decoders;

    public static synchronized void initializeWithContext(Context context) {
        decoders = new HashMap<>();
        MediaCodecInfo[] infos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } else {
            infos = new MediaCodecInfo[MediaCodecList.getCodecCount()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = MediaCodecList.getCodecInfoAt(i);
            }
        }
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                String mime = type.toLowerCase();
                if (!decoders.containsKey(mime)) {
                    decoders.put(mime, info);
                }
            }
        }
    }

    /**
     * The decoder for the mime type, or null when the device has none.
     */
    static synchronized MediaCodecInfo findDecoder(String mime) {
        return decoders == null ? null : decoders.get(mime);
    }
}
