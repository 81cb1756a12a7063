/*
 * Runs StreamClient through two connections with overridden connection hooks and checks, in one
 * log, the order of listener, sink and hook events. The first run connects, receives data and
 * stops cleanly. In the second, the sink refuses data and the client ends in ERROR.
 */
package app.client;

import static org.junit.Assert.assertEquals;

import app.client.StreamClient.State;
import app.client.StreamClient.StateListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamClientTest {

    /**
     * Every hook, sink call and listener call appends here, so the final assertion checks their
     * exact order.
     */
    private final List<String> events = new ArrayList<>();
    private boolean sinkAccepts = true;

    private final StreamClient client = new StreamClient() {
        @Override
        protected void openConnection() {
            // Logs the URI the client holds after connect.
            events.add("open " + uri);
        }

        @Override
        protected void closeConnection() {
            // Closing completes at once, so stop reaches the disconnected state within the same
            // call.
            onClosed();
        }
    };

    @Test
    public void goesThroughConnectReceiveCloseAndError() {
        client.setSink((buffer, length) -> {
            events.add("data " + length);
            return sinkAccepts;
        });
        client.setListener(new StateListener() {
            public void onConnected() { events.add("connected"); }
            public void onDisconnected() { events.add("disconnected"); }
            public void onError(ErrorReason reason) { events.add("error " + reason); }
            public void onStopping() { events.add("stopping"); }
            public void onConnecting() { events.add("connecting"); }
        });

        // Sent before connect: nothing reaches the sink, as shown by the log starting with
        // connecting.
        client.receive(new byte[3], 3);
        client.connect(URI.create("http://localhost/stream"));
        client.onConnected();
        client.receive(new byte[3], 3);
        // Logs stopping; the overridden close then calls onClosed, which logs disconnected.
        client.stop();
        assertEquals(State.DISCONNECTED, client.getState());

        client.connect(URI.create("http://localhost/other"));
        client.onConnected();
        sinkAccepts = false;
        // After the sink refuses this 2-byte chunk, the log ends with error ENQUEUE_NEW_DATA. The
        // later onClosed logs no disconnected, and the state stays ERROR.
        client.receive(new byte[2], 2);
        client.onClosed();
        assertEquals(State.ERROR, client.getState());
        assertEquals(List.of("connecting", "open http://localhost/stream", "connected", "data 3",
                "stopping", "disconnected", "connecting", "open http://localhost/other", "connected",
                "data 2", "error ENQUEUE_NEW_DATA"), events);
    }
}
