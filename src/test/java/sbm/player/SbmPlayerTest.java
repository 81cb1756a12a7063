/*
 * Robolectric tests of how SbmPlayer starts its stream again after the stream ends. setUp starts a
 * LocalServer on port 0 that serves stubs/server/data and points a player at its sbm URL with an
 * id from SbmPlayer.generateId. Shared lists record each cue as title@start time and each reported
 * state. Each test starts playback, waits with await until those lists reach a count, then counts
 * how often states 201 and 202 appear.
 */
package sbm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SbmPlayerTest {
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> states = new ArrayList<>();
    private LocalServer server;
    private SbmPlayer player;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0, new File("stubs/server/data"));
        Bundle settings = new Bundle();
        settings.putString("sbm_url", server.url() + "sbm?sbmid=" + SbmPlayer.generateId());
        player = new SbmPlayer(RuntimeEnvironment.getApplication(), settings);
        player.setOnCuePointReceivedListener((source, cue) ->
                titles.add(cue.getString("cue_title") + "@" + cue.getLong("cue_time_start")));
        player.setOnStateChangedListener((source, state) -> states.add(state));
    }

    @After
    public void tearDown() {
        player.release();
        server.stop();
    }

    /**
     * Polls done at most 500 times, 10 ms apart, so for about 5 seconds. Each round idles the
     * Robolectric main looper so anything posted to it runs. On timeout it returns silently, and
     * the asserts that follow report the failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void reconnectsAfterTheStreamBreaksAtMostTenTimes() throws Exception {
        player.play();
        await(() -> titles.size() == 3);
        server.stop();
        await(() -> Collections.frequency(states, 202) == 11);
        // After the eleventh 202, another 200 ms and a last idle give any further attempt time to
        // show up, so the exact counts below also show that nothing came after it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, Collections.frequency(states, 201)); // the first connection and ten retries
        assertEquals(11, Collections.frequency(states, 202));
    }

    @Test
    public void keepsReconnectingWhileEachConnectionOpens() throws Exception {
        // every stream opens and ends at once
        HttpServer ending = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response length of -1 means no body: the client gets status 200 and then the exchange
        // closes, so each connection succeeds and is over at once.
        ending.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
        ending.start();
        Bundle settings = new Bundle();
        settings.putString("sbm_url", "http://127.0.0.1:" + ending.getAddress().getPort() + "/sbm?sbmid=" + SbmPlayer.generateId());
        SbmPlayer ended = new SbmPlayer(RuntimeEnvironment.getApplication(), settings);
        ended.setOnStateChangedListener((source, state) -> states.add(state));
        ended.play();
        // More than 15 starts is past the eleven that the broken-server test allows, so that limit
        // must not apply while connections keep opening.
        await(() -> Collections.frequency(states, 201) > 15);
        ended.release();
        ending.stop(0);
        assertTrue(states.toString(), Collections.frequency(states, 201) > 15);
    }
}
