/*
 * Gives the stream connection its audio output: an AudioTrack playing the host's 48 kHz 16-bit
 * PCM, stereo or 5.1.
 */
package com.lornelia.gamestream.core.binding;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lornelia.base.communication.nvstream.av.audio.AudioRenderer;

public class AudioRendererProvider {

    public static AudioRenderer getAudioRenderer() {
        return new AudioTrackRenderer();
    }

    private static class AudioTrackRenderer implements AudioRenderer {
        private AudioTrack track;

        @Override
        public boolean setup(int audioConfiguration) {
            // 2 selects 5.1; any other value falls back to stereo.
            int channels = audioConfiguration == 2 ? AudioFormat.CHANNEL_OUT_5POINT1 : AudioFormat.CHANNEL_OUT_STEREO;
            int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, channels, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns a negative error code for an unsupported format, so setup
            // reports failure.
            if (bufferSize <= 0) {
                return false;
            }
            try {
                // The buffer is twice the minimum, e.g. a 3840-byte minimum gives 7680 bytes.
                track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, channels,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM);
                track.play();
                return true;
            } catch (RuntimeException e) {
                // A failing play leaves a constructed track behind; it is released before setup
                // returns false.
                if (track != null) {
                    track.release();
                }
                track = null;
                return false;
            }
        }

        @Override
        public void playDecodedAudio(byte[] pcm, int offset, int length) {
            // Reads the field once, so the check and the write use the same track even if cleanup
            // clears the field meanwhile.
            AudioTrack t = track;
            if (t != null) {
                t.write(pcm, offset, length);
            }
        }

        @Override
        public void cleanup() {
            AudioTrack t = track;
            // Cleared before release, so a later write finds null and skips; pause and flush drop
            // queued audio first.
            track = null;
            if (t != null) {
                t.pause();
                t.flush();
                t.release();
            }
        }
    }
}
