package app.stream.container;

import app.client.StreamClient;
import app.util.Log2;
import app.util.RingBuffer;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class StreamContainerDecoder implements StreamClient.ByteSink {

    public final String tag = "StreamContainerDecoder";

    private ScheduledExecutorService scheduler;
    private ContainerListener listener;
    private MetadataListener metadataListener;
    private boolean isRunning;
    private ThreadFactory threadFactory = new ThreadFactory() {
        private int count = 0;

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "StreamingProxy StreamContainerDecoder delayedMetadataThread-" + count++);
        }
    };

    /**
     * Reference time for delayed metadata dispatch
     */
    protected long timestampMillis;
    /**
     * Volatile because accept reads it from the client's thread. It is null before start and after
     * stop.
     */
    public volatile RingBuffer buffer;

    public interface ContainerListener {

        void onStreamInfo(StreamDescriptor config);

        /**
         * Notify this ContainerListener that audio between
         * 0 and 'chunkLength' is ready
         */
        void onData(byte[] chunk, int chunkLength, int timer);

    }

    /**
     * Implement this interface to receive
     * changes to the metadata of the stream
     */
    public interface MetadataListener {
        void onMetadata(Map<String, Object> metadata);
    }

    protected StreamContainerDecoder() {

    }

    @Override
    public boolean accept(byte[] chunk, int length) {
        // Chunks arriving before start or after stop are refused rather than buffered. The field is
        // read once, since stop may clear it meanwhile.
        RingBuffer buffer = this.buffer;
        if (buffer == null) {
            // Decoder is not started
            return false;
        }

        buffer.write(chunk, length);
        return true;
    }

    public void dispatchInfo(StreamDescriptor config) {
        if (listener != null) {
            listener.onStreamInfo(config);
        }
    }

    public void dispatchData(byte[] chunk, int chunkLength, int timer) {
        if (listener != null) {
            listener.onData(chunk, chunkLength, timer);
        }
    }

    public void dispatchMetadata(final Map<String, Object> metadata, int delayMillis) {
        // The delay counts from the last updateTimestamp. With delayMillis 3000 and 1200 ms
        // elapsed, the dispatch is scheduled 1800 ms out. With 3500 ms elapsed, it is delivered at
        // once on the calling thread.
        int delayAdjustment = (int) (System.currentTimeMillis() - timestampMillis);
        int adjustedDelay = delayMillis - delayAdjustment;
        if (adjustedDelay <= 0) {
            if (metadataListener != null) {
                metadataListener.onMetadata(metadata);
            }
        } else {
            Runnable metadataRunnable = new Runnable() {
                @Override
                public void run() {
                    // Skips delivery if stop ran after scheduling.
                    if (isRunning && metadataListener != null) {
                        metadataListener.onMetadata(metadata);
                    }

                }
            };
            // Requires start to have created the scheduler.
            scheduler.schedule(metadataRunnable, adjustedDelay, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Set the listener receiving stream info and audio data.
     *
     * @param listener the listener to receive the audio configuration and data
     */
    public void setListener(ContainerListener listener) {
        this.listener = listener;
    }

    public void setMetadataListener(MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    public void updateTimestamp() {
        timestampMillis = System.currentTimeMillis();
    }

    abstract protected void onStart();

    abstract public void onStop();

    /**
     * Starts the stream container decoder, allocating the scheduler and the buffer.
     */
    public void start() {
        // Buffer and reference time are set before onStart, so the subclass can use both.
        isRunning = true;
        scheduler = Executors.newSingleThreadScheduledExecutor(threadFactory);
        buffer = new RingBuffer(16384);
        updateTimestamp();
        onStart();
    }

    /**
     * Stops the decoder, shutting down the scheduler and closing the buffer.
     */
    public void stop() {
        isRunning = false;

        if (scheduler != null) {
            // Drops metadata tasks that are still scheduled.
            scheduler.shutdownNow();
        }

        try {
            if (buffer != null) {
                Log2.debug(tag, "Stopping");
                buffer.close();
                // Nulling the buffer makes accept refuse further chunks.
                buffer = null;
            }
        } catch (Exception e) {
            // ignored
        }

        // Reached even when closing the buffer throws.
        onStop();
    }
}
