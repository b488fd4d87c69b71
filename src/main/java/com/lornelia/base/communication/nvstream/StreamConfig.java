/*
 * The stream settings InputChannel sends to the host in the control link's hello, built with the
 * nested StreamConfigBuilder.
 */
package com.lornelia.base.communication.nvstream;

import com.lornelia.base.communication.nvstream.http.NvApp;

/**
 * Instances come only from StreamConfigBuilder, because the constructor is private; the builder
 * writes the fields directly, and any field it never sets keeps the default given here.
 */
public class StreamConfig {
    private NvApp app;
    /**
     * Worked example: a builder that only calls setApp yields 1280x720 at refreshRate 60, with
     * maxPacketSize 1024 and audioConfiguration 1.
     */
    private int width = 1280, height = 720;
    /**
     * These stay 0 unless setDeviceResolution is called, and they are kept apart from the stream
     * width and height.
     */
    private int deviceWidth, deviceHeight;
    private int refreshRate = 60;
    /**
     * No default besides Java's 0; the builder stores whatever it is given without any range
     * check.
     */
    private int bitrate;
    /**
     * sops, adaptiveResolution, localAudioPlayback and remote have no getters; they are read only
     * through getFlags.
     */
    private boolean sops;
    private boolean adaptiveResolution;
    private boolean localAudioPlayback;
    private int maxPacketSize = 1024;
    private boolean remote;
    private boolean hevcSupported;
    /**
     * By AudioRenderer's description, 1 selects stereo and 2 selects 5.1.
     */
    private int audioConfiguration = 1;

    private StreamConfig() {
    }

    public NvApp getApp() {
        return app;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public boolean getHevcSupported() {
        return hevcSupported;
    }

    public int getAudioConfiguration() {
        return audioConfiguration;
    }

    /**
     * Bit 0 sops, bit 1 adaptive resolution, bit 2 local audio playback, bit 3 remote (not LAN).
     */
    public int getFlags() {
        // Worked example: sops and remote true with the others false gives 1 | 8 = 9; all four
        // false gives 0.
        return (sops ? 1 : 0) | (adaptiveResolution ? 2 : 0) | (localAudioPlayback ? 4 : 0) | (remote ? 8 : 0);
    }

    /**
     * Holds one StreamConfig from its creation; each setter mutates it in place and returns this
     * so calls can be chained.
     */
    public static class StreamConfigBuilder {
        private final StreamConfig config = new StreamConfig();

        public StreamConfigBuilder setApp(NvApp app) {
            config.app = app;
            return this;
        }

        /**
         * Both values are stored as given, with no check for zero or negative sizes.
         */
        public StreamConfigBuilder setResolution(int width, int height) {
            config.width = width;
            config.height = height;
            return this;
        }

        public StreamConfigBuilder setDeviceResolution(int width, int height) {
            config.deviceWidth = width;
            config.deviceHeight = height;
            return this;
        }

        public StreamConfigBuilder setRefreshRate(int refreshRate) {
            config.refreshRate = refreshRate;
            return this;
        }

        public StreamConfigBuilder setBitrate(int bitrate) {
            config.bitrate = bitrate;
            return this;
        }

        public StreamConfigBuilder setEnableSops(boolean enable) {
            config.sops = enable;
            return this;
        }

        public StreamConfigBuilder enableAdaptiveResolution(boolean enable) {
            config.adaptiveResolution = enable;
            return this;
        }

        public StreamConfigBuilder enableLocalAudioPlayback(boolean enable) {
            config.localAudioPlayback = enable;
            return this;
        }

        public StreamConfigBuilder setMaxPacketSize(int maxPacketSize) {
            config.maxPacketSize = maxPacketSize;
            return this;
        }

        public StreamConfigBuilder setRemote(boolean remote) {
            config.remote = remote;
            return this;
        }

        public StreamConfigBuilder setHevcSupported(boolean hevcSupported) {
            config.hevcSupported = hevcSupported;
            return this;
        }

        public StreamConfigBuilder setAudioConfiguration(int audioConfiguration) {
            config.audioConfiguration = audioConfiguration;
            return this;
        }

        /**
         * Returns the same instance every time rather than a copy, so setters called after build
         * still change a config already handed out.
         */
        public StreamConfig build() {
            return config;
        }
    }
}
