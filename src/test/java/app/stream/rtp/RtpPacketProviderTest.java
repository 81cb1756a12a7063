/*
 * Tests an RTP packet provider whose subclass hooks decide the payload copy, the payload length
 * and the SDP track lines. Here the hooks copy frames unchanged and add a fixed rtpmap line. Each
 * packet is therefore a 12-byte RTP header followed by the frame, with a sequence number and
 * timestamp taken from the order and timer of the onData calls. buildSdp waits for stream info,
 * and stopWaiting releases every waiting caller.
 */
package app.stream.rtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.stream.container.StreamDescriptor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtpPacketProviderTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own provider.
     */
    private final RtpPacketProvider provider = new RtpPacketProvider() {
        @Override
        protected void copyPayload(byte[] data, int chunkLength, byte[] bytes, int offset) {
            System.arraycopy(data, 0, bytes, offset, chunkLength);
        }

        @Override
        protected int toPayloadLength(int length) {
            return length;
        }

        @Override
        protected String getTrackAttributes() {
            return "a=rtpmap:97 MPA/44100/2\r\n";
        }
    };

    @Test
    public void framesGetTheRtpHeaderAndTheSdpDescribesTheTrack() {
        provider.onStreamInfo(new StreamDescriptor(StreamDescriptor.Codec.MP3,
                StreamDescriptor.SampleRate.RATE_44K, StreamDescriptor.ChannelLayout.STEREO, null));
        provider.onData(new byte[]{7, 8}, 2, 1000);
        provider.onData(new byte[]{9}, 1, 2000);

        RtpPacket first = (RtpPacket) provider.poll();
        byte[] bytes = first.getBytes();
        // 14 bytes is the fixed 12-byte RTP header plus the 2 frame bytes; the last of these, 8,
        // sits at index 13.
        assertEquals(14, first.getLength());
        // The top two bits of the first byte hold RTP version 2, and the low seven bits of the
        // second byte hold the payload type 97 from the rtpmap line.
        assertEquals(2, (bytes[0] >> 6) & 3);
        assertEquals(97, bytes[1] & 0x7F);
        assertEquals(0, first.getSequenceNumber());
        // The timer is read as milliseconds at 44100 Hz: 1000 × 44100 / 1000 = 44100 ticks, and
        // 2000 gives 88200.
        assertEquals(44100, first.getTimestamp());
        assertEquals(8, bytes[13]);
        RtpPacket second = (RtpPacket) provider.poll();
        assertEquals(1, second.getSequenceNumber());
        assertEquals(88200, second.getTimestamp());

        String sdp = provider.buildSdp("rtsp://localhost/track1");
        assertTrue(sdp.startsWith("v=0\r\n"));
        assertTrue(sdp.contains("m=audio 0 RTP/AVP 97\r\n"));
        assertTrue(sdp.endsWith("a=control:rtsp://localhost/track1\r\na=rtpmap:97 MPA/44100/2\r\n"));
    }

    @Test
    public void stopWaitingReleasesEveryThreadWaitingForTheSdp() throws Exception {
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<String> first = executor.submit(() -> provider.buildSdp("rtsp://localhost/track1"));
        Future<String> second = executor.submit(() -> provider.buildSdp("rtsp://localhost/track2"));
        // No stream info has been given, so both calls block in buildSdp until stopWaiting; each
        // still returns an SDP with its own control line.
        Thread.sleep(100);
        provider.stopWaiting();
        assertTrue(first.get(5, TimeUnit.SECONDS).contains("a=control:rtsp://localhost/track1\r\n"));
        assertTrue(second.get(5, TimeUnit.SECONDS).contains("a=control:rtsp://localhost/track2\r\n"));
        executor.shutdownNow();
    }
}
