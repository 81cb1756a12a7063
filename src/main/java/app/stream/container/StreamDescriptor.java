/*
 * Holds a codec, sample rate, channel layout and codec config bytes describing a stream. The
 * nested enums map each layout to a channel count and each rate to hertz and kilohertz.
 */
package app.stream.container;

/**
 * Stream descriptor containing
 * codec, sample rate, channel layout
 * and codec config data
 */
public class StreamDescriptor {

    private final Codec codec;

    private final SampleRate sampleRate;
    private final ChannelLayout channels;
    private final byte[] config;

    public StreamDescriptor(Codec codec,
                            SampleRate sampleRate,
                            ChannelLayout channels,
                            byte[] config) {
        this.codec = codec;
        this.sampleRate = sampleRate;
        this.channels = channels;
        // The array is stored as given and getConfig returns that same reference, so later changes
        // by either side show through.
        this.config = config;
    }

    public byte[] getConfig() {
        return config;
    }

    public ChannelLayout getChannels() {
        return channels;
    }

    public Codec getCodec() {
        return codec;
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public enum ChannelLayout {
        /**
         * UNKNOWN reports zero channels, so callers dividing by the count must check for it.
         */
        UNKNOWN(0),
        MONO(1),
        STEREO(2);

        private final int channelCount;

        ChannelLayout(int channelCount) {
            this.channelCount = channelCount;
        }

        public final int getChannelCount() {
            return this.channelCount;
        }
    }

    public enum SampleRate {
        UNKNOWN(0),
        RATE_22K(22050),
        RATE_44K(44100);

        private final int hertz;
        private final float kilohertz;

        SampleRate(int hertz) {
            this.hertz = hertz;
            // The float division keeps the fraction. For example, 44100 gives 44.1 and 22050 gives
            // 22.05, while UNKNOWN gives 0.
            this.kilohertz = hertz / 1000f;
        }

        public final int getHertz() {
            return hertz;
        }

        public final float getKilohertz() {
            return kilohertz;
        }
    }

    public enum Codec {
        UNKNOWN,
        MP3,
        AAC
    }

}
