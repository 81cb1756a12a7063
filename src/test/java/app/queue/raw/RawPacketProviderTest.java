package app.queue.raw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.queue.Packet;
import app.stream.container.StreamDescriptor;
import app.stream.container.StreamDescriptor.ChannelLayout;
import app.stream.container.StreamDescriptor.Codec;
import app.stream.container.StreamDescriptor.SampleRate;
import java.util.Arrays;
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

        provider.onData(new byte[]{1, 2, 3, 4, 5}, 3, 1000);
        provider.onData(new byte[]{9}, 1, 2000);
        Packet first = provider.poll();
        assertArrayEquals(new byte[]{1, 2, 3}, Arrays.copyOf(first.getBytes(), first.getLength()));
        Packet second = provider.poll();
        assertArrayEquals(new byte[]{9}, Arrays.copyOf(second.getBytes(), second.getLength()));

        provider.flush();
        provider.onStreamInfo(new StreamDescriptor(Codec.AAC, SampleRate.RATE_22K, ChannelLayout.MONO, null));
        assertEquals("audio/aac", provider.getMimeType());
    }
}
