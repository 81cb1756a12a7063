/*
 * Tests a packet provider that turns frames given to onData into packets taken with poll, and
 * derives a MIME type from the descriptor passed to onStreamInfo. getMimeType blocks until a
 * descriptor arrives. cancelWait ends such a wait with null, and flush forgets the descriptor so
 * that a later getMimeType waits again. The concurrent tests start waiters on executor threads and
 * pause briefly so that they are blocked, then release them from the test thread.
 */
package app.queue.raw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.queue.Packet;
import app.stream.container.StreamDescriptor;
import app.stream.container.StreamDescriptor.ChannelLayout;
import app.stream.container.StreamDescriptor.Codec;
import app.stream.container.StreamDescriptor.SampleRate;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RawPacketProviderTest {

    @Test
    public void framesComeOutAsPacketsAndMimeTypeFollowsTheCodec() {
        RawPacketProvider provider = new RawPacketProvider();
        provider.onStreamInfo(new StreamDescriptor(Codec.MP3, SampleRate.RATE_44K, ChannelLayout.STEREO, null));
        assertEquals("audio/mpeg", provider.getMimeType());

        // Only the first 3 of the 5 bytes form the frame, so the packet must carry 1, 2, 3 and
        // leave out 4 and 5.
        provider.onData(new byte[]{1, 2, 3, 4, 5}, 3, 1000);
        provider.onData(new byte[]{9}, 1, 2000);
        Packet first = provider.poll();
        // Only the first getLength bytes are compared, so a packet's array may be longer than its
        // content.
        assertArrayEquals(new byte[]{1, 2, 3}, Arrays.copyOf(first.getBytes(), first.getLength()));
        Packet second = provider.poll();
        assertArrayEquals(new byte[]{9}, Arrays.copyOf(second.getBytes(), second.getLength()));

        // After flush, a new descriptor sets the MIME type afresh: here AAC replaces MP3.
        provider.flush();
        provider.onStreamInfo(new StreamDescriptor(Codec.AAC, SampleRate.RATE_22K, ChannelLayout.MONO, null));
        assertEquals("audio/aac", provider.getMimeType());
    }

    @Test
    public void anInterruptedPollGivesNoPacketAndKeepsTheInterrupt() {
        RawPacketProvider provider = new RawPacketProvider();
        Thread.currentThread().interrupt();
        assertNull(provider.poll());
        // Thread.interrupted also clears the flag, so the runner's thread goes on without a
        // pending interrupt.
        assertTrue(Thread.interrupted());
    }

    @Test
    public void streamInfoWakesEveryThreadWaitingForTheMimeType() throws Exception {
        RawPacketProvider provider = new RawPacketProvider();
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<String> first = executor.submit(provider::getMimeType);
        Future<String> second = executor.submit(provider::getMimeType);
        // The pause lets both tasks block in getMimeType before the descriptor arrives, so the
        // test checks that waiting threads are woken rather than answered at once.
        Thread.sleep(100);
        provider.onStreamInfo(new StreamDescriptor(Codec.AAC, SampleRate.RATE_44K, ChannelLayout.STEREO, null));
        assertEquals("audio/aac", first.get(5, TimeUnit.SECONDS));
        assertEquals("audio/aac", second.get(5, TimeUnit.SECONDS));
        executor.shutdownNow();
    }

    @Test
    public void aCancelledWaitGivesNoMimeTypeBeforeStreamInfoAndAfterFlush() throws Exception {
        RawPacketProvider provider = new RawPacketProvider();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<String> early = executor.submit(provider::getMimeType);
        Thread.sleep(100);
        provider.cancelWait();
        assertNull(early.get(5, TimeUnit.SECONDS));

        provider.onStreamInfo(new StreamDescriptor(Codec.MP3, SampleRate.RATE_44K, ChannelLayout.STEREO, null));
        // flush drops the MP3 descriptor, so the second getMimeType blocks again until cancelWait.
        provider.flush();
        Future<String> afterFlush = executor.submit(provider::getMimeType);
        Thread.sleep(100);
        provider.cancelWait();
        assertNull(afterFlush.get(5, TimeUnit.SECONDS));
        executor.shutdownNow();
    }
}
