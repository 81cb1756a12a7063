/*
 * Robolectric tests of AbstractServer's readiness wait and its state handling, through an
 * anonymous subclass whose hooks only record their calls as strings. The sequence test drives
 * restart, connect, send and shutdown and compares the recorded calls, showing that send writes
 * only between connect and shutdown. The other tests check that one markReady releases every
 * blocked waiter and that a wait after shutdown or failure returns false at once.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.queue.PacketQueue;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractServerTest {

    private final List<String> events = new ArrayList<>();

    private final AbstractServer server = new AbstractServer() {
        @Override
        protected void startServer(int port) {
            events.add("start " + port);
        }

        @Override
        protected void stopServer() {
            events.add("stop");
        }

        @Override
        protected void write(Object data) {
            events.add("write " + data);
        }

        @Override
        public URI getUri() {
            return URI.create("rtsp://localhost/");
        }

        @Override
        public void setDataProvider(PacketQueue dataProvider) {
        }
    };

    @Test
    public void goesThroughListenConnectSendAndWaitUntilReady() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<Boolean> ready = executor.submit(server::waitUntilReady);
        // Gives the waiter time to block, so a false isDone shows that it really waits for
        // markReady.
        Thread.sleep(100);
        assertFalse(ready.isDone());
        server.markReady();
        assertTrue(ready.get(5, TimeUnit.SECONDS));

        // Before restart nothing has started, so "early" is dropped, and "listening" is dropped
        // because connect has not been called yet; only "packet" reaches write.
        server.send("early");
        server.restart(8554);
        server.send("listening");
        server.connect();
        server.send("packet");
        server.shutdown();
        // After shutdown, connect does not bring sending back: "late" is dropped and the state
        // stays STOPPING.
        server.connect();
        server.send("late");
        assertEquals(AbstractServer.State.STOPPING, server.getState());
        assertEquals(List.of("start 8554", "write packet", "stop"), events);

        // fail moves the server to ERROR and reset does not leave it, so the next wait returns
        // false within the 5 s timeout instead of blocking.
        server.fail(AbstractServer.Listener.ErrorCode.LISTEN_FAILED);
        server.reset();
        assertEquals(AbstractServer.State.ERROR, server.getState());
        assertFalse(executor.submit(server::waitUntilReady).get(5, TimeUnit.SECONDS));
        executor.shutdown();
    }

    @Test
    public void readinessWakesEveryWaiter() throws Exception {
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<Boolean> first = executor.submit(server::waitUntilReady);
        Future<Boolean> second = executor.submit(server::waitUntilReady);
        Thread.sleep(100);
        server.markReady();
        assertTrue(first.get(5, TimeUnit.SECONDS));
        assertTrue(second.get(5, TimeUnit.SECONDS));
        executor.shutdownNow();
    }

    @Test
    public void aWaitAfterShutdownEndsAtOnce() throws Exception {
        server.restart(8554);
        server.shutdown();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        assertFalse(executor.submit(server::waitUntilReady).get(5, TimeUnit.SECONDS));
        executor.shutdownNow();
    }
}
