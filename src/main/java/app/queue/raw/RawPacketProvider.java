package app.queue.raw;

import app.queue.Packet;
import app.queue.PacketQueue;
import app.stream.container.StreamDescriptor;
import app.util.Log2;

/**
 * Queues raw stream data as {@link BufferPacket} objects and lets consumers wait for the stream's audio configuration.
 */
public class RawPacketProvider extends PacketQueue {

    public final String tag = "RawPacketProvider";

    protected StreamDescriptor config;

    private ConfigListener listener;

    private boolean configReceived = false;

    private Object lock = new Object();

    private int cancels = 0;

    @Override
    public void onStreamInfo(StreamDescriptor config) {
        this.config = config;
        signalConfigReceived();
    }

    @Override
    public void onData(byte[] buffer, int length, int timer) {
        // The cast relies on createPacket() making BufferPacket objects. Each chunk is copied, so
        // the caller may reuse its buffer, and the timer is not used.
        BufferPacket packet = (BufferPacket) take();
        packet.fill(buffer, length);
        queue(packet);
    }

    /**
     * Creates the {@link BufferPacket} that holds the raw data.
     * See {@link RawPacketProvider#onData(byte[], int, int)}.
     *
     * @return a new {@link BufferPacket}
     */
    @Override
    public Packet createPacket() {
        return new BufferPacket();
    }

    /**
     * Flushes the pending packets, releases any thread waiting in {@link #getMimeType()}
     * and resets the configuration flag.
     */
    @Override
    public void flush() {
        // Pending packets are recycled first, then waiters are released, then the flag is cleared
        // so the next getMimeType() waits for a new configuration.
        super.flush();
        cancelWait();
        synchronized (lock) {
            configReceived = false;
        }
    }

    public String getMimeType() {
        String mimeType = null;
        synchronized (lock) {
            // Taken on each call, so a cancelWait() made before this call does not end this wait.
            int cancel = cancels;
            try {
                // The loop covers spurious wakeups and ends on a configuration or on cancelWait().
                while (cancel == cancels && !configReceived) {
                    Log2.log(tag, "Waiting for AudioConfig to be received");
                    lock.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            // A wait ended by cancelWait() has no configuration to report.
            if (!configReceived) {
                return null;
            }
        }
        // Decoders other than MP3 and AAC return null.
        switch (config.getCodec()) {
            case MP3:
                mimeType = "audio/mpeg";
                break;
            case AAC:
                mimeType = "audio/aac";
                break;
        }
        return mimeType;
    }

    public boolean isConfigReceived() {
        synchronized (lock) {
            return configReceived;
        }
    }

    protected void signalConfigReceived() {
        synchronized (lock) {
            configReceived = true;
            // notifyAll() wakes every waiting thread, and the listener is called after the lock is
            // released.
            lock.notifyAll();
        }
        if (listener != null)
            listener.onConfigReceived();
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
    }

    public void cancelWait() {
        synchronized (lock) {
            cancels++;
            lock.notifyAll();
        }
    }

    public interface ConfigListener {

        void onConfigReceived();

    }

}
