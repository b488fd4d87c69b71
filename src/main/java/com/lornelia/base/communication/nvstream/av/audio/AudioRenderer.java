/*
 * What InputChannel hands the audio it receives to: 16-bit little-endian PCM at 48 kHz, stereo for
 * audio configuration 1, 5.1 for 2.
 */
package com.lornelia.base.communication.nvstream.av.audio;

public interface AudioRenderer {

    int SAMPLE_RATE = 48000;

    boolean setup(int audioConfiguration);

    void playDecodedAudio(byte[] pcm, int offset, int length);

    void cleanup();
}
