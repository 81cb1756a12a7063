/*
 * Tests a container decoder that accepts bytes into its ring buffer only between start and stop.
 * It passes metadata on either at once or after a delay measured from updateTimestamp. A
 * pass-through subclass starts a reader thread in onStart that drains the ring and dispatches
 * every chunk as data. That lets the bytes accepted be compared with the bytes the listener
 * receives.
 */
package app.stream.container;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.RingBuffer;
import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamContainerDecoderTest {

    /** Passes the ring's bytes on as data, 4 at a time, on the decoder's thread. */
    static class PassThroughDecoder extends StreamContainerDecoder {
        /**
         * Kept in a field so that the test can join the reader after stop.
         */
        Thread thread;

        @Override
        protected void onStart() {
            // The ring is read into a local once, when the decoder starts, for the reader thread
            // to use.
            final RingBuffer ring = buffer;
            thread = new Thread(() -> {
                byte[] chunk = new byte[4];
                int n;
                try {
                    // The thread ends once read returns 0 or less, or once it is interrupted; the
                    // test's join relies on stop bringing one of these about.
                    while ((n = ring.read(chunk, 0, chunk.length)) > 0) {
                        dispatchData(chunk, n, 0);
                    }
                } catch (InterruptedException ignored) {
                }
            });
            thread.start();
        }

        @Override
        public void onStop() {
        }
    }

    @Test
    public void acceptsBytesOnlyWhileStartedAndDispatchesMetadataAtItsTime() throws Exception {
        PassThroughDecoder decoder = new PassThroughDecoder();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        decoder.setListener(new StreamContainerDecoder.ContainerListener() {
            public void onStreamInfo(StreamDescriptor config) {
            }

            public void onData(byte[] chunk, int chunkLength, int timer) {
                // The chunk array is refilled by the next read, so the listener copies its bytes
                // before returning.
                received.write(chunk, 0, chunkLength);
            }
        });
        final LinkedBlockingQueue<Map<String, Object>> metadata = new LinkedBlockingQueue<>();
        decoder.setMetadataListener(metadata::add);
        byte[] bytes = {1, 2, 3, 4, 5, 6};
        assertFalse(decoder.accept(bytes, 6));

        decoder.start();
        assertTrue(decoder.accept(bytes, 6));
        decoder.dispatchMetadata(Collections.singletonMap("StreamTitle", "now"), 0);
        assertEquals("now", metadata.poll().get("StreamTitle"));
        decoder.updateTimestamp();
        long sent = System.currentTimeMillis();
        decoder.dispatchMetadata(Collections.singletonMap("StreamTitle", "later"), 300);
        // A 300 ms delay after updateTimestamp must not deliver at once; the check below accepts
        // 250 ms or more, not the full 300.
        assertTrue(metadata.isEmpty());
        assertEquals("later", metadata.poll(5, TimeUnit.SECONDS).get("StreamTitle"));
        assertTrue(System.currentTimeMillis() - sent >= 250);

        decoder.stop();
        // Joining waits up to 5 s for the reader to empty the ring, so received holds all six
        // bytes before the comparison.
        decoder.thread.join(5000);
        assertArrayEquals(bytes, received.toByteArray());
        assertFalse(decoder.accept(bytes, 6));
    }
}
