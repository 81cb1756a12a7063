package app.stream.rtp;

import app.queue.Packet;
import app.queue.PacketQueue;
import app.stream.container.StreamDescriptor;
import app.util.Log2;

/**
 * A generic packet provider for RTP-based streams
 */
public abstract class RtpPacketProvider extends PacketQueue {

    private Listener listener;

    /**
     * Guarded by lock. buildSdp waits on it.
     */
    private boolean configReceived = false;
    protected StreamDescriptor descriptor;
    private Object lock = new Object();
    private int stops = 0;

    public final String tag = "RtpPacketProvider";

    /**
     * The short wraps from 32767 to -32768 and from -1 to 0. This matches the 16-bit wrap of the
     * RTP field.
     */
    protected short sequenceNumber = 0;

    public interface Listener {
        enum ErrorType {
            UNKNOWN,
            WRONG_MEDIA_TYPE
        }

        /**
         * Called when the stream config has been received
         */
        void onReady();

        void onError(ErrorType errorType);
    }

    @Override
    public void onStreamInfo(StreamDescriptor config) {
        this.descriptor = config;
        notifyConfigReady();
    }

    @Override
    public void onData(byte[] chunk, int chunkLength, int timer) {
        // Packets are expected to be RtpPacket instances, as createPacket builds.
        RtpPacket packet = (RtpPacket) take();

        // Set length of content of this packet
        // Will adjust buffer size as well
        packet.setLength(toPayloadLength(chunkLength));

        // Post-increment, so the first packet carries 0.
        packet.setSequenceNumber(sequenceNumber++);
        packet.setTimestamp(toTimestamp(timer));

        // offset should be RTP header size
        copyPayload(chunk, chunkLength, packet.getBytes(), 12);
        queue(packet);
    }

    @Override
    public Packet createPacket() {
        return new RtpPacket();
    }

    @Override
    public void flush() {
        super.flush();
        // Releases a thread blocked in buildSdp. Clearing configReceived makes the next buildSdp
        // wait for new stream info.
        stopWaiting();

        synchronized (lock) {
            configReceived = false;
        }
    }

    /**
     * Get the current sequence number from this packet provider
     * @return sequence number of the next pending RTP packet
     */
    public short getSequenceNumber() {
        // Returns the head packet's number if one is pending, otherwise the next number to assign.
        RtpPacket latest = (RtpPacket) pending.peek();

        if (latest != null) {
            return latest.getSequenceNumber();
        }

        return sequenceNumber;
    }

    /**
     * Timestamp of the next pending RTP packet, return 0 in any other case
     * @return timestamp of the pending RTP packet or 0
     */
    public int getTimestamp() {
        RtpPacket latest = (RtpPacket) pending.peek();

        // A timestamp with its top bit set reads as negative and is reported as 0.
        if (latest == null || latest.getTimestamp() < 0) {
            return 0;
        }

        return latest.getTimestamp();
    }

    protected abstract void copyPayload(byte[] data, int chunkLength, byte[] bytes, int offset);

    protected abstract int toPayloadLength(int length);

    protected int toTimestamp(int timer) {
        // Requires onStreamInfo to have set descriptor. Timer 1000 at RATE_44K gives 44100.
        // UNKNOWN gives 0.
        return (int) (timer * descriptor.getSampleRate().getKilohertz());
    }

    protected abstract String getTrackAttributes();

    /**
     * Build the SDP description for the given track. Blocks until the
     * stream config is received or waiting is stopped.
     *
     * @param trackUri control URL of the track
     * @return SDP description, or null if interrupted while waiting
     */
    public String buildSdp(String trackUri) {

        synchronized (lock) {
            // Taken on every call, so an earlier stopWaiting does not release later callers.
            int stop = stops;

            try {
                // The loop guards against spurious wakeups. Leaving through stopWaiting still
                // builds the SDP, even with no config received.
                while (stop == stops && !configReceived) {
                    Log2.debug(tag, "Waiting for AudioConfig to be received");
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }

        // Session Description Protocol body, followed by the track attributes
        String sdp = "v=0\r\n" +
                "o=- 1376540094 9376540094 IN IP4 127.0.0.1\r\n" +
                "s= \r\n" +
                "c=IN IP4 0.0.0.0\r\n" +
                "a=control:*\r\n" +
                "a=range:npt=0-86400\r\n" +
                "t=0 0\r\n" +
                "m=audio 0 RTP/AVP 97\r\n" +
                "b=RR:0\r\n" +
                "b=RS:0\r\n" +
                "a=control:" + trackUri + "\r\n";

        return sdp + getTrackAttributes();
    }

    public boolean isConfigReceived() {
        synchronized (lock) {
            return configReceived;
        }
    }

    protected void notifyError(Listener.ErrorType errorType) {
        if (listener != null) {
            listener.onError(errorType);
        }
    }

    protected void notifyConfigReady() {
        synchronized (lock) {
            configReceived = true;
            lock.notifyAll();
        }

        // Called outside the lock, so the callback never runs while holding it.
        if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * Set the listener notified about config and errors.
     *
     * @param listener the listener to receive the notifications
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void stopWaiting() {
        synchronized (lock) {
            stops++;
            lock.notifyAll();
        }
    }
}
